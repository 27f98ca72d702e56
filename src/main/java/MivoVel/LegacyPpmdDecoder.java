/*
 * Codec descriptor that only sets its method id to 22.
 */
package MivoVel;

class LegacyPpmdDecoder extends CodecInfo
{
	public LegacyPpmdDecoder()
	{
		methodId = 22;
	}
}
