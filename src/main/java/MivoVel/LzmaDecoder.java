package MivoVel;

import java.io.IOException;

/**
 * Decodes LZMA symbols into the output window until it has no space left. Probabilities and rep
 * distances come from LzmaBaseCoder.
 */
public final class LzmaDecoder extends LzmaBaseCoder {
	
	public final OutputWindow outWindow;
	public final RangeBitReader rangeDecoder;
	private final LiteralDecoder literalDecoder;
	private final LenDecoder matchLenDecoder = new LenDecoder();
	private final LenDecoder repLenDecoder = new LenDecoder();
	
	public LzmaDecoder(OutputWindow window, RangeBitReader rd, int lc, int lp, int pb) {
		super(pb);
		this.outWindow = window;
		this.rangeDecoder = rd;
		literalDecoder = new LiteralDecoder(lc, lp);
		
		reset();
	}
	
	@Override
	public void reset() {
		super.reset();
		literalDecoder.reset();
		matchLenDecoder.reset();
		repLenDecoder.reset();
	}
	
	public void decode() throws IOException {
		
		// Bytes of a match left over from the previous call are written before new symbols are
		// decoded.
		outWindow.repeatPending();
		while (outWindow.hasSpace()) {
			
			final int posState = outWindow.getPos() & posMask;
			
			if (rangeDecoder.decodeBit(isMatch[super.state.get()], posState) == 0) {
				// Byte literal
				literalDecoder.decode();
				
			} else {
				// Match or rep match
				int distance;
				if (rangeDecoder.decodeBit(isRep, super.state.get()) == 0) {
					distance = decodeMatch(posState);
				} else {
					distance = decodeRep(posState);
				}
				
				// Put and get bytes using specified distance and length from the output window
				outWindow.repeat(reps[0], distance);  // reps[0] is set inside decodeMatch()/decodeRep()
			}
		}
		
		rangeDecoder.normalize();
		// When the window is full, the stream counts as corrupt unless the range decoder has
		// finished.
		if (!rangeDecoder.isFinished()) {
			throw new CorruptDataException();
		}
		
	}
	
	// Called if a match: update the rep distances
	private int decodeMatch(int posState) throws IOException {
		
		super.state.updateMatch();
		
		// Shift the rep distances; reps[0] receives the new distance below
		reps[3] = reps[2];
		reps[2] = reps[1];
		reps[1] = reps[0];
		
		final int len = matchLenDecoder.decode(posState);
		
		final int distanceSlot = rangeDecoder.decodeBitTree(distSlots[getDistState(len)]);
		if (distanceSlot < 4)
			reps[0] = distanceSlot;
		else {
			// Slots 0–3 are the distance itself. Higher slots give the top two bits and the bit
			// count: slot 9 gives numBits 3 and base 24, and the low 3 bits make 24–31. Slots 14
			// and up read numBits-4 direct bits, then 4 align bits.
			final int numBits = (distanceSlot >> 1) - 1;
			reps[0] = (2 | (distanceSlot & 1)) << numBits;
			if (distanceSlot < 14)
				reps[0] |= rangeDecoder.decodeReverseBitTree(distSpecial[distanceSlot - 4]);
			else {  // direct bits followed by the align bits
				reps[0] |= rangeDecoder.decodeDirectBits(numBits - 4) << 4;
				reps[0] |= rangeDecoder.decodeReverseBitTree(distAlign);
			}
		}
		
		// The match length is returned; the distance is left in reps[0].
		return len;
	}
	
	
	// Called if a rep match: update the rep distances
	private int decodeRep(int posState) throws IOException {
		if (rangeDecoder.decodeBit(isRep0, super.state.get()) == 0) {
			// Short rep: a single byte at distance reps[0]
			if (rangeDecoder.decodeBit(isRep0Long[super.state.get()], posState) == 0) {
				super.state.updateShortRep();
				return 1;
			}
		} else {
			int distance;
			if (rangeDecoder.decodeBit(isRep1, super.state.get()) == 0) {
				distance = reps[1];
			} else {
				if (rangeDecoder.decodeBit(isRep2, super.state.get()) == 0)
					distance = reps[2];
				else {
					// A reused distance moves to the front, and the ones before it each shift down
					// by one.
					distance = reps[3];
					reps[3] = reps[2];
				}
				reps[2] = reps[1];
			}
			reps[1] = reps[0];
			reps[0] = distance;
		}
		super.state.updateLongRep();
		return repLenDecoder.decode(posState);
	}
	
	private class LenDecoder extends LenCoder {
		// Decode len with a specified posState
		int decode(int posState) throws IOException {
			// Lengths 2–9 use the low tree, 10–17 the mid tree, and 18 and up the high tree.
			if (rangeDecoder.decodeBit(choice, 0) == 0) {
				return 2 + rangeDecoder.decodeBitTree(low[posState]);
			}
			if (rangeDecoder.decodeBit(choice, 1) == 0) {
				return 2 + 8 + rangeDecoder.decodeBitTree(mid[posState]);
			}
			return 2 + 8 + 8 + rangeDecoder.decodeBitTree(high);
		}
	}
	
	private class LiteralDecoder extends LiteralCoderBase {
		
		LiteralSubCoder[] coders;
		
		LiteralDecoder(int pb, int lp) {
			super(pb, lp);
			// One subcoder for each context combination, so 1 << (pb + lp) of them.
			coders = new LiteralSubCoder[(1 << (pb + lp))];
			for (int i = 0; i < coders.length; ++i) {
				coders[i] = new LiteralSubCoder();
			}
		}
		
		void reset() {
			for (int i = 0; i < coders.length; ++i) {
				coders[i].reset();
			}
		}
		
		void decode() throws IOException {
			int histByte = outWindow.getByte(0);
			int outByte = outWindow.getPos();
			int index = getSubcoderIndex(histByte, outByte);
			coders[index].decode();
		}
		
		private class LiteralSubCoder extends LiteralSubcoderBase {
			// Decode one byte literal, coded bit by bit from MSB to LSB
			void decode() throws IOException {
				int symbol = 1;
				if (state.isLiteral()) {
					do {
						symbol = (symbol << 1) | rangeDecoder.decodeBit(probs, symbol);
					} while (symbol < 0x100);
				} else {
					// After a match, the byte at distance reps[0] is used as context
					int matchByte = outWindow.getByte(reps[0]);
					int offset = 0x100;
					do {
						matchByte <<= 1;
						int bit = (matchByte & offset);
						int subCoderIndex = (offset + bit + symbol);
						int bitDecoded = rangeDecoder.decodeBit(probs, subCoderIndex);
						symbol = (symbol << 1) | bitDecoded;
						// Once a decoded bit differs from the match byte's bit, offset becomes 0,
						// and the remaining bits decode without match context.
						offset &= 0 - bitDecoded ^ ~bit;
					} while (symbol < 0x100);
				}
				outWindow.putByte((byte) symbol);
				state.updateLiteral();
			}
		}
	}
}
