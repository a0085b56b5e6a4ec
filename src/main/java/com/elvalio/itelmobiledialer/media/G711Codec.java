/*
 * Converts 16-bit PCM samples to and from 8-bit G.711 A-law and mu-law codes. Each encoder reads
 * 80 samples from input index 0 and writes them to the output starting at `offset`. Each decoder
 * reads bytes from `offset` and writes samples from output index 0. The only shared data are the
 * constant bit masks and the `segmentEnds` table used by both encoders.
 */
package com.elvalio.itelmobiledialer.media;

final class G711Codec {
	
    private static short signBit   = (short) 0x0080;
	private static final short quantMask = (short) 0x000F;
	private static final short segMask   = (short) 0x0070;
	private static short alawMask  = (short) 0x0055;
	private static short muBias    = (short) 0x0084;

	/**
	 * Inclusive upper magnitude for each of the 8 segments. A sample's segment is the first entry
	 * that its magnitude does not exceed.
	 */
	static short[] segmentEnds = {0xFF,0x1FF,0x3FF,0x7FF,0xFFF,0x1FFF,0x3FFF,0x7FFF};

	
	public static int encodeAlaw(short[] inputBuffer, int offset, byte[] outputBuffer)
	{
		int i, mask;
		int s;
		int seg;
		int g711_val = 0;
		int max_sample_number = 80;
		int sample_number = 0;
		

        for(	s = offset;
		        s < max_sample_number+offset; 
		        s++)
	      
		{
			// Input is read from index 0 regardless of `offset`, which only shifts where output
			// bytes land.
			i = inputBuffer[sample_number++];
			
			if (i >= 0){
				mask = (short)(signBit | alawMask);
			} else {
				mask = alawMask;
				i = -i;
			}
			
			// Example for sample 1000: it exceeds 0xFF and 0x1FF but not 0x3FF, so seg = 2. The
			// code becomes 0x20 | ((1000>>5)&0xF) = 0x2F, and XOR with the positive mask 0xD5
			// stores 0xFA.
			for (seg = 0; seg < 8 && i > segmentEnds[seg]; seg++) ;
			// Magnitudes above 0x7FFF, which only -32768 can reach, are clamped to the top of
			// segment 7.
			if (seg >= 8) { seg = 7; i = segmentEnds[7]; }
			
			g711_val = seg << 4;

			if (seg > 0)
				g711_val = g711_val | ((i >> (seg + 3)) & quantMask);
			else
				g711_val = g711_val | ((i >> 4) & quantMask);

			
			outputBuffer[s] = (byte) (g711_val ^ mask );
            
		}
		
		return 80;
		
	}
	

	
	public static int decodeAlaw(byte[] encodedBytes, int offset, int bytesLength, short[] decodedBuffer)
	{

		int max_sample_number = bytesLength;
		int sample_number = 0;
		int bytes_number = 0;
		int i, seg, symbol;
		
		for(	bytes_number = 0; 
				bytes_number < max_sample_number; 
				bytes_number++)
		{
			// The XOR with 0x55 undoes the encoder's even-bit inversion. Example: 0xFA becomes
			// 0xAF, giving quant 15 and seg 2.
			symbol = ((byte) (encodedBytes[offset] ^ alawMask)) & 0xFF;

			i = (symbol & quantMask) << 4;

			seg = (symbol & segMask) >> 4;

			if (seg > 0)
				i = (i + 0x100) << (seg - 1);
			decodedBuffer[sample_number++] =
				(short) (((symbol & signBit) > 0) ? i : -i);

            offset += 1;
            
		}	
		
		return bytesLength;
		

	}
	

	
	public static int encodeMulaw(short[] inputBuffer, int offset, byte[] outputBuffer)
	{
		int i; 
	    int[] mask = {0x7F, 0xFF};
		int j;

		int max_sample_number = 80;
		int sample_number = 0;

		for (j = offset; j < max_sample_number + offset; j++) {

			int val = inputBuffer[sample_number++];
			if (val < 0) {
				// Adding the 0x84 bias to the magnitude means segment search runs on biased
				// values. The `i` flag picks the XOR mask: 0x7F for negative samples, 0xFF
				// otherwise.
				val = muBias - val;
				i = 0;
			} else {
				val = muBias + val;
				i = 1;
			}
			int segNo;
			for (segNo = 0; segNo < 8 && val > segmentEnds[segNo]; segNo++)
				;
			byte out = 0;
			// A biased value above 0x7FFF has no segment, so it is emitted as the largest code
			// under the sign's mask.
			if (segNo >= 8) {
				out = (byte) (0x7f ^ mask[i]);
			} else {
				int high = (segNo << 4);
				int low = ((val >> (segNo + 3)) & quantMask);
				out = (byte) ((high | low) ^ mask[i]);
			}
			
			
			outputBuffer[j] = out;

		}
		
		return max_sample_number;
		

	}
	

	
	public static int decodeMulaw(byte[] encodedBytes, int offset, int bytesLength, short[] decodedBuffer)
	{
		int max_sample_number = bytesLength ;
		int sample_number = 0;
		int bytes_number = 0;
		int i, seg, symbol;
		
		for(	bytes_number = 0; 
				bytes_number < max_sample_number; 
				bytes_number++)
		{
			// The complement reverses the encoder's mask XOR. After it, the top bit is set for
			// samples that were encoded from negative input.
			symbol = ((byte) (~ (encodedBytes[offset])))& 0xFF;

			i = ((symbol & quantMask) << 3) + muBias;

			seg = (symbol & segMask) >> 4;

			i <<= seg;
			decodedBuffer[sample_number++] =
				(short) (((symbol & signBit) > 0) ? (muBias - i) : (i - muBias));

            offset += 1;
            
		}	
		
		// Unlike the A-law decoder, this returns twice the byte count, which is the size of the
		// decoded output in bytes.
		return max_sample_number * 2;
		

	}
	
	
	
}
