/*
 * Turns SQL text into the driver's statement tree. parse rewrites a leading GETDELETED or UPSERT
 * into text JSqlParser accepts, parses it, and dispatches by statement kind. select builds one
 * SelectStatement per SELECT block. INSERT, UPDATE, DELETE and EXEC open a block with target, add
 * columns with assign and close it with finish, so these three must run in that order. All of
 * these share the scopes stack of open blocks: column qualifiers resolve against it and assign
 * writes into its top. Every parameter marker met along the way is appended to bindings, which
 * parse sorts by index before returning.
 */
package MivoVel;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.expression.VariableAssignment;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Modulo;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.Values;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

/**
 * A parsed SQL statement: SELECT, INSERT, UPSERT, UPDATE, DELETE (the root), GETDELETED FROM table
 * WHERE ... (the deleted clause) or EXEC[UTE] procedure [@name =] value, ... (the root: the
 * procedure as table, the parameters as columns). JSqlParser reads the text; its tree is turned
 * into ours. getBindings() lists the parameter markers in text order.
 */
public class Query {

    /**
     * Matches only a leading GETDELETED or UPSERT as a whole word, in any case, so "upsertx" is
     * left alone.
     */
    private static final Pattern HEAD = Pattern.compile("^\\s*(GETDELETED|UPSERT)\\b", Pattern.CASE_INSENSITIVE);

    private RequestType type;
    private final String text;
    private SelectStatement root;
    private SelectStatement deleted;
    /**
     * Markers are appended in the order expr meets them, then sorted by index at the end of parse.
     */
    private final ArgumentList<LiteralExpression> bindings = new ArgumentList<>();
    /**
     * The innermost open block is on top; ArrayDeque iterates from the top down, so resolve
     * searches inner blocks before outer ones.
     */
    private final Deque<QueryBlock> scopes = new ArrayDeque<>();

    private Query(String text) {
        this.text = text;
    }

    /** Parses one statement; bad or unsupported SQL throws IllegalArgumentException. */
    public static Query parse(String sql) {
        Query query = new Query(sql);
        // Only one semicolon at the very end is removed, after trimming: "SELECT 1;" becomes
        // "SELECT 1".
        String body = sql.trim().replaceFirst(";$", "");
        Matcher head = HEAD.matcher(body);
        String verb = head.find() ? head.group(1).toUpperCase() : "";
        // head.end() is just past the word, so the rest keeps its leading space: "GETDELETED FROM
        // Account WHERE Id = 1" becomes "SELECT * FROM Account WHERE Id = 1", and "UPSERT INTO t
        // (a) VALUES (1)" becomes "INSERT INTO t (a) VALUES (1)".
        if (!verb.isEmpty()) body = (verb.equals("UPSERT") ? "INSERT" : "SELECT *") + body.substring(head.end());
        Statement statement;
        try {
            // Square-bracket quoting lets [name] parse as an identifier; unquote strips the
            // brackets later.
            statement = CCJSqlParserUtil.parse(body, parser -> parser.withSquareBracketQuotation(true));
        } catch (JSQLParserException e) {
            // The message carries the caller's text, not the rewritten body.
            throw new IllegalArgumentException("Invalid SQL statement: " + sql, e);
        }
        if (statement instanceof Select && verb.equals("GETDELETED")) {
            query.type = RequestType.GETDELETED;
            // For GETDELETED the tree goes into deleted and root stays null, which is why the
            // getters below fall back from root to deleted.
            query.deleted = query.select((Select)statement);
            query.deleted.deleted = true;
        } else if (statement instanceof Select) {
            query.type = RequestType.SELECT;
            query.root = query.select((Select)statement);
        } else if (statement instanceof Insert) {
            query.type = verb.equals("UPSERT") ? RequestType.UPSERT : RequestType.INSERT;
            query.root = query.insert((Insert)statement);
        } else if (statement instanceof Update) {
            Update update = (Update)statement;
            query.type = RequestType.UPDATE;
            // target pushes the UPDATE block, so each assign below adds to it, and finish reads
            // WHERE and then pops it.
            query.root = query.target(update.getTable());
            for (UpdateSet set : update.getUpdateSets()) {
                // Columns and values are paired by position within each SET group.
                for (int i = 0; i < set.getColumns().size(); i++) query.assign(set.getColumns().get(i).getColumnName(), set.getValues().get(i));
            }
            // WHERE is read while the target block is still on top, so unqualified columns resolve
            // to the updated table.
            query.finish(update.getWhere());
        } else if (statement instanceof Delete) {
            query.type = RequestType.DELETE;
            query.root = query.target(((Delete)statement).getTable());
            query.finish(((Delete)statement).getWhere());
        } else if (statement instanceof Execute) {
            Execute exec = (Execute)statement;
            query.type = RequestType.EXEC;
            // Splits at the last dot: "dbo.MyProc" gives schema "dbo" and name "MyProc"; "a.b.c"
            // gives schema "a.b" and name "c".
            int dot = exec.getName().lastIndexOf('.');
            query.root = query.target(dot < 0 ? new Table(exec.getName()) : new Table(exec.getName().substring(0, dot), exec.getName().substring(dot + 1)));
            // A call with no argument list is treated as having no arguments.
            for (Object arg : exec.getExprList() == null ? List.of() : exec.getExprList()) {
                if (arg instanceof VariableAssignment) {
                    // A named argument such as @Id = 5 becomes a column named "Id", because assign
                    // strips the leading @.
                    query.assign(((VariableAssignment)arg).getVariable().getName(), ((VariableAssignment)arg).getExpression());
                } else {
                    // A positional argument gets a column with a null name.
                    query.assign(null, (Expression)arg);
                }
            }
            // EXEC has no WHERE, so this call only pops the target block.
            query.finish(null);
        } else {
            throw unsupported(statement);
        }
        // Named markers and markers written without a number both carry index 0, so this sort only
        // orders them against numbered markers.
        query.bindings.sort(Comparator.comparingInt(marker -> marker.index));
        return query;
    }

    public RequestType getType() {
        return type;
    }

    /**
     * Returns the same value as getType. Several getters below are likewise other names for text,
     * root or getSelect.
     */
    public RequestType getRequestType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getSql() {
        return text;
    }

    public String getQueryText() {
        return text;
    }

    /** The statement, null for GETDELETED. */
    public SelectStatement getRoot() {
        return root;
    }

    public SelectStatement getStatement() {
        return root;
    }

    /** The statement, or the deleted clause of a GETDELETED. */
    public SelectStatement getSelect() {
        return root != null ? root : deleted;
    }

    /** The statement the rows come from. */
    public SelectStatement getSource() {
        return getSelect();
    }

    /** The GETDELETED statement, or null. */
    public SelectStatement getDeletedClause() {
        return deleted;
    }

    /** The INSERT or UPSERT statement. */
    public SelectStatement getInsert() {
        // Returns root whatever the statement type, so it is null for GETDELETED.
        return root;
    }

    public SelectStatement getUpsert() {
        return root;
    }

    /** The statement as the search translator reads its table and columns. */
    public SelectStatement getTable() {
        return getSelect();
    }

    /** No API version of its own: the connection's Version applies. */
    public String getVersion() {
        return "";
    }

    /**
     * The query is its own body.
     */
    public Query getBody() {
        return this;
    }

    /** The parameter markers. */
    public ArgumentList<LiteralExpression> getBindings() {
        return bindings;
    }

    public ExpressionNode getLimit() {
        // Reads only root, so a GETDELETED query answers null even when its deleted clause has a
        // limit.
        return root == null ? null : root.getLimitExpression();
    }

    public ExpressionNode getOffset() {
        return root == null ? null : root.getOffsetExpression();
    }

    private SelectStatement select(Select select) {
        // Parenthesized selects are unwrapped recursively. Set operations such as UNION are not
        // PlainSelect and are rejected on the next line.
        if (select instanceof ParenthesedSelect) return select(((ParenthesedSelect)select).getSelect());
        if (!(select instanceof PlainSelect)) throw unsupported(select);
        PlainSelect ps = (PlainSelect)select;
        SelectStatement block = new SelectStatement();
        // The block is pushed before FROM and the select list are read, so columns and nested
        // subqueries resolve against it. It is popped at the end of this method.
        scopes.push(block);
        // A SELECT without FROM, such as SELECT 1, is allowed and leaves the table unset.
        if (ps.getFromItem() != null) block.setTable(table(ps.getFromItem()));
        List<Join> joins = ps.getJoins() == null ? List.of() : ps.getJoins();
        for (Join j : joins) {
            // LEFT, RIGHT and FULL are checked first, and comma joins (isSimple) count as CROSS. A
            // bare JOIN falls through to INNER; "LEFT OUTER JOIN" gives LEFT plus the "OUTER"
            // text.
            JoinType type = j.isLeft() ? JoinType.LEFT : j.isRight() ? JoinType.RIGHT : j.isFull() ? JoinType.FULL
                    : j.isCross() || j.isSimple() ? JoinType.CROSS : JoinType.INNER;
            // The condition stays null for now; the ON loop below fills it in once the select list
            // has been read.
            block.getJoins().add(new JoinClause(type, table(j.getRightItem()), null, j.isOuter() ? "OUTER" : null, null));
        }
        for (SelectItem<?> item : ps.getSelectItems()) {
            Expression e = item.getExpression();
            // t.* becomes a WildcardColumn resolved against the open scopes, a bare * becomes a
            // placeholder, and a subquery in the select list becomes a QueryRef.
            ExpressionNode node = e instanceof AllTableColumns ? wildcard(((AllTableColumns)e).getTable())
                    : e instanceof AllColumns ? new SelectPlaceholder() : e instanceof Select ? new QueryRef(select((Select)e)) : expr(e);
            if (item.getAlias() != null) node.alias = unquote(item.getAlias().getName());
            block.getSelectList().add(node);
        }
        for (int i = 0; i < joins.size(); i++) {
            // Only the first ON expression of a join is read.
            if (!joins.get(i).getOnExpressions().isEmpty()) block.getJoins().get(i).condition = cond(joins.get(i).getOnExpressions().iterator().next());
        }
        // Any DISTINCT clause sets the flag.
        block.distinct = ps.getDistinct() != null;
        if (ps.getWhere() != null) block.setWhere(cond(ps.getWhere()));
        // GROUP BY expressions are added, in order, to the block's conditions list.
        if (ps.getGroupBy() != null) for (Object e : ps.getGroupBy().getGroupByExpressionList()) block.getConditions().add(expr((Expression)e));
        if (ps.getHaving() != null) block.setHaving(cond(ps.getHaving()));
        for (OrderByElement o : ps.getOrderByElements() == null ? List.<OrderByElement>of() : ps.getOrderByElements()) {
            // Direction is null unless ASC or DESC was written; null ordering is "NULLS FIRST",
            // "NULLS LAST" or null.
            block.getSortItems().add(new SortItem(expr(o.getExpression()), o.isAscDescPresent() ? (o.isAsc() ? "ASC" : "DESC") : null,
                    o.getNullOrdering() == null ? null : o.getNullOrdering() == OrderByElement.NullOrdering.NULLS_FIRST ? "NULLS FIRST" : "NULLS LAST", null));
        }
        // Later clauses overwrite earlier ones. The limit comes from TOP, then LIMIT, then FETCH,
        // so TOP 5 with FETCH FIRST 10 ROWS ONLY gives 10. The offset comes from LIMIT's offset,
        // then OFFSET.
        if (ps.getTop() != null) block.setLimitExpression(expr(ps.getTop().getExpression()));
        if (ps.getLimit() != null && ps.getLimit().getRowCount() != null) block.setLimitExpression(expr(ps.getLimit().getRowCount()));
        if (ps.getLimit() != null && ps.getLimit().getOffset() != null) block.setOffsetExpression(expr(ps.getLimit().getOffset()));
        if (ps.getOffset() != null) block.setOffsetExpression(expr(ps.getOffset().getOffset()));
        if (ps.getFetch() != null) block.setLimitExpression(expr(ps.getFetch().getExpression()));
        scopes.pop();
        return block;
    }

    private SelectStatement insert(Insert insert) {
        // An INSERT without a column list is rejected.
        if (insert.getColumns() == null) throw unsupported(insert);
        if (!(insert.getSelect() instanceof Values)) {
            // a bulk INSERT ... SELECT columns FROM Table#TEMP: the rows are the temporary table's
            SelectStatement from = select(insert.getSelect());
            SelectStatement block = target(insert.getTable());
            // expr(null) returns null, so each bulk column is listed with no assigned value.
            for (Column column : insert.getColumns()) assign(column.getColumnName(), null);
            finish(null);
            // A trailing "#TEMP" is stripped in any case: "Rows#temp" gives the bulk table "Rows".
            block.source = new BulkSource(new BulkTable(from.getTableName().replaceFirst("(?i)#temp$", "")), from.getColumns());
            return block;
        }
        ExpressionList<?> values = insert.getValues().getExpressions();
        // VALUES (1, 2) arrives as a parenthesized list and is used as it is. Any other form must
        // hold exactly one element, and that element is unwrapped when it is itself a list; VALUES
        // (1, 2), (3, 4) holds two and is rejected.
        if (!(values instanceof ParenthesedExpressionList)) {
            if (values.size() != 1) throw new IllegalArgumentException("INSERT takes one row of values: " + insert);
            if (values.get(0) instanceof ExpressionList) values = (ExpressionList<?>)values.get(0);
        }
        SelectStatement block = target(insert.getTable());
        // Values are taken by column position, and only as many as there are columns are read.
        for (int i = 0; i < insert.getColumns().size(); i++) assign(insert.getColumns().get(i).getColumnName(), values.get(i));
        finish(null);
        return block;
    }

    /** Starts the block of an INSERT/UPDATE/DELETE/EXEC target. */
    private SelectStatement target(Table table) {
        SelectStatement block = new SelectStatement();
        // The table is built before the push, then the block stays open until the caller's finish.
        block.setTable(table(table));
        scopes.push(block);
        return block;
    }

    /** Adds a column (or procedure parameter; name null when positional) with its value. */
    private void assign(String name, Expression value) {
        // Writes into whichever block is on top, which is the one target last pushed.
        QueryBlock block = scopes.peek();
        // Names are unquoted before the @ is stripped: "[@Id]" becomes "@Id", then "Id".
        ColumnReference column = new ColumnReference(null, name == null ? null : unquote(name).replaceFirst("^@", ""));
        column.table = block.getTable();
        // The value is converted while the target block is on top, so unqualified columns in it
        // resolve to the target table.
        column.assigned = expr(value);
        block.getSelectList().add(column);
    }

    private void finish(Expression where) {
        // WHERE must be read before the pop, while its block is still in scope.
        if (where != null) scopes.peek().setWhere(cond(where));
        scopes.pop();
    }

    private TableRef table(FromItem item) {
        String alias = item.getAlias() == null ? null : unquote(item.getAlias().getName());
        // A derived table uses its alias as both name and alias; its SELECT opens its own scope
        // through select.
        if (item instanceof ParenthesedSelect) return new TableRef(null, null, alias, alias, null, 0, select((Select)item), null, null);
        // Only tables and parenthesized selects are accepted in FROM and JOIN.
        if (!(item instanceof Table)) throw unsupported(item);
        Table t = (Table)item;
        String catalog = t.getDatabase() == null ? null : unquote(t.getDatabase().getDatabaseName());
        // Each part is unquoted separately: [dbo].[Account] gives schema "dbo" and name "Account".
        return new TableRef(catalog, unquote(t.getSchemaName()), unquote(t.getName()), alias, null, 0, null, null, null);
    }

    /** The qualifier as written; resolve() finds the table it names. */
    private static TableRef qualifier(Table t) {
        // Null when the column has no table part. Only schema and name are kept, and the name may
        // be an alias.
        return t == null || t.getName() == null ? null : new TableRef(null, unquote(t.getSchemaName()), unquote(t.getName()), null, null, 0, null, null, null);
    }

    /** The table a qualifier names in this or an enclosing query; unqualified, the only table. */
    private TableRef resolve(TableRef qualifier) {
        // An unqualified column resolves only when the current block has no joins; with any join
        // it gets a null table.
        if (qualifier == null) return scopes.peek().getJoins().isEmpty() ? scopes.peek().getTable() : null;
        // Searches from the innermost block outward, so a correlated subquery can name an outer
        // table. It returns null when no block matches.
        for (QueryBlock block : scopes) {
            TableRef table = block.lookupTable(qualifier.getName());
            if (table != null) return table;
        }
        return null;
    }

    private WildcardColumn wildcard(Table t) {
        WildcardColumn column = new WildcardColumn(qualifier(t));
        column.table = resolve(column.getTableRef());
        return column;
    }

    private Criteria cond(Expression e) {
        ExpressionNode node = expr(e);
        // Bare values used as conditions are rejected, so WHERE 1 throws.
        if (node instanceof Criteria) return (Criteria)node;
        throw new IllegalArgumentException("A condition is expected: " + e);
    }

    private ExpressionNode expr(Expression e) {
        // Returning null for null input is what lets assign pass a missing value and LIKE pass a
        // missing ESCAPE.
        if (e == null) return null;
        if (e instanceof Parenthesis) return expr(((Parenthesis)e).getExpression());
        // (a) behaves as a; lists of two or more fall through to list near the end of this method.
        if (e instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>)e).size() == 1) return expr(((ParenthesedExpressionList<?>)e).get(0));
        if (e instanceof AndExpression || e instanceof OrExpression) {
            BinaryExpression b = (BinaryExpression)e;
            // AND and OR are converted pairwise as parsed, so a AND b AND c stays nested rather
            // than flattened.
            return new BooleanExpression(expr(b.getLeftExpression()), e instanceof AndExpression ? LogicalOperator.And : LogicalOperator.Or, expr(b.getRightExpression()));
        }
        if (e instanceof NotExpression) return new NotCondition(LogicalOperator.Not, expr(((NotExpression)e).getExpression()));
        ComparisonOperator compare = e instanceof EqualsTo ? ComparisonOperator.EQUAL : e instanceof NotEqualsTo ? ComparisonOperator.NOT_EQUAL
                : e instanceof GreaterThan ? ComparisonOperator.BIGGER : e instanceof GreaterThanEquals ? ComparisonOperator.BIGGER_EQUAL
                : e instanceof MinorThan ? ComparisonOperator.SMALLER : e instanceof MinorThanEquals ? ComparisonOperator.SMALLER_EQUAL : null;
        if (compare != null) {
            BinaryExpression b = (BinaryExpression)e;
            ExpressionNode left = expr(b.getLeftExpression());
            // x > ANY (SELECT ...) keeps the quantifier name (ANY, SOME or ALL) and the operator's
            // text next to the subquery.
            if (b.getRightExpression() instanceof AnyComparisonExpression) {
                AnyComparisonExpression any = (AnyComparisonExpression)b.getRightExpression();
                return new SubqueryExpression(left, select(any.getSelect()), any.getAnyType().name(), compare.toString());
            }
            return new ComparisonExpression(left, compare, 0, expr(b.getRightExpression()), null);
        }
        if (e instanceof LikeExpression) {
            LikeExpression like = (LikeExpression)e;
            // Only plain LIKE is accepted; other keywords JSqlParser reads, such as ILIKE, are
            // rejected. NOT LIKE is wrapped in a NotCondition.
            if (like.getLikeKeyWord() != LikeExpression.KeyWord.LIKE) throw unsupported(e);
            ExpressionNode left = expr(like.getLeftExpression());
            ExpressionNode node = new ComparisonExpression(left, ComparisonOperator.LIKE, 0, expr(like.getRightExpression()), expr(like.getEscape()));
            return like.isNot() ? new NotCondition(LogicalOperator.Not, node) : node;
        }
        if (e instanceof InExpression) {
            InExpression in = (InExpression)e;
            ExpressionNode left = expr(in.getLeftExpression());
            // IN with a subquery carries "NOT" or an empty string as its last argument.
            if (in.getRightExpression() instanceof Select) return new SubqueryExpression(left, select((Select)in.getRightExpression()), "IN", in.isNot() ? "NOT" : "");
            // A single non-list right side is wrapped into a one-element list, so IN always
            // compares against a ListExpression.
            ExpressionNode right = in.getRightExpression() instanceof ExpressionList ? list((ExpressionList<?>)in.getRightExpression())
                    : new ListExpression(new ExpressionNode[] {expr(in.getRightExpression())});
            return new ComparisonExpression(left, in.isNot() ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, 0, right, null);
        }
        if (e instanceof Between) {
            // x BETWEEN a AND b is read as x >= a AND x <= b
            Between between = (Between)e;
            // The same left node object is shared by both comparisons.
            ExpressionNode left = expr(between.getLeftExpression());
            ExpressionNode low = new ComparisonExpression(left, ComparisonOperator.BIGGER_EQUAL, 0, expr(between.getBetweenExpressionStart()), null);
            ExpressionNode range = new BooleanExpression(low, LogicalOperator.And, new ComparisonExpression(left, ComparisonOperator.SMALLER_EQUAL, 0, expr(between.getBetweenExpressionEnd()), null));
            return between.isNot() ? new NotCondition(LogicalOperator.Not, range) : range;
        }
        if (e instanceof IsNullExpression) {
            IsNullExpression isNull = (IsNullExpression)e;
            // IS NULL and IS NOT NULL become IS or IS_NOT against a NULL literal.
            return new ComparisonExpression(expr(isNull.getLeftExpression()), isNull.isNot() ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, 0, literal(DataTypeKind.NULL, null), null);
        }
        if (e instanceof ExistsExpression) {
            ExistsExpression exists = (ExistsExpression)e;
            // EXISTS has no left operand, so null is passed.
            return new SubqueryExpression(null, select((Select)exists.getRightExpression()), "EXISTS", exists.isNot() ? "NOT" : "");
        }
        OperatorType arithmetic = e instanceof Addition ? OperatorType.ADD : e instanceof Subtraction ? OperatorType.SUBTRACT
                : e instanceof Multiplication ? OperatorType.MULTIPLY : e instanceof Division ? OperatorType.DIVIDE
                : e instanceof Modulo ? OperatorType.MODULO : e instanceof Concat ? OperatorType.CONCAT : null;
        if (arithmetic != null) {
            ExpressionNode left = expr(((BinaryExpression)e).getLeftExpression());
            // The arguments are passed as the operator, then the right operand, then the left.
            return new OperatorExpression(arithmetic, expr(((BinaryExpression)e).getRightExpression()), left);
        }
        if (e instanceof SignedExpression) {
            ExpressionNode operand = expr(((SignedExpression)e).getExpression());
            // A unary plus is dropped.
            if (((SignedExpression)e).getSign() != '-') return operand;
            TypedValue value = operand instanceof LiteralExpression ? operand.getValue() : null;
            // Negating a non-negative number literal folds into the literal: -5 becomes the
            // literal "-5". -(-5) finds a value already starting with "-", so it becomes a
            // UnaryExpression, as does negating a column.
            boolean number = value != null && value.getType() == DataTypeKind.NUMBER && !value.toString().startsWith("-");
            return number ? literal(DataTypeKind.NUMBER, "-" + value) : new UnaryExpression(operand);
        }
        if (e instanceof Function) {
            Function f = (Function)e;
            ArgumentList<ExpressionNode> args = new ArgumentList<>();
            // COUNT(*) gets a single unqualified wildcard argument.
            if (f.isAllColumns()) args.add(new WildcardColumn(null));
            for (Object p : f.getParameters() == null ? List.of() : f.getParameters()) args.add(p instanceof AllColumns ? new WildcardColumn(null) : expr((Expression)p));
            FunctionCall call = new FunctionCall(f.getName(), null, args);
            call.distinct = f.isDistinct();
            return call;
        }
        if (e instanceof CaseExpression) {
            CaseExpression c = (CaseExpression)e;
            ArgumentList<ExpressionNode> args = new ArgumentList<>();
            // CASE becomes a FunctionCall whose arguments are the switch value (null for a
            // searched CASE), then WHEN/THEN pairs, then ELSE if present. CASE x WHEN 1 THEN 'a'
            // ELSE 'b' END gives [x, 1, 'a', 'b']. An even count of arguments means an ELSE is
            // present.
            args.add(expr(c.getSwitchExpression()));
            for (WhenClause when : c.getWhenClauses()) {
                args.add(expr(when.getWhenExpression()));
                args.add(expr(when.getThenExpression()));
            }
            if (c.getElseExpression() != null) args.add(expr(c.getElseExpression()));
            return new FunctionCall("CASE", null, args);
        }
        if (e instanceof Column) {
            Column c = (Column)e;
            String name = unquote(c.getColumnName());
            // Only unquoted, unqualified true or false, in any case, becomes a boolean literal.
            // [true] is changed by unquote, so the equals test fails and it stays a column.
            if (qualifier(c.getTable()) == null && name.equals(c.getColumnName()) && name.matches("(?i)true|false")) {
                return literal(DataTypeKind.BOOLEAN, name.toLowerCase());
            }
            ColumnReference column = new ColumnReference(qualifier(c.getTable()), name);
            column.table = resolve(column.getTableRef());
            return column;
        }
        // Doubled quotes inside the value are collapsed: 'it''s' gives it's.
        if (e instanceof StringValue) return literal(DataTypeKind.STRING, ((StringValue)e).getValue().replace("''", "'"));
        if (e instanceof LongValue) return literal(DataTypeKind.NUMBER, ((LongValue)e).getStringValue());
        if (e instanceof DoubleValue) return literal(DataTypeKind.NUMBER, e.toString());
        if (e instanceof NullValue) return literal(DataTypeKind.NULL, null);
        // A plain ? marker with no number gets index 0 in marker; ?2 gets 2.
        if (e instanceof JdbcParameter) return marker(null, ((JdbcParameter)e).getIndex());
        // Named markers written as :id or @id both become "@id" with index 0.
        if (e instanceof JdbcNamedParameter) return marker("@" + ((JdbcNamedParameter)e).getName(), 0);
        if (e instanceof UserVariable) return marker("@" + ((UserVariable)e).getName(), 0);
        // A scalar subquery inside an expression becomes a SubqueryRef, while one in the select
        // list becomes a QueryRef.
        if (e instanceof Select) return new SubqueryRef(select((Select)e));
        if (e instanceof ExpressionList) return list((ExpressionList<?>)e);
        throw unsupported(e);
    }

    private ListExpression list(ExpressionList<?> items) {
        ExpressionNode[] nodes = new ExpressionNode[items.size()];
        for (int i = 0; i < nodes.length; i++) nodes[i] = expr(items.get(i));
        return new ListExpression(nodes);
    }

    private static LiteralExpression literal(DataTypeKind kind, String value) {
        return new LiteralExpression(new TypedValue(kind, value));
    }

    private LiteralExpression marker(String name, Integer index) {
        LiteralExpression marker = LiteralExpression.marker(name);
        // A missing index is stored as 0.
        marker.index = index == null ? 0 : index;
        bindings.add(marker);
        return marker;
    }

    private static String unquote(String name) {
        // Names shorter than two characters are returned unchanged, and so is null.
        if (name == null || name.length() < 2) return name;
        char first = name.charAt(0), last = name.charAt(name.length() - 1);
        boolean quoted = first == '[' && last == ']' || first == '"' && last == '"' || first == '`' && last == '`';
        // A name is unquoted only when the same quote kind opens and closes it. Doubled double
        // quotes collapse inside every kind: "a""b" gives a"b.
        return quoted ? name.substring(1, name.length() - 1).replace("\"\"", "\"") : name;
    }

    /**
     * The exception is returned, so callers write throw unsupported(...) and the compiler sees
     * that the branch ends.
     */
    private static IllegalArgumentException unsupported(Object sql) {
        return new IllegalArgumentException("Unsupported SQL: " + sql);
    }
}
