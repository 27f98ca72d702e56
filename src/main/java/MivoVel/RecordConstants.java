package MivoVel;

/**
 * Option names of a record table's description.
 */
public class RecordConstants {
  /** The record type's id, the recordtype SuiteQL's customfield table refers to. */
  public static final String RECORD_TYPE = "other:recordtype";
}
