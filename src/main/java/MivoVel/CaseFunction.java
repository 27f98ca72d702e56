package MivoVel;

import java.sql.Types;
import java.util.Hashtable;

/**
 * Evaluates CASE in two forms. A null first argument means each odd argument is a condition;
 * otherwise each odd argument is compared for equality with the first. An even argument count
 * means the last argument is the ELSE value.
 */
class CaseFunction extends FunctionBase
{
	public static final String FUNCTION_NAME = "CASE";

	private static ValueComparator comparator = new ValueComparator();
	private boolean nullable;
	
	public CaseFunction()
	{
		this(false);
	}
	
	public CaseFunction(boolean nullable)
	{
		super(FUNCTION_NAME, -99, 1, 255);
		
		this.nullable = nullable;
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] arguments) throws Exception
	{
		if (arguments.length > 0)
		{
			// Check for an Else clause.
			boolean elseClause = (arguments.length % 2 == 0);
			
			// Get the endIndex for any \"CASE WHEN\" and \"WHEN\" comparisons.
			int endIndex = (elseClause) ? arguments.length - 2 : arguments.length -1;
			
			// Searched form. For example, [null, "true", "A", "false", "B", "C"] has 6 arguments,
			// so it has an ELSE and endIndex is 4; the condition at 1 is true, so it returns "A".
			if (arguments[0] == null)
			{			
				// Check all supplied boolean expressions.
				for (int i = 1; i <= endIndex; i+=2)
				{
					boolean result = false;
					
					try
					{
						// Any exception, including the one a null condition raises, leaves result
						// false, so that pair is skipped.
						result = StringUtils.parseBoolean(arguments[i].toString(), false);
					}
					catch (Exception ignore)
					{
					}
					
					// If the evaluated boolean expression returns true, return the matching THEN value.
					if (result)
					{
						return arguments[i + 1];
					}
				}
			}
			else
			{
				// Simple form. For example, [2, 1, "one", 2, "two"] has 5 arguments and no ELSE,
				// so endIndex is 4; the match at index 3 returns "two".
				Object test = arguments[0];
				
				// Keep checking the Whens until one matches,
				//  then return the expression;
				for (int i = 1; i <= endIndex; i+=2)
				{
					// If the expression matches one of the Whens, return the THEN clause.
					if (comparator.matches(test, arguments[i], ComparisonOperator.EQUAL))
					{
						return arguments[i + 1];
					}
				}
			}
			
			// If still here, it wasn't found, check for an Else clause.
			if (elseClause)
			{
				return arguments[arguments.length -1];
			}
		}

		// Returned when there are no arguments, or when nothing matched and there is no ELSE.
		return null;
	}

    @Override
    public Expression inferType(Expression[] arguments) throws Exception
    {
		// Check for an Else clause.
		boolean elseClause = (arguments.length % 2 == 0);
		
		// Get the endIndex for any \"CASE WHEN\" and \"WHEN\" comparisons.
		int endIndex = (elseClause) ? arguments.length - 2 : arguments.length -1;
		
		// -99 means no type has been merged yet; mergeType returns the other type unchanged for
		// it.
		int dataType = -99;
		
		// With an Else clause the last step moves by one, so the Else value is included.
		for (int i = 1; i <= endIndex; i += (elseClause && i + 2 > endIndex) ? 1 : 2)
		{
			if (arguments[i + 1].getLiteral() != null)
			{
				if (arguments[i + 1].getLiteral().getKind() != DataTypeKind.NULL)
				{
					// NULL literals never change the inferred type.
					dataType = mergeType(dataType, arguments[i + 1].getLiteral().getDataType());
				}
			}
			else if (arguments[i + 1].getColumn() != null)
			{
				// A column result replaces the type gathered so far instead of merging with it.
				dataType = arguments[i + 1].getColumn().getDataType();
			}
		}
		
		// dataType stays -99 when every result is a NULL literal or is neither a literal nor a
		// column.
		ColumnDefinition column = new ColumnDefinition(-1, "", "", "",
													   "", this.getName(),
													   this.getName(), dataType, 0, 0, 0, 0,
													   false, false,
													   false,
													   true, true, false, false, null, null, null);
		
		return new TypedExpression(column, null);
    }

    @Override
    public boolean isNullable() 
	{
    	return this.nullable;
	}
    
    /*
     * This will attempt to determine the type for a case expression an will return
     * the numeric code that corresponds to the type or java.sql.Types.VARCHAR by default
     */
	public static int typeOf(FunctionCall functionCall, Hashtable<String,ColumnCollection> knownTables,  ColumnCollection knownColumns) throws Exception
	{
		// A return column already resolved on the call takes precedence over inspecting the
		// arguments.
		FunctionInfo fi = functionCall.getFunctionInfo();
		
		if (fi!= null && fi.getReturnColumn()!=null)
		{
			return fi.getReturnColumn().getDataType();
		}
		else if (StringUtils.equalsIgnoreCase(CaseFunction.FUNCTION_NAME, functionCall.getName()))
		{
			ArgumentList aExpressions = functionCall.getArguments();
			boolean elseClause = (aExpressions.size() % 2 == 0);
			int endIndex = (elseClause) ? aExpressions.size() - 2 : aExpressions.size() -1;
			
			int dataType = -99;
			// With an Else clause the last step moves by one, so the Else value is included.
			for (int i = 1; i <= endIndex; i += (elseClause && i + 2 > endIndex) ? 1 : 2)
			{
				ExpressionNode node = (ExpressionNode) aExpressions.get(i + 1);
				
				if (node instanceof LiteralExpression)
				{
					dataType = mergeType(dataType, ((LiteralExpression)node).getValue().getDataType());
				}
				else if (node instanceof ColumnReference)
				{
					ColumnReference columnRef = (ColumnReference)node;
					ColumnCollection columns = null;
					String tblName = (columnRef.getTable() == null) ? null : columnRef.getTable().getName();
					if (StringUtils.isNullOrEmpty(tblName))
					{
						columns = knownColumns;
					}
					else
					{
						// Lookups use the lower-cased table name, so knownTables keys must be
						// lower case.
						columns = knownTables.get(tblName.toLowerCase());
					}
					
					if (columns != null)
					{
						dataType = columns.getColumn(columnRef.getColumnName()).getSqlType();
					}
					else
					{
						// An unknown table falls back to VARCHAR.
						dataType = Types.VARCHAR;
					}
				}
				else if (node instanceof OperatorExpression)
				{
					if (((OperatorExpression)node).getOperator() == OperatorType.CONCAT)
					{
						dataType = Types.VARCHAR;
					}
					else
					{
						// Any operator other than CONCAT is treated as numeric.
						dataType = Types.DOUBLE;
					}
				}
				else if (node instanceof FunctionCall)
				{
					dataType = typeOf((FunctionCall)node, knownTables, knownColumns);
				}
				else
				{
					dataType = Types.VARCHAR;
				}
			}
			
			// Only literal branches are merged; every other branch overwrites, so the last
			// non-literal branch wins.
			return dataType;
		}
		return Types.VARCHAR;
	}
	
	/**
	 * The first argument is the type so far. Integer kinds widen to INTEGER or BIGINT, and any mix
	 * with DECIMAL, FLOAT or DOUBLE gives DOUBLE. Every other mismatch gives VARCHAR: INTEGER with
	 * BIGINT gives BIGINT, and BIGINT with DATE gives VARCHAR.
	 */
	private static int mergeType(int newType, int existingType)
	{
		if (newType == -99)
		{
			return existingType;
		}
		
		if (newType == existingType)
		{
			return existingType;
		}
		
		if (newType == Types.BIGINT)
		{
			switch (existingType)
			{
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.INTEGER:
				case Types.SMALLINT:
					return Types.BIGINT;
				case Types.DECIMAL:
				case Types.FLOAT:
				case Types.DOUBLE:
					return Types.DOUBLE;
			}
		}
		else if (newType == Types.INTEGER || newType == Types.SMALLINT || newType == Types.TINYINT)
		{
			switch (existingType)
			{
				case Types.TINYINT:
				case Types.INTEGER:
				case Types.SMALLINT:
					return Types.INTEGER;
				case Types.BIGINT:
					return Types.BIGINT;
				case Types.DECIMAL:
				case Types.FLOAT:
				case Types.DOUBLE:
					return Types.DOUBLE;
			}
		}
		else if (newType == Types.DOUBLE || newType == Types.FLOAT || newType == Types.DECIMAL)
		{
			switch (existingType)
			{
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.DECIMAL:
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.FLOAT:
				case Types.DOUBLE:
					return Types.DOUBLE;
			}
		}
		
		return Types.VARCHAR;
    }
}
