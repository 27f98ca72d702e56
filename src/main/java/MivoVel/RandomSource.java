package MivoVel;

import java.security.SecureRandom;

/**
 * Source of random bytes for padding and salts.
 */
public class RandomSource extends SecureRandom {
}
