/*
 * Streaming base64 decoder: decode maps each input byte through a 128-entry lookup table, gathers
 * valid 6-bit values into a four-slot group buffer and turns each full group into one to three
 * output bytes. The group buffer and its fill count are instance state kept between calls, so
 * input may be split anywhere across successive decode calls on one decoder, but one decoder must
 * not be shared between unrelated streams. Bytes outside the table, or mapped to -1, are skipped
 * without error.
 */
package PriviMex;

class Base64Decoder
{
	/**
	 * Indexed by input byte value 0–127: -1 means skip, 99 marks padding, and any other entry is a
	 * 6-bit value 0–63 set by the static block.
	 */
	private static final byte[] decodeTable = new byte[128];
	
	private static final int decodeTableSize = decodeTable.length;
	
	/**
	 * Holds the 6-bit values of the group being assembled; quadCount says how many slots are
	 * filled and returns to 0 after each group is emitted.
	 */
	private byte[] quadBuffer = new byte[4];
	
	private int quadCount = 0;
	
	/**
	*  Constructor for the Base64Decoder object
	*/
	public Base64Decoder()
	{
	}
	
	/**
	*  Decodes base64 data, skipping characters outside the alphabet.
	*  An incomplete trailing group is kept for the next call.
	*
	* @param  encoded  base64 encoded bytes
	* @return          decoded bytes
	*/
	public byte[] decode(byte[] encoded, int offset, int len)
	{
		// Exclusive end index, so bytes from offset through offset+len-1 are read.
		int max = len + offset;
		ByteBuilder out = new ByteBuilder();
		
		int cnt = offset;
		
		while (cnt < max)
		{
			while (quadCount < 4)
			{
				// Running out of input here returns with quadCount below four, leaving the partial
				// group for the next decode call to complete.
				if (cnt >= max)
				{
					return out.toByteArray();
				}
				
				// Java bytes are signed, so the >= 0 test drops values 128–255 before they can
				// index the table; bytes whose entry is -1 are dropped too and do not advance
				// quadCount.
				if ((encoded[cnt] >= 0) && (encoded[cnt] < decodeTableSize) && (decodeTable[encoded[cnt]] >= 0))
				{
					quadBuffer[quadCount++] = decodeTable[encoded[cnt]];
				}
				
				cnt++;
			}
			
			if (quadCount < 4)
			{
				return out.toByteArray();
			}
			
			// Padding decides the output length: 99 in both last slots gives one byte, 99 only in
			// the last slot gives two, otherwise three.
			int state = 0;
			if (quadBuffer[3] == 99)
			{
				if (quadBuffer[2] == 99)
				{
					state = 1;
				}
				else
				{
					state = 2;
				}
			}
			else
			{
				state = 3;
			}
			
			switch (state)
			{
				case 1:
					// Each output byte joins the high bits of one value with the low bits of the
					// next, and & 0xFF keeps 8 bits. Example: values 19, 22, 5, 46 give (76|1)=77,
					// (352|1)&0xFF=97 and (320|46)&0xFF=110.
					out.write((byte) (((quadBuffer[0] << 2 | quadBuffer[1] >>> 4)) & 0xFF));
				break;
				
				case 2:
					out.write((byte) (((quadBuffer[0] << 2 | quadBuffer[1] >>> 4)) & 0xFF));
					out.write((byte) (((quadBuffer[1] << 4 | quadBuffer[2] >>> 2)) & 0xFF));
				break;
				
				case 3:
					out.write((byte) (((quadBuffer[0] << 2 | quadBuffer[1] >>> 4)) & 0xFF));
					out.write((byte) (((quadBuffer[1] << 4 | quadBuffer[2] >>> 2)) & 0xFF));
					out.write((byte) (((quadBuffer[2] << 6 | quadBuffer[3])) & 0xFF));
				break;
			}
			
			quadCount = 0;
		}
		
		return out.toByteArray();
	}
	
	static
	{
		// Each statement fills the next index in order; the trailing loop sets every remaining
		// index up to 127 to -1.
		int i = 0;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = 62;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = 63;
		decodeTable[i++] = 52;
		decodeTable[i++] = 53;
		decodeTable[i++] = 54;
		decodeTable[i++] = 55;
		decodeTable[i++] = 56;
		decodeTable[i++] = 57;
		decodeTable[i++] = 58;
		decodeTable[i++] = 59;
		decodeTable[i++] = 60;
		decodeTable[i++] = 61;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = 99; // 61 '=' pad
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = 0;
		decodeTable[i++] = 1;
		decodeTable[i++] = 2;
		decodeTable[i++] = 3;
		decodeTable[i++] = 4;
		decodeTable[i++] = 5;
		decodeTable[i++] = 6;
		decodeTable[i++] = 7;
		decodeTable[i++] = 8;
		decodeTable[i++] = 9;
		decodeTable[i++] = 10;
		decodeTable[i++] = 11;
		decodeTable[i++] = 12;
		decodeTable[i++] = 13;
		decodeTable[i++] = 14;
		decodeTable[i++] = 15;
		decodeTable[i++] = 16;
		decodeTable[i++] = 17;
		decodeTable[i++] = 18;
		decodeTable[i++] = 19;
		decodeTable[i++] = 20;
		decodeTable[i++] = 21;
		decodeTable[i++] = 22;
		decodeTable[i++] = 23;
		decodeTable[i++] = 24;
		decodeTable[i++] = 25;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = -1;
		decodeTable[i++] = 26;
		decodeTable[i++] = 27;
		decodeTable[i++] = 28;
		decodeTable[i++] = 29;
		decodeTable[i++] = 30;
		decodeTable[i++] = 31;
		decodeTable[i++] = 32;
		decodeTable[i++] = 33;
		decodeTable[i++] = 34;
		decodeTable[i++] = 35;
		decodeTable[i++] = 36;
		decodeTable[i++] = 37;
		decodeTable[i++] = 38;
		decodeTable[i++] = 39;
		decodeTable[i++] = 40;
		decodeTable[i++] = 41;
		decodeTable[i++] = 42;
		decodeTable[i++] = 43;
		decodeTable[i++] = 44;
		decodeTable[i++] = 45;
		decodeTable[i++] = 46;
		decodeTable[i++] = 47;
		decodeTable[i++] = 48;
		decodeTable[i++] = 49;
		decodeTable[i++] = 50;
		decodeTable[i++] = 51;
		while (i < decodeTableSize)
			decodeTable[i++] = -1;
	}
}
