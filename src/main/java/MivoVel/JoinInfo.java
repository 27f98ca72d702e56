package MivoVel;

/**
 * A table joined in a search: its record and search names, the alias its result fields carry, and
 * the table name in the query.
 */
public class JoinInfo {
    public String recordName;
    public String identifier;
    public String alias;
    public String searchName;
    public String searchType;
    public String tableName;
}
