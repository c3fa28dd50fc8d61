/** UTF-8 to UCS-2 decoder (all Unicode characters outside of Basic Multilingual Plane
disallowed).
*/
public class Utf8Decoder 
{
	public static String decode(byte[] data) throws Exception
	{
		return decode(data, 0, data.length);
	}

	/**
	 * Decodes len bytes from offset into one char per sequence. Sequences of one to three bytes
	 * are accepted, and longer or invalid lead bytes throw.
	 */
	public static String decode(byte[] data, int offset, int len)
							  throws Exception
	{
		StringBuffer result =
			new StringBuffer(len);

		int index = 0;
		while (index < len)
		{
			int c1 = data[offset + index++] & 0xff;
			if ((c1 & 128) == 0)
			{
				result.append((char)c1);
			} else
			{
				int extraBytes = -1;
								int c = 0;
				// The lead byte's high bits give the count of continuation bytes and its low bits
				// give the first payload bits. 0xC3 matches 110xxxxx, so there is one extra byte
				// and c starts as 3.
				if ((c1 & 224) == 192) {
									extraBytes = 1;
									c = c1 & 31;
				} else if ((c1 & 240) == 224) {
									extraBytes = 2;
									c = c1 & 15;
				} else if ((c1 & 248) == 240) {
									extraBytes = 3;
									c = c1 & 7;
				} else if ((c1 & 252) == 248) {
									extraBytes = 4;
									c = c1 & 3;
				} else if ((c1 & 254) == 252) {
									extraBytes = 5;
									c = c1 & 1;
				}
				if (extraBytes > 2)
				{
					throw new Exception("Non UCS-2 characters are not supported.");
				}
				else if (extraBytes == -1)
				{
					throw new Exception("Invalid start byte for UTF-8 sequence.");
				} else if (index + extraBytes > len)
				{
					// Checked before reading, so continuation bytes never come from past offset +
					// len.
					throw new Exception("Not enough data.");
				}
				for (int i=0; i < extraBytes; i++) {
												int c2 = data[offset + index++] & 255;
												if ((c2 & 192) != 128) {
																throw new RuntimeException("Invalid byte in UTF-8 sequence.");
												}
												// Each continuation byte adds six bits: 0xC3 0xA9
												// gives (3 << 6) | 0x29 = 0xE9.
												c = (c << 6) | (c2 & 63);
								}
								result.append((char)c);
			}
		}

		return result.toString();
	}
}
