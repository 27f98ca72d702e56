package MivoVel;

/**
 * Callback that sets a column, by index, to a string or to null.
 */
interface ValueSetter {
	void setString(int columnIndex, String value);
	void setNull(int columnIndex);
}
;
