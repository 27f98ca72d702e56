/*
 * Record with a bit length of 256 and block length of 136, cloned by building a fresh instance and
 * copying state into it.
 */
package MivoVel;

public class DefaultRecord extends BaseRecord
{	
	public DefaultRecord()
	{
		this.bitLength = 256;
		this.blockLength = 136;
		
		// Any exception from init is discarded here.
		try
		{
			init();
		}
		catch (Exception ignore)
		{
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		DefaultRecord result = new DefaultRecord();
		
		this.copyTo(result);
		
		return result;
	}
}
