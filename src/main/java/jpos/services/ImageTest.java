package jpos.services;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jpos.POSPrinterConst;

/**
 * Reads an image file for GPrinter_BitMapHandler, scales it to the printer's dots and turns it into
 * a two-colour image.
 */
public class ImageTest
{
	// logo: whether the image is a logo's
	public ImageTest(boolean logo)
	{
	}

	/**
	 * Reads the image file (BMP, PNG, GIF or JPEG) and scales it to dotWidth dots wide, keeping its
	 * aspect. dotWidth -11 (PTR_BM_ASIS) keeps its size.
	 */
	public BufferedImage resizeImage(String fileName, int dotWidth) throws IOException
	{
		BufferedImage image 								= ImageIO.read(new File(fileName));

		if (image == null)
			throw new IOException("Not a readable image: " + fileName);

		if (dotWidth == POSPrinterConst.PTR_BM_ASIS)
			return image;

		int dotHeight 										= image.getHeight() * dotWidth / image.getWidth();

		return ImageUtil.scaleImage(image, dotWidth, dotHeight);
	}

	/**
	 * The number of colours in the image's colour index, 0 when it has none.
	 */
	public static int getColorIndexSize(BufferedImage image)
	{
		ColorModel colorModel 								= image.getColorModel();

		if (colorModel instanceof IndexColorModel)
			return ((IndexColorModel) colorModel).getMapSize();

		return 0;
	}

	/**
	 * Returns the image in black and white: Floyd-Steinberg dithered, as a TYPE_BYTE_BINARY image.
	 */
	public static BufferedImage processImage(BufferedImage image)
	{
		BufferedImage dithered 								= ImageUtil.ditherImageFloydSteinberg(image);

		return ImageUtil.convertImage(dithered, BufferedImage.TYPE_BYTE_BINARY);
	}
}
