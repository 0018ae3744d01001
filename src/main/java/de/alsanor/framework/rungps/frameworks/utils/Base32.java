/*
 * Converts bytes to and from text with a 32-character table. Encode reads the bits most
 * significant first in groups of five and maps each value to a table character, and Decode writes
 * five bits per character into a buffer of maxResultBytes bytes.
 */
package de.alsanor.framework.rungps.frameworks.utils;

public class Base32
{
    public static char[] base32CharTable = {
     	    'F','A','8','7','Z','X','Y','M','J','1','E','5','D','H','Q',
    	    'U','R','S','3','2','N','K','P','G','L','V','W',
    	    '4','6','9','B','C'
    };

    
    public static String Encode(byte[] buffer)
    {
    	boolean [] bits = MyBitArray.ToBitArray(buffer);
    	String s = "";
    	int i = 0;
    	while (i < bits.length)
    	{
    		boolean[] b = MyBitArray.SubArray(bits, i, 5);
    		int bb = MyBitArray.ToByte(b);
    		// A final group shorter than five bits is padded with zero bits, so one byte gives two
    		// characters.
    		s += base32CharTable[bb];
    		i += 5;
    	}
    	return s;
    }
    
    static int CharIndex(char c)
    {
    	int i = 0;
    	for (char cc : base32CharTable)
    	{
    		if (c == cc) return i;
    		i ++;
    	}
    	// Characters not in the table decode as index 0.
    	return 0;
    }

    public static byte[] Decode(String buffer, int maxResultBytes)
    {
    	boolean [] bits = new boolean[maxResultBytes * 8];
    	int p = 0;
    	for (int i = 0; i < buffer.length(); ++i)
    	{
    		boolean [] bits2 = MyBitArray.ToBitArray2(CharIndex(buffer.charAt(i)), 5);
    		MyBitArray.CopyBits(bits2, bits, p);
    		p += 5;
    	}
    	return MyBitArray.ToByteArray(bits);
    }

}
