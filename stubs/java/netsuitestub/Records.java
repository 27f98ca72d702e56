// Stand-in for NetSuite's SuiteTalk web service, used by the tests and the README's start: the record
// operations (search, get, getAll, getCustomizationId, list writes and their async forms, add, attach, getDeleted, the
// posting summary, getSavedSearch),
// answered from the record tables in StubStore's database as netsuite.sql describes them.
package netsuitestub;

import static netsuitestub.NetSuiteStub.attr;
import static netsuitestub.NetSuiteStub.child;
import static netsuitestub.NetSuiteStub.esc;
import static netsuitestub.NetSuiteStub.text;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Records {
    /** A record table: its record type (the table name), XML type, namespace prefix and URN (with %s for the version). */
    private record Type(String tbl, String xmlType, String prefix, String ns, String search) { }

    /** A search's matching rows, kept for searchMoreWithId; columns null for records, else the search row columns. */
    private record Search(Type type, List<Map<String, Object>> rows, List<String> columns, int pageSize, boolean bodyOnly) { }

    private static final String SUCCESS = "<platformCore:status isSuccess=\"true\"/>";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    /** The transactions the posting summary totals, and their amount column. */
    private static final String POSTING = "salesOrder";

    private final Connection db;
    private final Map<String, Type> types = new LinkedHashMap<>();
    private final Map<String, Search> searches = new ConcurrentHashMap<>();
    private final Map<String, String[]> jobs = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> summaries = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    Records(Connection db) throws SQLException {
        this.db = db;
        for (Map<String, Object> r : rows("SELECT * FROM record_type")) {
            types.put(((String) r.get("tbl")).toLowerCase(), new Type((String) r.get("tbl"), (String) r.get("xmlType"),
                    (String) r.get("prefix"), (String) r.get("ns"), (String) r.get("search")));
        }
    }

    /** The content of the operation's response element, or null when op is not a record operation. */
    synchronized String answer(String op, Element header, Element request, String v) throws Exception {
        Element prefs = child(header, "searchPreferences");
        int pageSize = number(text(prefs, "pageSize"), 1000);
        switch (op) {
            case "search":
                return search(request, pageSize, !"false".equals(text(prefs, "bodyFieldsOnly")), v);
            case "searchMoreWithId": {
                Search s = searches.get(String.valueOf(text(request, "searchId")));
                return s == null ? "<platformCore:searchResult>" + status("INVALID_SEARCH", "The search "
                        + text(request, "searchId") + " does not exist.") + "</platformCore:searchResult>"
                        : page(s, text(request, "searchId"), number(text(request, "pageIndex"), 1), v);
            }
            case "get":
                return read(child(request, "baseRef"), v);
            case "getList": {
                StringBuilder sb = new StringBuilder("<readResponseList>" + SUCCESS);
                for (Element ref : children(request)) {
                    sb.append(read(ref, v));
                }
                return sb.append("</readResponseList>").toString();
            }
            case "getCustomizationId": {
                // The customizations of a type (a record table), as references getList reads.
                String type = attr(child(request, "customizationType"), "getCustomizationType");
                Type t = type(type);
                StringBuilder sb = new StringBuilder();
                List<Map<String, Object>> all = rows("SELECT * FROM " + t.tbl + " WHERE ? OR NOT isInactive ORDER BY internalId",
                        "true".equals(text(request, "includeInactives")));
                for (Map<String, Object> r : all) {
                    sb.append("<platformCore:customizationRef internalId=\"").append(r.get("internalId")).append("\" scriptId=\"")
                            .append(esc(format(r.get("scriptId")))).append("\" type=\"").append(type).append("\"><platformCore:name>")
                            .append(esc(format(r.get("label")))).append("</platformCore:name></platformCore:customizationRef>");
                }
                return "<platformCore:getCustomizationIdResult>" + SUCCESS + "<platformCore:totalRecords>" + all.size()
                        + "</platformCore:totalRecords><platformCore:customizationRefList>" + sb
                        + "</platformCore:customizationRefList></platformCore:getCustomizationIdResult>";
            }
            case "getAll": {
                // Any record table is listed here. SuiteTalk's getAll accepts only a fixed set of
                // list-like record types.
                Type t = type(attr(child(request, "record"), "recordType"));
                StringBuilder sb = new StringBuilder();
                List<Map<String, Object>> all = rows("SELECT * FROM " + t.tbl + " ORDER BY internalId");
                for (Map<String, Object> r : all) {
                    sb.append(record("platformCore:record", t, r, true, v));
                }
                return "<platformCore:getAllResult>" + SUCCESS + "<platformCore:totalRecords>" + all.size()
                        + "</platformCore:totalRecords><platformCore:recordList>" + sb + "</platformCore:recordList></platformCore:getAllResult>";
            }
            case "addList", "updateList", "upsertList", "deleteList":
                return writeList(op, request, v);
            case "asyncAddList", "asyncUpdateList", "asyncUpsertList", "asyncDeleteList": {
                // The job is done at once: its status is finished and its result is kept for getAsyncResult.
                String jobId = "ASYNCWEBSERVICES_" + ids.incrementAndGet();
                String write = op.substring(5, 6).toLowerCase() + op.substring(6);
                jobs.put(jobId, new String[] {"A" + op.substring(1) + "Result", writeList(write, request, v)});
                return asyncStatus(jobId);
            }
            case "checkAsyncStatus":
                job(request);
                return asyncStatus(text(request, "jobId"));
            case "getAsyncResult": {
                String[] job = job(request);
                return "<asyncResult xsi:type=\"platformMsgs:" + job[0] + "\" xmlns:platformMsgs=\"urn:messages_" + v
                        + ".platform.webservices.netsuite.com\">" + job[1] + "</asyncResult>";
            }
            case "getDeleted":
                return deleted(request, pageSize);
            case "getPostingTransactionSummary":
                return postingSummary(request);
            case "add": {
                // addList's answer for the one record, its writeResponse alone.
                String list = writeList("addList", request, v);
                return list.substring(list.indexOf("<writeResponse>"), list.lastIndexOf("</writeResponseList>"));
            }
            case "attach":
                return attach(child(request, "attachReference"));
            case "getSavedSearch":
                return savedSearches(attr(child(request, "record"), "searchType"));
            default:
                return null;
        }
    }

    // ---- search

    private String search(Element request, int pageSize, boolean bodyOnly, String v) throws Exception {
        Element record = child(request, "searchRecord");
        String xsiType = localType(record);
        String name = xsiType.replaceFirst("Search(Basic|Advanced)?$", "");
        Type t = null;
        for (Type candidate : types.values()) {
            if (name.equals(candidate.search)) {
                t = candidate;
            }
        }
        if (t == null || xsiType.equals(name)) {
            throw StubStore.Fault.user("invalidSearchFault", "INVALID_SRCH_TYPE", "The search type " + xsiType + " is not known.");
        }
        // <X>SearchBasic holds the criteria itself, <X>Search in basic, <X>SearchAdvanced in criteria/basic.
        Element basic = xsiType.endsWith("SearchBasic") ? record : xsiType.endsWith("Advanced")
                ? child(child(record, "criteria"), "basic") : child(record, "basic");
        Element columns = child(child(record, "columns"), "basic");
        // An advanced search's other criteria and columns nodes are joins, such as customerJoin.
        List<Element> joins = new ArrayList<>(children(child(record, "criteria")));
        joins.addAll(children(child(record, "columns")));
        joins.removeIf(j -> j.getLocalName().equals("basic"));
        String id = "WEBSERVICES_SEARCH_" + ids.incrementAndGet();
        try {
            // A search naming savedSearchId always fails in this stub, whereas SuiteTalk runs the
            // saved search it names.
            if (attr(record, "savedSearchId") != null) {
                throw new StubStore.Fault(null, null, "INVALID_SRCH", "The stand-in keeps no saved searches.");
            }
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> r : rows("SELECT * FROM " + t.tbl + " ORDER BY internalId")) {
                boolean joined = true;
                for (Element j : joins) {
                    Map<String, Object> jr = joined(t, r, j.getLocalName());
                    joined &= j.getParentNode().getLocalName().equals("columns") || jr != null && matches(joinType(t, j.getLocalName()).tbl, jr, j);
                }
                if (joined && matches(t.tbl, r, basic)) {
                    found.add(r);
                }
            }
            List<String> names = null;
            if (columns != null) {
                names = new ArrayList<>();
                for (Element c : children(columns)) {
                    value(t.tbl, Map.of(), c.getLocalName());
                    names.add(c.getLocalName());
                }
                for (Element j : joins) {
                    for (Element c : j.getParentNode().getLocalName().equals("columns") ? children(j) : List.<Element>of()) {
                        names.add(j.getLocalName() + "." + c.getLocalName());
                    }
                }
            }
            Search s = new Search(t, found, names, pageSize, bodyOnly);
            searches.put(id, s);
            return page(s, id, 1, v);
        } catch (StubStore.Fault f) {
            return "<platformCore:searchResult>" + status(f.code, f.getMessage()) + "</platformCore:searchResult>";
        }
    }

    /** One page of a search: records, or search rows when the search named columns. */
    private String page(Search s, String id, int index, String v) throws StubStore.Fault, SQLException {
        int total = s.rows.size();
        int pages = (total + s.pageSize - 1) / s.pageSize;
        if (index < 1 || index > Math.max(pages, 1)) {
            return "<platformCore:searchResult>" + status("INVALID_PAGE_INDEX", "Page " + index + " is not within 1 to " + pages + ".")
                    + "</platformCore:searchResult>";
        }
        Type t = s.type;
        StringBuilder sb = new StringBuilder("<platformCore:searchResult>" + SUCCESS + "<platformCore:totalRecords>" + total
                + "</platformCore:totalRecords><platformCore:pageSize>" + s.pageSize + "</platformCore:pageSize><platformCore:totalPages>"
                + pages + "</platformCore:totalPages><platformCore:pageIndex>" + index + "</platformCore:pageIndex><platformCore:searchId>"
                + id + "</platformCore:searchId>" + (s.columns == null ? "<platformCore:recordList>" : "<platformCore:searchRowList>"));
        for (Map<String, Object> r : s.rows.subList(Math.min(total, (index - 1) * s.pageSize), Math.min(total, index * s.pageSize))) {
            if (s.columns == null) {
                sb.append(record("platformCore:record", t, r, !s.bodyOnly, v));
                continue;
            }
            sb.append("<platformCore:searchRow xsi:type=\"").append(t.prefix).append(':').append(t.search).append("SearchRow\" xmlns:")
                    .append(t.prefix).append("=\"").append(String.format(t.ns, v)).append("\"><").append(t.prefix)
                    .append(":basic xsi:type=\"platformCommon:").append(t.search).append("SearchRowBasic\" xmlns:platformCommon=\"urn:common_")
                    .append(v).append(".platform.webservices.netsuite.com\">");
            // Basic columns come first, then each join's columns in its node, typed <Record>SearchRowBasic.
            String node = "basic";
            Map<String, Object> row = joined(t, r, node);
            for (String c : s.columns) {
                String join = c.contains(".") ? c.substring(0, c.indexOf('.')) : "basic";
                if (!join.equals(node)) {
                    row = joined(t, r, join);
                    sb.append("</").append(t.prefix).append(':').append(node).append("><").append(t.prefix).append(':').append(join)
                            .append(" xsi:type=\"platformCommon:").append(joinType(t, join).search)
                            .append("SearchRowBasic\" xmlns:platformCommon=\"urn:common_").append(v).append(".platform.webservices.netsuite.com\">");
                    node = join;
                }
                String tbl = joinType(t, node).tbl;
                c = c.substring(c.indexOf('.') + 1);
                Object value = row == null ? null : value(tbl, row, c);
                if (value != null) {
                    // The computed type and memorized flag are no references.
                    boolean ref = c.equalsIgnoreCase("internalId") || !value.equals("_" + tbl) && !(value instanceof Boolean)
                            && refTable(tbl, column(tbl, c)) != null;
                    sb.append("<platformCommon:").append(c).append(ref ? "><platformCore:searchValue internalId=\"" + esc(format(value)) + "\"/>"
                            : "><platformCore:searchValue>" + esc(format(value)) + "</platformCore:searchValue>").append("</platformCommon:").append(c).append('>');
                }
            }
            sb.append("</").append(t.prefix).append(':').append(node).append("></platformCore:searchRow>");
        }
        return sb.append(s.columns == null ? "</platformCore:recordList>" : "</platformCore:searchRowList>")
                .append("</platformCore:searchResult>").toString();
    }

    /** Whether a row meets every criterion (child element) of criteria; null criteria match all. */
    private boolean matches(String tbl, Map<String, Object> row, Element criteria) throws StubStore.Fault, SQLException {
        for (Element c : children(criteria)) {
            String field = c.getLocalName();
            // Transaction searches name the transaction type and the memorized flag: computed, not stored.
            if (!matches(value(tbl, row, field), c)) {
                return false;
            }
        }
        return true;
    }

    /** A field's value in a row; transaction searches' type and memorized flag are computed, not stored; internalIdNumber is internalId. */
    private Object value(String tbl, Map<String, Object> row, String field) throws StubStore.Fault, SQLException {
        return field.equals("type") && tbl.equals(POSTING) ? "_" + tbl
                : field.equals("memorized") && tbl.equals(POSTING) ? Boolean.FALSE
                : row.get(column(tbl, field.equals("internalIdNumber") ? "internalId" : field));
    }

    /** The record type a join node (customerJoin) reaches; basic is the searched record itself. */
    private Type joinType(Type t, String join) throws StubStore.Fault {
        Type j = join.equals("basic") ? t : types.get(join.replaceFirst("Join$", "").toLowerCase());
        if (j == null) {
            throw new StubStore.Fault(null, null, "INVALID_SRCH", "The join " + join + " is not known for " + t.tbl + ".");
        }
        return j;
    }

    /** The record a join node reaches from a row through the column referring to its table, or null. */
    private Map<String, Object> joined(Type t, Map<String, Object> r, String join) throws StubStore.Fault, SQLException {
        Type j = joinType(t, join);
        for (String c : join.equals("basic") ? List.<String>of() : columns(t.tbl).keySet()) {
            if (j.tbl.equalsIgnoreCase(refTable(t.tbl, c)) && r.get(c) != null) {
                List<Map<String, Object>> found = rows("SELECT * FROM " + j.tbl + " WHERE internalId = ?", r.get(c));
                return found.isEmpty() ? null : found.get(0);
            }
        }
        return join.equals("basic") ? r : null;
    }

    private boolean matches(Object value, Element c) throws StubStore.Fault, SQLException {
        String op = attr(c, "operator");
        List<String> values = new ArrayList<>();
        Element first = null;
        for (Element e : children(c)) {
            first = first == null ? e : first;
            String id = attr(e, "internalId") != null ? attr(e, "internalId") : attr(e, "externalId");
            values.add(id != null ? id : e.getTextContent().trim());
        }
        String s = value == null ? "" : format(value);
        String x = values.isEmpty() ? "" : values.get(0);
        if (op == null) {
            // A boolean field, or a record reference given on the field element itself.
            return attr(c, "internalId") != null ? s.equals(attr(c, "internalId")) : s.equalsIgnoreCase(x);
        }
        switch (op) {
            case "anyOf", "noneOf":
                return values.contains(s) == op.equals("anyOf");
            case "empty", "notEmpty":
                return s.isEmpty() == op.equals("empty");
            case "is", "isNot":
                return s.equalsIgnoreCase(x) == op.equals("is");
            case "contains", "doesNotContain":
                return s.toLowerCase().contains(x.toLowerCase()) == op.equals("contains");
            case "startsWith", "doesNotStartWith":
                return s.toLowerCase().startsWith(x.toLowerCase()) == op.equals("startsWith");
            case "equalTo", "notEqualTo", "greaterThan", "greaterThanOrEqualTo", "lessThan", "lessThanOrEqualTo", "between", "notBetween": {
                if (value == null) {
                    return false;
                }
                int cmp = new BigDecimal(s).compareTo(new BigDecimal(x));
                return switch (op) {
                    case "equalTo" -> cmp == 0;
                    case "notEqualTo" -> cmp != 0;
                    case "greaterThan" -> cmp > 0;
                    case "greaterThanOrEqualTo" -> cmp >= 0;
                    case "lessThan" -> cmp < 0;
                    case "lessThanOrEqualTo" -> cmp <= 0;
                    default -> (cmp >= 0 && new BigDecimal(s).compareTo(new BigDecimal(values.get(1))) <= 0) == op.equals("between");
                };
            }
            default: {
                if (!(value instanceof LocalDateTime)) {
                    return false;
                }
                // Dates: from and to bound the day (on), the range (within) or the named period.
                Instant at = ((LocalDateTime) value).toInstant(ZoneOffset.UTC);
                Instant from;
                Instant to;
                if (first != null && first.getLocalName().equals("predefinedSearchValue")) {
                    // Only these six named periods are known in this stub, and any other gives
                    // INVALID_FLD_VALUE. SuiteTalk accepts many more, such as thisWeek and
                    // lastWeek.
                    LocalDate today = LocalDate.now(ZoneOffset.UTC);
                    LocalDate start = switch (x) {
                        case "today" -> today;
                        case "yesterday" -> today.minusDays(1);
                        case "thisMonth" -> today.withDayOfMonth(1);
                        case "lastMonth" -> today.withDayOfMonth(1).minusMonths(1);
                        case "thisYear" -> today.withDayOfYear(1);
                        case "lastYear" -> today.withDayOfYear(1).minusYears(1);
                        default -> throw new StubStore.Fault(null, null, "INVALID_FLD_VALUE", "Unknown date " + x + ".");
                    };
                    LocalDate end = x.endsWith("Month") ? start.plusMonths(1) : x.endsWith("Year") ? start.plusYears(1) : start.plusDays(1);
                    from = start.atStartOfDay(ZoneOffset.UTC).toInstant();
                    to = end.atStartOfDay(ZoneOffset.UTC).toInstant().minusMillis(1);
                } else {
                    from = instant(x);
                    to = op.equals("within") || op.equals("notWithin") ? instant(values.get(1))
                            : from.truncatedTo(ChronoUnit.DAYS).plus(1, ChronoUnit.DAYS).minusMillis(1);
                    from = op.equals("on") || op.equals("notOn") ? from.truncatedTo(ChronoUnit.DAYS) : from;
                }
                return switch (op) {
                    case "before" -> at.isBefore(from);
                    case "after" -> at.isAfter(from);
                    case "onOrBefore" -> !at.isAfter(from);
                    case "onOrAfter" -> !at.isBefore(from);
                    case "on", "within" -> !at.isBefore(from) && !at.isAfter(to);
                    case "notOn", "notWithin" -> at.isBefore(from) || at.isAfter(to);
                    default -> throw new StubStore.Fault(null, null, "INVALID_FLD_VALUE", "Unknown operator " + op + ".");
                };
            }
        }
    }

    // ---- get, getList, getAll

    private String read(Element ref, String v) throws Exception {
        try {
            Type t = type(attr(ref, "type"));
            Map<String, Object> row = find(t, attr(ref, "internalId"), attr(ref, "externalId"));
            return "<readResponse>" + SUCCESS + record("record", t, row, true, v) + "</readResponse>";
        } catch (StubStore.Fault f) {
            return "<readResponse>" + status(f.code, f.getMessage()) + "</readResponse>";
        }
    }

    /** A record element: attributes, fields in column order, record references with their names, and the line lists. */
    private String record(String element, Type t, Map<String, Object> row, boolean lists, String v) throws SQLException {
        StringBuilder sb = new StringBuilder("<" + element + " internalId=\"" + row.get("internalId") + "\"");
        if (row.get("externalId") != null) {
            sb.append(" externalId=\"").append(esc(format(row.get("externalId")))).append('"');
        }
        if (row.get("scriptId") != null) {
            sb.append(" scriptId=\"").append(esc(format(row.get("scriptId")))).append('"');
        }
        sb.append(" xsi:type=\"").append(t.prefix).append(':').append(t.xmlType).append("\" xmlns:").append(t.prefix).append("=\"")
                .append(String.format(t.ns, v)).append("\">");
        fields(sb, t.prefix, t.tbl, row, "externalId");
        List<Map<String, Object>> custom = rows("SELECT f.internalId, f.scriptId, v.fieldValue FROM customFieldValue v JOIN entityCustomField f"
                + " ON f.internalId = v.field WHERE v.recordType = ? AND v.record = ? ORDER BY f.internalId", t.tbl, row.get("internalId"));
        if (!custom.isEmpty()) {
            sb.append('<').append(t.prefix).append(":customFieldList>");
            for (Map<String, Object> f : custom) {
                sb.append("<platformCore:customField internalId=\"").append(f.get("internalId")).append("\" scriptId=\"").append(f.get("scriptId"))
                        .append("\"><platformCore:value>").append(esc(format(f.get("fieldValue")))).append("</platformCore:value></platformCore:customField>");
            }
            sb.append("</").append(t.prefix).append(":customFieldList>");
        }
        for (String lines : lists ? lineTables(t.tbl) : List.<String>of()) {
            String line = lines.substring(t.tbl.length() + 1);
            sb.append('<').append(t.prefix).append(':').append(line).append("List>");
            for (Map<String, Object> r : rows("SELECT * FROM " + lines + " WHERE " + t.tbl + " = ?", row.get("internalId"))) {
                sb.append('<').append(t.prefix).append(':').append(line).append('>');
                fields(sb, t.prefix, lines, r, t.tbl);
                sb.append("</").append(t.prefix).append(':').append(line).append('>');
            }
            sb.append("</").append(t.prefix).append(':').append(line).append("List>");
        }
        return sb.append("</").append(element).append('>').toString();
    }

    private void fields(StringBuilder sb, String prefix, String tbl, Map<String, Object> row, String skip) throws SQLException {
        for (Map.Entry<String, Object> f : row.entrySet()) {
            if (f.getValue() == null || f.getKey().equals(skip) || f.getKey().equals("internalId") || f.getKey().equals("scriptId")) {
                continue;
            }
            String ref = refTable(tbl, f.getKey());
            sb.append('<').append(prefix).append(':').append(f.getKey());
            if (ref != null) {
                List<Map<String, Object>> named = rows("SELECT * FROM " + ref + " WHERE internalId = ?", f.getValue());
                sb.append(" internalId=\"").append(f.getValue()).append("\">");
                if (!named.isEmpty()) {
                    sb.append("<platformCore:name>").append(esc(format(new ArrayList<>(named.get(0).values()).get(2)))).append("</platformCore:name>");
                }
            } else {
                sb.append('>').append(esc(format(f.getValue())));
            }
            sb.append("</").append(prefix).append(':').append(f.getKey()).append('>');
        }
    }

    // ---- addList, updateList, upsertList, deleteList

    private String writeList(String op, Element request, String v) throws SQLException {
        StringBuilder sb = new StringBuilder("<writeResponseList>" + SUCCESS);
        for (Element e : children(request)) {
            db.setAutoCommit(false);
            try {
                String[] ref = write(op, e);
                db.commit();
                sb.append("<writeResponse>").append(SUCCESS).append("<baseRef internalId=\"").append(ref[0]).append('"')
                        .append(ref[1] == null ? "" : " externalId=\"" + esc(ref[1]) + "\"").append(" type=\"").append(ref[2])
                        .append("\" xsi:type=\"platformCore:RecordRef\"/></writeResponse>");
            } catch (StubStore.Fault f) {
                db.rollback();
                sb.append("<writeResponse>").append(status(f.code, f.getMessage())).append("</writeResponse>");
            } catch (SQLException x) {
                db.rollback();
                sb.append("<writeResponse>").append(status(x.getSQLState().equals("23506") ? "INVALID_KEY_OR_REF" : "INVALID_FLD_VALUE",
                        x.getMessage().split("[;\n]")[0])).append("</writeResponse>");
            } finally {
                db.setAutoCommit(true);
            }
        }
        return sb.append("</writeResponseList>").toString();
    }

    /** Records each reference of an attachReference (attachedRecord, contact, contactRole) against its attachTo record. */
    private String attach(Element reference) throws SQLException {
        Element to = child(reference, "attachTo");
        try {
            Type t = type(attr(to, "type"));
            find(t, attr(to, "internalId"), null);
            for (Element r : children(reference)) {
                if (r != to) {
                    if (attr(r, "type") != null) {
                        find(type(attr(r, "type")), attr(r, "internalId"), null);
                    }
                    update("INSERT INTO attachment VALUES (?, ?, ?, ?, ?)", t.tbl, attr(to, "internalId"), r.getLocalName(),
                            attr(r, "type"), attr(r, "internalId"));
                }
            }
            return "<writeResponse>" + SUCCESS + "<baseRef internalId=\"" + esc(attr(to, "internalId")) + "\" type=\"" + t.tbl
                    + "\" xsi:type=\"platformCore:RecordRef\"/></writeResponse>";
        } catch (StubStore.Fault f) {
            return "<writeResponse>" + status(f.code, f.getMessage()) + "</writeResponse>";
        }
    }

    /** The saved searches of a search type (customer, transaction ...), as references. */
    private String savedSearches(String searchType) throws Exception {
        if (types.values().stream().noneMatch(t -> searchType.equalsIgnoreCase(t.search))) {
            throw StubStore.Fault.user("invalidSearchFault", "INVALID_SRCH_TYPE", "The search type " + searchType + " is not known.");
        }
        StringBuilder sb = new StringBuilder();
        List<Map<String, Object>> all = rows("SELECT * FROM savedSearch WHERE LOWER(searchType) = LOWER(?) ORDER BY internalId", searchType);
        for (Map<String, Object> r : all) {
            sb.append("<platformCore:recordRef internalId=\"").append(r.get("internalId")).append("\" scriptId=\"")
                    .append(esc(format(r.get("scriptId")))).append("\"><platformCore:name>").append(esc(format(r.get("name"))))
                    .append("</platformCore:name></platformCore:recordRef>");
        }
        return "<platformCore:getSavedSearchResult>" + SUCCESS + "<platformCore:totalRecords>" + all.size()
                + "</platformCore:totalRecords><platformCore:recordRefList>" + sb + "</platformCore:recordRefList></platformCore:getSavedSearchResult>";
    }

    /** Writes one record (or deletes one baseRef); returns its internalId, externalId and type. */
    private String[] write(String op, Element e) throws StubStore.Fault, SQLException {
        String ext = attr(e, "externalId");
        if (op.equals("deleteList")) {
            Type t = type(attr(e, "type"));
            Map<String, Object> row = find(t, attr(e, "internalId"), ext);
            for (String lines : lineTables(t.tbl)) {
                update("DELETE FROM " + lines + " WHERE " + t.tbl + " = ?", row.get("internalId"));
            }
            update("DELETE FROM " + t.tbl + " WHERE internalId = ?", row.get("internalId"));
            update("INSERT INTO deleted VALUES (?, ?, ?, ?)", t.tbl, row.get("internalId"),
                    new ArrayList<>(row.values()).get(2), LocalDateTime.now(ZoneOffset.UTC));
            return new String[] {format(row.get("internalId")), (String) row.get("externalId"), t.tbl};
        }
        Type t = null;
        for (Type candidate : types.values()) {
            if (candidate.xmlType.equals(localType(e))) {
                t = candidate;
            }
        }
        if (t == null) {
            throw new StubStore.Fault(null, null, "INVALID_RCRD_TYPE", "The record type " + localType(e) + " is not known.");
        }
        Map<String, Object> values = new LinkedHashMap<>();
        Map<String, List<Map<String, Object>>> lines = new LinkedHashMap<>();
        for (Element f : children(e)) {
            String name = f.getLocalName();
            if (name.equals("nullFieldList")) {
                for (Element n : children(f)) {
                    values.put(column(t.tbl, n.getTextContent().trim()), null);
                }
            } else if (name.endsWith("List") && lineTables(t.tbl).contains(t.tbl + "_" + name.substring(0, name.length() - 4))) {
                String tbl = t.tbl + "_" + name.substring(0, name.length() - 4);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Element line : children(f)) {
                    Map<String, Object> lv = new LinkedHashMap<>();
                    for (Element lf : children(line)) {
                        lv.put(column(tbl, lf.getLocalName()), value(tbl, lf));
                    }
                    list.add(lv);
                }
                lines.put(tbl, list);
            } else {
                values.put(column(t.tbl, name), value(t.tbl, f));
            }
        }
        Map<String, Object> existing = null;
        if (op.equals("upsertList")) {
            if (ext == null) {
                throw new StubStore.Fault(null, null, "USER_ERROR", "An externalId is needed to upsert a record.");
            }
            List<Map<String, Object>> found = rows("SELECT * FROM " + t.tbl + " WHERE externalId = ?", ext);
            existing = found.isEmpty() ? null : found.get(0);
        } else if (op.equals("updateList")) {
            existing = find(t, attr(e, "internalId"), ext);
        }
        Map<String, Integer> columns = columns(t.tbl);
        if (columns.containsKey("lastModifiedDate") && !values.containsKey("lastModifiedDate")) {
            values.put("lastModifiedDate", LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS));
        }
        Object id;
        if (existing == null) {
            if (columns.containsKey("dateCreated") && !values.containsKey("dateCreated")) {
                values.put("dateCreated", values.get("lastModifiedDate"));
            }
            List<String> missing = new ArrayList<>();
            for (String c : required(t.tbl)) {
                if (values.get(c) == null && !c.equals("internalId")) {
                    missing.add(c);
                }
            }
            if (!missing.isEmpty()) {
                throw new StubStore.Fault(null, null, "USER_ERROR", "Please enter value(s) for: " + String.join(", ", missing) + ".");
            }
            id = rows("SELECT COALESCE(MAX(internalId), 0) + 1 AS id FROM " + t.tbl).get(0).get("id");
            values.put("internalId", id);
            values.put("externalId", ext);
            update("INSERT INTO " + t.tbl + " (" + String.join(", ", values.keySet()) + ") VALUES ("
                    + "?, ".repeat(values.size() - 1) + "?)", values.values().toArray());
        } else {
            id = existing.get("internalId");
            if (!values.isEmpty()) {
                List<Object> args = new ArrayList<>(values.values());
                args.add(id);
                update("UPDATE " + t.tbl + " SET " + String.join(" = ?, ", values.keySet()) + " = ? WHERE internalId = ?", args.toArray());
            }
            ext = ext != null ? ext : (String) existing.get("externalId");
        }
        // A line list given replaces the record's lines.
        for (Map.Entry<String, List<Map<String, Object>>> l : lines.entrySet()) {
            update("DELETE FROM " + l.getKey() + " WHERE " + t.tbl + " = ?", id);
            for (Map<String, Object> lv : l.getValue()) {
                lv.put(t.tbl, id);
                update("INSERT INTO " + l.getKey() + " (" + String.join(", ", lv.keySet()) + ") VALUES ("
                        + "?, ".repeat(lv.size() - 1) + "?)", lv.values().toArray());
            }
        }
        return new String[] {format(id), ext, t.tbl};
    }

    /** A field element's value: the internalId of a reference, a date as UTC date-time, else the text for H2 to convert. */
    private Object value(String tbl, Element f) throws StubStore.Fault, SQLException {
        if (attr(f, "internalId") != null) {
            return attr(f, "internalId");
        }
        String s = f.getTextContent().trim();
        return columns(tbl).get(column(tbl, f.getLocalName())) == Types.TIMESTAMP ? LocalDateTime.ofInstant(instant(s), ZoneOffset.UTC) : s;
    }

    // ---- async jobs

    private String[] job(Element request) throws StubStore.Fault {
        String[] job = jobs.get(String.valueOf(text(request, "jobId")));
        if (job == null) {
            throw StubStore.Fault.user("asyncFault", "INVALID_JOBID", "The job " + text(request, "jobId") + " does not exist.");
        }
        return job;
    }

    private static String asyncStatus(String jobId) {
        return "<platformCore:asyncStatusResult><platformCore:jobId>" + jobId + "</platformCore:jobId><platformCore:status>finished"
                + "</platformCore:status><platformCore:percentCompleted>100.0</platformCore:percentCompleted>"
                + "<platformCore:estRemainingDuration>0.0</platformCore:estRemainingDuration></platformCore:asyncStatusResult>";
    }

    // ---- getDeleted and getPostingTransactionSummary

    private String deleted(Element request, int pageSize) throws Exception {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : rows("SELECT * FROM deleted ORDER BY deletedDate, internalId")) {
            if (matches("deleted", r, child(request, "getDeletedFilter"))) {
                found.add(r);
            }
        }
        int index = number(text(request, "pageIndex"), 1);
        int pages = (found.size() + pageSize - 1) / pageSize;
        StringBuilder sb = new StringBuilder("<platformCore:getDeletedResult>" + SUCCESS + "<platformCore:totalRecords>" + found.size()
                + "</platformCore:totalRecords><platformCore:pageSize>" + pageSize + "</platformCore:pageSize><platformCore:totalPages>"
                + pages + "</platformCore:totalPages><platformCore:pageIndex>" + index + "</platformCore:pageIndex><platformCore:deletedRecordList>");
        for (Map<String, Object> r : found.subList(Math.min(found.size(), (index - 1) * pageSize), Math.min(found.size(), index * pageSize))) {
            sb.append("<platformCore:deletedRecord><platformCore:deletedDate>").append(format(r.get("deletedDate")))
                    .append("</platformCore:deletedDate><platformCore:record internalId=\"").append(r.get("internalId")).append("\" type=\"")
                    .append(r.get("recordType")).append("\" xsi:type=\"platformCore:RecordRef\"><platformCore:name>")
                    .append(esc(format(r.get("name")))).append("</platformCore:name></platformCore:record></platformCore:deletedRecord>");
        }
        return sb.append("</platformCore:deletedRecordList></platformCore:getDeletedResult>").toString();
    }

    /**
     * Totals of the sales orders, grouped by the asked fields they have (period, entity, subsidiary,
     * currency), filtered by the record references given per field; kept under an operationId for later pages.
     */
    private String postingSummary(Element request) throws Exception {
        String operationId = text(request, "operationId");
        List<Map<String, Object>> totals = operationId == null ? null : summaries.get(operationId);
        if (operationId != null && totals == null) {
            throw StubStore.Fault.user("invalidSessionFault", "INVALID_PAGE_PARAM", "Invalid getPostingTransactionSummary operation.");
        }
        if (totals == null) {
            Set<String> columns = columns(POSTING).keySet();
            List<String> groups = new ArrayList<>();
            for (Element f : children(child(request, "fields"))) {
                if (f.getTextContent().trim().equals("true") && columns.contains(alias(POSTING, f.getLocalName()))) {
                    groups.add(f.getLocalName());
                }
            }
            Map<List<Object>, Map<String, Object>> sums = new LinkedHashMap<>();
            rows:
            for (Map<String, Object> r : rows("SELECT * FROM " + POSTING + " ORDER BY internalId")) {
                for (Element f : children(child(request, "filters"))) {
                    Set<String> ids = new HashSet<>();
                    for (Element ref : children(f)) {
                        ids.add(attr(ref, "internalId"));
                    }
                    if (!ids.contains(String.valueOf(r.get(alias(POSTING, f.getLocalName()))))) {
                        continue rows;
                    }
                }
                List<Object> key = new ArrayList<>();
                for (String g : groups) {
                    key.add(r.get(alias(POSTING, g)));
                }
                Map<String, Object> sum = sums.computeIfAbsent(key, k -> new LinkedHashMap<>());
                for (int i = 0; i < groups.size(); i++) {
                    sum.put(groups.get(i), key.get(i));
                }
                sum.merge("amount", r.get("total"), (a, b) -> ((BigDecimal) a).add((BigDecimal) b));
            }
            totals = new ArrayList<>(sums.values());
            operationId = "POSTING_" + ids.incrementAndGet();
            summaries.put(operationId, totals);
        }
        int index = number(text(request, "pageIndex"), 1);
        int pages = (totals.size() + 999) / 1000;
        StringBuilder sb = new StringBuilder("<platformCore:getPostingTransactionSummaryResult>" + SUCCESS + "<platformCore:totalRecords>"
                + totals.size() + "</platformCore:totalRecords><platformCore:pageSize>1000</platformCore:pageSize><platformCore:totalPages>"
                + pages + "</platformCore:totalPages><platformCore:pageIndex>" + index + "</platformCore:pageIndex><platformCore:operationId>"
                + operationId + "</platformCore:operationId><platformCore:postingTransactionSummaryList>");
        for (Map<String, Object> s : totals.subList(Math.min(totals.size(), (index - 1) * 1000), Math.min(totals.size(), index * 1000))) {
            sb.append("<platformCore:postingTransactionSummary>");
            for (Map.Entry<String, Object> f : s.entrySet()) {
                sb.append("<platformCore:").append(f.getKey()).append(f.getKey().equals("amount") ? ">" + format(f.getValue()) + "</platformCore:amount>"
                        : f.getValue() == null ? "/>" : " internalId=\"" + f.getValue() + "\"/>");
            }
            sb.append("</platformCore:postingTransactionSummary>");
        }
        return sb.append("</platformCore:postingTransactionSummaryList></platformCore:getPostingTransactionSummaryResult>").toString();
    }

    // ---- the tables

    private Type type(String recordType) throws StubStore.Fault {
        Type t = recordType == null ? null : types.get(recordType.toLowerCase());
        if (t == null) {
            throw new StubStore.Fault(null, null, "INVALID_RCRD_TYPE", "The record type " + recordType + " is not known.");
        }
        return t;
    }

    /** The record with the internalId, else the externalId given. */
    private Map<String, Object> find(Type t, String internalId, String externalId) throws StubStore.Fault, SQLException {
        List<Map<String, Object>> found = internalId != null ? rows("SELECT * FROM " + t.tbl + " WHERE CAST(internalId AS VARCHAR) = ?", internalId)
                : rows("SELECT * FROM " + t.tbl + " WHERE externalId = ?", externalId);
        if (found.isEmpty()) {
            throw new StubStore.Fault(null, null, "RCRD_DSNT_EXIST", "That record does not exist.");
        }
        return found.get(0);
    }

    /** The column a field names: by field_alias, else the column of that name in any case. */
    private String column(String tbl, String field) throws StubStore.Fault, SQLException {
        String name = alias(tbl, field);
        for (String c : columns(tbl).keySet()) {
            if (c.equalsIgnoreCase(name)) {
                return c;
            }
        }
        throw new StubStore.Fault(null, null, "USER_ERROR", "The field " + field + " is not known for " + tbl + ".");
    }

    private String alias(String tbl, String field) throws SQLException {
        List<Map<String, Object>> a = rows("SELECT col FROM field_alias WHERE tbl = ? AND field = ?", tbl, field);
        return a.isEmpty() ? field : (String) a.get(0).get("col");
    }

    /** Column names to their java.sql.Types, in table order. */
    private Map<String, Integer> columns(String tbl) throws SQLException {
        Map<String, Integer> columns = new LinkedHashMap<>();
        try (PreparedStatement st = db.prepareStatement("SELECT * FROM " + tbl + " WHERE 1 = 0")) {
            ResultSetMetaData md = st.executeQuery().getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                columns.put(md.getColumnName(i), md.getColumnType(i));
            }
        }
        return columns;
    }

    private List<String> required(String tbl) throws SQLException {
        List<String> required = new ArrayList<>();
        for (Map<String, Object> c : rows("SELECT column_name AS name FROM INFORMATION_SCHEMA.COLUMNS WHERE table_name = ? AND is_nullable = 'NO'", tbl)) {
            required.add((String) c.get("name"));
        }
        return required;
    }

    /** The table a column refers to by foreign key, or null. */
    private String refTable(String tbl, String column) throws SQLException {
        try (ResultSet rs = db.getMetaData().getImportedKeys(null, null, tbl)) {
            while (rs.next()) {
                if (rs.getString("FKCOLUMN_NAME").equals(column)) {
                    return rs.getString("PKTABLE_NAME");
                }
            }
        }
        return null;
    }

    /** The tables holding a record's lines: <record>_<line>. */
    private List<String> lineTables(String tbl) throws SQLException {
        List<String> tables = new ArrayList<>();
        for (Map<String, Object> t : rows("SELECT table_name AS name FROM INFORMATION_SCHEMA.TABLES WHERE table_name LIKE ? ESCAPE '!'", tbl + "!_%")) {
            tables.add((String) t.get("name"));
        }
        return tables;
    }

    private List<Map<String, Object>> rows(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        Object value = rs.getObject(i);
                        row.put(rs.getMetaData().getColumnLabel(i), value instanceof Timestamp t ? t.toLocalDateTime() : value);
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    private void update(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            st.executeUpdate();
        }
    }

    // ---- values and XML

    private static String status(String code, String message) {
        return "<platformCore:status isSuccess=\"false\"><platformCore:statusDetail type=\"ERROR\"><platformCore:code>" + code
                + "</platformCore:code><platformCore:message>" + esc(message) + "</platformCore:message></platformCore:statusDetail></platformCore:status>";
    }

    /** Booleans as true/false, numbers plain, date-times in UTC as SuiteTalk writes them. */
    private static String format(Object value) {
        return value instanceof LocalDateTime d ? d.atOffset(ZoneOffset.UTC).format(DATE_TIME)
                : value instanceof BigDecimal n ? n.stripTrailingZeros().toPlainString() : String.valueOf(value);
    }

    /** A dateTime value: with offset, or without (UTC), or a bare date. */
    private static Instant instant(String s) throws StubStore.Fault {
        try {
            return s.length() <= 10 ? LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant() : s.matches(".*(Z|[+-]\\d\\d:\\d\\d)$")
                    ? OffsetDateTime.parse(s).toInstant() : LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            throw new StubStore.Fault(null, null, "INVALID_FLD_VALUE", "Invalid date " + s + ".");
        }
    }

    private static int number(String s, int otherwise) {
        return s == null || s.isEmpty() ? otherwise : Integer.parseInt(s);
    }

    /** The local part of an element's xsi:type, e.g. Customer for listRel:Customer. */
    private static String localType(Element e) {
        String type = e == null ? null : e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
        return type == null ? "" : type.substring(type.indexOf(':') + 1);
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                children.add(e);
            }
        }
        return children;
    }
}
