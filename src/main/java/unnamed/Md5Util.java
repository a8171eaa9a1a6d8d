/*
 * Computes MD5 digests of byte arrays, either as raw bytes or as a 32-character lowercase hex
 * string, returning null when hashing throws.
 */
package unnamed;

import java.security.MessageDigest;

public final class Md5Util {
    public final static String toMd5Hex(byte[] src)
    {
        char hexDigits[]={
                '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f' };
        String s=null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance( "MD5" );
            md.update( src );
            byte tmp[] = md.digest();          
            char str[] = new char[16*2];   
            int k = 0;                                
            // Each of the 16 digest bytes yields two characters, high nibble first. Byte 0xA5 is
            // sign-extended to int, but the shift and the 0xf mask still give index 10, then 5,
            // which prints "a5".
            for (int i = 0; i < 16; i++) {          
                byte byte0 = tmp[i];                 
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];            
            }
            s = new String(str);                                 
      
        } catch (Exception e) {
        }
        return s;
    }
    
    public final static byte[] md5Bytes(byte[] src)
    {
        byte[] hashBytes=null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src);
            // The result is the 16-byte digest. Any exception leaves it null.
            hashBytes=md.digest(); // the final hash value as byte array
        } catch (Exception e) {
        }
        return hashBytes;
    }
}
