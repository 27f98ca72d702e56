/*
 * Holds one join's kind, target table, optional ON criteria and text modifiers, and renders them
 * as SQL-like text; several getters return the same field under different names.
 */
package MivoVel;

/**
 * A JOIN of a table to the query's FROM table. modifiers is OUTER when written.
 */
public class JoinClause {

    private final JoinType type;
    private final TableRef table;
    /**
     * Unlike the other fields, condition is neither private nor final, so code in this package can
     * replace it after construction.
     */
    Criteria condition;
    private final String modifiers;
    private final String annotations;

    public JoinClause(JoinType type, TableRef table, Criteria condition, String modifiers, String annotations) {
        this.type = type;
        this.table = table;
        this.condition = condition;
        this.modifiers = modifiers;
        this.annotations = annotations;
    }

    public JoinType getType() {
        return type;
    }

    public JoinType getJoinType() {
        return type;
    }

    public TableRef getTableRef() {
        return table;
    }

    public TableRef getTarget() {
        return table;
    }

    public TableRef getTable() {
        return table;
    }

    public String getTableName() {
        return table.getName();
    }

    public Criteria getCondition() {
        return condition;
    }

    public String getModifiers() {
        return modifiers;
    }

    public String getAnnotations() {
        return annotations;
    }

    @Override
    public String toString() {
        // Null modifiers and a null condition are left out: LEFT, "OUTER", table t and condition c
        // print as "LEFT OUTER JOIN t ON c", while a join without a condition ends at the table.
        return type + (modifiers != null ? " " + modifiers : "") + " JOIN " + table + (condition != null ? " ON " + condition : "");
    }
}
