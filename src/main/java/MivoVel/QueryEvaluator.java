/*
 * Finishes a select locally over rows already fetched. buildPlan rewrites and type-checks function
 * calls and records the bound markers in plan, keeping the prepared WHERE and ORDER BY keys in
 * fields. executeQuery then reads plan, where and sortKeys, so buildPlan must run first.
 * executeQuery converts each row's text, filters rows, evaluates the select list and sort keys
 * into one widened array, collapses COUNT, sorts, pages, and trims the sort keys away.
 */
package MivoVel;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates a select over rows NetSuite returned: the rest of WHERE, the select list, ORDER BY,
 * LIMIT and OFFSET. Row text is read by each column's sqlType.
 */
public class QueryEvaluator extends AbstractQueryExecutor {

    private static final ValueComparator comparator = new ValueComparator();
    private final FunctionResolver functions;
    private final ColumnInfo[] tableColumns;
    /**
     * When true the WHERE is neither prepared nor applied here; the Scope gets the opposite value
     * as its filter flag.
     */
    private final boolean whereDoneRemotely;
    private Scope plan;
    private ExpressionNode where;
    private List<ExpressionNode> sortKeys;

    public QueryEvaluator(SelectStatement query, FunctionResolver functions, ColumnInfo[] tableColumns, boolean whereDoneRemotely) {
        super(query, functions);
        this.functions = functions;
        this.tableColumns = tableColumns;
        this.whereDoneRemotely = whereDoneRemotely;
    }

    /**
     * Rows hold text keyed by lower-case column name; tableColumns give the sqlType of each. The
     * parameters bind the ? markers in order.
     */
    public static QueryResult evaluate(SelectStatement select, ColumnInfo[] tableColumns, List<ConfigSource> rows,
            boolean whereDoneRemotely, List<Object> parameters) throws Exception {
        // A new evaluator is built per call because plan, where and sortKeys hold state for a
        // single query.
        return new QueryEvaluator(select, new FunctionResolver(), tableColumns, whereDoneRemotely).execute(new ExecutionContext(rows, parameters));
    }

    /** Resolves every function call the driver must evaluate; one it cannot run is an error. */
    @Override
    protected Scope buildPlan(SelectStatement query) throws Exception {
        plan = new Scope(tableColumns, !whereDoneRemotely);
        ArgumentList<ResolveRequest> items = query.getSelectList();
        for (int i = 0; i < items.size(); i++) {
            // prepare may return a rewritten call, so the result is stored back into the select
            // list.
            items.set(i, prepare((ExpressionNode)items.get(i)));
        }
        where = prepare(whereDoneRemotely ? null : query.getWhere());
        // Holds one prepared key per sort item, in the same order, which executeQuery reads by
        // index.
        sortKeys = new ArrayList<>();
        for (SortItem item : query.getSortItems()) {
            sortKeys.add(prepare(item.getExpression()));
        }
        // Limit and offset are prepared only for the markers and calls they contain; the returned
        // node is not kept.
        prepare(query.getLimitExpression());
        prepare(query.getOffsetExpression());
        return plan;
    }

    /** Rewrites and resolves the calls in node, infers their result columns and notes the markers. */
    private ExpressionNode prepare(ExpressionNode node) throws Exception {
        if (node instanceof LiteralExpression && ((LiteralExpression)node).isBound()) {
            plan.markers.add((LiteralExpression)node);
        } else if (node instanceof OperatorExpression) {
            prepare(((OperatorExpression)node).getLeft());
            prepare(((OperatorExpression)node).getRight());
        } else if (node instanceof NotCondition) {
            prepare(((NotCondition)node).getOperand());
        } else if (node instanceof ListExpression) {
            for (ExpressionNode item : ((ListExpression)node).getItems()) prepare(item);
        } else if (node instanceof FunctionCall) {
            for (RewriteRule rule : FunctionResolver.REWRITE_RULES) {
                // Every matching rule runs in turn, so a later rule sees the earlier rule's
                // output.
                if (rule.matches(node)) node = rule.rewrite(node);
            }
            FunctionCall call = (FunctionCall)node;
            if (isCount(call)) {
                // The search counted: the row holds the count under the call's alias. Where the
                // WHERE runs here, executeQuery counts the rows that pass instead.
                call.info = new FunctionInfo(new ColumnDefinition(0, "", "", "", "", call.getAlias(), "", java.sql.Types.INTEGER,
                        10, 0, 10, 0, false, true, false, false, true, false, false, "integer", null, null));
                return node;
            }
            Expression[] types = new Expression[call.getArguments().size()];
            for (int i = 0; i < types.length; i++) {
                // Arguments are prepared depth first, so a nested call already has its info when
                // its return column is read below.
                ExpressionNode arg = prepare(call.getArguments().get(i));
                call.getArguments().set(i, arg);
                // A call argument contributes its return column, and a column reference
                // contributes its table column. Only a literal contributes a value; every other
                // case passes null.
                types[i] = new TypedExpression(arg instanceof FunctionCall ? ((FunctionCall)arg).getFunctionInfo().getReturnColumn()
                        : arg instanceof ColumnReference ? plan.findColumn(((ColumnReference)arg).getColumnName()) : null,
                        arg instanceof LiteralExpression ? arg.getValue() : null);
            }
            FunctionDefinition entry = findEntry(call);
            // A call with no usable definition stops planning with a ConnectorException naming the
            // function.
            if (!isUsable(entry)) {
                throw new ConnectorException("SqlException", ErrorFactory.create("The function {0} is not supported.", new Object[] {call.getName()}));
            }
            call.info = new FunctionInfo(((FunctionBase)entry).inferType(types).getColumn());
        }
        return node;
    }

    @Override
    protected QueryResult executeQuery(ExecutionContext context, SelectStatement query, boolean limited) throws Exception {
        ArgumentList<ResolveRequest> items = query.getSelectList();
        ArgumentList<SortItem> sorts = query.getSortItems();
        ColumnDefinition[] columns = new ColumnDefinition[items.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = describe(i, (ExpressionNode)items.get(i));
        }
        List<Object[]> rows = new ArrayList<>();
        for (ConfigSource source : context.getRows()) {
            Map<String, Object> values = new HashMap<>();
            // Every table column starts as null, so a column the row lacks evaluates to null and
            // is never an unknown name.
            for (ColumnInfo column : tableColumns) values.put(column.getName().toLowerCase(), null);
            for (String name : source.getNames()) {
                ColumnInfo column = plan.findColumn(name);
                // Keys are lower-cased. A name not among the table columns is converted as
                // VARCHAR.
                values.put(name.toLowerCase(), ValueConverter.convert(source.get(name), column == null ? Types.VARCHAR : column.getSqlType()));
            }
            EvaluationContext row = new EvaluationContext(functions, values);
            // Only a Boolean.TRUE result keeps the row; false or null drops it.
            if (plan.filter && where != null && !Boolean.TRUE.equals(row.evaluate(where))) {
                continue;
            }
            // the select list, then the ORDER BY keys: a select-list label or position, else an expression
            Object[] out = new Object[columns.length + sorts.size()];
            for (int i = 0; i < columns.length; i++) {
                out[i] = row.evaluate((ExpressionNode)items.get(i));
            }
            for (int s = 0; s < sorts.size(); s++) {
                ExpressionNode key = sortKeys.get(s);
                // An integer literal is a 1-based select position, so ORDER BY 2 reads slot 1.
                int position = key instanceof LiteralExpression && key.getValue().getDataType() == Types.INTEGER ? Integer.parseInt(key.getValue().toString()) - 1 : -1;
                // An unqualified column is matched against the select labels, and the first match
                // wins. With SELECT amount AS total ... ORDER BY total, the key reuses the total
                // slot.
                for (int i = 0; i < columns.length && position < 0 && key instanceof ColumnReference && ((ColumnReference)key).getTableRef() == null; i++) {
                    if (columns[i].getName().equalsIgnoreCase(key.getName())) position = i;
                }
                out[columns.length + s] = position >= 0 ? out[position] : row.evaluate(key);
            }
            rows.add(out);
        }
        // Rows are collapsed only when filtering happened here. The first passing row, or an
        // all-null row when none pass, carries the count. For example, if 3 of 5 rows pass, one
        // row with COUNT 3 remains.
        if (plan.filter && items.stream().anyMatch(QueryEvaluator::isCount)) {
            Object[] out = rows.isEmpty() ? new Object[columns.length + sorts.size()] : rows.get(0);
            for (int i = 0; i < columns.length; i++) {
                if (isCount(items.get(i))) out[i] = rows.size();
            }
            // The single row is copied into an ArrayList because the sort below needs a mutable
            // list.
            rows = new ArrayList<>(List.<Object[]>of(out));
        }
        rows.sort((a, b) -> {
            for (int s = 0; s < sorts.size(); s++) {
                SortItem sort = sorts.get(s);
                Object x = a[columns.length + s], y = b[columns.length + s];
                boolean desc = "DESC".equals(sort.getDirection());
                // When exactly one value is null and a null order is given, that order decides
                // regardless of direction. With x null and NULLS FIRST, the test is true==true, so
                // the result is -1 and x goes first. Otherwise ValueComparator compares the
                // values, swapped for DESC.
                int c = (x == null) != (y == null) && sort.getNullOrder() != null
                        ? (x == null) == sort.getNullOrder().equals("NULLS FIRST") ? -1 : 1
                        : desc ? comparator.compare(y, x) : comparator.compare(x, y);
                if (c != 0) return c;
            }
            return 0;
        });
        // The offset is capped at the row count so subList cannot fail. A limit of 0 or less means
        // no limit. For example, 10 rows with offset 8 and limit 5 give from=8 and
        // to=min(13,10)=10, which is 2 rows.
        int from = limited ? Math.min(query.getOffset(), rows.size()) : 0;
        int to = limited && query.getLimit() > 0 ? Math.min(from + query.getLimit(), rows.size()) : rows.size();
        List<Object[]> result = new ArrayList<>();
        for (Object[] out : rows.subList(from, to)) {
            // The copy drops the trailing sort-key slots and keeps only the select values.
            result.add(Arrays.copyOf(out, columns.length));
        }
        return new QueryResult(columns, result);
    }

    private static boolean isCount(Object item) {
        // COUNT is recognised by name alone, ignoring case.
        return item instanceof FunctionCall && ((FunctionCall)item).getName().equalsIgnoreCase("COUNT");
    }

    /** Metadata of a select-list item: a column keeps the table column's, a call its inferred result. */
    private ColumnDefinition describe(int index, ExpressionNode item) {
        ColumnDefinition source = item instanceof FunctionCall ? ((FunctionCall)item).getFunctionInfo().getReturnColumn()
                : item instanceof ColumnReference ? plan.findColumn(((ColumnReference)item).getColumnName()) : null;
        // The alias is used when one is set, when there is no source, or for any call; otherwise
        // the table column's name is used.
        String label = item.hasAlias() || source == null || item instanceof FunctionCall ? item.getAlias() : source.getName();
        // A source type of -99 falls through, like a missing source, to the literal's own type or
        // else VARCHAR.
        int type = source != null && source.getSqlType() != -99 ? source.getSqlType()
                : item instanceof LiteralExpression && item.getValue().getDataType() != Types.NULL ? item.getValue().getDataType() : Types.VARCHAR;
        // The ordinal is 1-based. Without a source, precision, scale and length are 0 and the
        // nullable value is 1.
        return new ColumnDefinition(index + 1, "", "", source == null ? "" : source.getTableName(), "", label, label, type,
                source == null ? 0 : source.getPrecision(), source == null ? 0 : source.getScale(), source == null ? 0 : source.getLength(),
                source == null ? 1 : source.getNullable(), false, true, false, false, source != null && source.isSigned(), false, false,
                JDBCType.valueOf(type).getName(), null, null);
    }
}
