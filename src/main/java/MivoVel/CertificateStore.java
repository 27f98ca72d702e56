/*
 * Loads key and certificate material from a byte buffer in one of several numbered store types,
 * keeping parsed certificates in an entry list and at most one key pair, and answers lookups over
 * them. load records the password and type, then parseStore picks a path: PEM blocks, raw DER, SSH
 * public key text, XML key values or key-builder text, each filling entries or keyPair. A private
 * key that arrives without a certificate gets a generated self-signed entry. findInfo,
 * getPublicKey, getPublicKeyPem and getCertificateChain search the entries by thumbprint, by
 * issuer and serial, or by subject, and all lookups read the state left by load. encodeOpenSsh
 * goes the other way, writing a key pair in the openssh-key-v1 layout with an AES key and IV
 * derived by bcryptPbkdf.
 */
package MivoVel;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * One instance holds one loaded store; parseStore only appends to entries and overwrites keyPair,
 * so calling load again adds certificates to those already held.
 */
public class CertificateStore extends BaseStore implements CertificateStoreSpi
{
	/**
	 * Holds the last key parsed, so when several key blocks are present the final one wins;
	 * several lookups return this key before looking at any certificate entry.
	 */
	protected AsymmetricKey keyPair = null;
	protected String providerName = "";
	/**
	 * Refers to the same list as the inherited certs field, so certificates added here are visible
	 * through that field as well.
	 */
	protected Vector entries = certs;
	/**
	 * Set by findInfo to the subject name of the entry it matched.
	 */
	protected String alias = "";
	protected int storeType = 0;
	/**
	 * Receives the normalized copy of the loaded data, while parseStore works on the bytes exactly
	 * as passed in.
	 */
	protected byte[] storeData = EMPTY;
	protected String password = "";
	/**
	 * When non-empty, findInfo describes this key instead of any matched certificate entry.
	 */
	protected byte[] publicKeyData = EMPTY;
	/**
	 * Filled by findInfo with the encoding of the info it returned; getCertificate converts it, so
	 * it stays empty until findInfo has run.
	 */
	protected byte[] certificateData = EMPTY;
	/**
	 * Replaced by the key builder's attributes when store type 18 or 19 is parsed.
	 */
	protected Hashtable attributes = new Hashtable();
	
	protected CertificateStore()
	{
		super(new Object());
	}
	
	@Override
	public void load(int storeType, byte[] data, String password)
	{
		this.password = password;
		this.storeType = storeType;
		this.storeData = CodecUtil.normalize(data);
		// parseStore receives the raw data rather than the normalized copy stored just above.
		parseStore(storeType, data);
	}
	
	@Override
	public void close()
	{
	}
	
	/**
	 * Parses the store in two stages: first it tries to read PEM-style blocks from the text,
	 * handling each as a certificate or a key; if no block is found, it falls back to a branch
	 * chosen by storeType. Parse failures surface as CertStoreException, mostly with code 271.
	 */
	private void parseStore(int storeType, byte[] data)
	{
		String text = CodecUtil.decodeText(data);
		// For these types the text is PEM-decoded and then re-encoded as Base64, so every later
		// step sees Base64 text rather than the armored form.
		if(storeType == 6 || storeType == 8 || storeType == 13 || storeType == 14 || storeType == 16 || storeType == 18)
		{
			data = KeyUtil.decodePem(text);
			text = CodecUtil.encodeBase64(data);
		}
		// Blank text returns early without touching entries or keyPair.
		if(CodecUtil.isBlank(text))
			return;
		boolean decode = storeType == 18 || storeType == 19 || storeType == 16 || storeType == 17 || storeType == 14 || storeType == 15;
		// Remembered so the last step can tell whether this call added any certificate.
		int storeCount = entries.size();
		PemReader reader = null;
		// Types that are not PEM text get an empty reader and are handled below.
		if(decode)
			reader = new PemReader("", null);
		else
			reader = KeyUtil.pemParser.parse(text);
		if(reader.hasBlock())
		{
			do
			{
				// Fields are read by position: field 3 is the block type, 5 the friendly name, 7
				// the key kind, 8 the header lines and 9 the Base64 body.
				String encoding = reader.getField(0);
				String type = reader.getField(3);
				String friendlyName = reader.getField(5);
				String objectKey = reader.getField(7);
				String header = reader.getField(8);
				String content = reader.getField(9);
				// A block without a type is rejected for store types 6 to 9, gets an SSH2 friendly
				// name for types 10 and 13, and is treated as private when the password given to
				// load is non-empty, otherwise as public.
				if(type == null || type.length() == 0)
				{
					switch(storeType)
					{
						case 6:
						case 7:
						case 8:
						case 9:
							throw new CertStoreException(271, "Cannot open certificate store: public key encoding method is unknown.");
						case 10:
						case 13:
							friendlyName = "SSH2 " + objectKey;
							break;
					}
					if(password != null && password.length() > 0)
						objectKey = "PRIVATE";
					else
						objectKey = "PUBLIC";
				}
				// Block type CERTIFICATE, in any letter case, is decoded, unwrapped and loaded,
				// and its subject name becomes the alias.
				if(type != null && type.equalsIgnoreCase("CERTIFICATE"))
				{
					CertificateEntry entry = new CertificateEntry();
					byte[] certDer = KeyUtil.unwrap(CodecUtil.decodeBase64(content));
					entry.holder = bytesToHolder(certDer);
					entry.alias = subjectName(entry.holder);
					entries.add(entry);
				}
				else
				{
					// Any other block is parsed as a key; a PUBLIC key kind also keeps the decoded
					// field 0 in publicKeyData, which then drives findInfo.
					if(CodecUtil.isSame(objectKey, "PUBLIC"))
						publicKeyData = CodecUtil.decodeBase64(encoding);
					keyPair = parseKeyText(content, password, header, objectKey, friendlyName, providerName);
				}
			} while(reader.nextBlock());
		}
		else
		{
			// With no PEM block, types 8 and 9 take the whole buffer as one DER certificate, and a
			// failure is rethrown with the original exception as its cause.
			if(storeType == 8 || storeType == 9)
			{
				try
				{
					CertificateEntry entry = new CertificateEntry();
					byte[] certDer = KeyUtil.unwrap(data);
					entry.holder = bytesToHolder(certDer);
					entry.alias = subjectName(entry.holder);
					entries.add(entry);
				}
				catch(CertStoreException ce)
				{
					throw new CertStoreException(ce, 271, "Invalid certificate.");
				}
			}
			else if(storeType == 13 || storeType == 10)
			{
				// If the SSH key parser finds a block, field 6 is decoded and replaces data;
				// otherwise the raw bytes are used. Either way they become publicKeyData and are
				// parsed as an SSH2 public key with an empty password.
				reader = KeyUtil.sshKeyParser.parse(text);
				if(reader.hasBlock())
					data = CodecUtil.decodeBytes(reader.getField(6));
				publicKeyData = data;
				keyPair = parseKey(data, "", "", "PUBLIC", "SSH2 PUBLIC", providerName);
			}
			else if(storeType == 14 || storeType == 15)
			{
				// The builder reads PEM text using the password given to load.
				KeyBuilder builder = new KeyBuilder();
				KeyUtil.loadPem(builder, text, password);
				keyPair = KeyUtil.buildKey(builder, providerName);
			}
			else if(storeType == 16 || storeType == 17)
			{
				// A quick text check: at least one of the three element names must occur somewhere
				// in the text before the XML is parsed.
				if(text.indexOf("DSAKeyValue") < 0 && text.indexOf("RSAKeyValue") < 0 && text.indexOf("X509Data") < 0)
					throw new CertStoreException(271, "Cannot open certificate store: XML encoding method is unknown.");
				XmlKeyParser parser = new XmlKeyParser(null, new Object());
				parser.setNamespaceAware(true);
				parser.parse(text);
				Vector keys = new Vector();
				// Certificates found in the XML go straight into entries, while keys collect in a
				// local list from which only the first is kept.
				collectXmlKeys(parser.root, providerName, entries, keys);
				// The call fails only when the XML yields neither a certificate nor a key.
				if(entries.size() > 0 || keys.size() > 0)
				{
					if(keys.size() > 0)
						keyPair = (AsymmetricKey)keys.get(0);
				}
				else
					throw new CertStoreException(271, "Cannot open certificate store: XML encoding method is unknown.");
			}
			else if(storeType == 19 || storeType == 18)
			{
				KeyBuilder builder = new KeyBuilder();
				KeyUtil.loadText(builder, text);
				// The builder's attributes replace the store's, and publicKeyData is set as PEM
				// text only when the builder holds key material.
				attributes = builder.attributes;
				if(!builder.isEmpty())
				{
					byte[] pkt = KeyUtil.unwrap(builder);
					publicKeyData = CodecUtil.toPem(CodecUtil.toBase64Bytes(pkt), "PUBLIC KEY");
				}
				keyPair = KeyUtil.buildKey(builder, providerName);
			}
			else if(storeType == 7 || storeType == 6)
			{
				// Types 6 and 7 also read the buffer as one DER certificate, but a failure here is
				// reported without its cause.
				try
				{
					CertificateEntry entry = new CertificateEntry();
					byte[] certDer = KeyUtil.unwrap(data);
					entry.holder = bytesToHolder(certDer);
					entry.alias = subjectName(entry.holder);
					entries.add(entry);
				}
				catch(CertStoreException ce)
				{
					throw new CertStoreException(271, "Cannot open certificate store: could not read store data.");
				}
			}
			else if(storeType == 20)
			{
				// Type 20 is always rejected, with code 702 instead of 271.
				throw new CertStoreException(702, "PKCS#11 store type is not supported in Java");
			}
			else
			{
				// Any store type not named above ends here, once no PEM block was found.
				throw new CertStoreException(271, "Cannot open certificate store: could not read store data.");
			}
		}
		// A private key without any certificate gets a self-signed one.
		if(entries.size() == storeCount && keyPair != null && keyPair.getPrivateKey() != null)
		{
			CertificateEntry entry = new CertificateEntry();
			entry.holder = keyToHolder(keyPair);
			// The generated certificate's encoding is checked before the entry is added to the
			// list.
			CodecUtil.verifyDer(derOf(entry.holder));
			entry.alias = subjectName(entry.holder);
			// Marks the entry as carrying a key; findInfo reports this flag as the private-key
			// indicator.
			entry.hasKey = true;
			entries.add(entry);
		}
	}
	
	/**
	 * Builds a self-signed certificate for the key, with subject CN=pem_key_ followed by a random
	 * id, fixed numeric arguments and SHA1; a CryptoException from signing is wrapped in
	 * CertStoreException.
	 */
	private static X509Holder keyToHolder(AsymmetricKey key)
	{
		X509Holder holder = new X509Holder();
		KeyBuilder builder = new KeyBuilder();
		KeyUtil.setKey(builder, key);
		try
		{
			holder.cert = KeyUtil.createSelfSigned(builder, "CN=pem_key_" + CodecUtil.randomId(), 1, 0, 365, null, null, "SHA1");
		}
		catch(CryptoException ce)
		{
			throw new CertStoreException(ce);
		}
		return holder;
	}
	
	/**
	 * Loads DER bytes into a new holder; load errors pass straight to the caller.
	 */
	private static X509Holder bytesToHolder(byte[] data)
	{
		X509Holder holder = new X509Holder();
		holder.load(data);
		return holder;
	}
	
	/**
	 * Walks the XML tree depth first. An element with an X509Data child yields one certificate
	 * from its X509Certificate child, and an element with RSAKeyValue or DSAKeyValue yields one
	 * key built from its children. Search does not go below a matched element, and a null root
	 * adds nothing.
	 */
	private static void collectXmlKeys(XmlElement root, String password, Vector certs, Vector keys)
	{
		if(root == null)
			return;
		if(root.hasChild("X509Data"))
		{
			XmlElement element = root.getChild("X509Certificate");
			if(element != null)
			{
				CertificateEntry entry = new CertificateEntry();
				entry.holder = bytesToHolder(CodecUtil.parseBase64(element.getText()));
				entry.alias = subjectName(entry.holder);
				certs.add(entry);
			}
		}
		else if(root.hasChild("RSAKeyValue"))
		{
			KeyBuilder builder = new KeyBuilder();
			// Type 1 is the value the lookups later report as RSA; DSA below uses 2.
			builder.type = 1;
			for(int i = 0; i < root.childCount(); i++)
			{
				// Each child is checked for the listed names in order, so a child matching several
				// names fills only the first; the value comes from the child's own text,
				// Base64-decoded.
				XmlElement element = root.getChildAt(i);
				if(element.hasChild("Modulus"))
					builder.rsaParams.modulus = CodecUtil.parseBase64(element.getText());
				else if(element.hasChild("Exponent"))
					builder.rsaParams.publicExponent = CodecUtil.parseBase64(element.getText());
				else if(element.hasChild("D"))
					builder.rsaParams.privateExponent = CodecUtil.parseBase64(element.getText());
				else if(element.hasChild("P"))
					builder.rsaParams.prime1 = CodecUtil.parseBase64(element.getText());
				else if(element.hasChild("Q"))
					builder.rsaParams.prime2 = CodecUtil.parseBase64(element.getText());
				else if(element.hasChild("InverseQ"))
					builder.rsaParams.crtCoefficient = CodecUtil.parseBase64(element.getText());
			}
			keys.add(KeyUtil.buildKey(builder, password));
		}
		else if(root.hasChild("DSAKeyValue"))
		{
			KeyBuilder builder = new KeyBuilder();
			builder.type = 2;
			for(int i = 0; i < root.childCount(); i++)
			{
				XmlElement element = root.getChildAt(i);
				if(element.hasChild("P"))
					builder.dsaParams.prime = CodecUtil.parseBase64(element.getText());
				else if(element.hasChild("Q"))
					builder.dsaParams.subprime = CodecUtil.parseBase64(element.getText());
				else if(element.hasChild("G"))
					builder.dsaParams.generator = CodecUtil.parseBase64(element.getText());
				else if(element.hasChild("Y"))
					builder.dsaParams.publicValue = CodecUtil.parseBase64(element.getText());
				else if(element.hasChild("X"))
					builder.dsaParams.privateValue = CodecUtil.parseBase64(element.getText());
			}
			keys.add(KeyUtil.buildKey(builder, password));
		}
		else
		{
			for(int i = 0; i < root.childCount(); i++)
				collectXmlKeys(root.getChildAt(i), password, certs, keys);
		}
	}
	
	/**
	 * Base64-decodes the PEM body and hands the bytes to parseKey with the same arguments.
	 */
	private static AsymmetricKey parseKeyText(String text, String password, String header, String objectKey, String friendlyName, String providerName)
	{
		byte[] keyData = CodecUtil.decodeBase64(text);
		return parseKey(keyData, password, header, objectKey, friendlyName, providerName);
	}
	
	/**
	 * Chooses a loader from the friendly name, compared without regard to case: SSH2 encrypted
	 * private, SSH2 public, private forms (decrypting when DEK-Info names a cipher) and public
	 * forms re-wrapped as PEM. Any path that builds no key ends in code 271.
	 */
	private static AsymmetricKey parseKey(byte[] data, String password, String header, String objectKey, String friendlyName, String providerName)
	{
		KeyBuilder builder = null;
		byte[] iv = null;
		String cipherName = null;
		boolean privKey = false;
		// Only an object key of PRIVATE, in any case, selects the private-key branches.
		if(objectKey != null && objectKey.equalsIgnoreCase("PRIVATE"))
			privKey = true;
		AsymmetricKey keypair = null;
		builder = new KeyBuilder();
		// Read the PEM headers, looking for DEK-Info.
		if(header != null && header.length() > 0)
		{
			// Scans header lines of the form name, colon, value. Spaces after the colon are
			// skipped, the value runs to CR or LF, and a backslash just before a line break joins
			// the next line. For example, DEK-Info: AES-128-CBC,0011 gives the name DEK-Info and
			// the value AES-128-CBC,0011.
			int curPos = 0;
			while(header.indexOf(':', curPos) > 0)
			{
				String headerName = "";
				String headerData = "";
				while(header.charAt(curPos) != ':')
				{
					headerName += header.charAt(curPos);
					curPos++;
				}
				while(header.charAt(curPos) == ':' || header.charAt(curPos) == ' ')
					curPos++;
				while(header.charAt(curPos) != '\r' && header.charAt(curPos) != '\n')
				{
					if(header.charAt(curPos) == '\\' && header.length() > curPos + 1 && (header.charAt(curPos + 1) == '\n' || header.charAt(curPos + 1) == '\r'))
					{
						while(header.charAt(curPos) != '\n')
							curPos++;
						curPos++;
					}
					headerData += header.charAt(curPos);
					curPos++;
				}
				// Moves on to the next LF and then one character past it, to the start of the next
				// header line.
				while(header.charAt(curPos) == ' ' || header.charAt(curPos) == '\r' || header.charAt(curPos) != '\n')
					curPos++;
				curPos++;
				headerName.trim();
				headerData.trim();
				// The value is split on commas: the first item is the cipher name and the second
				// is hex-decoded as the IV.
				if(headerName.equalsIgnoreCase("DEK-Info"))
				{
					String[] items = CodecUtil.split(headerData, ",", true);
					cipherName = items[0];
					iv = CodecUtil.decodeHex(items[1]);
				}
			}
		}
		if(friendlyName.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE"))
		{
			KeyUtil.loadEncrypted(builder, data, password);
			keypair = KeyUtil.buildKey(builder, providerName);
		}
		else if(friendlyName.equalsIgnoreCase("SSH2 PUBLIC"))
		{
			KeyUtil.loadPublicDer(builder, data);
			keypair = KeyUtil.buildKey(builder, providerName);
		}
		else if(privKey)
		{
			// The key bytes are unwrapped before any private-key loader sees them.
			byte[] keyDer = KeyUtil.unwrap(data);
			// With no DEK-Info header, PRIVATE and ENCRYPTED PRIVATE go to loadPkcs8, and the
			// encrypted flag and password apply only for the ENCRYPTED name.
			if(cipherName == null && iv == null && (friendlyName.equalsIgnoreCase("ENCRYPTED PRIVATE") || friendlyName.equalsIgnoreCase("PRIVATE")))
			{
				KeyUtil.loadPkcs8(builder, keyDer, false, friendlyName.equalsIgnoreCase("ENCRYPTED PRIVATE"), password);
				keypair = KeyUtil.buildKey(builder, providerName);
			}
			else if(friendlyName.equalsIgnoreCase("OPENSSH PRIVATE"))
			{
				keypair = parseOpenSsh(keyDer, password, providerName);
			}
			else
			{
				// Every other private form is decrypted with the cipher name and IV from DEK-Info,
				// which may be null. The friendly name then picks curve type 1, 2 or 3, with 0 for
				// any other name.
				keyDer = KeyUtil.decryptPrivate(keyDer, password, cipherName, iv, false);
				int curveType = 0;
				if(friendlyName.equalsIgnoreCase("RSA PRIVATE"))
					curveType = 1;
				else if(friendlyName.equalsIgnoreCase("DSA PRIVATE"))
					curveType = 2;
				else if(friendlyName.equalsIgnoreCase("EC PRIVATE"))
					curveType = 3;
				try
				{
					KeyUtil.loadDer(builder, curveType, keyDer);
				}
				catch(CertStoreException ke)
				{
					// Any decode failure after decryption is reported as a wrong password, code
					// 280.
					throw new CertStoreException(280, "Error decoding key: Password was incorrect.");
				}
				keypair = KeyUtil.buildKey(builder, providerName);
			}
		}
		else
		{
			// Public bytes are wrapped as PEM under the label that matches the friendly name, then
			// Base64-encoded; an unmatched name leaves the text empty for loadPublicText.
			String keyText = "";
			if(friendlyName.equalsIgnoreCase("RSA PUBLIC"))
				keyText = CodecUtil.encodeBase64(CodecUtil.wrapPem(data, "RSA PUBLIC KEY"));
			else if(friendlyName.equalsIgnoreCase("DSA PUBLIC"))
				keyText = CodecUtil.encodeBase64(CodecUtil.wrapPem(data, "DSA PUBLIC KEY"));
			else if(friendlyName.equalsIgnoreCase("EC PUBLIC"))
				keyText = CodecUtil.encodeBase64(CodecUtil.wrapPem(data, "EC PUBLIC KEY"));
			else if(friendlyName.equalsIgnoreCase("PUBLIC"))
				keyText = CodecUtil.encodeBase64(CodecUtil.wrapPem(data, "PUBLIC KEY"));
			KeyUtil.loadPublicText(builder, keyText);
			keypair = KeyUtil.buildKey(builder, providerName);
		}
		if(keypair == null)
			throw new CertStoreException(271, "Cannot open certificate store: the private key format is unknown.");
		return keypair;
	}
	
	@Override
	public Hashtable getAttributes()
	{
		return attributes;
	}
	
	/**
	 * Derives 48 bytes and splits them into key and IV, for kdfName bcrypt only; any other name
	 * leaves key and iv untouched. The loop over rounds, fed by a salt block that ends in a
	 * big-endian block number, resembles the OpenSSH bcrypt_pbkdf layout, though each round here
	 * uses SHA-512 and XorUtil.
	 */
	static void bcryptPbkdf(String password, String kdfName, byte[] salt, int rounds, byte[] key, byte[] iv) throws CryptoException
	{
		
		if(fipsMode)
			throw new CryptoException("OpenSSH formatted keys are not supported in FIPS compliance mode.");
		if(CodecUtil.isSame(kdfName, "bcrypt"))
		{
			byte[] K = new byte[48];
			byte[] pbkdf = new byte[32];
			byte[] roundBytes = new byte[32];
			int outputLen = K.length;
			// For 48 output bytes, stride = (48 + 31) / 32 = 1, since integer division of 79 by 32
			// gives 2 and then 1 is subtracted... see below: stride = 79 / 32 = 2, and amt = (48 +
			// 1) / 2 = 24, so two blocks of 24 bytes are produced.
			int stride = ((outputLen + 32 - 1) / 32);
			int amt = (outputLen + stride - 1) / stride;
			int origLen = outputLen;
			// Hash the password ourselves.
			Digest curDigest = CryptoFactory.digestFor("sha512");
			curDigest.reset();
			// The password string is Base64-decoded before hashing, so the caller must pass Base64
			// text.
			byte[] passBytes = CodecUtil.decodeBase64(password);
			curDigest.update(passBytes, 0, passBytes.length);
			byte[] shapass = CryptoFactory.finish(curDigest);
			int blockNums = 1;
			// Prepare input to the hash function.
			byte[] saltblock = new byte[salt.length + 4];
			ArrayUtil.copy(salt, 0, saltblock, 0, salt.length);
			while(outputLen > 0)
			{
				// The block number is written big-endian into the last four bytes of the salt
				// block; block 2 appends 00 00 00 02.
				saltblock[salt.length] = (byte)((blockNums & 0xFF000000) >> 24);
				saltblock[salt.length + 1] = (byte)((blockNums & 0x00FF0000) >> 16);
				saltblock[salt.length + 2] = (byte)((blockNums & 0x0000FF00) >> 8);
				saltblock[salt.length + 3] = (byte)(blockNums & 0x000000FF);
				curDigest.reset();
				curDigest.update(saltblock, 0, saltblock.length);
				byte[] sha512bytes = CryptoFactory.finish(curDigest);
				// XorUtil.xorInto fills pbkdf from the password hash and this block's hash, and
				// that first-round result is copied into roundBytes as the chained input for the
				// next round.
				XorUtil.xorInto(shapass, sha512bytes, pbkdf);
				System.arraycopy(pbkdf, 0, roundBytes, 0, roundBytes.length);
				// Runs rounds - 1 further iterations, each hashing the previous roundBytes and
				// XOR-ing the new roundBytes into pbkdf; with 16 rounds that is 15 extra passes,
				// and with 1 or fewer there are none.
				for(int i = 1; i < rounds; i++)
				{
					curDigest.reset();
					curDigest.update(roundBytes, 0, roundBytes.length);
					byte[] sha512tmp = CryptoFactory.finish(curDigest);
					XorUtil.xorInto(shapass, sha512tmp, roundBytes);
					for(int j = 0; j < 32; j++)
						pbkdf[j] ^= roundBytes[j];
				}
				int todo = amt;
				if(amt > outputLen)
					amt = outputLen;
				// Spread the block's bytes over the output with the given stride.
				for(int i = 0; i < amt; i++)
				{
					// Bytes are interleaved: with stride 2, block 1 fills indexes 0, 2, 4 up to
					// 46, and block 2 fills 1, 3, 5 up to 47.
					int dest = i * stride + (blockNums - 1);
					if(dest >= origLen)
					{
						todo = i;
						break;
					}
					K[dest] = pbkdf[i];
				}
				outputLen -= todo;
				blockNums++;
			}
			// Finally, copy the derived bytes to the key and IV.
			System.arraycopy(K, 0, key, 0, key.length);
			System.arraycopy(K, 32, iv, 0, iv.length);
		}
	}
	
	/**
	 * Decodes an OpenSSH private key with the password and builds the key for the named provider.
	 */
	private static AsymmetricKey parseOpenSsh(byte[] data, String password, String providerName)
	{
		KeyBuilder builder = new KeyBuilder();
		KeyUtil.loadOpenSsh(builder, data, password);
		return KeyUtil.buildKey(builder, providerName);
	}
	
	/**
	 * Uses aes256-cbc and 16 rounds as defaults.
	 */
	public static byte[] encodeOpenSsh(AsymmetricKey keyPair, String password, String comment)
	{
		return encodeOpenSsh(keyPair, password, comment, "aes256-cbc", 16);
	}
	
	/**
	 * Writes the openssh-key-v1 layout: magic, cipher name, KDF name, KDF options, a key count of
	 * 1, the public key blob and the private section, which is padded and encrypted when a
	 * password is given. A blank password turns both cipher and KDF to none, a blank cipher name
	 * means aes256-cbc, and any other cipher name fails with code 283.
	 */
	public static byte[] encodeOpenSsh(AsymmetricKey keyPair, String password, String comment, String ciphername, int rounds)
	{
		String kdf = "bcrypt";
		byte[] keyBytes = new byte[32];
		byte[] iv = new byte[16];
		byte[] privKey = null;
		int blockSize = 16;
		int i;
		
		// A round count of zero or less falls back to 16.
		if(rounds <= 0)
			rounds = 16;
		if(CodecUtil.isBlank(password))
		{
			ciphername = "none";
			kdf = "none";
		}
		else if(CodecUtil.isBlank(ciphername))
		{
			ciphername = "aes256-cbc";
		}
		else if(!CodecUtil.isSame(ciphername, "aes256-cbc"))
		{
			throw new CertStoreException(283, "Cannot encode certificate: unsupported encryption algorithm " + ciphername);
		}
		
		SshBufferWriter writer = new SshBufferWriter();
		writer.writeMagic("openssh-key-v1");
		writer.writeString(ciphername);
		writer.writeString(kdf);
		
		try
		{
			if(CodecUtil.isSame(kdf, "bcrypt"))
			{
				// A fresh random 16-byte salt goes into the options blob together with the round
				// count.
				byte[] salt = new byte[16];
				CryptoFactory.randomBytes(salt);
				bcryptPbkdf(password, kdf, salt, rounds, keyBytes, iv);
				SshBufferWriter options = new SshBufferWriter();
				options.writeBytes(salt);
				options.writeInt(rounds);
				writer.writeBytes(options.toBytes());
			}
			else if(CodecUtil.isSame(kdf, "none"))
			{
				// With no KDF, the options field is an empty string.
				writer.writeString("");
			}
			writer.writeInt(1);
			Random rand = new Random();
			// The same random value is written twice so a reader can compare the two after
			// decryption.
			int checkInt = rand.nextInt();
			SshBufferWriter pubWriter = new SshBufferWriter();
			SshBufferWriter privWriter = new SshBufferWriter();
			privWriter.writeInt(checkInt);
			privWriter.writeInt(checkInt);
			
			int alg = keyPair.getType();
			String curveName = "";
			
			// RSA's public blob holds e and then n, while the private part holds n, e, d, iqmp, p
			// and q. BigInteger.toByteArray gives big-endian two's complement, adding a leading
			// zero byte when the top bit is set.
			if(alg == 1)
			{
				RsaPrivateKey rsaPrivKey = (RsaPrivateKey)keyPair;
				pubWriter.writeString("ssh-rsa");
				pubWriter.writeBytes(rsaPrivKey.publicExponent.toByteArray());
				pubWriter.writeBytes(rsaPrivKey.modulus.toByteArray());
				writer.writeBytes(pubWriter.toBytes());
				
				privWriter.writeString("ssh-rsa");
				privWriter.writeBytes(rsaPrivKey.modulus.toByteArray());
				privWriter.writeBytes(rsaPrivKey.publicExponent.toByteArray());
				privWriter.writeBytes(rsaPrivKey.privateExponent.toByteArray());
				privWriter.writeBytes(rsaPrivKey.inverseQ.toByteArray());
				privWriter.writeBytes(rsaPrivKey.primeP.toByteArray());
				privWriter.writeBytes(rsaPrivKey.primeQ.toByteArray());
			}
			else if(alg == 2)
			{
				// DSA's public blob holds p, q, g and y, and the private part repeats them and
				// adds x.
				pubWriter.writeString("ssh-dss");
				DsaPrivateKey dsaPrivKey = (DsaPrivateKey)keyPair;
				pubWriter.writeBytes(dsaPrivKey.prime.toByteArray());
				pubWriter.writeBytes(dsaPrivKey.subprime.toByteArray());
				pubWriter.writeBytes(dsaPrivKey.generator.toByteArray());
				pubWriter.writeBytes(dsaPrivKey.publicValue.toByteArray());
				writer.writeBytes(pubWriter.toBytes());
				
				privWriter.writeString("ssh-dss");
				privWriter.writeBytes(dsaPrivKey.prime.toByteArray());
				privWriter.writeBytes(dsaPrivKey.subprime.toByteArray());
				privWriter.writeBytes(dsaPrivKey.generator.toByteArray());
				privWriter.writeBytes(dsaPrivKey.publicValue.toByteArray());
				privWriter.writeBytes(dsaPrivKey.privateValue.toByteArray());
			}
			else if(alg == 3)
			{
				EcPrivateKey ecPrivKey = (EcPrivateKey)keyPair;
				// Curve index 0, 1 or 2 selects nistp256, nistp384 or nistp521; any other index
				// fails with code 283.
				int fieldSize = ecPrivKey.curveIndex;
				if(fieldSize == 0)
				{
					curveName = "nistp256";
					pubWriter.writeString("ecdsa-sha2-nistp256");
					privWriter.writeString("ecdsa-sha2-nistp256");
				}
				else if(fieldSize == 1)
				{
					curveName = "nistp384";
					pubWriter.writeString("ecdsa-sha2-nistp384");
					privWriter.writeString("ecdsa-sha2-nistp384");
				}
				else if(fieldSize == 2)
				{
					curveName = "nistp521";
					pubWriter.writeString("ecdsa-sha2-nistp521");
					privWriter.writeString("ecdsa-sha2-nistp521");
				}
				else
				{
					throw new CertStoreException(283, "Unsupported algorithm.");
				}
				EcPointEncoder pointEncoder = new EcPointEncoder();
				pointEncoder.curveIndex = fieldSize;
				// Both coordinates are fitted to the curve's field size before the point is
				// encoded; the same point bytes go into both the public blob and the private part.
				pointEncoder.x = EcPointEncoder.fitCoordinate(ecPrivKey.x.toByteArray(), pointEncoder.fieldSize());
				pointEncoder.y = EcPointEncoder.fitCoordinate(ecPrivKey.y.toByteArray(), pointEncoder.fieldSize());
				byte[] qBytes = pointEncoder.encode(false);
				pubWriter.writeString(curveName);
				pubWriter.writeBytes(qBytes);
				writer.writeBytes(pubWriter.toBytes());
				
				privWriter.writeString(curveName);
				privWriter.writeBytes(qBytes);
				privWriter.writeBytes(ecPrivKey.privateValue.toByteArray());
			}
			else if(alg == 4)
			{
				EdDsaPrivateKey eddsaPrivKey = (EdDsaPrivateKey)keyPair;
				byte[] pubKey = ((EdPublicParams)eddsaPrivKey.publicParams()).encoded();
				// Curve id 3 selects ssh-ed25519, and every other id selects ssh-ed448.
				String keyType = eddsaPrivKey.curveId == 3 ? "ssh-ed25519" : "ssh-ed448";
				pubWriter.writeString(keyType);
				pubWriter.writeBytes(pubKey);
				writer.writeBytes(pubWriter.toBytes());
				
				byte[] D = ((EdPrivateParams)eddsaPrivKey.privateParams()).encoded();
				SshBufferWriter curveWriter = new SshBufferWriter();
				curveWriter.writeString(keyType);
				curveWriter.writeBytes(pubKey);
				// The private value is the private encoding followed by the public key, and the
				// whole block is appended raw to the private section.
				byte[] pv = new byte[D.length + pubKey.length];
				System.arraycopy(D, 0, pv, 0, D.length);
				System.arraycopy(pubKey, 0, pv, D.length, pubKey.length);
				curveWriter.writeBytes(pv);
				privWriter.writeRaw(curveWriter.toBytes());
			}
			else
			{
				throw new CertStoreException("Unsupported key algorithm.");
			}
			privWriter.writeString(comment);
			// Padding is always 1 to 16 bytes, never 0. For a length of 37, 37 % 16 = 5, so 11
			// bytes with values 1 to 11 are added; a length of 32 gets a full 16.
			int padding = blockSize - (privWriter.length() % blockSize);
			byte[] pad = new byte[padding];
			for(i = 0; i < padding; i++)
			{
				pad[i] = (byte)(i + 1);
			}
			privWriter.writeRaw(pad);
			privKey = privWriter.toBytes();
			// Only aes256-cbc encrypts, using the derived key and IV; with cipher none the private
			// section is written as plaintext.
			if(CodecUtil.isSame(ciphername, "aes256-cbc"))
			{
				Cipher cipher = null;
				CipherInstance cipherInstance = null;
				cipher = CryptoFactory.cipherFor("aes");
				CryptoFactory.initCipher(cipher, 1);
				CryptoFactory.configureCipher(cipher, 1);
				cipherInstance = cipher.createCipher(keyBytes, iv);
				try
				{
					privKey = cipherInstance.process(privKey, 0, privKey.length);
				}
				catch(Exception oe)
				{
					throw new CertStoreException(283, CertStoreException.messageOf(oe));
				}
			}
			writer.writeBytes(privKey);
		}
		catch(CryptoException ce)
		{
			throw new CertStoreException(271, "Failed to encode OpenSSH private key: " + CertStoreException.messageOf(ce));
		}
		return writer.toBytes();
	}
	
	/**
	 * Looks up by thumbprint only; the issuer, serial and subject arguments are empty.
	 */
	@Override
	public CertificateInfo getInfo(String thumbprint)
	{
		return findInfo("", "", "", null, thumbprint);
	}
	
	/**
	 * Looks up by subject text or by exact DER bytes.
	 */
	@Override
	public CertificateInfo getInfoByKey(String subject, byte[] id)
	{
		return findInfo("", "", subject, id, null);
	}
	
	/**
	 * Matches entries by thumbprint if given, else by issuer and serial when both are non-empty,
	 * else by subject or DER id. It then fills the info from publicKeyData when that is set,
	 * otherwise from the matched entry, and throws code 272 only when nothing matched and no key
	 * is loaded.
	 */
	protected CertificateInfo findInfo(String issuer, String serial, String subject, byte[] id, String thumbprint)
	{
		int pos = 0;
		CertificateEntry targEntry = null;
		// Lowercased so it can be compared with the hex text of the entry's digests.
		if(thumbprint != null)
			thumbprint = thumbprint.toLowerCase();
		for(pos = 0; pos < entries.size(); pos++)
		{
			CertificateEntry entry = (CertificateEntry)entries.get(pos);
			if(thumbprint != null && thumbprint.length() > 0)
			{
				// The thumbprint length selects MD5, SHA-1 or SHA-256.
				String curThumb = "";
				// Example: a 40-character thumbprint is compared with each entry's SHA-1. Any
				// other non-empty length throws 272 on the first entry, and does not throw at all
				// when there are no entries.
				if(thumbprint.length() == 32)
					curThumb = entry.md5();
				else if(thumbprint.length() == 40)
					curThumb = entry.sha1();
				else if(thumbprint.length() == 64)
					curThumb = entry.sha256();
				else
					throw new CertStoreException(272, "Unsupported thumbprint hash algorithm.");
				if(curThumb.equals(thumbprint))
				{
					targEntry = entry;
					break;
				}
			}
			else if(issuer.length() > 0 && serial.length() > 0)
			{
				String curIssuer = issuerName(entry.holder);
				String curSerial = serialHex(entry.holder);
				if(curIssuer.equals(issuer) && curSerial.toUpperCase().equals(serial.toUpperCase()))
					targEntry = entry;
			}
			else
			{
				String subName = subjectName(entry.holder);
				// A subject of * takes the first entry. An exact or normalized match stops the
				// search, a substring match is kept only if nothing was chosen earlier, and an
				// equal DER id replaces the choice without stopping.
				if(subject.equals("*"))
				{
					targEntry = entry;
					break;
				}
				if(CodecUtil.isSame(subName, subject) || CodecUtil.isSame(KeyUtil.normalizeName(subName), KeyUtil.normalizeName(subject)))
				{
					targEntry = entry;
					break;
				}
				else if(targEntry == null && (subName.toLowerCase().indexOf(subject.toLowerCase()) > -1 || KeyUtil.normalizeName(subName).toLowerCase().indexOf(KeyUtil.normalizeName(subject.toLowerCase())) > -1))
				{
					targEntry = entry;
				}
				if(CodecUtil.bytesEqual(id, derOf(entry.holder)))
				{
					targEntry = entry;
				}
			}
		}
		CertificateInfo info = new CertificateInfo();
		// A loaded public key takes precedence over any certificate match: the info describes the
		// key, and its digests are taken over the unwrapped key bytes.
		if(publicKeyData != null && publicKeyData.length > 0)
		{
			info.setEncoded(publicKeyData);
			if(keyPair.getType() == 1)
				info.setKeyAlgorithm("RSA");
			else if(keyPair.getType() == 2)
				info.setKeyAlgorithm("DSA");
			else if(keyPair.getType() == 3)
				info.setKeyAlgorithm("ECC");
			else if(keyPair.getType() == 4)
				info.setKeyAlgorithm("EdDSA");
			byte[] keyData = EMPTY;
			// publicKeyData may be PEM text, from types 18 and 19, or raw bytes, from the SSH and
			// PUBLIC paths; the parse decides which unwrap applies.
			PemReader reader = KeyUtil.pemParser.parse(CodecUtil.asText(publicKeyData));
			if(!reader.hasBlock())
				keyData = KeyUtil.unwrap(publicKeyData);
			else
				keyData = KeyUtil.unwrapPem(publicKeyData);
			info.setMd5(KeyUtil.digest("MD5", keyData));
			info.setSha1(KeyUtil.digest("SHA1", keyData));
			info.setSha256(KeyUtil.digest("SHA256", keyData));
			if(keyPair != null)
				info.setPrivate(keyPair.hasPrivate());
		}
		else if(targEntry != null)
		{
			// The matched entry's subject also becomes the store's current alias.
			alias = subjectName(targEntry.holder);
			byte[] derData = derOf(targEntry.holder);
			info.setEncoded(derData);
			info.setNotBefore(notBeforeText(targEntry.holder));
			info.setNotAfter(notAfterText(targEntry.holder));
			info.setExtensions(extensionList(targEntry.holder));
			info.setIssuer(issuerName(targEntry.holder));
			info.setIssuerFull(issuerNameFull(targEntry.holder));
			info.setAlias(targEntry.alias);
			info.setKeyAlgorithm(keyHex(targEntry.holder));
			info.setKeySize(keySize(targEntry.holder));
			info.setSerial(serialHex(targEntry.holder));
			info.setSigAlgorithm(sigAlgorithm(targEntry.holder));
			info.setSubject(alias);
			info.setSubjectFull(subjectNameFull(targEntry.holder));
			info.setMd5(KeyUtil.digest("MD5", derData));
			info.setSha1(KeyUtil.digest("SHA1", derData));
			info.setSha256(KeyUtil.digest("SHA256", derData));
			info.setVersionText(versionText(targEntry.holder));
			info.setFriendlyName(targEntry.friendlyName);
			info.setPrivate(targEntry.hasKey);
		}
		else if(keyPair == null)
		{
			throw new CertStoreException(272, "Cannot find specified certificate.");
		}
		// Recorded so getCertificate can return what was last looked up.
		certificateData = info.getEncoded();
		return info;
	}
	
	@Override
	public void removeEntry(String alias)
	{
		// Always fails with code 702.
		throw new CertStoreException(702, "Not implemented.");
	}
	
	protected byte[] derOf(X509Holder holder)
	{
		return CodecUtil.normalize(holder.getEncoded());
	}
	
	/**
	 * Validity start as text in dd-MMM-yyyy HH:mm:ss form.
	 */
	protected String notBeforeText(X509Holder holder)
	{
		return DateFormatter.format(KeyUtil.toDate(holder.cert.tbs.validity.notBefore.high, holder.cert.tbs.validity.notBefore.low), "dd-MMM-yyyy HH:mm:ss");
	}
	
	protected String notAfterText(X509Holder holder)
	{
		return DateFormatter.format(KeyUtil.toDate(holder.cert.tbs.validity.notAfter.high, holder.cert.tbs.validity.notAfter.low), "dd-MMM-yyyy HH:mm:ss");
	}
	
	protected Vector extensionList(X509Holder holder)
	{
		// A certificate without extensions yields an empty list.
		if(holder.cert.tbs.extensions.present)
		{
			ExtensionList extlist = new ExtensionList();
			extlist.load(holder.cert.tbs.extensions.encoded);
			return KeyUtil.listExtensions(extlist);
		}
		return new Vector();
	}
	
	protected String issuerName(X509Holder holder)
	{
		return KeyUtil.nameOf(holder.cert.tbs.issuer.dn);
	}
	
	protected String issuerNameFull(X509Holder holder)
	{
		return KeyUtil.nameOf(holder.cert.tbs.issuer.dn, true);
	}
	
	protected static String keyAlgorithmOf(X509Holder holder)
	{
		return KeyUtil.keyAlgorithm(holder.cert.tbs.publicKeyInfo);
	}
	
	protected String keyHex(X509Holder holder)
	{
		return KeyUtil.keyText(holder.cert.tbs.publicKeyInfo);
	}
	
	protected int keySize(X509Holder holder)
	{
		return KeyUtil.keySizeOf(holder.cert.tbs.publicKeyInfo);
	}
	
	/**
	 * Reads the serial as an unsigned value in uppercase hex, left-padded to two digits per byte.
	 * Example: bytes 00 1A give 26, which is 1A, padded to 001A.
	 */
	protected String serialHex(X509Holder holder)
	{
		byte[] serial = holder.cert.tbs.serialNumber.value;
		String serialText = new BigInteger(1, serial).toString(16).toUpperCase();
		for(int i = serialText.length(); i < serial.length * 2; i++)
		{
			serialText = "0" + serialText;
		}
		return serialText;
	}
	
	protected String sigAlgorithm(X509Holder holder)
	{
		return KeyUtil.signatureAlgorithm(holder.cert.sigInfo.algorithm.oid);
	}
	
	protected static String subjectName(X509Holder holder)
	{
		return KeyUtil.nameOf(holder.cert.tbs.subject.dn);
	}
	
	protected static String subjectNameFull(X509Holder holder)
	{
		return KeyUtil.nameOf(holder.cert.tbs.subject.dn, true);
	}
	
	protected String versionText(X509Holder holder)
	{
		// Version values 0, 1 and 2 map to V1, V2 and V3; any other value gives an empty string.
		switch(((CertVersion)holder.cert.tbs.version.version).value)
		{
			case 0:
				return "V1";
			case 1:
				return "V2";
			case 2:
				return "V3";
		}
		return "";
	}
	
	/**
	 * The alias is ignored; only the loaded key pair is consulted.
	 */
	@Override
	public PrivateKey getPrivateKey(String alias)
	{
		if(keyPair != null)
			return keyPair.getPrivateKey();
		return null;
	}
	
	/**
	 * Returns the loaded key's public part if there is one. Otherwise it searches
	 * case-sensitively: * or an exact subject replaces the choice on every match, so the last such
	 * entry wins, a substring is used only when nothing was chosen, and an equal DER id overrides.
	 */
	@Override
	public PublicKey getPublicKey(String alias, byte[] id)
	{
		if(keyPair != null)
			return keyPair.getPublicKey();
		int pos = 0;
		CertificateEntry targEntry = null;
		for(pos = 0; pos < entries.size(); pos++)
		{
			CertificateEntry entry = (CertificateEntry)entries.get(pos);
			if(alias.equals("*"))
				targEntry = entry;
			else
			{
				String subName = subjectName(entry.holder);
				if(subName.equals(alias))
					targEntry = entry;
				else if(targEntry == null && subName.indexOf(alias) > -1)
					targEntry = entry;
			}
			if(CodecUtil.bytesEqual(id, derOf(entry.holder)))
			{
				targEntry = entry;
			}
		}
		if(targEntry == null)
			return null;
		return publicKeyOf(targEntry.holder);
	}
	
	protected PublicKey publicKeyOf(X509Holder holder)
	{
		if(holder == null)
			return null;
		return KeyUtil.toPublicKey(holder.cert.tbs.publicKeyInfo);
	}
	
	/**
	 * Uses the same entry search as getPublicKey, but here a matched entry is preferred over the
	 * loaded key. With neither, an empty encoding is wrapped and returned.
	 */
	@Override
	public String getPublicKeyPem(String alias, byte[] id)
	{
		int pos = 0;
		CertificateEntry targEntry = null;
		for(pos = 0; pos < entries.size(); pos++)
		{
			CertificateEntry entry = (CertificateEntry)entries.get(pos);
			if(alias.equals("*"))
				targEntry = entry;
			else
			{
				String subName = subjectName(entry.holder);
				if(subName.equals(alias))
					targEntry = entry;
				else if(targEntry == null && subName.indexOf(alias) > -1)
					targEntry = entry;
			}
			if(CodecUtil.bytesEqual(id, derOf(entry.holder)))
			{
				targEntry = entry;
			}
		}
		byte[] der = EMPTY;
		PublicKey pub = null;
		String alg = "";
		if(targEntry != null && targEntry.holder != null)
		{
			pub = publicKeyOf(targEntry.holder);
			alg = keyHex(targEntry.holder);
		}
		else if(keyPair != null)
		{
			pub = keyPair.getPublicKey();
			if(keyPair.getType() == 1)
				alg = "RSA";
			else if(keyPair.getType() == 2)
				alg = "DSA";
			else if(keyPair.getType() == 3)
				alg = "ECC";
			else if(keyPair.getType() == 4)
				alg = "EdDSA";
		}
		if(pub != null)
			der = pub.getEncoded();
		return CodecUtil.encodeBase64(CodecUtil.wrapPem(der, "PUBLIC KEY"));
	}
	
	/**
	 * Any exception yields null; a key pair without a private part gives PEM around empty bytes.
	 */
	@Override
	public String getPrivateKeyPem(String alias)
	{
		try
		{
			if(keyPair == null)
				return null;
			PrivateKey priv = keyPair.getPrivateKey();
			byte[] der = EMPTY;
			if(priv != null)
				der = priv.getEncoded();
			return CodecUtil.encodeBase64(CodecUtil.wrapPem(der, "PRIVATE KEY"));
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * True only when a key pair is loaded and it returns a private key; exceptions give false.
	 */
	@Override
	public boolean hasPrivateKey(String alias)
	{
		try
		{
			if(keyPair == null)
				return false;
			PrivateKey priv = keyPair.getPrivateKey();
			if(priv != null)
				return true;
			return false;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Always returns an empty string, whatever the thumbprint.
	 */
	@Override
	public String getKeyAlias(String thumbprint)
	{
		return "";
	}
	
	/**
	 * Returns 0 for an empty store, -1 when only certificates are held, and otherwise the key
	 * pair's type.
	 */
	@Override
	public int getKeyType()
	{
		if(keyPair == null)
		{
			if(entries.size() > 0)
				return -1;
			return 0;
		}
		return keyPair.getType();
	}
	
	/**
	 * Takes the last entry whose alias matches, or the first entry when none does, then appends
	 * issuers found in the store. An empty store gives an empty array.
	 */
	@Override
	public X509Cert[] getCertificateChain(String alias)
	{
		Vector curChain = new Vector();
		X509Holder targCert = null;
		int pos = 0;
		for(pos = 0; pos < entries.size(); pos++)
		{
			CertificateEntry entry = (CertificateEntry)entries.get(pos);
			if(entry.alias.equals(alias))
				targCert = entry.holder;
		}
		if(targCert == null && entries.size() > 0)
			targCert = ((CertificateEntry)entries.get(0)).holder;
		if(targCert != null)
		{
			X509Cert curCert = new X509Cert(CodecUtil.wrapPem(derOf(targCert), "CERTIFICATE"));
			curChain.add(curCert);
			addIssuers(targCert, curChain);
		}
		return (X509Cert[])curChain.toArray(new X509Cert[0]);
	}
	
	/**
	 * Recursively appends the first stored certificate whose subject equals this certificate's
	 * issuer and which KeyUtil.matchesIssuer accepts. A CryptoException skips that candidate, and
	 * the chain ends when no candidate is accepted.
	 */
	private void addIssuers(X509Holder holder, Vector curChain)
	{
		String subject = subjectName(holder);
		String issuer = issuerName(holder);
		// A self-signed certificate ends the chain.
		if(subject.equals(issuer))
			return;
		
		for(int i = 0; i < entries.size(); i++)
		{
			CertificateEntry entry = (CertificateEntry)entries.get(i);
			if(!issuer.equals(subjectName(entry.holder)))
				continue;
			X509Cert cert = new X509Cert(CodecUtil.wrapPem(derOf(entry.holder), "CERTIFICATE"));
			try
			{
				if(KeyUtil.matchesIssuer(holder.cert, cert))
				{
					curChain.add(cert);
					addIssuers(entry.holder, curChain);
					return;
				}
			}
			catch(CryptoException ce)
			{
			}
		}
	}
	
	@Override
	public void visitCertificates(CertVisitor visitor) throws Exception
	{
		// Visits every entry in list order, passing false as the last argument each time.
		for(int i = 0; i < entries.size(); i++)
		{
			CertificateEntry entry = (CertificateEntry)entries.get(i);
			visitor.visit(CodecUtil.wrapPem(derOf(entry.holder), "CERTIFICATE"), subjectName(entry.holder), issuerName(entry.holder), serialHex(entry.holder), false);
		}
	}
	
	/**
	 * Converts each certificate of getCertificateChain's result, keeping its order.
	 */
	@Override
	public Certificate[] getCertificates(String alias)
	{
		X509Cert[] curChain = getCertificateChain(alias);
		Certificate[] buf = new Certificate[curChain.length];
		int pos = 0;
		for(pos = 0; pos < curChain.length; pos++)
			buf[pos] = KeyUtil.toX509(curChain[pos].getEncoded());
		return buf;
	}
	
	@Override
	public void setKeyEntry(String alias, Certificate cert, PrivateKey keyData, String password, Certificate[] chain)
	{
		// Always fails with code 702.
		throw new CertStoreException(702, "Functionality not available");
	}
	
	@Override
	public void createCertificate(String alias, int validFrom, int validTo, int keyAlg, X509Cert issuer, CertificateInfo subject, Vector subjAltNames, String keyPass, int keySize, String sigAlg, String paramSet)
	{
		// Always fails with code 702.
		throw new CertStoreException(702, "Functionality not available");
	}
	
	@Override
	public X509Certificate getCertificate()
	{
		// Null until findInfo has stored an encoding in certificateData.
		if(certificateData != null && certificateData.length > 0)
			return KeyUtil.toX509(certificateData);
		return null;
	}
	
	@Override
	public void setCertificate(X509Certificate cert)
	{
		// Always fails with code 702.
		throw new CertStoreException(702, "Functionality not available");
	}
	
}
