package MivoVel;

/**
 * Whether a SELECT was translated into a search completely or only in part.
 */
public enum TranslationResult {
    Complete, Partial
}
