/*
 * Holds one key made of a primary key packet plus lists of subkey entries, user id entries, direct
 * signatures and user attribute entries, and runs queries, signing, certification, revocation,
 * export and unlocking over them. The static parseKeys turns a flat packet list into keys through
 * a small state machine, while collectKeyPackets and writeKeyRing flatten a key back into packets
 * in the order primary key, its signatures, user ids, user attributes, subkeys. Most operations
 * choose a packet through the private findKey and first call checkNotRevoked. Primary and other
 * user-id texts are cached and built on demand by setPrimaryFlags.
 */
package MivoVel;

import java.util.Vector;

/**
 * Every list field is a raw Vector whose elements are cast on read, so each list must only ever
 * hold its own entry type or later casts throw ClassCastException.
 */
class PgpKey extends KeyBase {

    /**
     * Primary key packet, null after construction until parseKeys, createKey or copyTo sets it;
     * null together with a revocation signature is what isRevocationKey treats as a
     * revocation-only certificate.
     */
    private PublicKeyPacket keyPair;
    /**
     * Subkey entries; indexOfKey addresses the entry at position i as key index i + 1, keeping
     * index 0 for the primary key.
     */
    private Vector subkeys = new Vector();
    /**
     * User id entries; the entry at position 0 supplies expiration, key flags and name parts for
     * many methods, which therefore need at least one user id.
     */
    private Vector userIds = new Vector();
    /**
     * Signatures made directly on the primary key; the first revocation among them is the one
     * every revocation query reads.
     */
    private Vector signatures = new Vector();
    private Vector userAttributes = new Vector();
    /**
     * Cached primary user id text; an empty buffer means the cache is not built yet, which
     * setPrimaryFlags checks.
     */
    private TextBuffer primaryUserIdText = new TextBuffer();
    /**
     * Cached comma-separated text of every user id except the primary one, filled in the same pass
     * as the primary text.
     */
    private TextBuffer otherUserIdText = new TextBuffer();

    /**
     * Leaves the primary packet unset; callers must attach one before calling any method that
     * reads keyPair.
     */
    public PgpKey() {
        keyPair = null;
    }

    public boolean hasSecretKey() {
        // A secret key is recognised only by the primary packet's tag being 5, the same tag that
        // makes parseKeys build a SecretKeyPacket.
        return keyPair != null && keyPair.getTag() == 5;
    }

    public boolean hasNoPrimaryKey() {
        return keyPair == null;
    }

    /**
     * Needs a primary packet, and for version 4 at least one user id. Version 4 takes the period
     * from the first user id's expiration, version 3 from the packet's validity days, and any
     * other version leaves the period at zero.
     */
    public boolean isPrimaryKeyExpired() {
        long creationTime = keyPair.getCreationTime();
        long expireSeconds = 0;

        if (keyPair.getKeyVersion() == 4) {
            //V4 key
            UserIdEntry userIdEntry = (UserIdEntry) userIds.get(0);
            // The mask reads the 32-bit expiration as unsigned, so an int value of -1 becomes
            // 4294967295 instead of a negative period.
            expireSeconds = userIdEntry.getExpiration() & 0xffffffffL;
        } else if (keyPair.getKeyVersion() == 3) {
            //V3 key
            expireSeconds = KeyUtil.validityToSeconds(keyPair.getValidityDays());
        }

        // A zero period, which also covers key versions other than 3 and 4, means the key never
        // expires.
        if (expireSeconds == 0) {
            return false;
        }

        long currentTime = KeyUtil.nowSeconds();
        // The expiry point is creation time plus the period multiplied by 1000, and the key counts
        // as expired only when the current time is strictly past it.
        long expired = creationTime + expireSeconds * 1000;
        return (currentTime > expired);
    }

    /**
     * indexOfKey returns 0 for the primary key, i + 1 for subkey i, and -1 for a blank or unknown
     * id. An unknown id reports false here rather than raising an error.
     */
    public boolean isKeyExpired(String keyId) {
        int keyIndex = indexOfKey(keyId);

        if (keyIndex == 0) {
            return isPrimaryKeyExpired();
        } else if (keyIndex > 0) {
            SubkeyEntry subkeyEntry = (SubkeyEntry) subkeys.get(keyIndex - 1);
            return subkeyEntry.isExpired();
        }

        return false;
    }

    /**
     * This shape arises in parseKeys when a packet stream begins with a signature: no primary
     * packet is set, but a revocation signature is present.
     */
    public boolean isRevocationKey() {
        return keyPair == null && indexOfRevocation() >= 0;
    }

    /**
     * Needs a primary packet; the fingerprint text comes from the primary's fingerprint bytes as
     * formatted by KeyUtil.
     */
    public String getFingerprint() {
        return KeyUtil.formatFingerprint(keyPair.getFingerprintBytes());
    }

    public void writeCreationTime(TextBuffer tb) {
        // The creation time is written with a fixed day-month-year and 24-hour time pattern.
        KeyUtil.writeTimestamp(keyPair.getCreationTime(), "dd-MMM-yyyy HH:mm:ss", tb);
    }

    /**
     * Version 4 passes the first user id's raw expiration, and version 3 passes the validity
     * converted to seconds, both with the creation time. Any other version throws 508.
     */
    public void writeExpirationTime(TextBuffer tb) {
        if (keyPair.getKeyVersion() == 4) {
            //V4 key
            UserIdEntry userIdEntry = (UserIdEntry) userIds.get(0);
            KeyUtil.writeExpirationTimestamp(userIdEntry.getExpiration(), keyPair.getCreationTime(), tb);
        } else if (keyPair.getKeyVersion() == 3) {
            //V3 key
            KeyUtil.writeExpirationTimestamp(KeyUtil.validityToSeconds(keyPair.getValidityDays()), keyPair.getCreationTime(), tb);
        } else {
            throw new StreamException(508, "Unknown version, should not happen!");
        }
    }

    /**
     * indexOfKey uses this text as one of the two strings that identify the primary key. A
     * revocation-only key has no primary packet, so its text comes from the revocation signature
     * instead.
     */
    public void writeKeyId(TextBuffer tb) {
        TextBuffer vb = new TextBuffer();

        if (isRevocationKey()) {
            //Revocation certificate only
            writeRevocationKeyId(tb);
        } else {
            //Write key Id
            keyPair.writeEncodedParams(vb);
            // The id text is the hex form of the primary packet's encoded parameters, written
            // through a scratch buffer.
            KeyUtil.writeHex(vb.getBytes(), vb.length(), tb);
        }
    }

    /**
     * Supplies the second primary identity string for indexOfKey and the key id shown by
     * reportLoadFailure. For a normal key it is the hex of the primary's key id bytes; for a
     * revocation-only key it is the revocation signature's fingerprint text.
     */
    public void writeRevocationKeyId(TextBuffer tb) {
        TextBuffer vb = new TextBuffer();

        if (isRevocationKey()) {
            //Revocation certificate only
            int idx = indexOfRevocation();
            SignatureEntry sigEntry = (SignatureEntry) signatures.get(idx);
            // The revocation branch sets tb's text to the fingerprint text, while the other branch
            // writes hex through KeyUtil.writeHex.
            tb.setText(sigEntry.getFingerprintText());
        } else {
            //Write key Id
            keyPair.writeKeyIdBytes(vb);
            KeyUtil.writeHex(vb.getBytes(), vb.length(), tb);
        }
    }

    /**
     * setPrimaryFlags(false) rebuilds both caches only while the primary text is empty, so the
     * other-ids text can be stale if user ids change without a later recalculation.
     */
    public void writeOtherUserIds(TextBuffer tb) {
        setPrimaryFlags(false);
        tb.appendFirst(otherUserIdText.getText(), otherUserIdText.length());
    }

    /**
     * Keys of version 3 or lower always report the name for algorithm -1, whatever algorithm the
     * packet holds.
     */
    public String getAlgorithmName() {
        if (keyPair.getKeyVersion() <= 3) {
            return KeyUtil.algorithmName(-1);
        }

        return KeyUtil.algorithmName(keyPair.getAlgorithm());
    }

    public int getVersion() {
        return keyPair.getVersion();
    }

    /**
     * For algorithms 19 and 22 the size comes from the key's own data through KeyUtil.keySizeOf.
     * Otherwise it is the byte length times eight, so 256 bytes give 2048 bits.
     */
    public int getKeySize() {
        int numBits = 0;

        if (keyPair.getAlgorithm() == 19 || keyPair.getAlgorithm() == 22) {
            //Key size of algorithms 19 and 22 comes from the key data
            numBits = KeyUtil.keySizeOf(keyPair.getFingerprintBytes());
        } else {
            numBits = keyPair.getKeySizeBytes() * 8;
        }

        return numBits;
    }

    /**
     * Returns the union of the first user id's flags and every subkey's flags.
     */
    public int getKeyFlags() {
        int flags = collectKeyFlags(true);
        return flags;
    }

    /**
     * Starts from the first user id's flag bits, which needs at least one user id. With allKeys it
     * ORs in each subkey's flags: user id flags 0x03 and one subkey with 0x0c give 0x0f.
     */
    public int collectKeyFlags(boolean allKeys) {
        int flags = 0;

        UserIdEntry userIdEntry = (UserIdEntry) userIds.get(0);
        flags = userIdEntry.getFlagBits();

        if (allKeys) {
            for (int i = 0; i < subkeys.size(); i++) {
                SubkeyEntry subkeyEntry = (SubkeyEntry) subkeys.get(i);
                flags |= subkeyEntry.getKeyFlags();
            }
        }

        return flags;
    }

    /**
     * Reads the primary flags of the entry at position 0, which is not necessarily the id that
     * setPrimaryFlags picks as newest.
     */
    public int getPrimaryUserIdFlags() {
        UserIdEntry userIdEntry = (UserIdEntry) userIds.get(0);
        return userIdEntry.getPrimaryFlags();
    }

    /**
     * Uses the same cached text as writeOtherUserIds; appendFirst receives the cached text and its
     * length.
     */
    public void writePrimaryUserId(TextBuffer tb) {
        setPrimaryFlags(false);
        tb.appendFirst(primaryUserIdText.getText(), primaryUserIdText.length());
    }

    /**
     * The name, detail and extra writers all read the user id at position 0.
     */
    public void writeUserIdName(TextBuffer tb) {
        UserIdEntry userIdEntry = (UserIdEntry) userIds.get(0);
        userIdEntry.writeName(tb);
    }

    public void writeUserIdDetail(TextBuffer tb) {
        UserIdEntry userIdEntry = (UserIdEntry) userIds.get(0);
        userIdEntry.writeDetail(tb);
    }

    public void writeUserIdExtra(TextBuffer tb) {
        UserIdEntry userIdEntry = (UserIdEntry) userIds.get(0);
        userIdEntry.writeExtra(tb);
    }

    /**
     * Revocation signatures are left out, and each remaining signature's text is normalised in a
     * reused buffer before it is appended.
     */
    public void writeSignatureSummary(TextBuffer tb) {
        TextBuffer summary = new TextBuffer();

        for (int i = 0; i < signatures.size(); i++) {
            SignatureEntry sig = (SignatureEntry) signatures.get(i);

            if (sig.isRevocation()) {
                continue;
            }

            // The separator test looks at tb itself, so a caller buffer that already holds text
            // also gets ", " before the first signature.
            if (tb.length() > 0) {
                tb.append(", ");
            }

            summary.setText(sig.getSignatureText());
            KeyUtil.normalizeText(summary);
            tb.append(summary.getText());
        }
    }

    /**
     * Only direct signatures on the primary are examined; a revoked subkey does not make the key
     * count as revoked.
     */
    public boolean isRevoked() {
        return indexOfRevocation() >= 0;
    }

    /**
     * Returns 0 for a key that is not revoked, otherwise the code carried by the first revocation
     * signature.
     */
    public int getRevocationCode() {
        if (!isRevoked()) {
            return 0;
        }

        int idx = indexOfRevocation();
        SignatureEntry sigEntry = (SignatureEntry) signatures.get(idx);
        return sigEntry.getRevocationCode();
    }

    public void writeRevocationInfo(TextBuffer tb) {
        // tb is cleared first, so an empty result tells the caller there is no revocation reason
        // to show.
        tb.clear();

        if (!isRevoked()) {
            return;
        }

        int idx = indexOfRevocation();
        SignatureEntry sigEntry = (SignatureEntry) signatures.get(idx);
        sigEntry.writeReasonText(tb);
    }

    /**
     * These getters hand out the live lists, so any change a caller makes through them changes
     * this key; copyListsTo depends on that.
     */
    public Vector getSubkeys() {
        return subkeys;
    }

    public Vector getUserIds() {
        return userIds;
    }

    public Vector getSignatures() {
        return signatures;
    }

    /**
     * The target's lists are appended to rather than replaced, so the target is expected to be
     * freshly constructed. Its primary packet is rebuilt as a PublicKeyPacket from raw bytes,
     * subkeys are copied through copyInto and other entries through clone. The user-id text caches
     * are not copied and are rebuilt on demand.
     */
    public void copyTo(PgpKey target) {
        target.keyPair = new PublicKeyPacket();
        target.keyPair.setRawData(keyPair.getRawBytes(), keyPair.getDataLength());

        try {

            for (int i = 0; i < subkeys.size(); i++) {
                SubkeyEntry subkey = (SubkeyEntry) subkeys.get(i);
                SubkeyEntry newSubkey = new SubkeyEntry();
                subkey.copyInto(newSubkey, true);
                target.subkeys.add(newSubkey);
            }

            for (int i = 0; i < userIds.size(); i++) {
                UserIdEntry uidEntry = (UserIdEntry) userIds.get(i);
                target.userIds.add(uidEntry.clone());
            }

            for (int i = 0; i < signatures.size(); i++) {
                SignatureEntry sigEntry = (SignatureEntry) signatures.get(i);
                target.signatures.add(sigEntry.clone());
            }

            for (int i = 0; i < userAttributes.size(); i++) {
                UserAttributeEntry uaEntry = (UserAttributeEntry) userAttributes.get(i);
                target.userAttributes.add(uaEntry.clone());
            }
        } catch (Exception ex) {
            // Checked failures from copying or cloning are rethrown wrapped in StreamException, so
            // callers only handle that one type.
            throw new StreamException(ex);
        }
    }

    /**
     * Matching follows indexOfUserId, so a suffix of a user id or a bracketed e-mail part also
     * counts.
     */
    public boolean hasUserId(String userId) {
        int idx = indexOfUserId(userId);
        return idx > -1;
    }

    /**
     * Any index of 0 or more counts, so the primary key id also makes this true; revokeKey relies
     * on that to accept the signer's own primary.
     */
    public boolean hasSubkey(String keyId) {
        int idx = indexOfKey(keyId);
        return idx > -1;
    }

    /**
     * Rejects keys without a secret primary before the cast, which would otherwise throw
     * ClassCastException.
     */
    public void setSecretKeyName(String newName) {
        if (!hasSecretKey()) {
            throw new StreamException(508, "No secret key, should not happen!");
        }

        SecretKeyPacket sec = (SecretKeyPacket) keyPair;
        sec.setSecretKeyName(newName);
    }

    /**
     * With allKeys the same name pair is also applied to every subkey that reports isSecretSubkey;
     * public subkeys are skipped.
     */
    public void setSecretKeyNames(String newName, String userName, boolean allKeys) {
        if (!hasSecretKey()) {
            throw new StreamException(508, "No secret key, should not happen!");
        }

        SecretKeyPacket sec = (SecretKeyPacket) keyPair;
        sec.setSecretKeyName(newName);
        sec.setUserName(userName);

        if (allKeys) {

            for (int i = 0; i < subkeys.size(); i++) {
                SubkeyEntry subkeyEntry = (SubkeyEntry) subkeys.get(i);

                if (subkeyEntry.isSecretSubkey()) {
                    SecretSubkeyPacket secSub = (SecretSubkeyPacket) subkeyEntry.getSubkey();
                    secSub.setSecretKeyName(newName);
                    secSub.setUserName(userName);
                }

            }

        }

    }

    /**
     * Signs a new user id on this key with the signer's secret primary, reusing this key's
     * combined flags and the first user id's expiration. addUserId throws 508 unless those flags
     * include bit value 2. The final setPrimaryFlags(true) forces a rebuild so the new id can
     * become the primary text.
     */
    public void addCertification(PgpKey sign, String password, byte signatureMode, String userId) {
        if (sign == null || !sign.hasSecretKey()) {
            throw new StreamException(508, "No secret key, should not happen!");
        }

        UserIdEntry userIdEntry = (UserIdEntry) userIds.get(0);
        SecretKeyPacket signKey = (SecretKeyPacket) sign.keyPair;
        int keyFlags = getKeyFlags();
        addUserId(userId, signKey, password, keyFlags, signatureMode, userIdEntry.getExpiration());
        setPrimaryFlags(true);
    }

    public void addSubkey(String password, String algorithm, String curveName, int keySize, int keyFlags, int expiration, byte signatureMode, PgpKey addedSubkey) {
        SubkeyEntry subkeyEntry = null;
        // The usage byte comes from this key's algorithm name and steers how the requested
        // algorithm and flags resolve into the subkey algorithm.
        byte usage = KeyUtil.keyAlgorithmOf(getAlgorithmName());
        byte algo = KeyUtil.resolveKeyAlgorithm(usage, algorithm, keyFlags);
        int curve = -1;

        //Curve is only resolved for algorithms 19, 22 and 18
        if (algo == 19 || algo == 22 || algo == 18) {
            // A curve is only looked up for resolved algorithms 19, 22 and 18; other algorithms
            // keep -1.
            curve = KeyUtil.keyFlagsFor(usage, getFingerprint(), algorithm, curveName);
        }
        
        // The primary must be a SecretKeyPacket here, otherwise the cast throws
        // ClassCastException.
        int cipher = ((SecretKeyPacket) keyPair).getBits();

        try {
            // Key generation failures are rethrown as error 124, with the cause's description
            // appended to the message.
            subkeyEntry = createSubkey(password, cipher, algo, curve, keySize, expiration);
        } catch (CipherException ex) {
            TextBuffer message = new TextBuffer();
            message.setText("Cannot create subkey. ");
            message.append(StreamException.describe(ex));
            throw new StreamException(124, message.getText());
        }

        // Binding also appends the new entry to this key's subkeys. When a collector key is given,
        // it receives a separate copy made with copyInto.
        addSubkeyBinding(subkeyEntry, (SecretKeyPacket) keyPair, password, keyFlags, signatureMode, expiration);

        //Set added subkey entry
        if (addedSubkey != null) {
            SubkeyEntry newSubkeyEntry = new SubkeyEntry();
            subkeyEntry.copyInto(newSubkeyEntry, true);
            addedSubkey.subkeys.add(newSubkeyEntry);
        }

    }

    /**
     * Signs every user id and every subkey of this key with the signer's primary packet, which
     * must be secret and not revoked.
     */
    public void certifyWith(PgpKey sign, String keyId, int keyUsage) {
        if (sign == null || !sign.hasSecretKey()) {
            throw new StreamException(508, "No secret key, should not happen!");
        }

        sign.checkNotRevoked(0);
        SecretKeyPacket privateKey = (SecretKeyPacket) sign.keyPair;

        if (privateKey == null) {
            throw new StreamException(128, KeyUtil.errorMessage(128));
        }

        //Certify all user ids
        for (int i = 0; i < userIds.size(); i++) {
            UserIdEntry userIdEntry = (UserIdEntry) userIds.get(i);
            userIdEntry.signWith(privateKey, keyId, keyUsage);
        }

        //Certify all subkeys
        for (int i = 0; i < subkeys.size(); i++) {
            SubkeyEntry subkeyEntry = (SubkeyEntry) subkeys.get(i);
            subkeyEntry.signWith(privateKey, keyId, keyUsage);
        }

    }

    /**
     * The key comes from findKey in sensitive mode, so with an empty or "*" id the usable primary
     * is returned at once. The stream then receives the format tag, the algorithm, flag value 0
     * and the key id bytes, in that order.
     */
    public void exportSecretKey(byte format, KeyOutputStream kos, String userId, int keyUsage) {
        SecretKeyPacket key = null;

        if (!hasSecretKey()) {
            throw new StreamException(508, "No secret key, should not happen!");
        }

        checkNotRevoked(0);

        //Check key
        key = (SecretKeyPacket) findKey(userId, false, true, keyUsage);

        if (key == null) {
            throw new StreamException(128, KeyUtil.errorMessage(128));
        }

        TextBuffer vb = new TextBuffer();
        kos.writeTag(format);
        kos.writeAlgorithm((int) key.getAlgorithm());
        kos.writeFlags(0);
        key.writeKeyIdBytes(vb);
        kos.writeBytes(vb.getBytes(), vb.length());
    }

    /**
     * Needs a secret primary that is not revoked. The signing key is chosen by userId and
     * keyUsage. The packet's tag fields are reset to 0 and its type set from hashAlgo before
     * signing.
     */
    public void addSignature(SignatureOptions options, byte hashAlgo,
            String password, SignaturePacket signature, String userId,
            int keyUsage, boolean isSubkey) {
        if (!hasSecretKey()) {
            throw new StreamException(508, "No secret key, should not happen!");
        }

        SecretKeyPacket signKey = null;
        checkNotRevoked(0);
        //Check key
        signKey = (SecretKeyPacket) findKey(userId, false, true, keyUsage);

        if (signKey == null) {
            throw new StreamException(128, KeyUtil.errorMessage(128));
        }

        signature.setTag(0);
        signature.setKeyTag(0);
        signature.setSigType(hashAlgo);
        signature.setTimeValue(signKey.getAlgorithm());
        signature.sign(signKey, password, isSubkey, options);
    }

    public boolean verifySignature(SignaturePacket signature,
            String keyId, SignatureOptions options) {
        // Revocation is judged at the signature's own time, so for revocation codes 1 and 3
        // checkNotRevoked lets signatures through when the revocation signature reports itself
        // valid at that time.
        checkNotRevoked(signature.getSignatureTime());

        boolean verified = false;
        PublicKeyPacket key = null;
        // Usage 99 is neither 1 nor 2, so a wildcard lookup does not reject expired keys; in
        // sensitive mode a usable primary is returned directly.
        key = findKey(keyId, false, true, 99);

        if (key == null) {
            throw new StreamException(128, KeyUtil.errorMessage(128));
        }

        verified = signature.verify(key, options);
        return verified;
    }

    /**
     * Picks a key usable for non-sensitive use, then writes its key id bytes and algorithm into
     * the encryptor before encrypting the key bytes. Algorithm 18 also supplies protection bytes
     * and encoded parameters; other algorithms pass both buffers empty. Encryption failures become
     * error 123.
     */
    public void exportKeyPacket(SecretKeyEncryptor enc, String keyId, int keyUsage) {
        checkNotRevoked(0);
        PublicKeyPacket key = null;
        key = findKey(keyId, true, false, keyUsage);

        if (key == null) {
            throw new StreamException(128, KeyUtil.errorMessage(128));
        }

        TextBuffer vb = new TextBuffer();
        key.writeKeyIdBytes(vb);
        enc.writeBytes(vb.getBytes(), vb.length());
        enc.setAlgorithm((int) key.getAlgorithm());
        TextBuffer ivParams = new TextBuffer();
        TextBuffer protectionBytes = new TextBuffer();

        if (key.getAlgorithm() == 18) {
            //Extra parameters for algorithm 18
            protectionBytes.setBytes(key.getProtectionBytes(), key.getProtectionLength());
            key.writeEncodedParams(ivParams);
        }

        try {
            enc.encrypt(key.getKeyBytes(), ivParams, protectionBytes);
        } catch (CipherException ex) {
            throw new StreamException(ex, 123, "Cannot encrypt secret key.");
        }

    }

    public void unlockSecretKey(SecretKeyEncryptor dec, String password) {
        if (!hasSecretKey()) {
            throw new StreamException(508, "No secret key, should not happen!");
        }

        TextBuffer vb = new TextBuffer();
        // The lookup id is the hex form of the first 8 bytes of the decryptor's cipher id, so the
        // lookup runs in id mode through indexOfKey.
        KeyUtil.writeHex(dec.getCipherId(), 8, vb);
        checkNotRevoked(0);
        SecretKeyPacket key = null;
        // The found packet is cast to SecretKeyPacket, so it must be a secret primary or secret
        // subkey.
        key = (SecretKeyPacket) findKey(vb.getText(), true, false, 99);

        if (key == null) {
            throw new StreamException(128, KeyUtil.errorMessage(128));
        }

        TextBuffer ivParams = new TextBuffer();
        TextBuffer protectionBytes = new TextBuffer();

        if (key.getAlgorithm() == 18) {
            //Extra parameters for algorithm 18
            protectionBytes.setBytes(key.getProtectionBytes(), key.getProtectionLength());
            key.writeEncodedParams(ivParams);
        }

        try {
            // The decryption key is derived from the password by the packet itself; a cipher
            // failure is reported as error 130.
            dec.decrypt(key.deriveKey(password), ivParams, protectionBytes);
        } catch (CipherException ex) {
            throw new StreamException(ex, 130, "Cannot decrypt secret key.");
        }

    }

    /**
     * A userIdText starting with "*" certifies every user id, the range 0 to size; any other text
     * selects the single matching id, and an unknown id throws 508. Each selected id gets a new
     * signature over this key's primary and that user id packet, signed by the signer's chosen key
     * and stored as an other signature with value 2.
     */
    public void certifyUserId(PgpKey sign, String password,
            byte signatureMode, String userIdText, String signKeyId, int keyUsage) {
        if (sign == null || !sign.hasSecretKey()) {
            throw new StreamException(508, "No secret key, should not happen!");
        }

        sign.checkNotRevoked(0);
        int start = 0;
        int end = 0;
        TextBuffer uidText = new TextBuffer();
        uidText.setText(userIdText);

        if (!uidText.hasPrefix("*")) {
            start = indexOfUserId(userIdText);

            if (start <= -1) {
                throw new StreamException(508, "No user id, should not happen!");
            }

            end = start + 1;
        } else {
            start = 0;
            end = userIds.size();
        }

        sign.checkNotRevoked(0);
        SecretKeyPacket signKey = null;
        signKey = (SecretKeyPacket) sign.findKey(signKeyId, false, true, keyUsage);

        if (signKey == null) {
            throw new StreamException(128, KeyUtil.errorMessage(128));
        }

        for (int i = start; i < end; i++) {
            UserIdEntry userIdEntry = (UserIdEntry) userIds.get(i);
            SignaturePacket sig = new SignaturePacket();
            sig.setTag(16);
            sig.setKeyTag(16);
            sig.setSigType(signatureMode);
            sig.setTimeValue(signKey.getAlgorithm());
            sig.signCertification(signKey, keyPair, password, userIdEntry.getPacket());
            userIdEntry.addOtherSignature(sig, 2);
        }

    }

    /**
     * Returns false rather than throwing for a null signature, a signer revoked at the signature's
     * time, a key id that does not match the signer's primary, or any exception raised inside
     * verification.
     */
    public boolean verifyCertification(PgpKey sign, SignaturePacket signature,
            Packet userIdPacket) {
        if (signature == null) {
            return false;
        }

        try {
            sign.checkNotRevoked(signature.getSignatureTime());
        } catch (Exception ex) {
            return false;
        }

        TextBuffer vb = new TextBuffer();
        sign.keyPair.writeKeyIdBytes(vb);
        // Only as many bytes as the signer's key id text holds are compared against the
        // signature's key id bytes.
        boolean matchedKeyId = vb.equalsBytes(signature.getKeyIdBytes(), vb.length());

        if (!matchedKeyId) {
            return false;
        }

        boolean verified = false;

        try {
            verified = signature.verify3(sign.keyPair, keyPair, userIdPacket);
        } catch (Exception ex) {
            verified = false;
        }

        return verified;
    }

    /**
     * Points every signature, user id and subkey entry at the current primary packet; it must run
     * again after keyPair is replaced.
     */
    public void bindPrimaryKey() {
        //Fix primary key in signatures
        for (int i = 0; i < signatures.size(); i++) {
            SignatureEntry sigEntry = (SignatureEntry) signatures.get(i);
            sigEntry.bindPrimary(keyPair);
        }

        //Fix primary key in user ids
        for (int i = 0; i < userIds.size(); i++) {
            UserIdEntry uidEntry = (UserIdEntry) userIds.get(i);
            uidEntry.bindPrimary(keyPair);
        }

        //Fix primary key in subkeys
        for (int i = 0; i < subkeys.size(); i++) {
            SubkeyEntry subkeyEntry = (SubkeyEntry) subkeys.get(i);
            subkeyEntry.bindPrimary(keyPair);
        }

    }

    /**
     * Refuses a key that is already revoked (139) and signers without a secret key. When subkeyId
     * names none of the signer's own keys, the signer's key id must appear in one of this key's
     * signatures as a designated revoker, otherwise 140. The signing key is then chosen by
     * messageId and algorithm.
     */
    public void revokeKey(PgpKey sign, String password,
            String subkeyId, byte signatureMode, int revocationType, String revocationCode,
            String messageId, int algorithm) {
        if (indexOfRevocation() >= 0) {
            throw new StreamException(139, "The key is revoked already.");
        }

        if ((sign == null || !sign.hasSecretKey())) {
            throw new StreamException(508, "No secret key, should not happen!");
        }

        sign.checkNotRevoked(0);

        if (!sign.hasSubkey(subkeyId)) {
            TextBuffer keyId = new TextBuffer();
            sign.writeKeyId(keyId);
            boolean validRevoker = hasRevoker(keyId.getText());

            if (!validRevoker) {
                throw new StreamException(140, "The secret key is not revoker of target key.");
            }

        }

        SecretKeyPacket signKey = null;
        signKey = (SecretKeyPacket) sign.findKey(messageId, false, true, algorithm);

        if (signKey == null) {
            throw new StreamException(128, KeyUtil.errorMessage(128));
        }

        SignaturePacket revocation = new SignaturePacket();
        // An index of 1 or more revokes that subkey; index 0 or an unknown id (-1) both fall
        // through to revoking the primary key.
        int idx = indexOfKey(subkeyId);
        boolean revokeSubkey = (idx >= 1);

        //Create revocation signature
        revocation.setTag(revokeSubkey ? 40 : 32);
        revocation.setKeyTag(revokeSubkey ? 40 : 32);
        revocation.setSigType(signatureMode);
        revocation.setTimeValue(signKey.getAlgorithm());
        revocation.setRevocationCode(revocationType);
        revocation.setReason(revocationCode);
        PublicKeyPacket subkeyKey = null;

        if (revokeSubkey) {
            SubkeyEntry subkeyEntry = (SubkeyEntry) subkeys.get(idx - 1);
            subkeyKey = subkeyEntry.getSubkey();
        } else {
            subkeyKey = keyPair;
        }

        // For the primary case both the signed key and the target key are the primary packet.
        revocation.signBinding(signKey, keyPair, password, subkeyKey);

        if (revokeSubkey) {
            //Add revocation signature of subkey
            SubkeyEntry subkeyEntry = (SubkeyEntry) subkeys.get(idx - 1);
            subkeyEntry.addRevocationSignature(revocation);
        } else {
            //Add revocation signature of key
            SignatureEntry signEntry = new SignatureEntry();
            signEntry.setKeyAndSignature(sign.keyPair, revocation);
            signEntry.setType(2);
            // Primary revocations are appended last, which writeRevocationCert relies on when it
            // reads the final signature.
            signatures.add(signEntry);
        }

    }

    /**
     * Rejects unknown ids and targets that are not revoked. A subkey revocation always writes the
     * whole key ring. A primary revocation reads the last signature, and when that signature's
     * fingerprint text names one of this key's own keys, only that single signature packet is
     * written; otherwise the whole key ring is written.
     */
    public void writeRevocationCert(String subkeyId, TextBuffer tb) {
        boolean fullCertificate = false;
        int idx = indexOfKey(subkeyId);        
        boolean revokeSubkey = (idx >= 1);

        //Check subkey index
        if (idx < 0 || (!revokeSubkey && !isRevoked()) || (revokeSubkey && !((SubkeyEntry) subkeys.get(idx - 1)).isRevokedSub())) {
            throw new StreamException(508, "Cannot generate revocation cert, should not happen!");
        }

        if (!revokeSubkey) {
            //Generate primary revocation cert
            SignatureEntry signEntry = (SignatureEntry) signatures.get(signatures.size() - 1);
            // A fingerprint text not found among this key's ids marks a revocation made by another
            // key, which calls for the full certificate.
            fullCertificate = !hasSubkey(signEntry.getFingerprintText());
        } else {
            //Subkey revocation is written with the whole key
            fullCertificate = true;
        }

        if (fullCertificate) {
            writeKeyRing(this, tb);
        } else {
            SignatureEntry signEntry = (SignatureEntry) signatures.get(signatures.size() - 1);
            Vector packets = new Vector();
            packets.add(signEntry.getSignaturePacket());
            KeyRingWriter.writeAll(packets, tb);
        }

    }

    /**
     * Needs a secret signer, a non-blank revoker id not already present, and a signer that is not
     * revoked. The revoker's key data goes into a tag 31 signature marked non-revocable, with the
     * exportable setting taken from sensitiveRevocationKey. It is signed over this key's primary
     * and appended as a direct signature with type 2.
     */
    public void addRevoker(PgpKey sign, String password, byte signatureMode,
            String revokerId, boolean sensitiveRevocationKey, String messageId, int algorithm) {
        if ((sign == null || !sign.hasSecretKey())) {
            throw new StreamException(508, "No secret key, should not happen!");
        }

        if (KeyUtil.isBlank(revokerId)) {
            throw new StreamException(508, "Revoker is empty, should not happen!");
        }

        if (hasRevoker(revokerId)) {
            throw new StreamException(508, "Revoker already exist, should not happen!");
        }

        sign.checkNotRevoked(0);
        SecretKeyPacket signKey = null;
        signKey = (SecretKeyPacket) sign.findKey(messageId, false, true, algorithm);

        if (signKey == null) {
            throw new StreamException(128, KeyUtil.errorMessage(128));
        }

        SignaturePacket revocation = new SignaturePacket();
        TextBuffer vb = new TextBuffer();
        KeyUtil.writeRevokerKey(revokerId, vb);

        //Create revoker signature
        revocation.setTag(31);
        revocation.setKeyTag(31);
        revocation.setSigType(signatureMode);
        revocation.setTimeValue(signKey.getAlgorithm());
        revocation.setSubpacketData(vb.getBytes(), vb.length());
        revocation.setExportable(sensitiveRevocationKey);
        revocation.setRevocable(false);
        revocation.signOverKey(signKey, password, keyPair);

        //Add revoker signature of key
        SignatureEntry signEntry = new SignatureEntry();
        signEntry.setKeyAndSignature(keyPair, revocation);
        signEntry.setType(2);
        signatures.add(signEntry);
    }

    /**
     * A blank id is never a revoker. Otherwise the id is searched as a substring of each
     * signature's text, so a partial id also matches.
     */
    public boolean hasRevoker(String revokerId) {
        if (KeyUtil.isBlank(revokerId)) {
            return false;
        }

        TextBuffer tb = new TextBuffer();

        for (int i = 0; i < signatures.size(); i++) {
            SignatureEntry signEntry = (SignatureEntry) signatures.get(i);
            tb.setText(signEntry.getSignatureText());

            if (tb.containsText(revokerId)) {
                return true;
            }

        }

        return false;
    }

    /**
     * Copies the first revocation signature from a revocation-carrying key, throwing 508 when it
     * has none. The new entry is appended before it is filled. For a key with a secret primary it
     * is paired with a fresh public copy of the primary's raw data rather than the secret packet
     * itself.
     */
    public void importRevocation(PgpKey sign) {
        int sigidx = sign.indexOfRevocation();

        if (sigidx < 0) {
            throw new StreamException(508, "Not revocation cert key, should not happen!");
        }

        SignatureEntry signEntry = (SignatureEntry) sign.signatures.get(sigidx);
        PublicKeyPacket keyPacket = null;
        SignatureEntry newSigEntry = new SignatureEntry();
        signatures.add(newSigEntry);

        if (hasSecretKey()) {
            keyPacket = new PublicKeyPacket();
            keyPacket.setRawData(keyPair.getRawBytes(), keyPair.getDataLength());
            newSigEntry.setKeyAndSignature(keyPacket, signEntry.getSignaturePacket());
        } else {
            newSigEntry.setKeyAndSignature(keyPair, signEntry.getSignaturePacket());
        }

        // Binding afterwards ties the entry to this key's actual primary packet whichever packet
        // it was paired with above.
        newSigEntry.bindPrimary(keyPair);
    }

    /**
     * The target's signature list is replaced by this key's own entry objects, so both keys then
     * share the same signature entries. For subkeys, position by position, copyFrom is called on
     * this key's entry with the target's entry; the target must hold at least as many subkeys or
     * Vector.get throws ArrayIndexOutOfBoundsException.
     */
    public void copyListsTo(PgpKey target) {
        Vector targetList = null;
        Vector fromList = null;

        //signatures list
        targetList = target.getSignatures();
        fromList = this.signatures;
        targetList.clear();

        for (int i = 0; i < fromList.size(); i++) {
            targetList.add((SignatureEntry) fromList.get(i));
        }

        //subkeys
        targetList = target.getSubkeys();
        fromList = this.subkeys;

        for (int i = 0; i < fromList.size(); i++) {
            SubkeyEntry subkey = (SubkeyEntry) this.subkeys.get(i);
            SubkeyEntry subkey2 = (SubkeyEntry) targetList.get(i);
            subkey.copyFrom(subkey2);
        }

    }

    /**
     * Returns the position of the first revocation among the direct signatures, or -1 when there
     * is none.
     */
    private int indexOfRevocation() {
        for (int i = 0; i < signatures.size(); i++) {
            SignatureEntry sigEntry = (SignatureEntry) signatures.get(i);

            if (sigEntry.isRevocation()) {
                return i;
            }

        }

        return -1;
    }

    /**
     * Requires bit value 2 in keyFlags (error 508 otherwise) and a key that is not revoked. It
     * builds a tag 19 signature over the new user id, stores it as a certification signature with
     * value 2, and appends the id at the end of the list. The cached user-id texts are not rebuilt
     * here.
     */
    private void addUserId(String userId, SecretKeyPacket signKey, String password,
            int keyFlags, byte signatureMode, int expiration) {
        if ((keyFlags & 2) == 0) {
            throw new StreamException(508, "The key cannot be used to signature, should not happen!");
        }

        checkNotRevoked(0);
        ValueHolder uid = new ValueHolder();
        uid.setValue(userId);
        UserIdEntry userIdEntry = new UserIdEntry();
        userIdEntry.setUserId(uid);

        SignaturePacket signature = new SignaturePacket();
        signature.setTag(19);
        signature.setKeyTag(19);
        signature.setKeyFlags(keyFlags);
        signature.setSigType(signatureMode);
        signature.setHashAlgo(expiration);
        signature.setTimeValue(signKey.getAlgorithm());
        signature.signWithUserId(signKey, password, uid);
        userIdEntry.addCertificationSignature(signature, 2);
        userIds.add(userIdEntry);
    }

    /**
     * An empty id or one starting with "*" selects a key by usage: algorithm 2 means sign-only,
     * and 1 or 2 both reject expired keys. Sensitive lookups return the usable primary at once;
     * other lookups prefer the first qualifying subkey, and sign-only lookups keep the newest
     * qualifying key including the primary. Any other id is resolved through user ids and then
     * indexOfKey and returns null when nothing fits; wildcard mode throws 128 instead.
     */
    private PublicKeyPacket findKey(String keyId, boolean isSignKey, boolean sensitiveUsage, int algorithm) {
        TextBuffer kid = new TextBuffer();
        kid.setText(keyId);
        PublicKeyPacket targetKey = null;
        boolean expiredTarget = false;
        int bestIdx = -1;

        if (kid.length() <= 0 || kid.hasPrefix("*")) {
            //Find key by usage and algorithm
            boolean signOnly = (algorithm == 2);
            boolean signAny = signOnly || algorithm == 1;
            // Wildcard mode reads the first user id's flags, so it needs at least one user id.
            UserIdEntry masterUserId = (UserIdEntry) userIds.get(0);
            kid.clear();

            //Find main key
            expiredTarget = isPrimaryKeyExpired();

            // For algorithms 1 and 2 an expired primary aborts the whole lookup with key details,
            // even if a subkey would qualify.
            if (signAny && expiredTarget) {
                kid.setText(KeyUtil.errorMessage(128));
                kid.append(" The primary key is expired.");
                writeKeyInfo(kid);
                throw new StreamException(128, kid.getText());
            }

            // When the first user id carries no key flags, -1 is passed in place of flags.
            boolean masterUsable = KeyUtil.isKeyUsable(keyPair.getAlgorithm(), masterUserId.hasKeyFlags() ? masterUserId.getFlagBits() : -1, isSignKey, sensitiveUsage);

            if (masterUsable) {

                if (signOnly) {
                    if (!expiredTarget) {
                        targetKey = keyPair;
                    }
                } else if (!signAny || !expiredTarget) {

                    if (sensitiveUsage) {
                        return keyPair;
                    } else {
                        targetKey = keyPair;
                    }

                }

                if (targetKey == null) {
                    kid.setText("The primary key is suitable but expired.");
                    writeKeyInfo(kid);
                }

            }

            //Find subkeys 
            for (int i = 0; i < subkeys.size(); i++) {
                SubkeyEntry subkeyEntry = (SubkeyEntry) subkeys.get(i);

                //Exclude following subkeys
                //1. Revoked
                //2. Not usable
                if (subkeyEntry.isRevokedSub()
                        || !KeyUtil.isKeyUsable(subkeyEntry.getKeyAlgorithm(), subkeyEntry.hasKeyFlags() ? subkeyEntry.getKeyFlags() : -1, isSignKey, sensitiveUsage)) {
                    continue;
                }

                // Only the last expired subkey's message survives, because each one overwrites
                // kid.
                if (signAny && subkeyEntry.isExpired()) {
                    kid.setFormatted("The subkey %s is expired.", new Object[]{subkeyEntry.getKeyIdString()});
                    continue;
                }

                // For lookups other than sign-only, the first qualifying subkey in list order wins
                // outright, ahead of a primary already picked as candidate.
                if (!signOnly) {
                    return subkeyEntry.getSubkey();
                }

                PublicKeyPacket currentKey = subkeyEntry.getSubkey();

                if (targetKey == null) {
                    targetKey = currentKey;
                    continue;
                }

                //Use newer key
                if (targetKey != null && targetKey.getCreationTime() < currentKey.getCreationTime()) {
                    targetKey = currentKey;
                }

            }

        } else {
            //A matching user id selects the primary key
            bestIdx = hasUserId(keyId) ? 0 : -1;

            if (bestIdx <= -1) {
                //Find key by id
                bestIdx = indexOfKey(keyId);
            }

            if (bestIdx == 0) {
                // In id mode the primary is checked with -1 instead of its user id flags.
                if (KeyUtil.isKeyUsable(keyPair.getAlgorithm(), -1, isSignKey, sensitiveUsage)) {
                    return keyPair;
                }
            } else if (bestIdx > 0) {
                SubkeyEntry subkeyEntry = (SubkeyEntry) subkeys.get(bestIdx - 1);

                if (!subkeyEntry.isRevokedSub()
                        && KeyUtil.isKeyUsable(subkeyEntry.getKeyAlgorithm(), subkeyEntry.hasKeyFlags() ? subkeyEntry.getKeyFlags() : -1, isSignKey, sensitiveUsage)) {
                    return subkeyEntry.getSubkey();
                }

            }

            // Id mode never throws; every caller turns this null into error 128.
            return null;
        }

        if (targetKey == null) {
            // The error carries the last message gathered, such as an expired subkey notice, after
            // the standard text.
            throw new StreamException(128, KeyUtil.errorMessage(128) + " " + kid.getText());
        }

        return targetKey;
    }

    /**
     * Returns quietly for a key that is not revoked. With time 0, as most callers pass, any
     * revocation throws 139. With a real signature time and revocation code 1 or 3, it throws only
     * when the revocation signature is not valid at that time; all other codes always throw.
     */
    private void checkNotRevoked(long signatureCreationTime) {
        int revocationCode;
        boolean revokeTimeOk = true;
        boolean keyRevoked = isRevoked();

        if (!keyRevoked) {
            return;
        }

        revocationCode = getRevocationCode();

        if (signatureCreationTime != 0 && (revocationCode == 1 || revocationCode == 3)) {
            int idx = indexOfRevocation();
            SignatureEntry sigEntry = (SignatureEntry) signatures.get(idx);
            revokeTimeOk = !sigEntry.isValidAt(signatureCreationTime);
        }

        if (revokeTimeOk) {
            throw new StreamException(139, "The key is revoked.");
        }

    }

    /**
     * Builds a tag 24 binding signature from the primary over the subkey, attaches it to the entry
     * and appends the entry to subkeys. When the flags include 0x02 or 0x20, the subkey must be a
     * tag 7 packet, otherwise 128 is thrown.
     */
    private void addSubkeyBinding(SubkeyEntry subkeyEntry,
            SecretKeyPacket primaryKey, String password, int keyFlags,
            byte signatureMode, int expiration) {
        SignaturePacket binding = new SignaturePacket();

        //Create subkey binding signature
        binding.setTag(24);
        binding.setKeyTag(24);
        binding.setKeyFlags(keyFlags);
        binding.setSigType(signatureMode);
        binding.setHashAlgo(expiration);
        binding.setTimeValue(primaryKey.getAlgorithm());

        if ((keyFlags & 2) != 0 || (keyFlags & 0x20) != 0) {
            //Setup embedded backward signature
            TextBuffer vb = new TextBuffer();
            PublicKeyPacket subkey = subkeyEntry.getSubkey();

            if (subkey.getTag() != 7) {
                throw new StreamException(128, KeyUtil.errorMessage(128));
            }

            // A tag 25 signature is made by the subkey first, because its raw bytes are embedded
            // into the binding before the binding itself is signed.
            SecretKeyPacket subkeySec = (SecretKeyPacket) subkey;
            SignaturePacket backward = new SignaturePacket();
            backward.setVersion(subkeySec.getKeyVersion());
            backward.setTag(25);
            backward.setKeyTag(25);
            backward.setTimeValue(subkeySec.getAlgorithm());
            backward.setSigType(signatureMode);
            vb.clear();
            subkeyEntry.writeSubkeyKey(vb);
            backward.setHashed(vb.getBytes(), vb.length());
            backward.signBinding(subkeySec, primaryKey, password, subkeySec);
            // The embedded bytes and the primary's encoded parameters are both set on the binding
            // before signOverKey, so they are covered by its signature.
            binding.setDigest(backward.getRawBytes(), backward.getRawLength());
            vb.clear();
            primaryKey.writeEncodedParams(vb);
            binding.setHashed(vb.getBytes(), vb.length());
        }

        //Do signature
        binding.signOverKey(primaryKey, password, subkeyEntry.getSubkey());
        subkeyEntry.addBindingSignature(binding);
        // The entry only becomes part of this key here; createSubkey alone leaves it detached.
        subkeys.add(subkeyEntry);
    }

    /**
     * With calculate false the cached texts are reused whenever the primary text is non-empty;
     * otherwise both caches are cleared and rebuilt. A user id whose value is empty leaves the
     * cache empty, so it is rebuilt on every call.
     */
    private void setPrimaryFlags(boolean calculate) {
        boolean noPrimaryUserId = (primaryUserIdText.length() <= 0);

        if (!calculate && !noPrimaryUserId) {
            //Already calculated
            return;
        }

        primaryUserIdText.clear();
        otherUserIdText.clear();

        if (userIds.size() <= 0) {
            //No user Ids
            return;
        }

        UserIdEntry userIdEntry = null;

        if (userIds.size() == 1) {
            userIdEntry = (UserIdEntry) userIds.get(0);
            // A single user id is the primary text, and the other-ids text stays empty.
            primaryUserIdText.setText(userIdEntry.getUserIdValue());
        } else {
            // With several user ids the newest is the primary. For ids A, B, C with C newest, the
            // primary is "C" and the others are "A, B".
            UserIdEntry bestUserIdEntry = null;

            //Select newest user id
            for (int i = 0; i < userIds.size(); i++) {
                userIdEntry = (UserIdEntry) userIds.get(i);

                // Only a strictly newer entry replaces the current best, so among equally new ids
                // the earliest in the list is chosen.
                if (bestUserIdEntry == null || userIdEntry.isNewerThan(bestUserIdEntry)) {
                    bestUserIdEntry = userIdEntry;
                }

            }

            if (bestUserIdEntry == null) {
                return;
            }

            primaryUserIdText.setText(bestUserIdEntry.getUserIdValue());

            //Generate other user ids text
            for (int i = 0; i < userIds.size(); i++) {
                userIdEntry = (UserIdEntry) userIds.get(i);

                // Comparison is by identity, so a duplicate of the primary's text in another entry
                // still appears among the other ids.
                if (userIdEntry == bestUserIdEntry) {
                    continue;
                }

                if (otherUserIdText.length() > 0) {
                    otherUserIdText.append(", ");
                }

                otherUserIdText.append(userIdEntry.getUserIdValue());
            }

        }

    }

    /**
     * A blank id matches nothing. An entry matches when its value ends with keyId, or, for an id
     * containing '@' after its first character, when the value contains the id wrapped in angle
     * brackets past position 0. So an id written as a name followed by an angle-bracketed address
     * is found by the bare address.
     */
    private int indexOfUserId(String keyId) {
        if (KeyUtil.isBlank(keyId)) {
            return -1;
        }

        //Find user id
        TextBuffer guid = new TextBuffer();
        guid.appendChar('<');
        guid.append(keyId);
        guid.appendChar('>');

        TextBuffer uid = new TextBuffer();
        uid.setText(keyId);
        // An '@' at position 0 does not count, since indexOfText must return more than 0.
        boolean isEmail = uid.indexOfText("@") > 0;

        for (int i = 0; i < userIds.size(); i++) {
            UserIdEntry userIdEntry = (UserIdEntry) userIds.get(i);
            uid.setText(userIdEntry.getUserIdValue());

            //Same
            if (uid.endsWithText(keyId)) {
                return i;
            }

            //E-mail address
            if (isEmail && (uid.indexOfText(guid.getText()) > 0)) {
                return i;
            }

        }

        return -1;
    }

    /**
     * Returns 0 when the id matches either primary identity string (writeKeyId or
     * writeRevocationKeyId output), i + 1 when it matches subkey i's fingerprint or key id string,
     * and -1 for a blank or unmatched id. For a revocation-only key both primary strings are the
     * revocation fingerprint text.
     */
    private int indexOfKey(String keyId) {
        if (KeyUtil.isBlank(keyId)) {
            return -1;
        }

        //Master keyId and fingerprint
        TextBuffer masterKeyId = new TextBuffer();
        writeKeyId(masterKeyId);
        TextBuffer masterFingerPrint = new TextBuffer();
        writeRevocationKeyId(masterFingerPrint);

        // The comparison rule itself belongs to TextBuffer.matchesKey.
        if (masterKeyId.matchesKey(keyId) || masterFingerPrint.matchesKey(keyId)) {
            return 0;
        }

        //Find subkey
        for (int i = 0; i < subkeys.size(); i++) {
            SubkeyEntry subkeyEntry = (SubkeyEntry) subkeys.get(i);
            masterKeyId.setText(subkeyEntry.getFingerprintString());
            masterFingerPrint.setText(subkeyEntry.getKeyIdString());

            if (masterKeyId.matchesKey(keyId) || masterFingerPrint.matchesKey(keyId)) {
                return i + 1;
            }

        }

        return -1;
    }

    private void addSubkeyPacket(SignaturePacket signature) throws StreamException {

        // Signatures of any other type are dropped silently.
        if (signature.getPacketTag() != 24
                && signature.getPacketTag() != 25
                && signature.getPacketTag() != 40
                && signature.getPacketTag() != 32) {
            //Only accept signature types 24, 25, 40 and 32
            return;
        }

        // Subkey signatures attach to the most recently read subkey, so a primary packet and at
        // least one subkey must already be present; otherwise 119 is thrown.
        if (keyPair == null) {
            throw new StreamException(119, "Missing Primary key packet.");
        }

        if (subkeys.size() <= 0) {
            throw new StreamException(119, "Missing User Id packet.");
        }

        SubkeyEntry subkeyEntry = (SubkeyEntry) subkeys.get(subkeys.size() - 1);

        //Accept Subkey binding signature, Backward signature
        if (signature.getPacketTag() == 24 || signature.getPacketTag() == 25) {
            subkeyEntry.addBindingSignature(signature);
        } else {
            subkeyEntry.addRevocationSignature(signature);
        }

    }

    /**
     * Accepts signature types 16 to 19 only, attaching them to the most recently read user id, and
     * throws 119 when there is no primary packet or no user id yet.
     */
    private void addUserIdPacket(SignaturePacket signature) throws StreamException {

        //Only accept signature types 16 to 19
        if (signature.getPacketTag() < 16
                || signature.getPacketTag() > 19) {
            return;
        }

        if (keyPair == null) {
            throw new StreamException(119, "Missing Primary key packet.");
        }

        if (userIds.size() <= 0) {
            throw new StreamException(119, "Missing User Id packet.");
        }

        UserIdEntry userIdEntry = (UserIdEntry) userIds.get(userIds.size() - 1);

        //Check key Id
        TextBuffer vb = new TextBuffer();
        keyPair.writeKeyIdBytes(vb);
        // A signature whose first 8 key id bytes equal the primary's key id is stored as a
        // certification; signatures from any other key are stored as other signatures.
        boolean matchedKeyId = vb.equalsBytes(signature.getKeyIdBytes(), 8);

        if (matchedKeyId) {
            userIdEntry.addCertificationSignature(signature, 0);
        } else {
            userIdEntry.addOtherSignature(signature, 0);
        }

    }

    /**
     * Builds the diagnostic text used in findKey errors, repeating the same expiry arithmetic as
     * isPrimaryKeyExpired so that the reported numbers explain the verdict.
     */
    private void writeKeyInfo(TextBuffer info) {
        info.append("\nFingerprint: ");
        writeKeyId(info);

        //Write key information
        long creationTime = keyPair.getCreationTime();
        info.append(", CreationTime: ");
        info.appendLong(creationTime);
        long expireSeconds = 0;

        if (keyPair.getKeyVersion() == 4) {
            UserIdEntry userIdEntry = (UserIdEntry) userIds.get(0);
            expireSeconds = userIdEntry.getExpiration() & 0xffffffffL;
        } else if (keyPair.getKeyVersion() == 3) {
            int validityDays = keyPair.getValidityDays();
            // Unlike isPrimaryKeyExpired, the version 3 period is masked to 32 bits here as well.
            expireSeconds = KeyUtil.validityToSeconds(validityDays) & 0xffffffffL;
            info.append(", KeyExpireDays: ");
            info.appendInt(validityDays);
        }

        info.append(", KeyExpirationTime: ");
        info.appendLong(expireSeconds);
        info.append(", Now: ");
        info.appendLong(KeyUtil.nowSeconds());
        info.append(", Expired at: ");
        info.appendLong(creationTime + expireSeconds * 1000);
    }

    /**
     * Null or empty input adds nothing. State 0 expects a primary key packet (tag 6 or 5), state 1
     * its signatures, state 2 a required user id (13), state 3 further user ids and their
     * signatures, state 4 user attributes (17), and state 5 subkeys (14 or 7) with their
     * signatures. A signature in state 0 starts a keyless key in state 6. Each i-- re-reads the
     * current packet under the new state.
     */
    public static void parseKeys(byte[] keyPackets, int packetLength, Vector keyList, boolean ignoreEmpty, ErrorReporter reporter) throws StreamException {

        if (keyPackets == null || packetLength <= 0) {
            return;
        }

        Vector packetsList = new Vector();
        KeyRingWriter.readPackets(packetsList, keyPackets, packetLength);

        if (packetsList.size() <= 0) {
            return;
        }

        SignatureEntry signEntry = null;
        UserIdEntry userIdEntry = null;
        SubkeyEntry subkeyEntry = null;
        UserAttributeEntry attrEntry = null;
        PgpKey k = null;
        Packet packet = null;
        int i = 0;
        int state = 0;
        TextBuffer msg = new TextBuffer();

        for (i = 0; i < packetsList.size(); i++) {
            packet = (Packet) packetsList.get(i);

            // Tag 12 packets are ignored in every state.
            if (packet.getTag() == 12) {
                //Packet type 12 is skipped
                continue;
            }

            try {

                switch (state) {

                    case 0:
                        //Key packet

                        if (k != null) {
                            // Reaching state 0 again means the previous key is complete, so it is
                            // stored before a new one starts.
                            keyList.add(k);
                        }

                        k = new PgpKey();//For key Id

                        //Key packet of type 6 or 5
                        if (packet.getTag() != 6 && packet.getTag() != 5) {

                            //Signature before key packet
                            if (packet.getTag() == 2) {
                                state = 6;
                                //Read detached signatures of key
                                i--;
                                continue;
                            } else {
                                msg.setText("Invalid key data. Unexpected packet type.");
                            }

                            // With ignoreEmpty, break leaves the switch with msg set, which
                            // triggers the skip-to-next-key logic below.
                            if (ignoreEmpty) {
                                break;
                            }

                            throw new StreamException(117, msg.getText());
                        }

                        k.keyPair = packet.getTag() == 6 ? new PublicKeyPacket() : new SecretKeyPacket();
                        k.keyPair.setRawData(packet.getRawBytes(), packet.getRawLength());
                        state = 1;
                        break;
                    case 1:
                    case 6:
                        //Master key signature

                        if (packet.getTag() == 2) {
                            //Signature to master key
                            signEntry = new SignatureEntry();
                            signEntry.setKeyAndSignature(k.keyPair, (SignaturePacket) packet);
                            k.signatures.add(signEntry);

                            //Detached signatures
                            if (state == 6) {
                                // After its first detached signature a keyless key moves straight
                                // to the subkey state.
                                state = 5;
                            }

                            continue;
                        } else {
                            // Any packet other than a signature ends the primary's signatures and
                            // must then be a user id.
                            state = 2;
                        }

                        //Read user Id
                        i--;
                        continue;
                    case 2:
                    case 3:
                        //User Id packet

                        if (packet.getTag() == 13) {
                            userIdEntry = new UserIdEntry();
                            userIdEntry.setUserId((ValueHolder) packet);
                            k.userIds.add(userIdEntry);
                            state = 3;
                            continue;
                        } else if (state != 2 && packet.getTag() == 2) {
                            //User Id signature packet
                            k.addUserIdPacket((SignaturePacket) packet);
                            continue;
                        } else if (state == 2) {
                            //User Id packet is expected
                            msg.setText("Invalid key data. Expected User Id packet.");

                            if (ignoreEmpty) {
                                break;
                            }

                            throw new StreamException(117, msg.getText());
                        }

                        // A packet that is neither a user id nor a signature ends the user id
                        // section.
                        state = 4;
                        //Read user attributes
                        i--;
                        continue;
                    case 4:
                        //User attribute packet

                        if (packet.getTag() == 17) {
                            attrEntry = new UserAttributeEntry();
                            attrEntry.setAttribute((UserAttributePacket) packet);
                            k.userAttributes.add(attrEntry);
                            continue;
                        } else if (packet.getTag() == 2) {
                            //User Attribute signature packet
                            attrEntry = (UserAttributeEntry) k.userAttributes.get(k.userAttributes.size() - 1);
                            attrEntry.addSignature((SignaturePacket) packet);
                            continue;
                        } else if (packet.getTag() == 13) {
                            //Next User Id packet
                            state = 3;
                            i--;
                            continue;
                        }

                        state = 5;
                        //End of user attributes
                        i--;
                        continue;
                    case 5:
                        //Subkey packet                        

                        if (packet.getTag() == 14 || packet.getTag() == 7) {
                            subkeyEntry = new SubkeyEntry();
                            subkeyEntry.setSubkey((PublicKeyPacket) packet);
                            k.subkeys.add(subkeyEntry);
                            continue;
                        } else if (packet.getTag() == 2) {
                            //Subkey signature packet
                            k.addSubkeyPacket((SignaturePacket) packet);
                            continue;
                        }

                        // Anything other than a subkey or a signature ends the key, and the packet
                        // is read again as the next key's primary.
                        state = 0;
                        //Read key packet
                        i--;
                        continue;
                }

            } catch (StreamException ex) {

                // With ignoreEmpty the error text is gathered instead of thrown, and the failed
                // key is skipped below.
                if (ignoreEmpty) {
                    msg.append(ex.getMessage());
                } else {
                    throw ex;
                }
            }

            if (ignoreEmpty && msg.length() > 0) {
                //Skip to next key
                for (i++; i < packetsList.size(); i++) {
                    packet = (Packet) packetsList.get(i);

                    if (packet.getTag() == 6 || packet.getTag() == 5) {
                        i--;
                        break;
                    }

                }

                // The failure is reported and the partial key dropped only when another key
                // follows. When the input runs out, k stays set with state 0, which the final
                // check turns into an "Invalid key data." report.
                if (i != packetsList.size()) {
                    reportLoadFailure(k, msg.getText(), reporter);

                    if (k != null) {
                        k = null;
                    }

                }

                state = 0;
                msg.clear();
            }

        }

        //Add master key
        boolean keyLoaded = (k != null && state >= 2);

        if (keyLoaded) {
            keyList.add(k);
        } else {

            if (!ignoreEmpty) {
                throw new StreamException(117, "Invalid key data.");
            } else {
                reportLoadFailure(k, "Invalid key data.", reporter);
            }

        }

    }

    /**
     * Collects the key's packets with structure checks on and writes them all through
     * KeyRingWriter.
     */
    public static void writeKeyRing(PgpKey key, TextBuffer keyRing) throws StreamException {
        Vector packets = new Vector();
        collectKeyPackets(key, true, packets);
        KeyRingWriter.writeAll(packets, keyRing);
    }

    /**
     * A null or empty list writes nothing; otherwise every key's packets are gathered into one
     * sequence before a single write.
     */
    public static void writeKeyRings(Vector subList, TextBuffer keyRing) throws StreamException {
        if (subList == null || subList.size() <= 0) {
            return;
        }

        Vector packets = new Vector();

        for (int i = 0; i < subList.size(); i++) {
            collectKeyPackets((PgpKey) subList.get(i), true, packets);
        }

        KeyRingWriter.writeAll(packets, keyRing);
    }

    /**
     * With checkKey, a primary packet and at least one user id are required. The user id check
     * runs after the primary and its signatures are already appended, so on failure packetsList
     * keeps those partial entries.
     */
    public static void collectKeyPackets(PgpKey key, boolean checkKey, Vector packetsList) throws StreamException {
        if (checkKey && key.keyPair == null) {
            throw new StreamException(118, "Invalid key structure. Key must has primary key packet.");
        }

        //Add key packet
        packetsList.add(key.keyPair);

        //Add signatures to master key
        for (int i = 0; i < key.signatures.size(); i++) {
            SignatureEntry signEntry = (SignatureEntry) key.signatures.get(i);
            packetsList.add(signEntry.getSignaturePacket());
        }

        //Check user id
        if (checkKey && key.userIds.size() <= 0) {
            throw new StreamException(118, "Invalid key structure. Key must has one user id packet at least.");
        }

        //Export user Id packets
        for (int i = 0; i < key.userIds.size(); i++) {
            UserIdEntry userIdEntry = (UserIdEntry) key.userIds.get(i);
            packetsList.add(userIdEntry.getPacket());
            userIdEntry.collectPackets(packetsList);
        }

        //Export user attribute
        for (int i = 0; i < key.userAttributes.size(); i++) {
            UserAttributeEntry attrEntry = (UserAttributeEntry) key.userAttributes.get(i);
            packetsList.add(attrEntry.getPacket());
            attrEntry.collectPackets(packetsList);
        }

        //Export subkey packets
        for (int i = 0; i < key.subkeys.size(); i++) {
            SubkeyEntry subkeyEntry = (SubkeyEntry) key.subkeys.get(i);
            packetsList.add(subkeyEntry.getSubkey());
            subkeyEntry.collectPackets(packetsList);
        }

    }

    /**
     * Builds a secret primary and its first user id. Version 3 keys also store an encoded
     * validity, and algorithms 19 and 22 store the curve as bit size.
     */
    public static PgpKey createKey(String userId,
            String password, int keyFlags, byte signatureMode, byte cipher,
            byte algorithm, int curve, byte subkeyAlgorithm, int subkeyCurve,
            int keySize, int subkeySize, int expiration, boolean v3Key, boolean splitRsaKey) throws CipherException {
        PgpKey k = new PgpKey();
        SecretKeyPacket key = new SecretKeyPacket();
        k.keyPair = key;
        int flags = 0;

        //Create main key
        Object secretKey = KeyUtil.createKeyMaterial(algorithm, keySize, curve);
        //Write key definitions
        key.setSecretKey(secretKey);
        key.setAlgorithm(algorithm);
        key.setSymmetricAlgorithm(cipher);
        key.setUsage(v3Key ? 0x03 : 0x04);

        if (v3Key) {
            //Set key expire time
            key.setKeyValidity(KeyUtil.encodeValidity(expiration));
        }

        if (algorithm == 19 || algorithm == 22) {
            key.setBitSize(curve);
        }

        key.setUserName(password);

        // For algorithms 17, 19 and 22, or 1 with splitRsaKey, flags 4 and 8 move to a new subkey
        // and the rest stay on the primary. For example, 0x0f gives the primary 0x03 and the
        // subkey 0x0c. A request of only 0x0c leaves the primary without bit 2, so addUserId
        // throws 508.
        if ((algorithm == 17 || algorithm == 19 || algorithm == 22 || (algorithm == 1 && splitRsaKey))
                && ((keyFlags & 4) != 0 || (keyFlags & 8) != 0)) {
            //Flags 4 and 8 go to a separate subkey, the rest stays on the primary key

            //User Id
            k.addUserId(userId, key, password, keyFlags & ~0xc, signatureMode, expiration);
            //Subkey
            flags = keyFlags & 0xc;
            k.addSubkeyBinding(createSubkey(password, cipher, subkeyAlgorithm, subkeyCurve, subkeySize, expiration), key, password, flags, signatureMode, expiration);
        } else {
            //All flags stay on the primary key
            k.addUserId(userId, key, password, keyFlags, signatureMode, expiration);
        }

        return k;
    }

    /**
     * Returns a new secret subkey entry that is attached to no key; a caller must pass it to
     * addSubkeyBinding. The curve is stored as bit size even when it is -1, and expiration goes to
     * setKeyValidity unchanged.
     */
    public static SubkeyEntry createSubkey(String password,
            int cipher, byte algorithm, int curve, int keySize, int expiration) throws CipherException {
        SecretSubkeyPacket keyPacket = new SecretSubkeyPacket();
        SubkeyEntry subkeyEntry = new SubkeyEntry();

        //Generate specific key in accord with key type
        Object secretKey = KeyUtil.createKeyMaterial(algorithm, keySize, curve);

        //Write key definitions   
        keyPacket.setBitSize(curve);
        keyPacket.setSecretKey(secretKey);
        keyPacket.setAlgorithm(algorithm);
        keyPacket.setSymmetricAlgorithm(cipher);
        keyPacket.setKeyValidity(expiration);
        keyPacket.setUserName(password);
        subkeyEntry.setSubkey(keyPacket);
        return subkeyEntry;
    }

    /**
     * Builds "Failed to load key. " followed by the message, plus the key id when the key has a
     * primary packet. Any exception while writing that id is swallowed so that reporting does not
     * fail. reporter must not be null.
     */
    private static void reportLoadFailure(PgpKey target, String message, ErrorReporter reporter) {
        TextBuffer keyId = new TextBuffer();
        TextBuffer msg = new TextBuffer();

        if (target != null) {

            if (!target.hasNoPrimaryKey()) {

                try {
                    target.writeRevocationKeyId(keyId);
                } catch (Exception ex) {
                }

            }

        }

        msg.setText("Failed to load key. ");
        msg.append(message);

        if (keyId.length() > 0) {
            msg.append(" Key Id: ");
            msg.appendFirst(keyId.getText(), keyId.length());
        }

        reporter.report(msg.getText(), msg.length());
    }

}
