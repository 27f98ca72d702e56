package MivoVel;

/**
 * Where a column's internal path ("itemList,item,amount") enters a repeating record: the shortest
 * prefix that exists in the record definition (path), the rest with its leading comma (suffix), and
 * whether such a prefix exists.
 */
public class InternalColumnRef {
    public String path = "";
    public String suffix = "";
    public boolean exists = false;

    public void resolve(String internalId, RecordDefinition base) throws ScriptException {
        path = internalId;
        if (internalId == null) return; // a column without an internal name is not sent
        String prefix = "";
        for (String step : internalId.split(",")) {
            prefix += (prefix.length() > 0 ? "," : "") + step;
            if (NetSuiteRequestBuilder.pathExists(prefix, base)) {
                path = prefix;
                exists = true;
                suffix = internalId.substring(prefix.length());
                return;
            }
        }
    }
}
