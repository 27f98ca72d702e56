/*
 * Sets type to 2 and writes value as one field of that type.
 */
package MivoVel;

class TypeTwoWriter extends HeaderBase {
	public TypeTwoWriter() {
		this.type = 2;
	}

	@Override
	public void writeHeader(HeaderWriter output) throws TlsProtocolException {
		output.writeField(value, type);
	}
}
