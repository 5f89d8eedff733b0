/*
 * Collects print bytes as a list of byte[] chunks and keeps their total size in length. getBytes
 * joins the chunks in order into one new array of that size. Appended arrays are stored by
 * reference, so later writes to them appear in getBytes output.
 */
package jpos.services;

import java.util.Vector;

/**
 * Print Data Byte Array
 */
public class GPrinter_PrintDataByteArray
{
	Vector byteArray = null;

	int length = 0;

	public GPrinter_PrintDataByteArray()
	{
		byteArray = new Vector();
		length = 0;
	}

	public GPrinter_PrintDataByteArray(byte[] _byteArray)
	{
		byteArray = new Vector();
		length = 0;
		this.append(_byteArray);
	}

	public byte[] getBytes()
	{
		byte[] rk = new byte[length];
		byte[] datas = null;
		int counter = 0;
		for (int i = 0; i < byteArray.size(); i++)
		{
			datas = (byte[]) byteArray.elementAt(i);
			for (int k = 0; k < datas.length; k++)
			{
				rk[counter++] = datas[k];
			}
		}
		return rk;
	}

	/**
	 * it is a chunk index, not a byte index. With chunks [A, B, C], insert(0, {x, y}) gives [A, x,
	 * y, B, C]; -1 puts the new bytes first.
	 */
	public void insert(int it, byte[] bytes)
	{
		Vector byteArrayTemp = new Vector();
		for (int i = 0; i <= it; i++)
			byteArrayTemp.addElement(byteArray.elementAt(i));
			
		for (int i = 0; i < bytes.length; i++)
			byteArrayTemp.addElement(new byte[] { bytes[i] });

		for (int i = it + 1; i < byteArray.size(); i++)
			byteArrayTemp.addElement(byteArray.elementAt(i));
			
		length += bytes.length;
		byteArray = byteArrayTemp;
	}

	public void append(byte b)
	{
		byte[] ba = new byte[1];
		ba[0] = b;
		byteArray.addElement(ba);
		
		length++;
	}

	public void append(byte[] ba)
	{
		if (ba != null)
		{
			byteArray.addElement(ba);
			length += ba.length;
		}
	}

	/**
	 * Values above 255 are dropped; 128 to 255 wrap to negative bytes, so 200 becomes -56.
	 */
	public void append(int _int)
	{
		byte b = 0;
		if (_int > 255)
			return;

		if (_int > 127)
		{
			b = (byte) (_int - 256);
		}
		else
		{
			b = (byte) _int;
		}
		this.append(b);
	}

	/**
	 * getBytes uses the platform default charset, so one char may add several bytes.
	 */
	public void append(char c)
	{
		char[] ca = new char[1];
		ca[0] = c;
		String s = new String(ca);
		this.append(s.getBytes());
	}

	public void append(String str)
	{
		this.append(str.getBytes());
	}

	public int length()
	{
		return length;
	}
}
