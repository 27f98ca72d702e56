package MivoVel;

/**
 * Kind of a SQL statement.
 */
public enum RequestType {
    SELECT, INSERT, UPSERT, UPDATE, DELETE, GETDELETED, EXEC
}
