/*
 * Block decoder that runs a keyed block cipher over each block, with its key schedule built once
 * in the constructor.
 */
package MivoVel;

class KeyedBlockDecoder extends BlockModeDecoder
{
	private int keys[] = new int[64];
	private int numRounds = 10;

	KeyedBlockDecoder (byte key[], byte fixed[], int prefix, int suffix, int blockSize)
	{
		super(fixed, 16, 16, prefix, suffix, blockSize);
		// Modes 3, 4 and 6 keep the first schedule that expandKeys fills and encrypt; other modes
		// keep the second and decrypt. The test in decodeBlocks must match.
		if (mode == 4 || mode == 3 || mode == 6)
		{
			numRounds = BlockCipherCore.expandKeys(key, keys, new int[64]);
		}
		else
		{
			numRounds = BlockCipherCore.expandKeys(key, new int[64], keys);
		}
		usesIv = true;
		needsReset = true;
	}

	@Override
	protected void decodeBlocks () throws Exception
	{
		if (mode == 4 || mode == 3 || mode == 6)
		{
			BlockCipherCore.encryptBlock(block, keys, numRounds);
		}
		else
		{
			BlockCipherCore.decryptBlock(block, keys, numRounds);
		}
	}
}
