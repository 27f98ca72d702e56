package MivoVel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * What a SELECT keeps between its result pages: the translator, table and column metadata, joins
 * and column maps.
 */
public class SelectItemState {
    public NetsuiteQueryTranslator translator;
    public ServiceEndpoint tableInfo;
    public ColumnInfo[] columns;
    public ArrayList<JoinInfo> joins;
    public Hashtable<String, Hashtable<String, ColumnInfo>> customColumnMaps;
    public Hashtable<String, Hashtable<String, ColumnInfo>> searchColumnMaps;
    public List<ColumnInfo> dateColumns;
}
