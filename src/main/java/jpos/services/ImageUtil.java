package jpos.services;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.FileInputStream;

/**
 * Provides image utilities, including conversion, scaling, dithering and
 * BMP loading.
 */
public class ImageUtil {
	private static final int BMP_FILE_HEADER_LEN = 14;
	private static final int BMP_INFO_HEADER_LEN = 40;

	/**
	 * Returns the same instance when the type already matches, so the callers below that write
	 * into the result alter the caller's own image.
	 */
	public static BufferedImage convertImage(BufferedImage in, int type) {
		if (in.getType() == type)
			return in;
		
		// Copying pixel by pixel through setRGB is slow, so a note is printed each time.
		System.out.println("Performing slow image type conversion");
		int w = in.getWidth();
		int h = in.getHeight();
		BufferedImage out = new BufferedImage(w, h, type);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				out.setRGB(x, y, in.getRGB(x, y));
		return out;
	}

	// Make a monochrome, dithered image.
	public static BufferedImage ditherImageFloydSteinberg(BufferedImage in) {
		// The output is TYPE_INT_RGB and holds only opaque black or opaque white pixels.
		BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		int width = in.getWidth();
		int height = in.getHeight();
		int[] d = in.getRGB(0, 0, width, height, null, 0, width);
		int[] dout = new int[width * height];
		int p = 0;
		int sum = 0;
		for (int y = 0; y < height; ++y)
			for (int x = 0; x < width; ++x) {
				// convert pixels to grayscale
				int c = d[p];
				// Luma weights: pure red 0xFF0000 gives 0.299*255 = 76.
				int gray = (int) (0.299 * (double) ((c & 0x00FF0000) >> 16)
						+ 0.587 * (double) ((c & 0x0000FF00) >> 8) + .114
						* (double) (c & 0x000000FF));
				sum += gray;
				d[p] = gray;
				++p;
			}

		// Example: an average luminance of 200 gives a threshold of 100.
		int thresh = sum / (width * height) / 2; // Half the average luminance.

		p = 0;
		for (int y = 0; y < height; ++y)
			for (int x = 0; x < width; ++x) {
				int gray = d[p];
				int bw = (gray >= thresh) ? 0xFF : 0x00;
				dout[p] = bw | (bw << 8) | (bw << 16) | 0xFF000000;
				// The error goes only to pixels not yet visited: 7/16 to the right, 3/16
				// below-left, 5/16 below, 1/16 below-right. The edge checks keep indices inside d.
				// Integer division truncates, so err 10 spreads 4, 1, 3, 0. d is the copy from
				// getRGB, so the input image is untouched.
				int err = gray - bw;

				if (x < width - 1)
					d[p + 1] += (err * 7) / 16;

				if (x > 0 && y < height - 1)
					d[p - 1 + width] += (err * 3) / 16;

				if (y < height - 1)
					d[p + width] += (err * 5) / 16;

				if (x < width - 1 && y < height - 1)
					d[p + width + 1] += (err * 1) / 16;

				++p;
			}

		out.setRGB(0, 0, width, height, dout, 0, width);
		return out;
	}

	// Make a monochrome image: each pixel is white where its luminance exceeds a random threshold.
	public static BufferedImage ditherImageRandom(BufferedImage in) {
		BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		int width = in.getWidth();
		int height = in.getHeight();
		int[] d = in.getRGB(0, 0, width, height, null, 0, width);
		int[] dout = new int[width * height];
		int p = 0;
		int sum = 0;
		for (int y = 0; y < height; ++y)
			for (int x = 0; x < width; ++x) {
				// convert pixels to grayscale
				int c = d[p];
				int gray = (int) (0.299 * (double) ((c & 0x00FF0000) >> 16)
						+ 0.587 * (double) ((c & 0x0000FF00) >> 8) + .114
						* (double) (c & 0x000000FF));
				sum += gray;
				d[p] = gray;
				int bw = (gray > (int) (Math.random() * 255)) ? 0xFF : 0x00;
				dout[p] = bw | (bw << 8) | (bw << 16) | 0xFF000000;
				++p;
			}

		out.setRGB(0, 0, width, height, dout, 0, width);
		return out;
	}

	// Scale a bitmap.
	public static BufferedImage scaleImage(BufferedImage in, int newwidth,
			int newheight) {
		BufferedImage out = new BufferedImage(newwidth, newheight,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		// drawImage stretches the whole source onto the new size; no observer is passed.
		g.drawImage(in, 0, 0, newwidth, newheight, null);
		g.dispose();
		return out;
	}

	// Clone a bitmap.
	public static BufferedImage cloneImage(BufferedImage in) {
		// A custom type (0) can't be constructed; such an image is cloned as ARGB.
		int type = (in.getType() == BufferedImage.TYPE_CUSTOM) ? BufferedImage.TYPE_INT_ARGB : in.getType();
		int w = in.getWidth();
		int h = in.getHeight();
		BufferedImage out = new BufferedImage(w, h, type);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				out.setRGB(x, y, in.getRGB(x, y));
		return out;
	}

	/**
	 * Overwrites the pixel buffer in place. The result packs V in bits 0-7, S in bits 8-15 and H
	 * in bits 16-23, each on a 0..255 scale.
	 */
	public static BufferedImage rgbToHsv(BufferedImage image) {
		image = convertImage(image, BufferedImage.TYPE_INT_RGB);

		// Get buffer
		DataBufferInt dbuf = (DataBufferInt) image.getRaster().getDataBuffer();
		int[] buf = dbuf.getData();

		int width = image.getWidth();
		int height = image.getHeight();
		int idx = 0;
		for (int y = 0; y < height; ++y)
			for (int x = 0; x < width; ++x) {
				int rgb = buf[idx];
				int b = rgb & 0x000000FF;
				int g = (rgb >> 8) & 0x000000FF;
				int r = (rgb >> 16) & 0x000000FF;
				int min = b < ((r < g) ? r : g) ? b : ((r < g) ? r : g);
				int max = b > ((r > g) ? r : g) ? b : ((r > g) ? r : g);
				int h, s, v;
				int delta = max - min;
				// Gray pixels have delta 0; forcing it to 1 avoids division by zero, and their hue
				// works out to 0. Saturation uses max - min, so theirs is 0.
				if (delta == 0)
					delta = 1;
				v = max;
				if (max == 0)
					s = h = 0;
				else {
					s = (255 * (max - min)) / max;
					if (r == max) {
						// 43 is about 256/6, one hue sector. Pure green (0,255,0) gives s=255 and
						// h=85+0=85.
						h = 0 + (43 * (g - b)) / delta;
						if (h < 0)
							h += 256;
					} else if (g == max)
						h = 256 / 3 + (43 * (b - r)) / delta;
					else
						h = 256 * 2 / 3 + (43 * (r - g)) / delta;
				}

				int hsv = (v & 0xFF) | ((s & 0xFF) << 8) | ((h & 0xFF) << 16);
				buf[idx] = hsv;
				++idx;
			}

		return image;
	}

	public static BufferedImage channelSelect(BufferedImage image, int channel) {

		// Alpha (channel 3) is read from an ARGB image; the other channels from an RGB one.
		image = convertImage(image, channel == 3 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		int width = image.getWidth();
		int height = image.getHeight();

		DataBufferInt dbuf = (DataBufferInt) image.getRaster().getDataBuffer();
		int[] buf = dbuf.getData();

		int v = 0;
		// Maps 0 to R, 1 to G and 2 to B, leaving 3 for alpha. Values above 3 match no case, so v
		// stays 0 and the image turns black.
		if (channel <= 2)
			channel = 2 - channel;
		int idx = 0;
		for (int y = 0; y < height; ++y)
			for (int x = 0; x < width; ++x) {
				int rgb = buf[idx];
				switch (channel) {
				case 0: // B
					v = rgb & 0xFF;
					break;
				case 1: // G
					v = (rgb >> 8) & 0xFF;
					break;
				case 2: // R
					v = (rgb >> 16) & 0xFF;
					break;
				case 3: // A
					v = (rgb >> 24) & 0xFF;
					break;
				}

				// Writes the chosen channel into R, G and B to give an opaque gray image, in place.
				buf[idx] = v | (v << 8) | (v << 16) | 0xFF000000;
				++idx;
			}

		return image;
	}

	// Read image from file. Only 24bit and 8bit BMP files are loaded.
	public static BufferedImage getBMPImage(final String source) {

		byte fileHeader[] = new byte[BMP_FILE_HEADER_LEN];
		byte info[] = new byte[BMP_INFO_HEADER_LEN];

		FileInputStream inStream = null;

		try {
			inStream = new FileInputStream(source);

			inStream.read(fileHeader, 0, fileHeader.length);

			// Accepts the "BM" signature or the pair 0x00,3. Any other file falls through to
			// return null.
			if ((fileHeader[0] == 'B') && (fileHeader[1] == 'M')
					|| (fileHeader[0] == 0x00) && (fileHeader[1] == 3)) {
				// Load the info header.
				inStream.read(info, 0, info.length);

				// Header fields are little-endian. Width, height, bit count, image size and
				// colours used sit at offsets 4, 8, 14, 20 and 32 of the info header.
				int imageWidth = (info[4] & 0xff)
						| ((info[5] & 0xff) << 8)
						| ((info[6] & 0xff) << 16)
						| ((info[7] & 0xff) << 24);

				int imageHeight = (info[8] & 0xff)
						| ((info[9] & 0xff) << 8)
						| ((info[10] & 0xff) << 16)
						| ((info[11] & 0xff) << 24);

				int bitCount = (info[14] & 0xff) | ((info[15] & 0xff) << 8);

				int imageSize = (info[20] & 0xff)
						| ((info[21] & 0xff) << 8)
						| ((info[22] & 0xff) << 16)
						| ((info[23] & 0xff) << 24);

				int colorsUsed = (info[32] & 0xff)
						| ((info[33] & 0xff) << 8)
						| ((info[34] & 0xff) << 16)
						| ((info[35] & 0xff) << 24);

				BufferedImage finalImage;

				// 24 bit RGB bitmaps map directly to Java rgb.
				if (bitCount == 24) {
					// Rows are padded to 4 bytes. Width 10 gives 30 data bytes padded to 32, so
					// imageSize/imageHeight - 30 = 2. An image size of 0 is worked out as for 8 bits.
					if (imageSize == 0)
						imageSize = (((imageWidth * bitCount + 31) & ~31) >> 3)
								* imageHeight;
					int padding = imageSize / imageHeight - imageWidth * 3;

					int[] imageData = new int[imageHeight * imageWidth];
					byte[] rgbData = new byte[(imageWidth + padding) * 3
							* imageHeight];
					inStream.read(rgbData, 0, rgbData.length);

					// Read in the image data.
					int rgbNdx = 0;
					for (int row = 0; row < imageHeight; row++) {
						for (int col = 0; col < imageWidth; col++)
							imageData[(imageHeight - row - 1) * imageWidth
									+ col] = (rgbData[rgbNdx++] & 0xff)
									| ((rgbData[rgbNdx++] & 0xff) << 8)
									| ((rgbData[rgbNdx++] & 0xff) << 16)
									| 0xff000000;
						rgbNdx += padding; // Windows scan lines are 4 byte
											// multiples.
					}

					finalImage = new BufferedImage(imageWidth, imageHeight,
							BufferedImage.TYPE_INT_ARGB);
					finalImage.setRGB(0, 0, imageWidth, imageHeight, imageData,
							0, imageWidth);
				}
				// 8 bit bitmaps have to be converted to Java RGB using the
				// palette.
				else if (bitCount == 8) {
					// colorsUsed 0 means a full 256-entry palette.
					int numColors = (colorsUsed > 0) ? colorsUsed : 256;

					int imagePalette[] = new int[numColors];
					byte inPalette[] = new byte[numColors * 4];

					// Row size is rounded up to 32 bits. Width 10 at 8 bits gives (80+31)&~31 = 96
					// bits, so 12 bytes per row.
					if (imageSize == 0)
						imageSize = (((imageWidth * bitCount + 31) & ~31) >> 3)
								* imageHeight;

					inStream.read(inPalette, 0, inPalette.length);

					int byteNdx = 0;
					for (int ndx = 0; ndx < numColors; ndx++) {
						imagePalette[ndx] = (inPalette[byteNdx++] & 0xff)
								| ((inPalette[byteNdx++] & 0xff) << 8)
								| ((inPalette[byteNdx++] & 0xff) << 16)
								| 0xff000000;
						// Skips the fourth palette byte after B,G,R.
						byteNdx++;
					}

					int padding = imageSize / imageHeight - imageWidth;

					int[] imageData = new int[imageWidth * imageHeight];
					byte[] rgbData = new byte[(imageWidth + padding)
							* imageHeight];
					inStream.read(rgbData, 0, rgbData.length);

					// Read in the image data.
					byteNdx = 0;
					for (int row = 0; row < imageHeight; row++) {
						for (int col = 0; col < imageWidth; col++)
							imageData[(imageHeight - row - 1) * imageWidth
									+ col] = imagePalette[rgbData[byteNdx++] & 0xff];
						byteNdx += padding; // Windows scan lines are 4 byte
											// multiples.
					}

					finalImage = new BufferedImage(imageWidth, imageHeight,
							BufferedImage.TYPE_INT_ARGB);
					finalImage.setRGB(0, 0, imageWidth, imageHeight, imageData,
							0, imageWidth);
				} else
					finalImage = null;

				inStream.close();
				// The loaded image is always dithered to black and white. Other bit depths leave
				// finalImage null; that throws inside the try and returns null through the catch.
				return ditherImageFloydSteinberg(finalImage);
			}

		} catch (Exception e) {
			return null;
		} finally {
			try { if (inStream != null) inStream.close(); } catch (Exception e) { }
		}

		return null;
	}
}
