/*
 * A single constant array of SuiteQL function names, with no methods.
 */
package MivoVel;

/**
 * The functions SuiteQL runs (Oracle SQL functions), the only ones a SuiteQL query may call.
 */
public class FormulaRegistry {
  /**
   * Names are upper case and include the dotted BUILTIN forms; the order is mostly alphabetical
   * but not strict (BUILTIN.DF precedes BUILTIN.CF), so the array is not sorted for binary search.
   */
  public static final String[] SUPPORTED_FUNCTIONS = {"ABS", "ACOS", "ADD_MONTHS", "ASCII", "ASIN", "ATAN", "ATAN2", "AVG",
      "BUILTIN.DF", "BUILTIN.CF", "BUILTIN.CONSOLIDATE", "BUILTIN.CURRENCY", "BUILTIN.HIERARCHY", "BUILTIN.PERIOD",
      "BUILTIN.RELATIVE_RANGES", "CAST", "CEIL", "CHR", "COALESCE", "CONCAT", "COS", "COSH", "COUNT", "DECODE", "EXP",
      "EXTRACT", "FLOOR", "GREATEST", "INITCAP", "INSTR", "LAST_DAY", "LEAST", "LENGTH", "LN", "LOG", "LOWER", "LPAD",
      "LTRIM", "MAX", "MEDIAN", "MIN", "MOD", "MONTHS_BETWEEN", "NEXT_DAY", "NULLIF", "NVL", "NVL2", "POWER",
      "REGEXP_COUNT", "REGEXP_INSTR", "REGEXP_LIKE", "REGEXP_REPLACE", "REGEXP_SUBSTR", "REPLACE", "ROUND", "RPAD",
      "RTRIM", "SIGN", "SIN", "SINH", "SQRT", "STDDEV", "SUBSTR", "SUM", "SYSDATE", "TAN", "TANH", "TO_CHAR", "TO_DATE",
      "TO_NUMBER", "TRIM", "TRUNC", "UPPER", "VARIANCE"};
}
