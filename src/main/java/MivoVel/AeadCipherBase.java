package MivoVel;

/**
 * Base class for AEAD ciphers.
 */
public abstract class AeadCipherBase extends BaseCipher {

  /**
   * initialization vector.
   */
  protected byte[] iv = new byte[0];

  /**
   * Associated data (AAD).
   */
  private byte[] associatedData = new byte[0];

  /**
   * Tag length.
   */
  private int tagLength;

  /**
   * Allowed ranges for tag lengths.
   */
  protected TagLengthRange[] tagLengthRanges = null;

  /**
   * Set associated data (AAD).
   *
   * @param data associated data.
   */
  public void setAssociatedData(final byte[] data) {
    // The associated data is cloned, so later changes by the caller do not affect it. A null
    // argument throws.
    associatedData = data.clone();
  }

  /**
   * Set IV.
   *
   * @param value IV.
   * @throws CipherException
   */
  public void setIv(final byte[] value) throws CipherException {
    // The IV array is stored by reference, so the caller must not change it afterwards.
    iv = value;
  }

  /**
   * Get tag length.
   *
   * @return the tag length.
   */
  public int getTagLength() {
    return(tagLength);
  }

  /**
   * Set tag length.
   *
   * @param length the tag length.
   * @throws CipherException
   */
  public void setTagLength(final int length) throws CipherException {
    // Zero is accepted without a range check. Any other length must be reachable in some range.
    if(length == 0 || isValidTagLength(length))
      tagLength = length;
    else
      throw new CipherException("Tag length is not valid.");
  }

  /**
   * Set Mac.
   *
   * @param mac mac.
   */
  @Override
  public void setMac(final byte[] mac) {
    storeData = mac.clone();
  }

  /**
   * Try to set MAC.
   *
   * @param mac MAC.
   * @return true if the MAC is allowed.
   */
  public boolean trySetMac(final byte[] mac) {
    // The length is checked in bits, e.g. a 16-byte MAC is tested as 128.
    if(isAllowedLength(mac.length * 8)) {
      storeData = mac.clone();
      return(true);
    }
    return(false);
  }

  /**
   * Open cipher.
   *
   * @return the cipher.
   * @throws CipherException
   */
  public abstract CipherEngine openCipher(final byte[] key, final byte[] data, final byte[] aad) throws CipherException;

  /**
   * Open cipher with IV.
   *
   * @return the cipher.
   * @throws CipherException
   */
  public abstract CipherEngine openCipherWithIv(final byte[] key, final byte[] data, final byte[] aad, final byte[] ivValue) throws CipherException;

  /**
   * Create encryptor.
   *
   * @return the encryptor engine.
   * @throws CipherException
   */
  @Override
  public CipherResult createEncryptor() throws CipherException {
    // The password is initialized lazily for encryption only. Decryption uses the current value as
    // is.
    if(password == null)
      initializePassword();
    return(createEncryptEngine(password, storeData, associatedData));
  }

  /**
   * Create decryptor.
   *
   * @return the decryptor engine.
   * @throws CipherException
   */
  @Override
  public CipherResult createDecryptor() throws CipherException {
    return(createDecryptEngine(password, storeData, associatedData));
  }

  /**
   * Encrypt with key and nonce.
   *
   * @param key key.
   * @param nonce nonce.
   * @return the encryptor engine.
   * @throws CipherException
   */
  @Override
  public CipherResult encryptData(final byte[] key, final byte[] nonce) throws CipherException {
    // Encryption does not pass the stored IV. Decryption below does.
    return(openCipher(key, nonce, associatedData));
  }

  /**
   * Decrypt with key and nonce.
   *
   * @param key key.
   * @param nonce nonce.
   * @return the decryptor engine.
   * @throws CipherException
   */
  @Override
  public CipherResult decryptData(final byte[] key, final byte[] nonce) throws CipherException {
    return(openCipherWithIv(key, nonce, associatedData, iv));
  }

  /**
   * Create encrypt engine.
   *
   * @return the cipher.
   */
  public CipherEngine createEncryptEngine(final byte[] key, final byte[] data, final byte[] aad) throws CipherException {
    return(openCipher(key, data, aad));
  }

  /**
   * Create decrypt engine.
   *
   * @return the cipher.
   */
  public CipherEngine createDecryptEngine(final byte[] key, final byte[] data, final byte[] aad) throws CipherException {
    return(openCipherWithIv(key, data, aad, iv));
  }

  /**
   * Is the value valid for tag length?
   *
   * @param value value to check.
   * @return true if valid.
   */
  private boolean isValidTagLength(final int value) {
    // Walks each range from min to max by step, e.g. min 96, max 128, step 32 accepts only 96 and
    // 128.
    for(int s = 0; s < tagLengthRanges.length; s++) {
      TagLengthRange range = tagLengthRanges[s];
      for(int length = range.getMin(); length <= range.getMax(); length += range.getStep()) {
        if(length == value)
          return(true);
      }
    }
    return(false);
  }

  /**
   * Is the MAC length allowed?
   *
   * @param bits the MAC length in bits.
   * @return true if allowed.
   */
  protected boolean isAllowedLength(final int bits) {
    // Accepts every length here. Subclasses can narrow this.
    return(true);
  }
}
