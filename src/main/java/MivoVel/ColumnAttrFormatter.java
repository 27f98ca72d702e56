package MivoVel;

/**
 * ConnectionSetup under the name some files use.
 */
public class ColumnAttrFormatter extends ConnectionSetup {
}
