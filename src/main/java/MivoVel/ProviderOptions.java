package MivoVel;

/**
 * The settings of another part of the driver, applied as ProviderSettings applies them.
 */
public class ProviderOptions extends ProviderSettings {
}
