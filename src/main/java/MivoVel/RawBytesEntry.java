package MivoVel;

/**
 * An output entry holding raw bytes.
 */
class RawBytesEntry extends OutputEntry {

	/**
	 * Constructor.
	 * 
	 * @param data buffered data.
	 */
	public RawBytesEntry(final byte[] data) {
		super();
		// Type 3 tags this entry and is passed to the stream alongside the data.
		type = 3;
		this.data = data;
	}

	/**
	 * Constructor.
	 */
	public RawBytesEntry() {
		// This constructor does not assign data.
		super();
		type = 3;
	}

	/**
	 * Writes the data into the specified output stream.
	 * 
	 * @param ostream stream to write the data to.
	 */
	@Override
	public void writeTo(final EntryOutput ostream) throws AuthException {
		ostream.write(data, type);
	}

}
