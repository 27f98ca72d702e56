/*
 * Runs a PPMd model as a state machine. State 0 reads the properties and builds the model, state 1
 * decodes, and state 7 is finished. resetState sets state 14, which restarts the existing model.
 */
package MivoVel;

class PpmdDecoder extends StreamDecoder
{
	private long memorySize = 0L;
	private PpmdModel model;

	public PpmdDecoder(long mem)
	{
		memorySize = mem;
	}

	@Override
	protected boolean decodeSymbols()
	{
		try
		{
			switch (state)
			{
				case 14:
					model.restart(0);
					model.decode(input, output);
					state = 7;
					return true;
				case 7:
					return false;
				case 0:
					// Example: props 0x0A5 gives order 6 from the low four bits and allocation 11
					// from the next eight bits, each stored minus one.
					int props = input.readBits(16);
					if (props == -1)
					{
						throw new DecoderException(130, "Out of input.");
					}
					else
					{
						int order = (props & 0xF) + 1;
						int alloc = ((props >> 4) & 0xFF) + 1;
						if (order < 2 || order > 16)
						{
							throw new DecoderException(101, "Bad model order.");
						}
						if (alloc < 1 || alloc > 256)
						{
							throw new DecoderException(101, "Bad allocation size.");
						}
						else
						{
							model = new PpmdModel(order, alloc);
							if (!model.allocate(memorySize - 2L))
							{
								throw new DecoderException(153, "Memory allocation for PPMd failed!");
							}
							state = 1;
						}
					}
				// On success, state 0 falls through to this case, so decoding starts in the same
				// call.
				case 1:
					switch (model.decode(input, output))
					{
						case 1:
							state = 7;
							return true;
						case 2:
							return false;
						case 0:
							return false;
						default:
							return false;
					}
				default:
					throw new DecoderException(199, "End of case statement!");
			}
		}
		catch (DecoderException ex)
		{
			// Running out of input returns false instead of failing; other decoder errors are
			// rethrown, and any other exception becomes error 101.
			if (ex.getCode() == 130)
				return false;
			else
				throw ex;
		}
		catch (Exception ex2)
		{
			throw new DecoderException(101, "Error decoding compressed data.");
		}
	}

	@Override
	public void resetState()
	{
		state = 14;
	}
}
