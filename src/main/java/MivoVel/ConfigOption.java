package MivoVel;

/**
 * Options that ValueResolver gives values for; the name is the key it is reported under.
 */
public enum ConfigOption {
  PreferredCacheOptions
}
