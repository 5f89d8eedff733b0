package jpos.services;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a one-bit BMP (file and info headers, palette, rows stored bottom-up and padded to 4
 * bytes) into the raster a printer's GS v 0 takes: rows top-down, 8 dots a byte, a set bit for a
 * black dot.
 */
public class BMP
{
	private int GPrinter_iWidth 							= 0;	// bytes per row

	private int GPrinter_iHeight 							= 0;	// rows

	private byte[] GPrinter_Image 							= null;

	public BMP(DataInputStream in) throws IOException
	{
		byte fileHeader[] 									= new byte[14];
		in.readFully(fileHeader);

		if (fileHeader[0] != 'B' || fileHeader[1] != 'M')
			throw new IOException("Not a BMP image");

		int dataOffset 										= getInt(fileHeader, 10);

		byte infoHeader[] 									= new byte[40];
		in.readFully(infoHeader);

		int infoSize 										= getInt(infoHeader, 0);
		int dotWidth 										= getInt(infoHeader, 4);
		int height 											= getInt(infoHeader, 8);
		int bitCount 										= (infoHeader[14] & 0xff) | ((infoHeader[15] & 0xff) << 8);
		int colorsUsed 										= getInt(infoHeader, 32);

		if (bitCount != 1)
			throw new IOException("Not a one-bit BMP image: " + bitCount + " bits per pixel");

		in.skipBytes(infoSize - infoHeader.length);

		if (colorsUsed == 0)
			colorsUsed 										= 2;

		byte palette[] 										= new byte[colorsUsed * 4];
		in.readFully(palette);

		in.skipBytes(dataOffset - fileHeader.length - infoSize - palette.length);

		// Palette entries are B, G, R, 0. The darker of the two colours prints as a dot.
		boolean invert 										= luminance(palette, 1) > luminance(palette, 0);

		int width 											= (dotWidth + 7) / 8;
		int stride 											= (width + 3) & ~3;

		// Bits past the last dot of a row stay clear (no dot).
		int lastMask 										= 0xff << ((8 - dotWidth % 8) % 8);

		byte row[] 											= new byte[stride];
		byte image[] 										= new byte[width * height];

		for (int y = height - 1; y >= 0; y--)
		{
			in.readFully(row);

			for (int x = 0; x < width; x++)
			{
				int b 										= row[x] & 0xff;

				if (invert)
					b 										= ~b & 0xff;

				if (x == width - 1)
					b 										&= lastMask;

				image[y * width + x] 						= (byte) b;
			}
		}

		GPrinter_iWidth 									= width;
		GPrinter_iHeight 									= height;
		GPrinter_Image 										= image;
	}

	/**
	 * Width in bytes, 8 dots each.
	 */
	public int getWidth()
	{
		return GPrinter_iWidth;
	}

	/**
	 * Number of rows.
	 */
	public int getHeight()
	{
		return GPrinter_iHeight;
	}

	/**
	 * The rows top-down without padding, getWidth() bytes each.
	 */
	public byte[] getImage()
	{
		return GPrinter_Image;
	}

	private static int getInt(byte[] data, int offset)
	{
		return (data[offset] & 0xff)
				| ((data[offset + 1] & 0xff) << 8)
				| ((data[offset + 2] & 0xff) << 16)
				| ((data[offset + 3] & 0xff) << 24);
	}

	private static int luminance(byte[] palette, int index)
	{
		int b 												= palette[index * 4] & 0xff;
		int g 												= palette[index * 4 + 1] & 0xff;
		int r 												= palette[index * 4 + 2] & 0xff;

		return r * 299 + g * 587 + b * 114;
	}
}
