package MivoVel;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Holds a private and public key pair.
 */
abstract class KeyHolder 
{
  protected PrivateKey privateKey = null;
  protected PublicKey publicKey = null;
  /**
   * This stays 0 until a subclass sets it.
   */
  protected int keySize = 0;
  
  /**
   * Returns the private key.
   */
  public PrivateKey getPrivateKey() 
  {
    return privateKey;
  }
  
  /**
   * Returns the public key.
   */
  public PublicKey getPublicKey() 
  {
    return publicKey;
  }
  
  /**
   * Returns the key size.
   */
  public int getKeySize() 
  {
    return keySize;
  }
  
  /**
   * Returns the key type.
   */
  public abstract int getKeyType();
  
  /**
   * Get the appropriate KeyFactory for the provider and algorithm. 
   */
  protected static KeyFactory getKeyFactory(String algorithm, String provider) throws Exception
  {
    // In FIPS mode the BCFIPS provider is always used, whatever the caller passed.
    if (CryptoSettings.fipsMode)
      provider = "BCFIPS";
    
    // A null or empty provider falls back to the default provider lookup.
    return (provider != null && provider.length() > 0) ? 
              KeyFactory.getInstance(algorithm, provider) : KeyFactory.getInstance(algorithm);
  }
}
