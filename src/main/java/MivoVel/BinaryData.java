package MivoVel;

/**
 * A field value that holds binary data.
 */
class BinaryData extends ByteArrayValue
{
	/**
	 * Without an argument, the value is left to ByteArrayValue's defaults.
	 */
	public BinaryData(){}
	
	public BinaryData(byte[] value) {
		super(value);
	}

}
