package MivoVel;

/**
 * SOAP getPostingTransactionSummary: the "fields" and "filters" parameters (PostingTransactionSummaryField
 * and PostingTransactionSummaryFilter content), page "pageindex" of the operation "operationid".
 * A row for each summary line (period_internalid, subsidiary_internalid, amount ...) with the next
 * page index and the operation id.
 */
public class PostingSummaryHandler extends ParsedSoapOperation {
    @Override
    protected String operationName() {
        return "getPostingTransactionSummary";
    }

    @Override
    protected String operation(ConfigSource params, String messages) {
        String operationId = params.get("operationid");
        return "<getPostingTransactionSummary xmlns=\"" + messages + "\"><fields>" + StringUtils.valueOrDefault(params.get("fields"), "")
            + "</fields><filters>" + StringUtils.valueOrDefault(params.get("filters"), "") + "</filters><pageIndex>"
            + StringUtils.escapeXml(StringUtils.valueOrDefault(params.get("pageindex"), "1")) + "</pageIndex>"
            + (StringUtils.isEmpty(operationId) ? "" : "<operationId>" + StringUtils.escapeXml(operationId) + "</operationId>")
            + "</getPostingTransactionSummary>";
    }

    @Override
    protected String[] recordPaths(ConfigSource params) {
        return new String[] {"getpostingtransactionsummaryresult/postingtransactionsummarylist/postingtransactionsummary"};
    }

    @Override
    protected void configure(SearchResponseParser parser, String root) {
        parser.setUseSearchId(false);
    }
}
