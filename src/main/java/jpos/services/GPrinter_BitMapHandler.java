/*
 * Converts an image file into a byte array for printing. The requested width is first converted to
 * dots, then the image is resized and reduced to two colors through ImageTest, encoded as BMP in
 * memory, parsed back with BMP, and copied into a new array. Callers read the result's size from
 * the public height and width fields after getBMPBytes returns.
 */
package jpos.services;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * BitMapHandler
 *
 */
public class GPrinter_BitMapHandler
{
	/**
	 * Row count of the last bitmap that getBMPBytes returned; it is left unchanged when that call
	 * throws.
	 */
	public int height	 = 0;

	public int width	 = 0;
	
	/**
	 * dotWidth -11 skips unit conversion. Returns one byte per 8 dots (a set bit for a black dot),
	 * row by row, and sets height (rows) and width (bytes per row) to match.
	 */
	public byte[] getBMPBytes(String fileName, int dotWidth, int arg_iMapMode, boolean logo) throws Exception
	{
		byte temp[] 										= null;
		// With PTR_BM_ASIS the value reaches resizeImage unchanged; any other value is treated as
		// a length in the given map mode.
		if (dotWidth != POSPrinterConst.PTR_BM_ASIS)
        {
            dotWidth 										= changeDotMode(dotWidth, arg_iMapMode);
        }
		
		BMP tmpbmp 											= null;
		BufferedImage bi 									= null;
		int tmpheight 											= 0;
		
		ImageTest imageTest 								= new ImageTest(logo);
		
		bi													= imageTest.resizeImage(fileName, dotWidth);
		
		if (ImageTest.getColorIndexSize(bi) != 2)
			bi												= ImageTest.processImage(bi);
            
   	   ByteArrayOutputStream out 							= new ByteArrayOutputStream();
   	   
       ImageIO.write(bi, "bmp", out);
       
       byte[] rawfile 										= out.toByteArray();
       
       InputStream in 										= new ByteArrayInputStream(rawfile);
       
       DataInputStream dataInput 							= new DataInputStream(in);
       
       tmpbmp 												= new BMP(dataInput);
       int tmpwidth 										= tmpbmp.getWidth();
       
       int constwidth 										= 72;

       // Widths above 72, as reported by BMP, are rejected with JPOS_E_FAILURE before any copy, so
       // x never reaches constwidth in the loop below.
       if (tmpbmp.getWidth() > constwidth )
   		throw new JposException(JposConst.JPOS_E_FAILURE, "The device can not perform the requested operation.image is too large");

		tmpheight 											= tmpbmp.getHeight();
		
		byte pBuf[]											= tmpbmp.getImage();
		
		temp 												= new byte[tmpwidth * tmpheight];
		
		int tmpi 											= 0;
		int tmppj 											= 0;
		int pj												= 0;
		
		// tmpi stays 0, so both indexes advance together: a 2-wide, 3-row image fills temp[0..5]
		// from pBuf[0..5].
		for (int y = 0; y < tmpbmp.getHeight(); y++)
		{
			tmppj 											+= tmpi;
			
			for (int x = 0; x < tmpbmp.getWidth(); x++)
			{
				if (x < constwidth)
					temp[tmppj++] 						= pBuf[pj];
				pj++;
			}
		}
		height											= tmpheight;
		width											= tmpwidth;

		return temp;
	}
	
    /**
     * Returns nUnit * 203 / divisor, truncated. PTR_MM_DOTS and any unlisted mode both give nUnit
     * back. For example, 720 twips gives 101 (101.5 truncated), and so do 500 English units and
     * 1280 metric units.
     */
    protected int changeDotMode(int nUnit, int nMapMode) {
        int nDivisorMM = 203;

        switch( nMapMode ) {
        case POSPrinterConst.PTR_MM_DOTS:
            return nUnit;
        case POSPrinterConst.PTR_MM_TWIPS:
            nDivisorMM = 1440;
            break;
        case POSPrinterConst.PTR_MM_ENGLISH:
            nDivisorMM = 1000;
            break;
        case POSPrinterConst.PTR_MM_METRIC:
            nDivisorMM = 2560;
            break;
        }

		return nUnit * 203 / nDivisorMM;
    }
}
