/*
 * An abstract CipherAlgorithm that declares no members of its own.
 */
package MivoVel;

public abstract class BaseCipher extends CipherAlgorithm {
}
