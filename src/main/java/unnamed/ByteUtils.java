/*
 * Splits an int into four little-endian bytes: 0x01020304 gives 04, 03, 02, 01.
 */
package unnamed;

public final class ByteUtils {
	public static byte[] toLittleEndianBytes(final int n)  {   
		byte[] b = new byte[4];   
		for(int i=0;i<4;i++)  {   
			b[i] = (byte) ((n>>(i*8))&0xFF);   
		}   
		return b;   
	}   

}
