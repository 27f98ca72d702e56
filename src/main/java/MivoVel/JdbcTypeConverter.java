/*
 * Converts between java.sql.Types codes, type names and MySQL-style wire type codes, and reads and
 * writes binary column values. writeValue parses text through parseValue and encodes the result by
 * type, and readValue decodes the same layouts back into Java objects. The parse helpers do not
 * throw on bad text: numbers fall back to zero and dates to EPOCH. The two SQL helpers give a
 * column declaration, or a type name with its default length and scale, for a JDBC type.
 */
package MivoVel;

import java.nio.charset.Charset;
import java.sql.Types;

class JdbcTypeConverter
{
	/**
	 * Wire type codes; 14 and 15 are listed out of numeric order, and nothing is defined between
	 * 16 and 246.
	 */
	public static final int MYSQL_TYPE_DECIMAL     = 0;
	public static final int MYSQL_TYPE_TINY        = 1;
	public static final int MYSQL_TYPE_SHORT       = 2;
	public static final int MYSQL_TYPE_LONG        = 3;
	public static final int MYSQL_TYPE_FLOAT       = 4;
	public static final int MYSQL_TYPE_DOUBLE      = 5;
	public static final int MYSQL_TYPE_NULL        = 6;
	public static final int MYSQL_TYPE_TIMESTAMP   = 7;
	public static final int MYSQL_TYPE_LONGLONG    = 8;
	public static final int MYSQL_TYPE_INT24       = 9;
	public static final int MYSQL_TYPE_DATE        = 10;
	public static final int MYSQL_TYPE_TIME        = 11;
	public static final int MYSQL_TYPE_DATETIME    = 12;
	public static final int MYSQL_TYPE_YEAR        = 13;
	public static final int MYSQL_TYPE_VARCHAR     = 15;
	public static final int MYSQL_TYPE_NEWDATE     = 14;
	public static final int MYSQL_TYPE_BIT         = 16;
	public static final int MYSQL_TYPE_NEWDECIMAL  = 246;
	public static final int MYSQL_TYPE_ENUM        = 247;
	public static final int MYSQL_TYPE_SET         = 248;
	public static final int MYSQL_TYPE_TINY_BLOB   = 249;
	public static final int MYSQL_TYPE_MEDIUM_BLOB = 250;
	public static final int MYSQL_TYPE_LONG_BLOB   = 251;
	public static final int MYSQL_TYPE_BLOB        = 252;
	public static final int MYSQL_TYPE_VAR_STRING  = 253;
	public static final int MYSQL_TYPE_STRING      = 254;
	public static final int MYSQL_TYPE_GEOMETRY    = 255;

	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Fallback that parseValue and formatValue pass to parseDateTime, so a date that does not
	 * parse becomes 1970-01-01 00:00:00.
	 */
	public static final DateTimeValue EPOCH = new DateTimeValue(1970, 1, 1, 0, 0, 0);

	public static String toSqlTypeDefinition(int jdbcType, int len, Boolean allowCltob)
	{
		// allowCltob is unboxed here, so it must not be null for VARCHAR; when it is true, a
		// length of 600 gives TEXT and 300 gives varchar(300), and when it is false any length
		// stays varchar.
		if (jdbcType == Types.VARCHAR)
		{
			if (allowCltob && len > 512)
			{
				return "TEXT";
			}
			else
			{
				return String.format("varchar(%d)", len);
			}
		}
		if (jdbcType == Types.DOUBLE) return "double(10, 5)";
		if (jdbcType == Types.DECIMAL) return "decimal(10,5)";
		// All three integer types share one declaration, so a BIGINT column is declared as
		// int(11).
		if (jdbcType == Types.INTEGER || jdbcType == Types.BIGINT || jdbcType == Types.SMALLINT) return "int(11)";
		if (jdbcType == Types.DATE) return "date";
		if (jdbcType == Types.TIMESTAMP) return "datetime";
		if (jdbcType == Types.BOOLEAN) return "TINYINT(1)";
		if (jdbcType == Types.BINARY) return "binary(" +len+")";
		if (jdbcType == Types.VARBINARY || jdbcType == Types.LONGVARBINARY) return  "varbinary(" +len+")";
		// Any type not matched above, such as CHAR or CLOB, is declared TEXT.
		return "TEXT";
	}

	/**
	 * m needs at least two slots: m[0] gets the length or precision and m[1] the scale, with -1
	 * meaning none. For binary, varbinary and TEXT the array is left unchanged.
	 */
	public static String toSqlTypeName(int jdbcType, int []m)
	{
		// Fills m with the default length and precision of the type.
		if (jdbcType == Types.VARCHAR)
		{
			m[0] = -1;
			m[1] = -1;
			return "varchar";
		}
		if (jdbcType == Types.DOUBLE)
		{
			m[0] = 10;
			m[1] = 5;
			return "double";
		}
		if (jdbcType == Types.DECIMAL)
		{
			m[0] = 10;
			m[1] = 5;
			return "decimal";
		}
		if (jdbcType == Types.INTEGER || jdbcType == Types.SMALLINT || jdbcType == Types.BIGINT)
		{
			m[0] = 10;
			m[1] = 0;
			return "int";
		}
		if (jdbcType == Types.DATE)
		{
			m[0] = -1;
			m[1] = -1;
			return "date";
		}
		if (jdbcType == Types.TIMESTAMP)
		{
			m[0] = -1;
			m[1] = -1;
			return "datetime";
		}
		if (jdbcType == Types.BOOLEAN)
		{
			m[0] = 1;
			m[1] = -1;
			return "TINYINT";
		}
		if (jdbcType == Types.BINARY) return "binary";
		if (jdbcType == Types.VARBINARY || jdbcType == Types.LONGVARBINARY) return  "varbinary";
		return "TEXT";
	}

	public static int  toMysqlType(int jdbcType)
	{
		// Codes with no case fall to the default, so CHAR or NUMERIC are reported as a variable
		// string.
		switch (jdbcType)
		{
			case Types.BIGINT:
				return MYSQL_TYPE_LONGLONG;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.BLOB:
				return MYSQL_TYPE_BLOB;
			case Types.BOOLEAN:
				return MYSQL_TYPE_TINY;
			case Types.VARCHAR:
			case Types.JAVA_OBJECT:
			case 66647:
				return MYSQL_TYPE_VAR_STRING;
			case Types.DECIMAL:
				return MYSQL_TYPE_DECIMAL;
			case Types.DOUBLE:
				return MYSQL_TYPE_DOUBLE;
			case Types.FLOAT:
				return MYSQL_TYPE_FLOAT;
			case Types.INTEGER:
				return MYSQL_TYPE_LONG;
			case Types.SMALLINT:
				return MYSQL_TYPE_SHORT;
			case Types.TIME:
				return MYSQL_TYPE_TIME;
			case Types.DATE:
				return MYSQL_TYPE_DATE;
			case Types.TIMESTAMP:
				return MYSQL_TYPE_TIMESTAMP;
			case Types.TINYINT:
				return MYSQL_TYPE_TINY;
			default:
				return MYSQL_TYPE_VAR_STRING;
		}
	}

	public static int fromTypeName(String typeName)
	{
		// typeName must not be null. Stripping the prefix turns System.Int32 into INT32, which
		// maps to the LONG code; an unknown name maps to the variable string code.
		typeName = typeName.toUpperCase();
		if (typeName.startsWith("SYSTEM."))
		{
			typeName = typeName.substring(7);
		}

		if (typeName.equals("STRING"))
		{
			return MYSQL_TYPE_VAR_STRING;
		}
		else if (typeName.equals("DOUBLE"))
		{
			return MYSQL_TYPE_DOUBLE;
		}
		else if (typeName.equals("INT") || typeName.equals("INT32") || typeName.equals("INTEGER"))
		{
			return MYSQL_TYPE_LONG;
		}
		else if (typeName.equals("LONG"))
		{
			return MYSQL_TYPE_LONGLONG;
		}
		else if (typeName.equals("DATE"))
		{
			return MYSQL_TYPE_DATE;
		}
		else if (typeName.equals("DATETIME"))
		{
			return MYSQL_TYPE_DATETIME;
		}
		else if (typeName.equals("TIMESTAMP"))
		{
			return MYSQL_TYPE_TIMESTAMP;
		}
		else if (typeName.equals("BOOLEAN") || typeName.equals("BIT"))
		{
			return MYSQL_TYPE_TINY;
		}
		else if (typeName.equals("FLOAT"))
		{
			return MYSQL_TYPE_FLOAT;
		}
		else if (typeName.equals("SHORT") || typeName.equals("INT16"))
		{
			return MYSQL_TYPE_SHORT;
		}
		else if (typeName.equals("TIME"))
		{
			return MYSQL_TYPE_TIME;
		}
		else if (typeName.equals("DECIMAL"))
		{
			return MYSQL_TYPE_DECIMAL;
		}
		else
		{
			return MYSQL_TYPE_VAR_STRING;
		}
	}

	public static void writeValue(int jdbcType, PacketWriter msg, Charset charset, String value)
	{
		// Any exception is caught and ignored, so the caller gets no error signal.
		try
		{
			// jdbcType is compared with the MYSQL_TYPE codes both here and in parseValue, so the
			// object's Java type matches the cast in each case.
			Object ovalue = parseValue(jdbcType, value);
			// Types with no case here, such as decimal or blob, write nothing.
			switch (jdbcType)
			{
				case MYSQL_TYPE_TINY:
					msg.writeByte((byte) ovalue);
					break;
				case MYSQL_TYPE_SHORT:
					msg.writeShort((short) ovalue);
					break;
				case MYSQL_TYPE_LONG:
					msg.writeInt((int) ovalue);
					break;
				case MYSQL_TYPE_LONGLONG:
					msg.writeLong((long) ovalue);
					break;
				case MYSQL_TYPE_FLOAT:
					msg.writeFloat((float) ovalue);
					break;
				case MYSQL_TYPE_DOUBLE:
					msg.writeDouble((double) ovalue);
					break;
				case MYSQL_TYPE_VARCHAR:
				case MYSQL_TYPE_VAR_STRING:
				case MYSQL_TYPE_STRING:
					PacketStrings.write(msg, (String) ovalue, charset);
					break;
				case MYSQL_TYPE_DATE:
					DateTimeValue c = (DateTimeValue) ovalue;
					// The leading byte counts the bytes that follow: 2 for the year plus 1 each
					// for month and day gives 4.
					msg.writeByte(4);
					msg.writeShort(c.getYear());
					msg.writeByte(c.getMonth());
					msg.writeByte(c.getDay());
					break;
				case MYSQL_TYPE_TIME:
					DateTimeValue d = (DateTimeValue) ovalue;
					// 12 counts five zero bytes, three bytes for hour, minute and second, and four
					// for the fraction.
					msg.writeByte(12);
					msg.writeBytes(new byte[5]);
					msg.writeByte(d.getHour());
					msg.writeByte(d.getMinute());
					msg.writeByte(d.getSecond());
					msg.writeInt(d.getFraction());
					break;
				case MYSQL_TYPE_TIMESTAMP:
				case MYSQL_TYPE_DATETIME:
					DateTimeValue dt = (DateTimeValue) ovalue;
					// 11 counts the two-byte year, five single-byte parts and the four-byte
					// fraction.
					msg.writeByte(11);
					msg.writeShort(dt.getYear());
					msg.writeByte(dt.getMonth());
					msg.writeByte(dt.getDay());
					msg.writeByte(dt.getHour());
					msg.writeByte(dt.getMinute());
					msg.writeByte(dt.getSecond());
					msg.writeInt(dt.getFraction());
					break;
			}
		}
		catch (Exception x)
		{
		}
	}

	public static Object readValue(int mysqlType, PacketReader buffer, Charset charset)
	{
		try
		{
			switch (mysqlType)
			{
				case MYSQL_TYPE_TINY:
					return buffer.readByte();
				case MYSQL_TYPE_SHORT:
					return buffer.readShort();
				case MYSQL_TYPE_LONG:
					return buffer.readInt();
				case MYSQL_TYPE_LONGLONG:
					return buffer.readLong();
				case MYSQL_TYPE_FLOAT:
					return PacketReader.toFloat(buffer.readBytes(4));
				case MYSQL_TYPE_DATE:
					// Each temporal read consumes the length byte and ignores it, so the fixed
					// layout written by writeValue is assumed.
					int s = buffer.readByte();
					int year = buffer.readShort();
					int month = buffer.readByte();
					int day = buffer.readByte();
					return new DateTimeValue(year, month, day);
				case MYSQL_TYPE_TIME:
					// After the five skipped bytes, the three single bytes become the hour, minute
					// and second of a value dated 1970-01-01, and the trailing fraction is read
					// and dropped.
					s = buffer.readByte();
					buffer.readBytes(5);
					int d = buffer.readByte();
					int h = buffer.readByte();
					int m = buffer.readByte();
					s = buffer.readInt();
					return new DateTimeValue(1970, 1, 1, d, h, m);
				case MYSQL_TYPE_TIMESTAMP:
				case MYSQL_TYPE_DATETIME:
					s = buffer.readByte();
					year = buffer.readShort();
					month = buffer.readByte();
					day = buffer.readByte();
					int hour = buffer.readByte();
					int minute = buffer.readByte();
					int secs = buffer.readByte();
					// The fraction is read only to advance the buffer, so the result keeps whole
					// seconds.
					s = buffer.readInt();
					return new DateTimeValue(year, month, day, hour, minute, secs);
				case MYSQL_TYPE_DOUBLE:
					return PacketReader.toDouble(buffer.readBytes(8));
				case MYSQL_TYPE_VAR_STRING:
				case MYSQL_TYPE_VARCHAR:
				case MYSQL_TYPE_BLOB:
				case MYSQL_TYPE_STRING:
					return PacketStrings.read(buffer, charset);
				case MYSQL_TYPE_NULL:
					return null;
				// Unknown codes, like the NULL type and any read failure, yield null.
				default:
					return null;
			}
		}
		catch (Exception ignored)
		{
		}

		return null;
	}

	public static String formatValue(int jdbcType, String value)  throws ConnectorException
	{
		if (value == null) return null;
		// Empty text is kept only for string types; for any other type, such as an empty integer,
		// it becomes null.
		if (value.length() <= 0 && (jdbcType != MYSQL_TYPE_STRING && jdbcType != MYSQL_TYPE_VAR_STRING && jdbcType != MYSQL_TYPE_VARCHAR)) return null;
		switch (jdbcType)
		{
			case MYSQL_TYPE_TINY:
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
				{
					return value.equalsIgnoreCase("true") ? "1" : "0";
				}
				return value;
			case MYSQL_TYPE_BIT:
				// Only true in any case, or 1, gives "1"; any other text, such as yes or 2, gives
				// "0".
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1"))
				{
					return "1";
				}
				return "0";
			case MYSQL_TYPE_DATE:
				// The text is reparsed and rewritten in DateTimeValue's own format; text that does
				// not parse gives the EPOCH date rather than an error.
				return parseDateTime(value, null, EPOCH).toDateString();
			case MYSQL_TYPE_DATETIME:
			{
				DateTimeValue dt = parseDateTime(value, null, EPOCH);
				return dt.toDateTimeString();
			}
		}
		return value;
	}

	public static Object parseValue(int jdbcType, String value)
	{
		// Numeric text that does not parse becomes zero: "300" for the tiny type overflows a byte
		// and "abc" for the long type is not a number, and both yield 0.
		switch (jdbcType)
		{
			case MYSQL_TYPE_NULL:
				return null;
			case MYSQL_TYPE_TINY:
				return parseByte(value, (byte) 0);
			case MYSQL_TYPE_SHORT:
				return parseShort(value, (short) 0);
			case MYSQL_TYPE_LONG:
				return parseInt(value, 0);
			case MYSQL_TYPE_LONGLONG:
				return parseLong(value, 0);
			case MYSQL_TYPE_FLOAT:
				return parseFloat(value, (float) 0.0D);
			case MYSQL_TYPE_DOUBLE:
				return parseDouble(value, 0.0D);
			case MYSQL_TYPE_VARCHAR:
			case MYSQL_TYPE_VAR_STRING:
			case MYSQL_TYPE_STRING:
				return value;
			case MYSQL_TYPE_TIME:
			case MYSQL_TYPE_TIMESTAMP:
			case MYSQL_TYPE_DATE:
			case MYSQL_TYPE_DATETIME:
				return parseDateTime(value, null, EPOCH);
		}
		// Codes with no case, such as blob or decimal, parse to null.
		return null;
	}

	public static byte parseByte(String value, byte defaultValue)
	{
		try
		{
			return Byte.parseByte(value);
		}
		catch (Exception ignored)
		{
			// Reached only when Byte.parseByte fails, so "1" is handled by the parse and "TRUE" by
			// this fallback.
			if ("true".equalsIgnoreCase(value)) return 1;
			if ("false".equalsIgnoreCase(value)) return 0;
			return defaultValue;
		}
	}

	public static short parseShort(String value, short defaultValue)
	{
		try
		{
			return Short.parseShort(value);
		}
		catch (Exception ignored)
		{
			return defaultValue;
		}
	}

	public static double parseDouble(String value, double defaultValue)
	{
		try
		{
			return Double.parseDouble(value);
		}
		catch (Exception ignored)
		{
			return defaultValue;
		}
	}

	public static float parseFloat(String value, float defaultValue)
	{
		try
		{
			return Float.parseFloat(value);
		}
		catch (Exception ignored)
		{
			return defaultValue;
		}
	}

	public static int parseInt(String value, int defaultValue)
	{
		try
		{
			// A null value makes the parse throw, and the catch turns that into the default too.
			return Integer.parseInt(value);
		}
		catch (Exception ignored)
		{
			return defaultValue;
		}
	}

	public static long parseLong(String value, long defaultValue)
	{
		try
		{
			return Long.parseLong(value);
		}
		catch (Exception ignored)
		{
			return defaultValue;
		}
	}

	public static DateTimeValue parseDateTime(String value, String pattern, DateTimeValue defaultValue)
	{
		try
		{
			// A null or empty pattern selects DateTimeValue's default parse; any exception from
			// either parse returns defaultValue, which may itself be null.
			if (pattern == null || pattern.length() <= 0)
			{
				return DateTimeValue.parse(value);
			}
			else
			{
				return DateTimeValue.parse(value, pattern);
			}
		}
		catch (Exception ignored)
		{
			return defaultValue;
		}
	}
}
