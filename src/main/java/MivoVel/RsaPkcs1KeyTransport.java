/*
 * Implements RSA encryption with PKCS#1 v1.5 or OAEP padding, signing and verification with PKCS#1
 * v1.5 DigestInfo encoding or PSS, and RSA key import, export and generation. Each public entry
 * point resolves a hash if one is needed, builds or checks the padded block, and runs it through
 * rawPublicOperation or rawPrivateOperation, the only places where modular exponentiation happens.
 * The key is held in mutable BigInteger fields that importKeyParameters sets, exportKeyParameters
 * fills lazily by generating a key, and clearKeys resets. Until one of the first two has run,
 * every operation fails with "RSA parameters not set".
 */
package MivoVel;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

public class RsaPkcs1KeyTransport extends AbstractKeyTransport {
    /**
     * oaepEncrypt and oaepDecrypt use this as the hashed label when no label is given and hLen is
     * 20, and also as the fallback for any hLen not matched by the arrays below.
     */
    private static final byte[] defaultLabelSha1 = new byte[] { (byte) 0xda, 0x39, (byte) 0xa3, (byte) 0xee, 0x5e, 0x6b, 0x4b, 0x0d, 0x32, 0x55, (byte) 0xbf, (byte) 0xef, (byte) 0x95, 0x60, 0x18, (byte) 0x90, (byte) 0xaf, (byte) 0xd8, 0x07, 0x09 };

    /**
     * The next four arrays are chosen by hLen (28, 32, 48 or 64) as the hashed label when the OAEP
     * label is null or empty, so no digest is computed on that path.
     */
    private static final byte[] sha224EmptyDigest = new byte[] { (byte) 0xd1, 0x4a, 0x02, (byte) 0x8c, 0x2a, 0x3a, 0x2b, (byte) 0xc9, 0x47, 0x61, 0x02, (byte) 0xbb, 0x28, (byte) 0x82, 0x34, (byte) 0xc4, 0x15, (byte) 0xa2, (byte) 0xb0, 0x1f, (byte) 0x82, (byte) 0x8e, (byte) 0xa6, 0x2a, (byte) 0xc5, (byte) 0xb3, (byte) 0xe4, 0x2f };

    private static final byte[] sha256EmptyDigest = new byte[] { (byte) 0xe3, (byte) 0xb0, (byte) 0xc4, 0x42, (byte) 0x98, (byte) 0xfc, 0x1c, 0x14, (byte) 0x9a, (byte) 0xfb, (byte) 0xf4, (byte) 0xc8, (byte) 0x99, 0x6f, (byte) 0xb9, 0x24, 0x27, (byte) 0xae, 0x41, (byte) 0xe4, 0x64, (byte) 0x9b, (byte) 0x93, 0x4c, (byte) 0xa4, (byte) 0x95, (byte) 0x99, 0x1b, 0x78, 0x52, (byte) 0xb8, 0x55 };

    private static final byte[] sha384EmptyDigest = new byte[] { 0x38, (byte) 0xb0, 0x60, (byte) 0xa7, 0x51, (byte) 0xac, (byte) 0x96, 0x38, 0x4c, (byte) 0xd9, 0x32, 0x7e, (byte) 0xb1, (byte) 0xb1, (byte) 0xe3, 0x6a, 0x21, (byte) 0xfd, (byte) 0xb7, 0x11, 0x14, (byte) 0xbe, 0x07, 0x43, 0x4c, 0x0c, (byte) 0xc7, (byte) 0xbf, 0x63, (byte) 0xf6, (byte) 0xe1, (byte) 0xda, 0x27, 0x4e, (byte) 0xde, (byte) 0xbf, (byte) 0xe7, 0x6f, 0x65, (byte) 0xfb, (byte) 0xd5, 0x1a, (byte) 0xd2, (byte) 0xf1, 0x48, (byte) 0x98, (byte) 0xb9, 0x5b };

    private static final byte[] sha512EmptyDigest = new byte[] { (byte) 0xcf, (byte) 0x83, (byte) 0xe1, 0x35, 0x7e, (byte) 0xef, (byte) 0xb8, (byte) 0xbd, (byte) 0xf1, 0x54, 0x28, 0x50, (byte) 0xd6, 0x6d, (byte) 0x80, 0x07, (byte) 0xd6, 0x20, (byte) 0xe4, 0x05, 0x0b, 0x57, 0x15, (byte) 0xdc, (byte) 0x83, (byte) 0xf4, (byte) 0xa9, 0x21, (byte) 0xd3, 0x6c, (byte) 0xe9, (byte) 0xce, 0x47, (byte) 0xd0, (byte) 0xd1, 0x3c, 0x5d, (byte) 0x85, (byte) 0xf2, (byte) 0xb0, (byte) 0xff, (byte) 0x83, 0x18, (byte) 0xd2, (byte) 0x87, 0x7e, (byte) 0xec, 0x2f, 0x63, (byte) 0xb9, 0x31, (byte) 0xbd, 0x47, 0x41, 0x7a, (byte) 0x81, (byte) 0xa5, 0x38, 0x32, 0x7a, (byte) 0xf9, 0x27, (byte) 0xda, 0x3e };

    /*
     * DER DigestInfo prefixes for PKCS#1 v1.5 signatures.
     */
    private static final byte[] md2DigestInfoPrefix     = new byte[]{ 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a,
                                                                      (byte)0x86, 0x48, (byte)0x86, (byte)0xf7,
                                                                      0x0d, 0x02, 0x02, 0x05, 0x00, 0x04, 0x10 };

    private static final byte[] md5DigestInfoPrefix     = new byte[]{ 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a,
                                                                      (byte)0x86, 0x48, (byte)0x86, (byte)0xf7,
                                                                      0x0d, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10 };

    private static final byte[] sha1DigestInfoPrefix    = new byte[]{ 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b,
                                                                      0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04,
                                                                      0x14 };

    private static final byte[] sha256DigestInfoPrefix  = new byte[]{ 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60,
                                                                      (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
                                                                      0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };

    private static final byte[] sha384DigestInfoPrefix  = new byte[]{ 0x30, 0x41, 0x30, 0x0d, 0x06, 0x09, 0x60,
                                                                      (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
                                                                      0x02, 0x02, 0x05, 0x00, 0x04, 0x30 };

    private static final byte[] sha512DigestInfoPrefix  = new byte[]{ 0x30, 0x51, 0x30, 0x0d, 0x06, 0x09, 0x60,
                                                                      (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
                                                                      0x02, 0x03, 0x05, 0x00, 0x04, 0x40 };

    private static final byte[] sha224DigestInfoPrefix  = new byte[]{ 0x30, 0x2d, 0x30, 0x0d, 0x06, 0x09, 0x60,
                                                                      (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
                                                                      0x02, 0x04, 0x05, 0x00, 0x04, 0x1c };

    private static final byte[] ripemd160DigestInfoPrefix = new byte[]{ 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b,
                                                                        0x24, 0x03, 0x02, 0x01, 0x05, 0x00, 0x04, 0x14 };

    /**
     * Returned instead of a DigestInfo prefix for the concatenated MD5/SHA-1 hash. pkcs1Sign and
     * verifyPkcs1 detect it by reference identity. Its single byte is still compared with the hash
     * length, in the same way as the last byte of a real prefix.
     */
    private static final byte[] md5Sha1Marker           = new byte[]{ 0x24 };
    /**
     * Used by the sign overloads that take no hash name. pkcs1Sign skips its hash-size check when
     * the prefix length is zero, so the input is padded as given.
     */
    private static final byte[] emptyBytes              = new byte[0];
    
    /**
     * All three padding failures in decryptPkcs1Block throw this same message, so the exception
     * alone does not show which check failed.
     */
    private static final String invalidCipherTextMessage = "Invalid cipher text. The data may not have been encrypted with the public key corresponding to the specified private key data.";
    
    /**
     * Each key field stays null until importKeyParameters or one of the generate methods sets it.
     * Which fields are non-null decides whether rawPrivateOperation uses CRT or the plain private
     * exponent.
     */
    private BigInteger modulus = null;
    private BigInteger publicExponent = null;
    private BigInteger privateExponent = null;
    private BigInteger primeP = null;
    private BigInteger primeQ = null;
    private BigInteger crtCoefficient = null;
    private BigInteger dP = null; //D modulo P-1.
    private BigInteger dQ = null; //D modulo Q-1.

    /**
     * Only importKeyParameters reads this; when it is false, any modulus size is accepted on
     * import.
     */
    private boolean keySizeEnforced = false;

    /**
     * Maps a Digest instance to one of the shared static prefix arrays. pkcs1Sign and verifyPkcs1
     * compare against md5Sha1Marker by identity, so returning the same array object matters. Any
     * other digest type throws.
     */
    private static byte[] getDigestInfoPrefix(Digest digest) throws CryptoException {
        if( digest instanceof Md5Digest ){
            return md5DigestInfoPrefix;
        }
        if( digest instanceof Md2Digest ){
            return md2DigestInfoPrefix;
        }
        if( digest instanceof Sha1Digest ){
            return sha1DigestInfoPrefix;
        }
        if( digest instanceof Sha224Digest ){
            return sha224DigestInfoPrefix;
        }
        if( digest instanceof Sha256Digest ){
            return sha256DigestInfoPrefix;
        }
        if( digest instanceof Sha384Digest ){
            return sha384DigestInfoPrefix;
        }
        if( digest instanceof Sha512Digest ){
            return sha512DigestInfoPrefix;
        }
        if( digest instanceof Md5Sha1Digest ){
            return md5Sha1Marker;
        }
        if( digest instanceof Ripemd160Digest ){
            return ripemd160DigestInfoPrefix;
        }
        throw new CryptoException( "Unsupported hash." ); 
    }

    /**
     * Upper-cases the name, so matching ignores case. A null name maps to the SHA-1 prefix rather
     * than failing. RIPEMD160 is accepted with or without the hyphen.
     */
    private static byte[] getDigestInfoPrefix(String halg) throws CryptoException {
        if (halg != null) {
            halg = halg.toUpperCase();
        }
        
        if (halg == null || halg.equals("SHA1")) {
            return sha1DigestInfoPrefix;
        } else if (halg.equals("MD5")) {
            return md5DigestInfoPrefix;
        } else if (halg.equals("MD2")) {
            return md2DigestInfoPrefix;
        } else if (halg.equals("SHA256")) {
            return sha256DigestInfoPrefix;
        } else if (halg.equals("SHA384")) {
            return sha384DigestInfoPrefix;
        } else if (halg.equals("SHA512")) {
            return sha512DigestInfoPrefix;
        } else if (halg.equals("SHA224")) {
            return sha224DigestInfoPrefix;
        } else if (halg.equals("RIPEMD160") || halg.equals("RIPEMD-160")) {
            return ripemd160DigestInfoPrefix;
        } else if (halg.equals("MD5SHA1")) {
            return md5Sha1Marker;
        } else {
            throw new CryptoException("Unsupported hash.");
        }
    }

    /**
     * Accepts a hash name, resolved through CryptoUtils.hashForName, or a Digest. A Digest is
     * returned as the same object, so later update and doFinal calls act on the caller's instance.
     * Any other type throws IllegalArgumentException.
     */
    private static Digest resolveHash(Object halg) throws CryptoException {
        Digest digest;
        
        if( halg == null ) {
        	throw new NullParameterException("halg");
        }
        else if( halg instanceof String ) {
        	digest = CryptoUtils.hashForName( (String)halg );
        }
        else if( halg instanceof Digest ) {
        	digest = (Digest)halg;
        }
        else{
        	throw new IllegalArgumentException("RSA requires a hash.");
        }
        
        return digest;
	}
    
    /**
     * Key sizes are not enforced on import with this constructor.
     */
    public RsaPkcs1KeyTransport(){
        this(false);
    }
    
    public RsaPkcs1KeyTransport(boolean keySizeEnforced){
        this.keySizeEnforced = keySizeEnforced;
        // keySizeRanges and keySize are inherited fields. keySize is the bit length the generate
        // methods aim for, and importKeyParameters overwrites it with the imported modulus length.
        keySizeRanges = new KeySizeRange[]{ new KeySizeRange(384, 4096, 8) };
        keySize = 1024; //Default RSA key size.
    }
    
    /**
     * Computes buffer^e mod n, treating the input as an unsigned big-endian integer. It left-pads
     * the result with zeros to keySize/8 bytes so callers get a fixed-width block.
     */
    private byte[] rawPublicOperation(byte[] buffer) throws CryptoException {
        if (modulus == null || publicExponent == null) {
            throw new CryptoException("RSA parameters not set (public key data missing).");
        }
        byte[] bytes = CryptoUtils.toUnsignedBytes(new BigInteger(1, buffer).modPow( publicExponent, modulus ));
        
        // A result whose top bytes are zero comes back shorter. For keySize 1024 and a 125-byte
        // result, three zero bytes are prepended to give 128.
        if (bytes.length < (keySize / 8)) {
            byte[] z = new byte[keySize / 8];
            ByteUtils.copy(bytes, 0, z, z.length - bytes.length, bytes.length);
            bytes = z;
        }
        return bytes;
    }

    /**
     * Needs either d with n, or p, q and the CRT coefficient. It returns the minimal big-endian
     * magnitude, which can be shorter than the modulus length, so callers left-pad or read it
     * knowing that.
     */
    private byte[] rawPrivateOperation(byte[] buffer) throws CryptoException {
        if ((privateExponent == null || modulus == null) && (primeP == null || primeQ == null || crtCoefficient == null)) {
            throw new CryptoException("RSA parameters not set (private key data missing).");
        }
        BigInteger value = new BigInteger(1, buffer);
        
        byte[] bytes = null;
        // The CRT path runs only when all five CRT values are present. Otherwise it falls back to
        // d with n, which importKeyParameters may have left as the only private data.
        if (dP != null && dQ != null && primeP != null && primeQ != null && crtCoefficient != null) {
            BigInteger v1, v2, v3;
            v1 = value.modPow(dP, primeP);
            v2 = value.modPow(dQ, primeQ);
            // BigInteger.mod always returns a non-negative value, so the recombined value stays in
            // range even when v1 is less than v2.
            v3 = v1.subtract(v2).multiply(crtCoefficient).mod(primeP);
            // The result is m = m2 + q·h, where h = (m1 − m2)·qInv mod p.
            bytes = v2.add(primeQ.multiply(v3)).toByteArray();
        }
        else if (privateExponent != null && modulus != null) {
            bytes = value.modPow(privateExponent, modulus).toByteArray();
        }
        else {
            throw new CryptoException("RSA parameters not set (private key data missing).");
        }
        
        // toByteArray adds a zero sign byte when the top bit of the value is set. Removing it
        // leaves only the magnitude bytes.
        if (bytes[0] == 0) {
            byte[] tmp = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, tmp, 0, tmp.length);
            bytes = tmp;
        }
        return bytes;
    }

    /**
     * Decodes an OAEP block after the private operation. It recovers the seed from the masked data
     * block, unmasks the data block, and checks it holds the label hash, a run of zeros and a 0x01
     * separator. The leading byte, label and separator checks are ORed into one value and tested
     * once at the end.
     */
    byte[] oaepDecrypt(byte[] rgb, byte[] label, Object halg, String mgf1 ) throws CryptoException {
        if (rgb == null) {
            throw new NullParameterException("rgb");
        }
        if (modulus == null) {
            throw new CryptoException("RSA parameters not set.");
        }

        // With no hash argument, hLen stays 20 and the label is hashed with Sha1Digest. The MGF1
        // hash is chosen separately through mgf1.
        int hLen = 20; // default is SHA1.  
        Digest digest = null;
        if (halg != null) {
            digest = resolveHash(halg);
            hLen = CryptoUtils.digestSize(digest) / 8;
        }
        // k is the modulus length in bytes, rounded up; a 1024-bit modulus gives k = 128.
        int k = (modulus.bitLength() + 7) / 8;

        // OAEP needs room for two hashes plus the leading zero and the 0x01 separator. With SHA-1
        // that means k of at least 42.
        if (k < 2 * hLen + 2) {
            throw new CryptoException("RSA key too short.");
        }

        byte[] em = rawPrivateOperation(rgb);

        if (em.length > k) {
            throw new CryptoException("Invalid cipher text length.");
        }

        // Left-pads to exactly k bytes so em[0] is the leading byte the encoding requires to be
        // zero; it enters the difference check below.
        byte[] realPadded = new byte[k];
        System.arraycopy(em, 0, realPadded, k - em.length, em.length);
        em = realPadded;

        Mgf1Generator generator = new Mgf1Generator();
        if (!StringUtils.isEmpty(mgf1)) {
            generator.init(mgf1);
        }

        // Despite its name, this holds the masked data block, the last k − hLen − 1 bytes. The
        // masked seed is em[1..hLen].
        byte[] maskedSeed = new byte[k - hLen - 1];
        System.arraycopy(em, hLen + 1, maskedSeed, 0, k - hLen - 1);

        // The seed mask is MGF1 over the masked data block, the reverse of the order used in
        // oaepEncrypt.
        byte[] seedMask = generator.generateMask(maskedSeed, hLen);
        byte[] seed = new byte[hLen];
        for (int i = 0; i < hLen; ++i) {
            seed[i] = (byte) (em[i + 1] ^ seedMask[i]);
        }

        // Unmask the data block in place.
        byte[] dbMask = generator.generateMask(seed, maskedSeed.length);
        for (int i = 0; i < maskedSeed.length; ++i) {
            maskedSeed[i] ^= dbMask[i];
        }

        // Accumulates every mismatch with OR. It stays zero only if the leading byte, the label
        // hash and the separator all match.
        int difference = em[0];
        final byte[] hashedLabel;
        // A non-empty label is hashed with the resolved digest, or SHA-1 without one. The
        // encrypting side must have used the same label.
        if( label != null && label.length > 0 ) {
            if( digest != null ) {
                hashedLabel = digest.hash( label );
            }
            else {
                hashedLabel = new Sha1Digest().hash( label );
            }
        }
        else if( hLen == 20 ) {
            hashedLabel = defaultLabelSha1;
        }
        else if( hLen == 28 ) {
            hashedLabel = sha224EmptyDigest;
        }
        else if( hLen == 32 ) {
            hashedLabel = sha256EmptyDigest;
        }
        else if( hLen == 48 ) {
            hashedLabel = sha384EmptyDigest;
        }
        else if( hLen == 64 ) {
            hashedLabel = sha512EmptyDigest;
        }
        else {
            hashedLabel = defaultLabelSha1;
        }

        // The first hLen bytes of the unmasked data block must equal the label hash.
        for (int i = 0; i < hLen; ++i) {
            difference |= maskedSeed[i] ^ hashedLabel[i];
        }

        // Skips the zero padding string. The bound k − hLen − 2 is the last index of the data
        // block, so index stays inside the array even if no separator is found.
        int index = hLen;
        while (index < k - hLen - 2 && maskedSeed[index] == 0) {
            ++index;
        }
        // The first non-zero byte must be 0x01. index then points at the first message byte.
        difference |= maskedSeed[index++] ^ 0x01;

        if (difference != 0) {
            throw new CryptoException("Invalid cipher text length.");
        }

        // The message is everything after the separator. An empty result is possible when the
        // separator is the last byte.
        byte[] resultData = new byte[maskedSeed.length - index];
        System.arraycopy(maskedSeed, index, resultData, 0, maskedSeed.length - index);
        return resultData;
    }

    /**
     * Undoes PKCS#1 v1.5 type 2 padding. rawPrivateOperation drops leading zero bytes, so em[0] is
     * the block type and the random padding starts at index 1.
     */
    byte[] decryptPkcs1Block(byte[] rgb) throws CryptoException {
        if (rgb == null) {
            throw new NullParameterException("rgb");
        }
        if (modulus == null) {
            throw new CryptoException("RSA parameters not set.");
        }

        int k = (modulus.bitLength() + 7) / 8;

        // Eleven bytes is the minimum for 00, 02, eight padding bytes and the zero separator.
        if (k < 11) {
            throw new CryptoException("RSA key too short to decrypt message.");
        }

        byte[] em = rawPrivateOperation(rgb);
        if (em.length > k) {
            throw new CryptoException("Invalid cipher text length.");
        }
        
        // Quick sanity check on the block type byte.
        if ((em[0] & 0xff) != 0x02) {
            // A block whose value has more leading zero bytes, or any type other than 2, lands
            // here.
            throw new CryptoException(invalidCipherTextMessage);
        }

        // Find the zero before the data, to mark where the padding ends.
        int zeroIndex = 1;
        // Stops at the first zero after the type byte, or at em.length when there is none.
        while (zeroIndex < em.length && em[zeroIndex] != 0) {
            ++zeroIndex;
        }

        // There must be at least 8 non-zero padding bytes.
        if (zeroIndex < 9) {
            // zeroIndex 9 means indices 1 to 8 are all non-zero. Anything smaller means fewer than
            // eight padding bytes.
            throw new CryptoException(invalidCipherTextMessage);
        }

        // No zero was found, which is an invalid padding.
        if (zeroIndex == em.length) {
            throw new CryptoException(invalidCipherTextMessage);
        }
        
        // Copy the data into a new array, to remove the padding.
        byte[] resultData = new byte[em.length - zeroIndex - 1];
        System.arraycopy(em, zeroIndex + 1, resultData, 0, resultData.length);
        return resultData;
    }

    /**
     * Uses default OAEP settings: no label, hLen 20, and the generator's own default MGF1.
     */
    public byte[] decrypt(byte[] rgb, boolean fOAEP) throws CryptoException {
        return decrypt( rgb, fOAEP, null, null, null );
    }
    
    /**
     * fOAEP picks the scheme. label, halg and mgf1 are ignored for PKCS#1 v1.5 and must match the
     * encrypting side for OAEP.
     */
    public byte[] decrypt(byte[] rgb, boolean fOAEP, byte[] label, Object halg, String mgf1 ) throws CryptoException {
        if( fOAEP ) { 
            return oaepDecrypt( rgb, label, halg, mgf1 );
        }
        return decryptPkcs1Block( rgb );
    }

    /**
     * The single-argument form always uses PKCS#1 v1.5 padding.
     */
    @Override
    public byte[] decrypt(byte[] rgb) throws CryptoException {
        return decryptPkcs1Block( rgb );
    }

    /**
     * Builds the OAEP data block as label hash, zero padding string, 0x01 and message. It masks it
     * with MGF1 of a random seed, masks the seed with MGF1 of the masked block, and prepends a
     * zero byte before the public operation.
     */
    byte[] oaepEncrypt(byte[] rgb, byte[] seed, RandomSource random, byte[] label, Object halg, String mgf1  ) throws CryptoException {
        if (rgb == null) {
            throw new NullParameterException("rgb");
        }
        if (modulus == null) {
            throw new CryptoException("RSA parameters not set.");
        }

        // As in oaepDecrypt, without halg the block uses hLen 20 and a SHA-1 label hash.
        int hLen = 20; // default is SHA1.  
        Digest digest = null;
        if( halg != null ) {
            digest = resolveHash( halg );
            hLen = CryptoUtils.digestSize(digest) / 8;
        }
        int k = (modulus.bitLength() + 7) / 8;

        // The maximum message size is k − 2·hLen − 2. For a 1024-bit key with SHA-1 that is 128 −
        // 40 − 2 = 86 bytes.
        if (rgb.length > k - 2 * hLen - 2) {
        	throw new CryptoException("Message too long.");
        }
        
        // The data block has length k − hLen − 1: 107 bytes for k = 128 and hLen = 20.
        byte[] db = new byte[k - hLen - 1];
        final byte[] hashedLabel;

        if( label != null && label.length > 0 ) {
            if( digest != null ) {
                hashedLabel = digest.hash( label );
            }
            else {
                hashedLabel = new Sha1Digest().hash( label );
            }
        }
        else if( hLen == 20 ) {
            hashedLabel = defaultLabelSha1;
        }
        else if( hLen == 28 ) {
            hashedLabel = sha224EmptyDigest;
        }
        else if( hLen == 32 ) {
            hashedLabel = sha256EmptyDigest;
        }
        else if( hLen == 48 ) {
            hashedLabel = sha384EmptyDigest;
        }
        else if( hLen == 64 ) {
            hashedLabel = sha512EmptyDigest;
        }
        else {
            hashedLabel = defaultLabelSha1;
        }

        int index = 0;
        System.arraycopy( hashedLabel, 0, db, index, hashedLabel.length );
        index += hLen;

        // This is the length of the zero padding string. For k = 128, hLen = 20 and a 16-byte
        // message it is 70, so the label hash fills 0–19, zeros fill 20–89, 0x01 sits at 90 and
        // the message fills 91–106.
        int numberLen = k - rgb.length - 2 * hLen - 1 - 1;

        if (numberLen > 0 && seed != null) {
            if( seed.length <= numberLen) {
                System.arraycopy(seed, 0, db, index, seed.length);
            }
            else {
                System.arraycopy(seed, 0, db, index, numberLen);
            }
        }
        // index advances by numberLen even when nothing was copied, since the array already holds
        // zeros there.
        index += numberLen;

        db[index++] = 0x01;

        System.arraycopy(rgb, 0, db, index, rgb.length);

        Mgf1Generator generator = new Mgf1Generator();
        if (!StringUtils.isEmpty(mgf1)) {
            generator.init(mgf1);
        }

        // The random seed must be exactly hLen bytes, because it is masked with an hLen-byte mask
        // and written to complete[1..hLen].
        byte[] seedBytes = CryptoUtils.randomBytes(random, hLen);
        byte[] dbMask = generator.generateMask(seedBytes, db.length);

        for (int i = 0; i < db.length; i++) {
            db[i] ^= dbMask[i];
        }

        // The seed mask is derived from the already masked data block, so the block must be masked
        // first. Swapping these steps breaks decryption.
        byte[] seedMask = generator.generateMask(db, hLen);

        for (int i = 0; i < hLen; ++i) {
            seedBytes[i] ^= seedMask[i];
        }

        // complete[0] stays zero, which keeps the encoded integer below the modulus.
        byte[] complete = new byte[k];
        System.arraycopy(seedBytes, 0, complete, 1, hLen);
        System.arraycopy(db, 0, complete, hLen + 1, db.length);

        return this.rawPublicOperation(complete);
    }

    /**
     * Builds the block 00 02, then non-zero random padding, then a zero separator, then the
     * message, filling exactly k bytes. It then applies the public exponent.
     */
    byte[] encryptPkcs1Block(byte[] rgb, RandomSource random) throws CryptoException {
        if (rgb == null) {
            throw new NullParameterException("rgb");
        }
        if (modulus == null) {
            throw new CryptoException("RSA parameters not set.");
        }
        int k = (modulus.bitLength() + 7) / 8;
        
        // Leaves room for at least eight padding bytes. A 1024-bit key carries at most 117 message
        // bytes.
        if (rgb.length > k - 11) {
        	throw new CryptoException("Message too long.");
        }
        
        byte[] realLoad = new byte[k];
        
        // 0x00 0x02 followed by non-zero random padding bytes.
        realLoad[1] = 0x02;
        // The padding runs from index 2 for k − len − 3 bytes. With k = 128 and 16 bytes of data
        // that is indices 2–110, with the separator at 111.
        CryptoUtils.fillRandom(realLoad, 2, k - rgb.length - 3);
        // Random zero bytes become 0x01 so the first zero the decoder finds is the separator. The
        // loop stops before index k − len − 1, which stays zero.
        for (int i = 2; i < k - rgb.length - 1; ++i) {
            if (realLoad[i] == 0) {
                realLoad[i] = 0x01;
            }
        }
        
        // Write the actual data onto the message_bytes.
        System.arraycopy(rgb, 0, realLoad, k - rgb.length, rgb.length);
        return this.rawPublicOperation(realLoad);
    }

    /**
     * Matches decrypt(rgb, fOAEP) in using no label, no hash and the default MGF1.
     */
    public byte[] encrypt(byte[] rgb, boolean fOAEP) throws CryptoException {
        return encrypt(rgb, fOAEP, null, null, null);
    }
    
    /**
     * Each call creates a new DefaultRandomSource for the seed or padding. The OAEP path passes no
     * seed array.
     */
    public byte[] encrypt(byte[] rgb, boolean fOAEP, byte[] label, Object halg, String mgf1 ) throws CryptoException {
        if( fOAEP ) {
            return oaepEncrypt( rgb, null, new DefaultRandomSource(), label, halg, mgf1 );
        }
        return encryptPkcs1Block( rgb, new DefaultRandomSource() );
    }

    @Override
    public byte[] encrypt(byte[] rgb) throws CryptoException {
        return encryptPkcs1Block( rgb, new DefaultRandomSource() );
    }

    /**
     * With no key loaded and withRandom false, it calls generateKeyPair. With withRandom true, the
     * single-argument overload instead calls generateRandomKeyPair.
     */
    public KeyParameters exportKeyParameters( boolean includePrivateParameters, boolean withRandom ) throws CryptoException {
        if( modulus == null && !withRandom ) {
            generateKeyPair();
        }
        return this.exportKeyParameters( includePrivateParameters );
    }

    /**
     * Exporting with no key loaded generates a fresh key of keySize bits as a side effect, so
     * later operations use that generated key.
     */
    @Override
    public KeyParameters exportKeyParameters(boolean includePrivateParameters) throws CryptoException {
        if( modulus == null ) {
            generateRandomKeyPair();
        }

        KeyParameters kp = new KeyParameters();

        kp.modulus = CryptoUtils.toUnsignedBytes(modulus);
        kp.exponent = CryptoUtils.toUnsignedBytes(publicExponent);

        // Private values are exported only on request. They come from whatever the fields hold,
        // which after a public-only import is null.
        if( includePrivateParameters ) {
            kp.p = CryptoUtils.toUnsignedBytes(primeP);
            kp.q = CryptoUtils.toUnsignedBytes(primeQ);
            kp.dp = CryptoUtils.toUnsignedBytes(dP);
            kp.dq = CryptoUtils.toUnsignedBytes(dQ);
            kp.inverseQ = CryptoUtils.toUnsignedBytes(crtCoefficient);
            kp.d = CryptoUtils.toUnsignedBytes(privateExponent);
        }

        return kp;
    }

    /**
     * Checks the modulus and exponents, then stores the key, replacing any earlier key. CRT values
     * missing from kp are derived when d and the matching prime are present.
     */
    @Override
    public void importKeyParameters(KeyParameters kp) throws CryptoException {
        if (kp.modulus == null) {
            throw new CryptoException("Missing RSA parameter: Modulus.");
        }
        // Bytes are read as an unsigned big-endian magnitude, so a high top bit does not make the
        // value negative.
        final BigInteger tmpModulus = new BigInteger(1, kp.modulus);
        if( tmpModulus.equals( BigInteger.ZERO ) ) {
        	throw new CryptoException("Invalid RSA parameter: Modulus cannot be zero.");
        }

        // At least one exponent is required. A key with only d can decrypt and sign but has no
        // public exponent for rawPublicOperation.
        if (kp.exponent == null && kp.d == null) {
            throw new CryptoException("Missing RSA parameters: Public or Private exponent must be present.");
        }
        final BigInteger tmpPublicExponent;
        final BigInteger tmpPrivateExponent;
        if( kp.exponent != null) {
        	tmpPublicExponent = new BigInteger(1, kp.exponent);
            if( tmpPublicExponent.equals( BigInteger.ZERO ) ) {
            	throw new CryptoException("Invalid RSA parameter: Exponent cannot be zero.");
            }
        } else {
        	tmpPublicExponent = null;
        }
        
        if( kp.d != null) {
	        tmpPrivateExponent = new BigInteger(1, kp.d);
	        if( tmpPrivateExponent.equals( BigInteger.ZERO ) ) {
	        	throw new CryptoException("Invalid RSA paramete: D cannot be zero.");
	        }
        } else {
        	tmpPrivateExponent = null;
        }

        // When the imported size is outside keySizeRanges, the decision is left to
        // CryptoUtils.checkKeySizes.
        if( this.keySizeEnforced ) {
            if( ! CryptoUtils.isKeySizeSupported(keySizeRanges, tmpModulus.bitLength()) ) {
                CryptoUtils.checkKeySizes(keySizeRanges );
            }
        }
        
        // keySize now tracks the imported modulus, which sets the output width of
        // rawPublicOperation and the size any later key generation aims for.
        keySize = tmpModulus.bitLength();
        
        // All checks above run on local values before any field is written, so a rejected import
        // leaves the earlier key in place.
        this.modulus = tmpModulus;
        this.publicExponent = tmpPublicExponent;
        this.privateExponent = tmpPrivateExponent;
        // CRT values from an earlier key are cleared first, so a new key never runs with stale
        // primes.
        this.primeP = null;
        this.primeQ = null;
        this.dP = null;
        this.dQ = null;
        this.crtCoefficient = null;
        if( kp.p != null && kp.p.length > 0 ) {
            this.primeP = new BigInteger(1, kp.p);
        }
        if( kp.q != null && kp.q.length > 0 ) {
            this.primeQ = new BigInteger(1, kp.q);
        }

        if( kp.dp != null && kp.dp.length > 0 ) {
            this.dP = new BigInteger(1, kp.dp);
        }
        else if( this.privateExponent != null && primeP != null ) {
            this.dP = privateExponent.mod( primeP.subtract( BigInteger.ONE ) );
        }
        if( kp.dq != null && kp.dq.length > 0 ) {
            this.dQ = new BigInteger(1, kp.dq);
        }
        else if( this.privateExponent != null && primeQ != null ) {
            this.dQ = privateExponent.mod( primeQ.subtract( BigInteger.ONE ) );
        }
        
        if( kp.inverseQ != null && kp.inverseQ.length > 0 ) {
            this.crtCoefficient = new BigInteger( 1, kp.inverseQ );
        }
        else if( this.primeP != null && this.primeQ != null ) {
            crtCoefficient = primeQ.modInverse( primeP );
        }
    }

    /**
     * Builds the EMSA-PKCS1-v1_5 block 00 01 FF…FF 00 prefix hash of k bytes, applies the private
     * exponent and left-pads the signature to k bytes.
     */
    private byte[] pkcs1Sign( byte[] rgbHash, byte[] prefix ) throws CryptoException {
        if( rgbHash == null ) {
            throw new NullParameterException("rgbHash");
        }
        // The last byte of each DigestInfo prefix, or the single marker byte, is the hash length
        // the code requires. The empty prefix skips this check.
        if (prefix.length > 0 && rgbHash.length != prefix[prefix.length - 1]) {
            throw new CryptoException("Hash size invalid.");
        }
        if (modulus == null) {
            throw new CryptoException("RSA parameters not set.");
        }
        
        int k = (modulus.bitLength() + 7) / 8;
        
        // minimum size the data should be. 00 || 01 || PS ( >= 8) || 00 || DigestInfo 
        if( k < ( prefix.length + rgbHash.length ) + 11 ) {
            // The bound allows for the prefix, the hash and 11 bytes of framing, including at
            // least eight 0xFF bytes.
            throw new CryptoException( "RSA key too short to sign message." );
        }
        
        // Index 0 stays zero, and new arrays are zero-filled, which provides the separator byte
        // before the prefix.
        byte[] paddedMessageBytes = new byte[k];
        paddedMessageBytes[1] = 0x01;

        if (prefix != md5Sha1Marker) {
            // With k = 128, a 19-byte SHA-256 prefix and a 32-byte hash, offset is 77. 0xFF fills
            // 2–75, byte 76 stays zero, the prefix fills 77–95 and the hash 96–127.
            int offset = k - prefix.length - rgbHash.length;
            int index = 2;
            while (index < offset - 1) {
                paddedMessageBytes[index] = (byte) 0xff;
                ++index;
            }
            System.arraycopy(prefix, 0, paddedMessageBytes, offset, prefix.length);
            System.arraycopy(rgbHash, 0, paddedMessageBytes, offset + prefix.length, rgbHash.length);
        } else {
            // The concatenated MD5/SHA-1 form has no prefix. For a 36-byte hash with k = 128,
            // offset is 89, so 0xFF fills 2–90, byte 91 stays zero and the hash fills 92–127.
            int offset = k - rgbHash.length - 3;
            int index = 2;
            while (index < offset + 2) {
                paddedMessageBytes[index] = (byte) 0xff;
                ++index;
            }
            System.arraycopy(rgbHash, 0, paddedMessageBytes, offset + 3, rgbHash.length);
        }

        // rawPrivateOperation drops leading zero bytes, so left-padding restores the full k-byte
        // signature length.
        return leftPad(rawPrivateOperation(paddedMessageBytes), k);
    }

    /**
     * Returns the same array when it is already at least i bytes long, and never truncates.
     */
    private byte[] leftPad(byte[] toPad, int i) {
        byte[] userContentArray = toPad;
        //result is all zeros initially, so we need to figure offset length
        if (userContentArray.length < i) {
            byte[] result = new byte[i];
            System.arraycopy(userContentArray, 0, result, i - userContentArray.length, userContentArray.length);
            userContentArray = result;
        }
        return userContentArray;
    }

    /**
     * mgf1 is required here, because pssEncodeMessage passes it straight to the generator's init.
     * The emBits value of modulus bits − 1 keeps the encoded message numerically below the
     * modulus.
     */
    private byte[] pssSign(byte[] rgbHash, Object halg, String mgf1, int saltSize, RandomSource random) throws CryptoException {
        if (mgf1 == null || mgf1.length() == 0) {
            throw new NullParameterException("mgf1HashAlg");
        }
        if (rgbHash == null) {
            throw new NullParameterException("rgbHash");
        }
        if (modulus == null) {
            throw new CryptoException("RSA parameters not set.");
        }

        byte[] encoded = rawPrivateOperation(pssEncodeMessage(rgbHash, halg, mgf1, modulus.bitLength() - 1, saltSize, random));
        return leftPad(encoded, (modulus.bitLength() + 7) / 8);
    }

    /**
     * Computes H = hash(eight zero bytes, mHash, salt). It builds DB = zeros, 0x01, salt, masks DB
     * with MGF1(H), clears the excess top bits and returns maskedDB, H, 0xBC. The result is emLen
     * bytes when the digest output matches the length of mHash.
     */
    private byte[] pssEncodeMessage(byte[] mHash, Object halg, String mgf1, int emBit, int sLen, RandomSource random) throws CryptoException {
        Digest hash = resolveHash(halg);
        int emLen = ((emBit) + 7) / 8;
        if (sLen < 0) {
            // A negative salt size means the salt is as long as the digest output, so 32 bytes for
            // a 32-byte digest.
            sLen = CryptoUtils.digestSize(hash) / 8;
        }

        // Needs room for the hash, the salt, the 0x01 separator and the 0xBC trailer.
        if (emLen < mHash.length + sLen + 2) {
            throw new CryptoException("RSA key too short to sign message.");
        }

        // A zero salt size gives an empty salt, and the 0x01 separator then ends DB.
        byte[] saltBytes = new byte[0];
        if( sLen > 0 ) saltBytes = CryptoUtils.randomBytes(random, sLen);
        byte[] M2 = new byte[mHash.length];

        byte[] eightZeros = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        hash.update(eightZeros, 0, eightZeros.length, M2, 0);
        hash.update(mHash, 0, mHash.length, M2, 0);
        hash.update(saltBytes, 0, saltBytes.length);
        byte[] h = hash.doFinal();

        // padSize is the DB length, emLen − hLen − 1, where hLen is taken as the length of the
        // supplied hash.
        int padSize = emLen - mHash.length - 1;
        Mgf1Generator generator = new Mgf1Generator();
        generator.init(mgf1);

        byte[] mask = generator.generateMask(h, padSize);
        byte[] DB = new byte[padSize];
        // The separator sits just before the salt, which takes the last sLen bytes of DB.
        DB[padSize - sLen - 1] = 0x01;
        System.arraycopy(saltBytes, 0, DB, padSize - sLen, sLen);

        for (int i = 0; i < DB.length; ++i) {
            DB[i] ^= mask[i];
        }

        // For a 1024-bit modulus, emBits is 1023 and zbits is 7, so DB[0] is ANDed with 0x7F and
        // its top bit cleared. When zbits is 0, no bits are cleared.
        int zbits = (modulus.bitLength() - 1) & 7;
        if (zbits > 0) {
            DB[0] &= (byte) (0xff >> (8 - zbits));
        }
        byte[] mergeMessage = new byte[DB.length + h.length + 1];
        System.arraycopy(DB, 0, mergeMessage, 0, DB.length);
        System.arraycopy(h, 0, mergeMessage, DB.length, h.length);
        mergeMessage[mergeMessage.length - 1] = (byte) 0xbc;
        return mergeMessage;
    }

    /**
     * Hashes all of b with the resolved digest, then signs with PKCS#1 v1.5 and the DigestInfo
     * prefix for that digest type.
     */
    public byte[] sign( byte[] b, Object ha ) throws CryptoException {
	        Digest digest = resolveHash(ha);
	        byte[] hash = digest.hash( b );
	        return pkcs1Sign( hash, getDigestInfoPrefix( digest ) );
    }

    /**
     * Always PKCS#1 v1.5. The empty mgf1 and zero salt are never used on that path.
     */
    public byte[] sign( byte[] b, int offset, int len, Object ha ) throws CryptoException {
        return sign( b, offset, len, ha, false, "", 0 );
    }

    /**
     * A salt size of −1 makes PSS use a salt as long as the digest output.
     */
    public byte[] sign( byte[] b, int offset, int len, Object ha, boolean pss, String mgf1 ) throws CryptoException {
        return sign( b, offset, len, ha, pss, mgf1, -1 );
    }

    /**
     * Hashes only b[offset, offset+len). The PSS branch resolves ha again from its original
     * argument, and mgf1 must be non-empty for PSS.
     */
    public byte[] sign( byte[] b, int offset, int len, Object ha, boolean pss, String mgf1, int saltSize ) throws CryptoException {
        Digest digest = resolveHash(ha);
        if( pss ) {
        	return pssSign( digest.hash( b, offset, len ), ha, mgf1, saltSize, new DefaultRandomSource() );
        }
        	return pkcs1Sign( digest.hash( b, offset, len ), getDigestInfoPrefix( digest ) );
    }

    /**
     * Hashes the whole stream with the resolved digest. An IOException becomes a CryptoException
     * without the original cause attached.
     */
    public byte[] sign( InputStream is, Object ha ) throws CryptoException {
	    Digest digest = resolveHash(ha);
	    try {
	        return pkcs1Sign( digest.hash( is ), getDigestInfoPrefix( digest ) );
	    }
	    catch( IOException ix ) {
	        throw new CryptoException( "Cannot read from input stream." );
	    }
    }

    /**
     * Treats rgbHash as an already computed hash. A String argument picks this overload at compile
     * time over sign(byte[], Object), which hashes its input, so the static type of the hash
     * argument decides whether hashing happens.
     */
    public byte[] sign( byte[] rgbHash, String halg ) throws CryptoException {
        return pkcs1Sign( rgbHash, getDigestInfoPrefix(halg) );
    }
    
    public byte[] sign( byte[] rgbHash, String halg, boolean pss, String mgf1, int saltSize ) throws CryptoException {
        if( pss ) {
            return pssSign( rgbHash, halg, mgf1, saltSize, new DefaultRandomSource() );
        }
        return pkcs1Sign( rgbHash, getDigestInfoPrefix(halg) );
    }
    
    /**
     * With PSS, mgf1 also serves as the message hash name. Without PSS, the hash is padded with no
     * DigestInfo prefix.
     */
    public byte[] sign( byte[] rgbHash, boolean pss, String mgf1, int saltSize ) throws CryptoException {
        if( pss ) {
            return pssSign( rgbHash, mgf1, mgf1, saltSize, new DefaultRandomSource() );
        }
        return pkcs1Sign( rgbHash, emptyBytes );
    }
    
    /**
     * Signs data as given with PKCS#1 v1.5 and no prefix, so it must fit within k − 11 bytes.
     */
    public byte[] sign( byte[] data ) throws CryptoException {
        return sign( data, false, "", -1 );
    }

    /**
     * The signature must be exactly k bytes. It is opened with the public exponent, left-padded
     * back to k bytes and handed to the PSS decoder.
     */
    private boolean verifyPss( byte[] rgbHash, Object halg, String mgf1, byte[] rgbSig, int saltSize ) throws CryptoException {
        if( rgbHash == null ) {
            throw new NullParameterException("rgbHash");
        }
        if( rgbSig == null ) {
            throw new NullParameterException("rgbSignature");
        }
        if( mgf1 == null || mgf1.length() == 0 ) {
            throw new NullParameterException("mgf1HashAlg");
        }
        if( modulus == null ) {
            throw new CryptoException("RSA parameters not set.");
        }
        
        int k = (modulus.bitLength() + 7) / 8;
        
        if( rgbSig.length != k ) {
            throw new CryptoException("Invalid signature.");
        }
        
        byte[] encoded = leftPad( rawPublicOperation( rgbSig ), k );
        return verifyPssEncoded( rgbHash, encoded, halg, mgf1, modulus.bitLength() - 1, saltSize );
    }
    
    /**
     * Reverses pssEncodeMessage. It checks the 0xBC trailer and the cleared top bits, unmasks DB
     * with MGF1(H), finds the 0x01 separator, takes the salt, recomputes H and compares. A
     * malformed encoding returns false rather than throwing.
     */
    private boolean verifyPssEncoded( byte[] M1, byte[] EM, Object halg, String mgf1, int emBit, int sLen ) throws CryptoException {
        Digest hash = resolveHash(halg);
        // hLen is the length of the supplied hash, and the position of H inside EM is computed
        // from it.
        int hLen = M1.length;
        int emLen = ((emBit) + 7) / 8;
        if( sLen < 0 ) {
            sLen = CryptoUtils.digestSize(hash) / 8;
        }
        if( emLen < M1.length + sLen + 2 ) return false;
        if( EM[EM.length - 1] != (byte)0xbc ) return false;
        
        int zbits = (modulus.bitLength() - 1) & 7;
        // For zbits 7 the mask is 0x7F80, which tests the top bit of EM[0]. For zbits 0 it is
        // 0xFF, so the whole first byte must be zero.
        if( ( EM[0] & ( 0xff << zbits ) ) != 0 ) return false;
        
        // EM splits into DB, the first emLen − hLen − 1 bytes, followed by the hLen bytes of H.
        int dbLen = emLen - hLen - 1;
        byte[] DB = new byte[ dbLen ];
        byte[] H = new byte[ hLen ];
        
        System.arraycopy( EM, 0, DB, 0, DB.length );
        System.arraycopy( EM, DB.length, H, 0, H.length );
        
        Mgf1Generator generator = new Mgf1Generator();
        generator.init(mgf1);
        byte[] mask2 = generator.generateMask(H, dbLen);
        byte[] maskedDb = new byte[dbLen];
        for( int i = 0; i < dbLen; ++i ) {
            maskedDb[i] = (byte)(DB[i] ^ mask2[i]);
        }
        
        // Clears the same top bits the encoder cleared, so the separator search sees zeros there.
        if( zbits > 0 ) maskedDb[0] &= (byte)(0xff >> (8 - zbits));
        
        int index = 0;
        while( maskedDb[index] == 0 && index < dbLen - 1 ) ++index;
        
        // The first non-zero byte must be 0x01. The search stops at the last DB byte, so index
        // stays in bounds.
        if( maskedDb[index++] != (byte)0x01 ) {
            return false;
        }
        // For a positive salt size, the bytes after the separator must be exactly the salt. With a
        // zero salt size, any trailing bytes are ignored and the salt is empty.
        if( sLen > 0 && dbLen - index != sLen ) {
            return false;
        }
        byte[] salt = new byte[sLen];
        System.arraycopy( maskedDb, dbLen - sLen, salt, 0, sLen );
        byte[] morexs = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0 };
        byte[] M2 = new byte[ hLen ];

        // Clears any state left in a Digest passed in by the caller before computing H again.
        hash.reset();
        hash.update( morexs, 0, morexs.length, M2, 0 );
        hash.update( M1, 0, M1.length, M2, 0 );
        hash.update( salt, 0, salt.length );

        byte[] h2 = hash.doFinal();
        // Compares H byte by byte and returns at the first mismatch.
        for( int i = 0; i < H.length; ++i ) {
            if( H[i] != h2[i] ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the signature and checks 00 01, then a run of 0xFF, then optionally the zero separator
     * and the DigestInfo prefix, then the hash. In every branch, index ends at k − hLen, so the
     * hash is compared with the last hLen bytes.
     */
    private boolean verifyPkcs1( byte[] rgbHash, byte[] prefix, byte[] signature, boolean validatePrefix ) throws CryptoException {
        if( rgbHash == null ) {
            throw new NullParameterException("rgbHash");
        }
        if( signature == null ) {
            throw new NullParameterException("rgbSignature");
        }
        // prefix is assumed non-empty here. Its last byte must equal the hash length, as in
        // pkcs1Sign.
        if ( rgbHash.length != prefix[prefix.length - 1]) {
            throw new CryptoException("Invalid hash size.");
        }
        if (modulus == null) {
            throw new CryptoException("RSA parameters not set.");
        }
        
        int k = (modulus.bitLength() + 7) / 8;
        
        if( k < ( prefix.length + rgbHash.length ) + 11 ) {
            throw new CryptoException("RSA key too short to decrypt message.");
        }
        // Left-padding restores the leading zero bytes that rawPublicOperation would otherwise
        // leave out for a short result.
        byte[] tmpSig = leftPad( rawPublicOperation(signature), k );
        
        //0x00 0x01 (PKCS1 v1.5)
        if( tmpSig[0] != 0 || tmpSig[1] != 0x01) {
            return false;
        }
        int index = 2;
        byte ff = (byte)0xff;

        // The 0xFF run ends at k − prefixLen − hashLen − 1. For k = 128 with SHA-256, that is 76,
        // the separator position used in pkcs1Sign.
        while( index < k - prefix.length - rgbHash.length - 1 ) { //loop until we reach the 0x00 byte before the prefix.
            if( tmpSig[index] != ff ) {
                return false; //all of the data between the header and the digest must be 0xff.
            }
            ++index;
        }

        if( validatePrefix && prefix != RsaPkcs1KeyTransport.md5Sha1Marker ) { // concatenated md5/sha1 has no DigestInfo prefix
            if( tmpSig[index++] != 0 ) { //zero after 0xff.
                return false;
            }

            int pinx = 0;
            while( pinx < prefix.length ) { //check digest info prefix.
                if( prefix[pinx] != tmpSig[ index +pinx ] ) {
                    return false;
                }
                ++pinx;
            }
        }
        else {
            ++index;
        }

        index += prefix.length;
        //validate hash.
        int hindex = 0;
        while( hindex < rgbHash.length ) {
            if( tmpSig[index] != rgbHash[hindex] ) {
                return false;
            }
            ++index;
            ++hindex;
        }
        return true;
    } 

    /**
     * Hashes rgbHash with ha before checking, so rgbHash is the signed data, not its hash. This
     * path uses PKCS#1 v1.5 with prefix checking.
     */
    public boolean verify( byte[] rgbHash, Object ha, byte[] signature ) throws CryptoException {
        return verify( rgbHash, ha, signature, false, null, 0, true );
    }


    /**
     * A salt size of −1 expects a PSS salt as long as the digest output.
     */
    public boolean verify( byte[] rgbHash, Object ha, byte[] signature, boolean pss, String mgf1 ) throws CryptoException {
        return verify( rgbHash, ha, signature, pss, mgf1, -1, true );
    }

    public boolean verify( byte[] rgbHash, Object ha, byte[] signature, boolean pss, String mgf1, int saltSize) throws CryptoException {
        return verify( rgbHash, ha, signature, pss, mgf1, saltSize, true );
    }

    /**
     * A Digest or name given as Object hashes the input first. For PSS, the hash object is
     * resolved again from ha inside verifyPss.
     */
    public boolean verify( byte[] rgbHash, Object ha, byte[] signature, boolean pss, String mgf1, int saltSize, boolean validatePrefix ) throws CryptoException {
        Digest digest = resolveHash(ha);

	        if( pss ) {
	            return verifyPss( digest.hash(rgbHash), ha, mgf1, signature, saltSize );
	        }
        
	        return verifyPkcs1( digest.hash( rgbHash ), getDigestInfoPrefix( digest ), signature, validatePrefix );
    }

    /**
     * A String hash name selects this overload, which treats rgbHash as the finished hash. The
     * hash name also fills the unused mgf1 argument.
     */
    public boolean verify( byte[] rgbHash, String halg, byte[] signature ) throws CryptoException {
        return verify( rgbHash, halg, signature, false, halg, 0 );
    }
    
    public boolean verify( byte[] rgbHash, String halg, byte[] signature, boolean pss, String mgf1, int saltSize ) throws CryptoException {
        return verify( rgbHash, halg, signature, pss, mgf1, saltSize, true );
    }

    /**
     * Unlike the Object overload, this never hashes. rgbHash goes straight to the PSS or PKCS#1
     * check.
     */
    public boolean verify( byte[] rgbHash, String halg, byte[] signature, boolean pss, String mgf1, int saltSize, boolean validatePrefix ) throws CryptoException {
        if( pss ) {
            return verifyPss( rgbHash, halg, mgf1, signature, saltSize );
        }
        return verifyPkcs1( rgbHash, getDigestInfoPrefix(halg), signature, validatePrefix );
    }

    /**
     * keySize keeps its value, so a later export generates a new key of that size.
     */
    public void clearKeys() {
        this.modulus = null;
        this.publicExponent = null;
        this.privateExponent = null;
        this.primeP = null;
        this.primeQ = null;
        this.crtCoefficient = null;
        this.dP = null;
        this.dQ = null;
    }
    
    /**
     * Generates p with CryptoUtils.generatePrime inside [lb, ub] and q as a random probable prime.
     * It swaps them so p is the larger, repeats until n has exactly keySize bits, then computes d
     * and the CRT values with e = 65537.
     */
    private void generateKeyPair() throws CryptoException {
        publicExponent = new BigInteger( "65537" ); // Standard for public exponent.
        SecureRandom random = new SecureRandom(); // Secure random
        BigInteger lb;
        BigInteger ub;
        BigInteger two = BigInteger.valueOf( 2 );
        // For keySize 1024, lb is 182·2^504, a 512-bit number whose top eight bits equal 182.
        lb = BigInteger.valueOf(182).shiftLeft(keySize / 2 - 8);
        // ub is the largest keySize/2-bit number, so p has exactly keySize/2 bits.
        ub = two.pow(keySize / 2).subtract(BigInteger.ONE);

        primeP = CryptoUtils.generatePrime( lb, ub, BigInteger.ZERO, BigInteger.ONE, random );
        
        // Each pass draws a new candidate q with certainty 100 and re-forms n. It repeats while
        // the product is one bit short of keySize.
        do {
            primeQ = new BigInteger(keySize / 2, 100, random);
            
            if (primeP.compareTo(primeQ) < 0) {
                BigInteger tmp = primeP;
                primeP = primeQ;
                primeQ = tmp;
            }
            modulus = primeP.multiply(primeQ);
        }
        while( modulus.bitLength() != keySize );

        BigInteger p1 = primeP.subtract( BigInteger.ONE );
        BigInteger q1 = primeQ.subtract( BigInteger.ONE );
        BigInteger phi = p1.multiply(q1);
        // modInverse throws ArithmeticException when e shares a factor with φ, which ends key
        // generation.
        privateExponent = publicExponent.modInverse( phi );
        // e⁻¹ mod (p − 1) equals d mod (p − 1), because p − 1 divides φ. dQ follows the same
        // reasoning.
        dP = publicExponent.modInverse( p1 ); //D % (P-1)
        dQ = publicExponent.modInverse( q1 ); //D % (Q-1)
        crtCoefficient = primeQ.modInverse( primeP );
    }
    
    /**
     * Draws both primes at random with certainty 100 and swaps so p is the larger. It accepts the
     * pair only if n has exactly keySize bits and d needs keySize/8 bytes. Otherwise it draws
     * again, with no limit on attempts.
     */
    private void generateRandomKeyPair() throws CryptoException {
        publicExponent = new BigInteger( "65537" ); // Standard for public exponent.
        SecureRandom random = new SecureRandom(); // Secure random

        do {
            primeP = new BigInteger(keySize / 2, 100, random);
            primeQ = new BigInteger(keySize / 2, 100, random);
            
            if (primeP.compareTo(primeQ) < 0) {
                BigInteger tmp = primeP;
                primeP = primeQ;
                primeQ = tmp;
            }
            modulus = primeP.multiply(primeQ);
            // Two keySize/2-bit primes give a product of keySize or keySize − 1 bits, so some
            // draws are discarded here.
            if( modulus.bitLength() == keySize ) {
                BigInteger p1 = primeP.subtract( BigInteger.ONE );
                BigInteger q1 = primeQ.subtract( BigInteger.ONE );
                BigInteger phi = p1.multiply(q1);
                privateExponent = publicExponent.modInverse( phi );
                dP = publicExponent.modInverse( p1 ); //D % (P-1)
                dQ = publicExponent.modInverse( q1 ); //D % (Q-1)
                crtCoefficient = primeQ.modInverse( primeP );
                // For keySize 1024, d must have more than 1016 bits, so that it fills 128 bytes.
                if( ((privateExponent.bitLength() +7 ) /8) == (keySize/8) ) {
                    break;
                }
            }
        }
        while( true );
    }

    /**
     * A fixed identifier, the same whichever padding or hash a call uses.
     */
    @Override
    public String getAlgorithmName() {
        return "RSA-PKCS1-KeyEx";
    }

    /**
     * A fixed URI, returned whatever hash or padding is in use.
     */
    @Override
    public String getAlgorithmUri() {
        return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    }
}
