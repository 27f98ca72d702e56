package MivoVel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A bag of named values, each name holding one or more strings: request parameters, response
 * rows and records. Names are matched without regard to case. In indexed mode many rows share one
 * map of lower-case name to position, and each row holds its values in a Vector whose slots are a
 * String or a Vector of Strings.
 */
public class ConfigSource {
  private HashMap<String, List<String>> values = new LinkedHashMap<String, List<String>>();
  private boolean sharedMap;
  private boolean caseInsensitive = true;
  private boolean indexed;
  private HashMap indexMap;
  private Vector rowValues;
  private boolean nested;
  private Object schemaKey;
  private Object rowData;
  private boolean requireAll;

  private String key(String name) {
    return caseInsensitive ? name.toLowerCase() : name;
  }

  private List<String> list(String name, boolean create) {
    List<String> list = values.get(key(name));
    if (list == null && create) {
      list = new ArrayList<String>();
      values.put(key(name), list);
    }
    return list;
  }

  private Object slot(String name) {
    Integer index = indexMap == null ? null : (Integer) indexMap.get(name.toLowerCase());
    return index == null || rowValues == null || index >= rowValues.size() ? null : rowValues.get(index);
  }

  public void set(String name, String value) {
    if (indexed) {
      rowValues.set(position(name), value);
      return;
    }
    List<String> list = list(name, true);
    list.clear();
    list.add(value);
  }

  public void set(String name, Object value) {
    set(name, value == null ? null : value.toString());
  }

  public void setValue(String name, String value) {
    set(name, value);
  }

  public void put(String name, String value) {
    set(name, value);
  }

  public void setParam(String name, String value) {
    set(name, value);
  }

  /** Writes value number order of the name: a default for one entry of a list column. */
  public void addTypedValue(String name, String value, int order) {
    setValue(name, value, order);
  }

  public void addFilterValue(String name, String value) {
    add(name, value);
  }

  /** Adds one more value under the name. */
  public void add(String name, String value) {
    if (indexed) {
      setValue(name, value, count(name));
      return;
    }
    list(name, true).add(value);
  }

  public String get(String name) {
    return getValue(name, 0);
  }

  public String getField(String name) {
    return getValue(name);
  }

  public void setField(String name, String value) {
    set(name, value);
  }

  public String[] getFieldNames(String pattern) {
    return findNames(pattern);
  }

  public String getValue(String name) {
    return get(name);
  }

  public void remove(String name) {
    if (indexed) {
      Integer index = (Integer) indexMap.get(name.toLowerCase());
      if (index != null && index < rowValues.size()) {
        rowValues.set(index, null);
      }
      return;
    }
    values.remove(key(name));
  }

  public int count(String name) {
    if (indexed) {
      Object slot = slot(name);
      return slot == null ? 0 : slot instanceof Vector ? ((Vector) slot).size() : 1;
    }
    List<String> list = list(name, false);
    return list == null ? 0 : list.size();
  }

  public int getValueCount(String name) {
    return count(name);
  }

  public int getCount(String name) {
    return count(name);
  }

  public String getValue(String name, int index) {
    if (indexed) {
      Object slot = slot(name);
      if (slot instanceof Vector) {
        Vector v = (Vector) slot;
        return index < v.size() ? (String) v.get(index) : null;
      }
      return index == 0 && slot != null ? slot.toString() : null;
    }
    List<String> list = list(name, false);
    return list == null || index >= list.size() ? null : list.get(index);
  }

  public String getValueAt(String name, int index) {
    return getValue(name, index);
  }

  /** Writes value number index, growing the list with nulls as needed. */
  public void setValue(String name, String value, int index) {
    if (indexed) {
      int position = position(name);
      Object slot = rowValues.get(position);
      if (index == 0 && !(slot instanceof Vector)) {
        rowValues.set(position, value);
        return;
      }
      Vector<String> values = slot instanceof Vector ? (Vector<String>) slot : new Vector<String>();
      if (slot instanceof String) {
        values.add((String) slot);
      }
      while (values.size() <= index) {
        values.add(null);
      }
      values.set(index, value);
      rowValues.set(position, values);
      return;
    }
    List<String> list = list(name, true);
    while (list.size() <= index) {
      list.add(null);
    }
    list.set(index, value);
  }

  public void setValueAt(String name, String value, int index) {
    setValue(name, value, index);
  }

  /** The names, lower case unless the bag was made case-sensitive. */
  public String[] getNames() {
    if (indexed && indexMap != null) {
      List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(indexMap.entrySet());
      entries.sort(Map.Entry.comparingByValue());
      String[] result = new String[entries.size()];
      for (int i = 0; i < result.length; i++) {
        result[i] = entries.get(i).getKey();
      }
      return result;
    }
    return values.keySet().toArray(new String[0]);
  }

  public String[] getColumns() {
    return getNames();
  }

  /** Names matching a pattern in which "*" stands for any run of characters. */
  public String[] findNames(String pattern) {
    String regex = ("\\Q" + pattern.toLowerCase() + "\\E").replace("*", "\\E.*\\Q");
    List<String> result = new ArrayList<String>();
    for (String name : getNames()) {
      if (name.toLowerCase().matches(regex)) {
        result.add(name);
      }
    }
    return result.toArray(new String[0]);
  }

  public String[] getKeys(String pattern) {
    return findNames(pattern);
  }

  /** The map of name to position of an indexed row (else of name to values); writes through it change this bag. */
  public HashMap getAttributeMap() {
    return indexed ? indexMap : values;
  }

  /** Makes this an indexed row sharing another row's map of name to position. */
  public void setAttributeMap(HashMap map) {
    indexed = true;
    indexMap = map;
    sharedMap = true;
    if (rowValues == null) {
      rowValues = new Vector();
    }
  }

  public boolean hasAttributeMap() {
    return sharedMap;
  }

  public void setCaseInsensitive(boolean caseInsensitive) {
    this.caseInsensitive = caseInsensitive;
  }

  /** The values of an indexed row, by position. */
  public Vector getProperties() {
    return rowValues;
  }

  public void setProperties(Vector values) {
    rowValues = values;
  }

  /** The position of a name in an indexed row, added to the shared map when new. */
  private int position(String name) {
    String key = name.toLowerCase();
    Integer index = (Integer) indexMap.get(key);
    if (index == null) {
      index = indexMap.size();
      indexMap.put(key, index);
    }
    while (rowValues.size() <= index) {
      rowValues.add(null);
    }
    return index;
  }

  public boolean isIndexed() {
    return indexed;
  }

  /** An indexed row starts with no values; they are added in index-map order. */
  public void setIndexed(boolean indexed) {
    this.indexed = indexed;
    if (indexed && rowValues == null) {
      rowValues = new Vector();
    }
  }

  public HashMap getIndexMap() {
    return indexMap;
  }

  public void setIndexMap(HashMap indexMap) {
    this.indexMap = indexMap;
  }

  public Vector getValues() {
    return rowValues;
  }

  public void setValues(Vector values) {
    this.rowValues = values;
  }

  /** The row's name-to-position map (an indexed row's values are set with setEntry). */
  public void setValues(Map positions) {
    HashMap lower = new HashMap();
    for (Object e : positions.entrySet()) {
      lower.put(((String) ((Map.Entry) e).getKey()).toLowerCase(), ((Map.Entry) e).getValue());
    }
    indexMap = lower;
  }

  public void setColumnIndexes(HashMap positions) {
    setValues((Map) positions);
  }

  public void setEntry(Object values) {
    setValues((Vector) values);
  }

  /** A complete record is read through its index map. */
  public void setComplete(boolean complete) {
    setIndexed(complete);
  }

  public boolean isNested() {
    return nested;
  }

  public void setNested(boolean nested) {
    this.nested = nested;
  }

  public Object getSchemaKey() {
    return schemaKey;
  }

  public void setSchemaKey(Object schemaKey) {
    this.schemaKey = schemaKey;
  }

  public Object getRowData() {
    return rowData;
  }

  public void setRowData(Object rowData) {
    this.rowData = rowData;
  }

  public void setRequireAll(boolean requireAll) {
    this.requireAll = requireAll;
  }

  /** One half of a request header: its name under header:name, its value under header:value. */
  public void setHeader(String name, String value) {
    add(name, value);
  }

  /** The record's names, with getValue() its values: a row written whole. */
  public String[] getKey() {
    return getNames();
  }

  public Vector getValue() {
    Vector row = new Vector();
    for (String name : getNames()) {
      row.add(get(name));
    }
    return row;
  }
}
