package MivoVel;

/**
 * The host a file service works for, handed to the backends it creates.
 */
public interface ServiceContext {
}
