/*
 * A RandomSource subclass that adds nothing of its own.
 */
package MivoVel;

public class DefaultRandomSource extends RandomSource {
}
