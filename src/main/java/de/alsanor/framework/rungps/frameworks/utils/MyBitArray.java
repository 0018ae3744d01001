/*
 * Converts between integers, bytes and bit sequences held in a BitSet or a boolean array, with
 * index 0 as the most significant bit.
 */
package de.alsanor.framework.rungps.frameworks.utils;

import java.util.BitSet;

public class MyBitArray
{
	public static BitSet SubArray(BitSet b, int startIndex, int lengthBits)
	{
	    BitSet b2 = new BitSet(lengthBits);
		for (int i = 0; i < lengthBits; i ++)
		{
		   // BitSet.size() is the allocated capacity, a multiple of 64, so these bounds depend on
		   // capacity rather than requested length.
		   if (startIndex + i < b.size()) b2.set(i, b.get(i + startIndex));
		}
		return b2;
	}

	public static int ToByte(BitSet b)
	{
	   // A length() above 8 means a bit at index 8 or higher is set; otherwise bits 0..7 become a
	   // value 0..255.
	   if (b.length() > 8) return 0;
	   int r = 0;
	   
	   for (int i = 0; i < 8; i ++)
	   {
	      if (b.get(i)) r |= 1;
	      r <<= 1;
	   }
	   
	   return r >> 1;
	}

	public static void CopyBits(BitSet source, BitSet target, int pos)
	{
	   for (int i = 0; i < source.size(); ++i)
	   {
	      if (i + pos < target.size()) target.set(i + pos, source.get(i));
	   }
	}
	
	public static BitSet ToBitSet(int v, int size)
	{
		BitSet b = new BitSet(size);
		for (int i = size - 1; i >= 0; --i)
		{
			b.set(i, (v & 1) > 0);
			v = v >> 1;
		}
		return b;		
	}
	
	public static byte[] ToByteArray(BitSet b)
	{
		// A BitSet created for 10 bits still has size 64 and yields 8 bytes.
		byte[] result = new byte[(b.size() + 7) / 8];
		for (int i = 0; i < result.length; ++i)
		{
			result[i] = (byte) ToByte(SubArray(b, i * 8, 8));
		}
		return result;
	}
	
	// ###################### ArrayOfBoolean Methods #################
	
	public static boolean[] SubArray(boolean[] b, int startIndex, int lengthBits)
	{
		boolean[] b2 = new boolean[lengthBits];
		for (int i = 0; i < lengthBits; i ++)
		{
		   // Positions past the end of b stay false, padding a short final group with zeros.
		   if (startIndex + i < b.length) b2[i] = b[i + startIndex];
		}
		return b2;
	}

	public static int ToByte(boolean[] b)
	{
	   // Shifts left after each bit and undoes the last shift: for {true,false,true}, r becomes 2,
	   // 4, then 10, and 10 >> 1 = 5.
	   if (b.length > 32) return 0;
	   int r = 0;
	   
	   for (int i = 0; i < b.length; i ++)
	   {
	      if (b[i]) r |= 1;
	      r <<= 1;
	   }
	   
	   return r >> 1;
	}

	public static void CopyBits(boolean[] source, boolean[] target, int pos)
	{
	   for (int i = 0; i < source.length; ++i)
	   {
	      if (i + pos < target.length) target[i + pos] = source[i];
	   }
	}

	public static void CopyBits(boolean[] source, boolean[] target, int sourcePos, int targetPos, int copyBits)
	{
	   for (int i = 0; i < copyBits; ++i)
	   {
	      if (i + targetPos < target.length) target[i + targetPos] = source[i + sourcePos];
	   }
	}
	
	public static boolean[] ToBitArray(byte[] buffer)
	{
		boolean[] b = new boolean[buffer.length * 8];
		int pos = 0;
		for (byte b2 : buffer)
		{
			// A negative byte is sign-extended, but only its low eight bits are kept.
			boolean[] b3 = ToBitArray2(b2, 8);
			CopyBits(b3, b, pos);
			pos += b3.length;
		}
		return b;
	}
	
	public static boolean[] ToBitArray2(int v, int size)
	{
		boolean[] b = new boolean[size];
		for (int i = size - 1; i >= 0; --i)
		{
			b[i] = (v & 1) > 0;
			v = v >> 1;
		}
		return b;		
	}
	
	public static byte[] ToByteArray(boolean[] b)
	{
		// Rounds up to whole bytes: 10 bits give 2 bytes, the second holding bits 8 and 9 in its
		// top positions.
		byte[] result = new byte[(b.length + 7) / 8];
		for (int i = 0; i < result.length; ++i)
		{
			result[i] = (byte) ToByte(SubArray(b, i * 8, 8));
		}
		return result;
	}

}
