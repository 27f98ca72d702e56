package cdata.jdbc.netsuite;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * A procedure call, {call Name(?, ...)} or EXEC Name @Input = ?, ...: the ? values are the
 * procedure's inputs in order. Its result is the procedure's rows; an out parameter, by name or
 * number, is that column of the first row. Inputs are set by number only.
 */
public class NetSuiteCallableStatement extends NetSuitePreparedStatement implements CallableStatement {
  public NetSuiteCallableStatement(NetSuiteConnection connection, String sql) {
    super(connection, sql.trim().startsWith("{") ? sql.trim().substring(1, sql.trim().lastIndexOf('}')) : sql);
  }

  /** The result positioned on its first row. */
  private ResultSet out() throws SQLException {
    ResultSet rs = getResultSet();
    if (rs == null) {
      throw new SQLException("The procedure has not been executed.");
    }
    if (rs.getRow() == 0 && !rs.next()) {
      throw new SQLException("The procedure gave no rows.");
    }
    return rs;
  }

  @Override public Array getArray(String a0) throws SQLException { return out().getArray(a0); }
  @Override public Array getArray(int a0) throws SQLException { return out().getArray(a0); }
  @Override public BigDecimal getBigDecimal(String a0) throws SQLException { return out().getBigDecimal(a0); }
  @Override @Deprecated public BigDecimal getBigDecimal(int a0, int a1) throws SQLException { return out().getBigDecimal(a0, a1); }
  @Override public BigDecimal getBigDecimal(int a0) throws SQLException { return out().getBigDecimal(a0); }
  @Override public Blob getBlob(String a0) throws SQLException { return out().getBlob(a0); }
  @Override public Blob getBlob(int a0) throws SQLException { return out().getBlob(a0); }
  @Override public boolean getBoolean(String a0) throws SQLException { return out().getBoolean(a0); }
  @Override public boolean getBoolean(int a0) throws SQLException { return out().getBoolean(a0); }
  @Override public byte getByte(String a0) throws SQLException { return out().getByte(a0); }
  @Override public byte getByte(int a0) throws SQLException { return out().getByte(a0); }
  @Override public byte[] getBytes(String a0) throws SQLException { return out().getBytes(a0); }
  @Override public byte[] getBytes(int a0) throws SQLException { return out().getBytes(a0); }
  @Override public Reader getCharacterStream(String a0) throws SQLException { return out().getCharacterStream(a0); }
  @Override public Reader getCharacterStream(int a0) throws SQLException { return out().getCharacterStream(a0); }
  @Override public Clob getClob(String a0) throws SQLException { return out().getClob(a0); }
  @Override public Clob getClob(int a0) throws SQLException { return out().getClob(a0); }
  @Override public Date getDate(String a0, Calendar a1) throws SQLException { return out().getDate(a0, a1); }
  @Override public Date getDate(String a0) throws SQLException { return out().getDate(a0); }
  @Override public Date getDate(int a0, Calendar a1) throws SQLException { return out().getDate(a0, a1); }
  @Override public Date getDate(int a0) throws SQLException { return out().getDate(a0); }
  @Override public double getDouble(String a0) throws SQLException { return out().getDouble(a0); }
  @Override public double getDouble(int a0) throws SQLException { return out().getDouble(a0); }
  @Override public float getFloat(String a0) throws SQLException { return out().getFloat(a0); }
  @Override public float getFloat(int a0) throws SQLException { return out().getFloat(a0); }
  @Override public int getInt(String a0) throws SQLException { return out().getInt(a0); }
  @Override public int getInt(int a0) throws SQLException { return out().getInt(a0); }
  @Override public long getLong(String a0) throws SQLException { return out().getLong(a0); }
  @Override public long getLong(int a0) throws SQLException { return out().getLong(a0); }
  @Override public Reader getNCharacterStream(String a0) throws SQLException { return out().getNCharacterStream(a0); }
  @Override public Reader getNCharacterStream(int a0) throws SQLException { return out().getNCharacterStream(a0); }
  @Override public NClob getNClob(String a0) throws SQLException { return out().getNClob(a0); }
  @Override public NClob getNClob(int a0) throws SQLException { return out().getNClob(a0); }
  @Override public String getNString(String a0) throws SQLException { return out().getNString(a0); }
  @Override public String getNString(int a0) throws SQLException { return out().getNString(a0); }
  @Override public <T> T getObject(String a0, Class<T> a1) throws SQLException { return out().getObject(a0, a1); }
  @Override public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException { return out().getObject(a0, a1); }
  @Override public Object getObject(String a0) throws SQLException { return out().getObject(a0); }
  @Override public <T> T getObject(int a0, Class<T> a1) throws SQLException { return out().getObject(a0, a1); }
  @Override public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException { return out().getObject(a0, a1); }
  @Override public Object getObject(int a0) throws SQLException { return out().getObject(a0); }
  @Override public Ref getRef(String a0) throws SQLException { return out().getRef(a0); }
  @Override public Ref getRef(int a0) throws SQLException { return out().getRef(a0); }
  @Override public RowId getRowId(String a0) throws SQLException { return out().getRowId(a0); }
  @Override public RowId getRowId(int a0) throws SQLException { return out().getRowId(a0); }
  @Override public SQLXML getSQLXML(String a0) throws SQLException { return out().getSQLXML(a0); }
  @Override public SQLXML getSQLXML(int a0) throws SQLException { return out().getSQLXML(a0); }
  @Override public short getShort(String a0) throws SQLException { return out().getShort(a0); }
  @Override public short getShort(int a0) throws SQLException { return out().getShort(a0); }
  @Override public String getString(String a0) throws SQLException { return out().getString(a0); }
  @Override public String getString(int a0) throws SQLException { return out().getString(a0); }
  @Override public Time getTime(String a0, Calendar a1) throws SQLException { return out().getTime(a0, a1); }
  @Override public Time getTime(String a0) throws SQLException { return out().getTime(a0); }
  @Override public Time getTime(int a0, Calendar a1) throws SQLException { return out().getTime(a0, a1); }
  @Override public Time getTime(int a0) throws SQLException { return out().getTime(a0); }
  @Override public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException { return out().getTimestamp(a0, a1); }
  @Override public Timestamp getTimestamp(String a0) throws SQLException { return out().getTimestamp(a0); }
  @Override public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException { return out().getTimestamp(a0, a1); }
  @Override public Timestamp getTimestamp(int a0) throws SQLException { return out().getTimestamp(a0); }
  @Override public URL getURL(String a0) throws SQLException { return out().getURL(a0); }
  @Override public URL getURL(int a0) throws SQLException { return out().getURL(a0); }
  @Override public void registerOutParameter(String a0, int a1, String a2) throws SQLException {}
  @Override public void registerOutParameter(String a0, int a1, int a2) throws SQLException {}
  @Override public void registerOutParameter(String a0, int a1) throws SQLException {}
  @Override public void registerOutParameter(int a0, int a1, String a2) throws SQLException {}
  @Override public void registerOutParameter(int a0, int a1, int a2) throws SQLException {}
  @Override public void registerOutParameter(int a0, int a1) throws SQLException {}
  @Override public void setAsciiStream(String a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setAsciiStream(String a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setAsciiStream(String a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setBigDecimal(String a0, BigDecimal a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setBinaryStream(String a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setBinaryStream(String a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setBinaryStream(String a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setBlob(String a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setBlob(String a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setBlob(String a0, Blob a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setBoolean(String a0, boolean a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setByte(String a0, byte a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setBytes(String a0, byte[] a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setCharacterStream(String a0, Reader a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setCharacterStream(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setClob(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setClob(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setClob(String a0, Clob a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setDate(String a0, Date a1, Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setDate(String a0, Date a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setDouble(String a0, double a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setFloat(String a0, float a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setInt(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setLong(String a0, long a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setNCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setNCharacterStream(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setNClob(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setNClob(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setNClob(String a0, NClob a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setNString(String a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setNull(String a0, int a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setNull(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setObject(String a0, Object a1, int a2, int a3) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setObject(String a0, Object a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setObject(String a0, Object a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setRowId(String a0, RowId a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setSQLXML(String a0, SQLXML a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setShort(String a0, short a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setString(String a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setTime(String a0, Time a1, Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setTime(String a0, Time a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setTimestamp(String a0, Timestamp a1, Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setTimestamp(String a0, Timestamp a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public void setURL(String a0, URL a1) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  @Override public boolean wasNull() throws SQLException { return out().wasNull(); }
}
