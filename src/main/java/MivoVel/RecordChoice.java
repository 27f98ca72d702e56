package MivoVel;

/**
 * A choice node: a value built from it is a node of the same kind.
 */
public class RecordChoice extends RecordDefinition {
}
