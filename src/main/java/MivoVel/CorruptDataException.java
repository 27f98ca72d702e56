/*
 * Exception for corrupt data, defaulting to a compressed-data message.
 */
package MivoVel;

public class CorruptDataException extends ExceptionBase
{
	public CorruptDataException()
	{
		super("Compressed data is corrupt");
	}
	
	public CorruptDataException(String message)
	{
		super(message);
	}
	
}
