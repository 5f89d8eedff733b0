/*
 * Builds printer command byte sequences for barcodes. It throws JposException with JPOS_E_ILLEGAL
 * when a parameter or data character is out of range. create emits setup commands for height,
 * module width, text position and font. It then validates the data with a per-symbology check
 * method and appends the shared BarCodeSequence header, which carries the symbology code and data
 * length, followed by the data. create2DBarcode wraps the raw string bytes in fixed PDF417 or QR
 * command blocks. The check methods leave counts in instance fields (GPrinter_iWide,
 * GPrinter_iCode128Length), and the width arithmetic in create and getBarCodeWidth reads them, so
 * a check must run before any width that depends on it.
 */
package jpos.services;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class CreateBarCode implements JposConst, POSPrinterConst
{
	CurrentPrinterSetting temp_CurrentPrintingSetting = null;

	/**
	 * Records the station type and the settings object. Every other field starts from its
	 * initializer, so a new instance begins with zeroed counters and margins.
	 */
	public CreateBarCode(int stationType, CurrentPrinterSetting arg_CurrentPrintingSetting)
	{	
		GPrinter_iStationType = stationType;
		temp_CurrentPrintingSetting = arg_CurrentPrintingSetting;
	}

	/**
	 * create() method of class CreateBarCode
	 * @throws JposException
	 */
	public byte[] create(String s, int arg_iSymbology, int arg_iHeight, int arg_iWidth, int arg_iTextPosition, int arg_iFontType)
			throws JposException {
		
		byte GPrinter_btBarCodeType;
		byte[] GPrinter_btBarCodeData;
		int i;
		int ratio;

		// Commands are appended in the order the printer must receive them, and the buffer is
		// returned as one array. A throw at any check discards everything built so far. The module
		// width command sends 1 when arg_iWidth is below 288 and 2 from 288 up.
		GPrinter_PrintDataByteArray bytearray = new GPrinter_PrintDataByteArray();

		//Check Barcode Height
		if( arg_iHeight >= 1 && arg_iHeight <= 255 )
		{
			//Set Barcode Height
			bytearray.append(new byte[]{0x1D, 0x68, new Integer(arg_iHeight).byteValue()});
		} else {
			// The height travels as a single byte after 0x1D 0x68, so only 1..255 is accepted. A
			// height of 0 or 256 reaches this throw.
			throw new JposException(JPOS_E_ILLEGAL, "Invalid Barcode Height specified");

		}

		//Set Barcode Width
		if( arg_iWidth < 288 ) {
			//Set Barcode module width 1
			bytearray.append(new byte[]{0x1D, 0x77, new Integer(1).byteValue()});
		} else {
			//Set Barcode module width 2
			bytearray.append(new byte[]{0x1D, 0x77, new Integer(2).byteValue()});
		}

		//Check barcode text position
		if( ((arg_iTextPosition % 48) < 0) || ((arg_iTextPosition % 48) > 3) ) {

			// Text position passes when its remainder by 48 is 0..3, so both 0..3 and the ASCII
			// digits '0'..'3' (48..51) are accepted. For example, 50 % 48 = 2 passes, and 50
			// itself is the byte sent. A negative value gives a negative remainder and lands here.
			throw new JposException(JPOS_E_ILLEGAL, "Invalid Barcode text position specified");

		} else {
			//Set barcode text position
			bytearray.append(new byte[]{0x1D, 0x48, new Integer(arg_iTextPosition).byteValue()});
		}

		//Check Font Type
		if( ((arg_iFontType % 48) < 0) || ((arg_iFontType % 48) > 3)) {
			// Font type follows the same remainder rule as text position: 1 and 49 both pass and
			// are sent unchanged, while 5 or -1 throws.
			throw new JposException(JPOS_E_ILLEGAL, "Invalid Font type specified");
		} else {
			//Set Font Type		
			bytearray.append(new byte[]{0x1D, 0x66, new Integer(arg_iFontType).byteValue()});
		}

		// Each case validates s into GPrinter_btBarCodeData and picks the symbology byte later
		// written to BarCodeSequence[2]. The values 65..73 are the GS k symbology codes used with
		// the form that carries an explicit data length byte.
		switch(arg_iSymbology)
		{
			case PTR_BCS_UPCA:
				//Symbology : UPCA
				//Password  : DataNum>=11,  DataNum<=12
				GPrinter_btBarCodeData = checkDataNum(s);
				// UPC-A accepts 11 or 12 digits; checkDataNum has already refused any non-digit.
				// An empty string yields length 0 and fails here.
				if(GPrinter_btBarCodeData.length < 11 || GPrinter_btBarCodeData.length > 12)
					throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
				GPrinter_btBarCodeType = 65;
				break;

			// UPC-E data must begin with '0', so an empty string fails here as well.
			case PTR_BCS_UPCE:
				//Symbology : UPCE
				//Password  : s.charAt(0)=='0',DataNum>=11,DataNum<=12
				if( s.length() == 0 || s.charAt(0) != '0')
					throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
				// After the leading-zero test on the raw string, the same 11..12 digit rule as
				// UPC-A applies. For example, "01234567890" (11 digits) passes.
				GPrinter_btBarCodeData = checkDataNum(s);
				if(GPrinter_btBarCodeData.length < 11 || GPrinter_btBarCodeData.length > 12)
					throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
				GPrinter_btBarCodeType = 66;
				break;

			case PTR_BCS_EAN8:
				//Symbology : EAN-8
				//Password  : DataNum>=7, DataNum<=8
				GPrinter_btBarCodeData = checkDataNum(s);
				// EAN-8 takes 7 or 8 digits.
				if(GPrinter_btBarCodeData.length < 7 || GPrinter_btBarCodeData.length > 8)
					throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
				GPrinter_btBarCodeType = 68;
				break;

			case PTR_BCS_EAN13:
				//Symbology : EAN-13
				//Password  : DataNum>=12, DataNum<=13
				GPrinter_btBarCodeData = checkDataNum(s);
				// EAN-13 takes 12 or 13 digits.
				if(GPrinter_btBarCodeData.length < 12 || GPrinter_btBarCodeData.length > 13)
					throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
				GPrinter_btBarCodeType = 67;
				break;

			case PTR_BCS_ITF:
				//Symbology : ITF
				//Password  : DataNum>=1, DataNum<=255, DataNum % 2 != 1
				GPrinter_btBarCodeData = checkDataNum(s);
				// ITF needs a non-empty, even count of digits, at most 255. For example, 14 digits
				// pass, while 13 or 0 throw.
				if(0 < GPrinter_btBarCodeData.length && GPrinter_btBarCodeData.length <= 255 && GPrinter_btBarCodeData.length % 2 != 1)
				{
					GPrinter_btBarCodeType = 70;
					int numOfPairs = GPrinter_btBarCodeData.length; 
					// Scans the 360-dpi tables from index 1 for the first size whose total exceeds
					// arg_iWidth, and i ends at 9 if none does. For example, with 10 digits and
					// width 600: i=1 gives 43+41*10=453, i=2 gives 552, and i=3 gives 60+57*10=630
					// > 600. The loop stops at i=3, so ratio becomes 6.
					for(i = 1; i<9; i++)
					{	
						if((ITF_PROP_CONST_360DPI[i]+ITF_PROP_WIDTH_360DPI[i]*numOfPairs) > arg_iWidth)
							break;
					}
					ratio = i + 3;
					arg_iWidth = 2; //default ratio
				}
   				else
					throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
				break;

			case PTR_BCS_Codabar:
				//Symbology : CODABAR  ( NW - 7 )
				//Password  : DataNum<=255, checkDataCodaber
				GPrinter_btBarCodeData = checkDataCodaber(s);
				GPrinter_btBarCodeType = 71;
					int numOfWide = GPrinter_iWide;
					int numOfNotWide = GPrinter_btBarCodeData.length - GPrinter_iWide;
					// This uses the same first-size-that-overflows scan as ITF, but the width is
					// the wide count times the wide table plus the narrow count times the narrow
					// table.
					for(i = 1; i<9; i++)
					{
						if((CODABAR_PROP_MWIDE_360DPI[i]*numOfWide+CODABAR_PROP_NWIDE_360DPI[i]*numOfNotWide) > arg_iWidth)
							break;
					}
					ratio = i + 3;
				break;

			case PTR_BCS_Code39:
				//Symbology : CODE39
				//Password  : DataNum<=255, checkDataCode39
				GPrinter_btBarCodeData = checkDataCode39(s);
				GPrinter_btBarCodeType = 69;
				// The width test counts two characters beyond the data. For example, 10 characters
				// at width 1000: i=1 gives 74*12=888, and i=2 gives 90*12=1080 > 1000, so i=2 and
				// ratio 5.
				for(i = 1; i<9; i++)
				{
					if((CODE39_PROP_360DPI[i]*(GPrinter_btBarCodeData.length+2)) > arg_iWidth)
						break;		
				}
				ratio = i + 3;
				arg_iWidth = 2;
				break;

			case PTR_BCS_Code93:
				//Symbology : BARCODE93
				//Password  : DataNum<=255, checkDataCode93
				GPrinter_btBarCodeData = checkDataCode93(s);
				GPrinter_btBarCodeType = 72;
				// Narrow characters cost 9 each, with 2 extra, wide ones cost 18, and a constant
				// 19 is added. For example, "AB1" with no wide characters gives 19+5*9=64, and
				// width 512 yields ratio 8. Results outside 4..12 are clamped.
				int Code93Width = 19+((GPrinter_btBarCodeData.length-GPrinter_iWide+2)*9)+(GPrinter_iWide*18);
				ratio = arg_iWidth / Code93Width;
				if(ratio<4)
					ratio = 4;
				else if(ratio > 12)
					ratio = 12;
				break;

			case PTR_BCS_Code128:
				//Symbology : BARCODE128
				//Password  : DataNum>=2, DataNum<=255, checkDataCode128
				GPrinter_btBarCodeData = checkDataCode128(s);
				GPrinter_btBarCodeType = 73;
				break;

			case PTR_BCS_EAN128:
				//Symbology : BARCODE EAN128
				//Password  : DataNum>=2, DataNum<=255, checkDataEAN128
				GPrinter_btBarCodeData = checkDataEAN128(s);
				// EAN128 sends the same printer code 73 as Code128 and differs only in
				// checkDataEAN128's stricter opening rule.
				GPrinter_btBarCodeType = 73;
				break;

			default:
				// Any symbology without a case lands here, including PDF417 and QR, which only
				// create2DBarcode handles.
				throw new JposException(JPOS_E_ILLEGAL, 7003);

		} //end of switch(type)
		//Set barcode Symbology
		BarCodeSequence[2] = GPrinter_btBarCodeType;
		// The shared header is patched in place on every call: index 2 gets the symbology and
		// index 3 gets the data length. The byte cast keeps 0..255 as an unsigned bit pattern, so
		// 200 becomes 0xC8. Every case limits the data to 255 bytes or fewer, so the length always
		// fits.
		BarCodeSequence[3] = (byte)GPrinter_btBarCodeData.length;
		bytearray.append(BarCodeSequence);
		// The data follows the header with no terminator, because the length byte tells the
		// printer where it ends.
		bytearray.append(GPrinter_btBarCodeData);
		
		return bytearray.getBytes();
	}

	/**
	 * Output is a run of GS ( k commands (0x1D 0x28 0x6B). Each carries a two-byte little-endian
	 * parameter count, and together they set up the symbol, store the data and print it. The
	 * string bytes are not validated or limited here.
	 */
	public byte[] create2DBarcode(String s, int arg_iSymbology, int arg_iHeight, int arg_iWidth, int arg_iTextPosition, int arg_iFontType)
			throws JposException {

		System.out.println("---------create2DBarcode-------------");

		byte[] GPrinter_btBarCodeData;

		GPrinter_PrintDataByteArray bytearray = new GPrinter_PrintDataByteArray();


		//Copy Barcode Data
		GPrinter_btBarCodeData = s.getBytes();
		//barcode2d or QRcode size
		int store_len =  GPrinter_btBarCodeData.length + 3;
		// The store command's count is the data length plus the 3 bytes written between the count
		// and the data, sent low byte first. For example, 300 data bytes give 303, so pL=47 and
		// pH=1. s.getBytes() uses the platform default charset, so non-ASCII text changes both the
		// bytes and this count.
		byte store_pL = (byte)(store_len%256);
		byte store_pH = (byte)(store_len/256);

		switch(arg_iSymbology)
		{
		case PTR_BCS_PDF417://PDF417

			// Each setting command declares a count of 3 or 4 in the two bytes after 0x1D 0x28
			// 0x6B, and that count must equal the bytes that follow it. Adding or removing a
			// parameter byte therefore means changing that count too.
			bytearray.append(new byte[]{0x1D});
			bytearray.append(new byte[]{0x28});
			bytearray.append(new byte[]{0x6B});
			bytearray.append(new byte[]{0x03});
			bytearray.append(new byte[]{0x00});
			bytearray.append(new byte[]{0x30});
			bytearray.append(new byte[]{0x41});
			bytearray.append(new byte[]{0x00});
			bytearray.append(new byte[]{0x1D});
			bytearray.append(new byte[]{0x28});
			bytearray.append(new byte[]{0x6B});
			bytearray.append(new byte[]{0x03});
			bytearray.append(new byte[]{0x00});
			bytearray.append(new byte[]{0x30});
			bytearray.append(new byte[]{0x42});
			bytearray.append(new byte[]{0x00});
			bytearray.append(new byte[]{0x1D});
			bytearray.append(new byte[]{0x28});
			bytearray.append(new byte[]{0x6B});
			bytearray.append(new byte[]{0x03});
			bytearray.append(new byte[]{0x00});
			bytearray.append(new byte[]{0x30});
			bytearray.append(new byte[]{0x43});
			bytearray.append(new byte[]{0x03}); //to select the  width of the module
			bytearray.append(new byte[]{0x1D});
			bytearray.append(new byte[]{0x28});
			bytearray.append(new byte[]{0x6B});
			bytearray.append(new byte[]{0x03});
			bytearray.append(new byte[]{0x00});
			bytearray.append(new byte[]{0x30});
			bytearray.append(new byte[]{0x44});
			bytearray.append(new byte[]{0x03});
			bytearray.append(new byte[]{0x1D});
			bytearray.append(new byte[]{0x28});
			bytearray.append(new byte[]{0x6B});
			bytearray.append(new byte[]{0x04});
			bytearray.append(new byte[]{0x00});
			bytearray.append(new byte[]{0x30});
			bytearray.append(new byte[]{0x45});
			bytearray.append(new byte[]{0x31});
			bytearray.append(new byte[]{0x01});//纠错等级
			bytearray.append(new byte[]{0x1D});
			bytearray.append(new byte[]{0x28});
			bytearray.append(new byte[]{0x6B});
			bytearray.append(new byte[]{0x03});
			bytearray.append(new byte[]{0x00});
			bytearray.append(new byte[]{0x30});
			bytearray.append(new byte[]{0x46});
			bytearray.append(new byte[]{0x00});

			//保存数据
			bytearray.append(new byte[]{0x1D});
			// This is the store command. Its count comes from store_pL and store_pH, so it grows
			// with the data, unlike the fixed counts above.
			bytearray.append(new byte[]{0x28});
			bytearray.append(new byte[]{0x6B});
			bytearray.append(new byte[]{store_pL}); //符号内容长度 取决与输入二维条码的输入信息
			bytearray.append(new byte[]{store_pH});
			bytearray.append(new byte[]{0x30});
			bytearray.append(new byte[]{0x50});
			bytearray.append(new byte[]{0x30});
			bytearray.append(GPrinter_btBarCodeData);
			
			// The print command comes only after the store command, so the printer has the data
			// when it builds the symbol.
			bytearray.append(new byte[]{0x1D});
			bytearray.append(new byte[]{0x28});
			bytearray.append(new byte[]{0x6B});
			bytearray.append(new byte[]{0x03});
			bytearray.append(new byte[]{0x00});
			bytearray.append(new byte[]{0x30});
			bytearray.append(new byte[]{0x51});
			bytearray.append(new byte[]{0x30});//条码打印

			
			bytearray.append(new byte[]{0x1D});
			bytearray.append(new byte[]{0x28});
			bytearray.append(new byte[]{0x6B});
			bytearray.append(new byte[]{0x03});
			bytearray.append(new byte[]{0x00});
			bytearray.append(new byte[]{0x30});
			bytearray.append(new byte[]{0x52});
			bytearray.append(new byte[]{0x30});

			break;

			case PTR_BCS_QRCODE://QR
				
				// The QR block has the same structure as PDF417. Its first parameter byte is 0x31
				// instead of 0x30 in every command, and it has three setting commands instead of
				// six.
				bytearray.append(new byte[]{0x1D});
				bytearray.append(new byte[]{0x28});
				bytearray.append(new byte[]{0x6B});
				bytearray.append(new byte[]{0x04});
				bytearray.append(new byte[]{0x00});
				bytearray.append(new byte[]{0x31});
				bytearray.append(new byte[]{0x41});
				bytearray.append(new byte[]{0x32});
				bytearray.append(new byte[]{0x00});

				bytearray.append(new byte[]{0x1D});
				bytearray.append(new byte[]{0x28});
				bytearray.append(new byte[]{0x6B});
				bytearray.append(new byte[]{0x03});
				bytearray.append(new byte[]{0x00});
				bytearray.append(new byte[]{0x31});
				bytearray.append(new byte[]{0x43});
				bytearray.append(new byte[]{0x03});//size

				bytearray.append(new byte[]{0x1D});
				bytearray.append(new byte[]{0x28});
				bytearray.append(new byte[]{0x6B});
				bytearray.append(new byte[]{0x03});
				bytearray.append(new byte[]{0x00});
				bytearray.append(new byte[]{0x31});
				bytearray.append(new byte[]{0x45});
				bytearray.append(new byte[]{0x31});//错误等级

				//保存数据
				bytearray.append(new byte[]{0x1D});
				bytearray.append(new byte[]{0x28});
				bytearray.append(new byte[]{0x6B});
				bytearray.append(new byte[]{store_pL}); //符号内容长度 取决与输入二维条码的输入信息
				bytearray.append(new byte[]{store_pH});
				bytearray.append(new byte[]{0x31});
				bytearray.append(new byte[]{0x50});
				bytearray.append(new byte[]{0x30});
				bytearray.append(GPrinter_btBarCodeData);//输入的内容

				bytearray.append(new byte[]{0x1D});
				bytearray.append(new byte[]{0x28});
				bytearray.append(new byte[]{0x6B});
				bytearray.append(new byte[]{0x03});
				bytearray.append(new byte[]{0x00});
				bytearray.append(new byte[]{0x31});
				bytearray.append(new byte[]{0x51});
				bytearray.append(new byte[]{0x30});

				bytearray.append(new byte[]{0x1D});
				bytearray.append(new byte[]{0x28});
				bytearray.append(new byte[]{0x6B});
				bytearray.append(new byte[]{0x03});
				bytearray.append(new byte[]{0x00});
				bytearray.append(new byte[]{0x31});
				bytearray.append(new byte[]{0x52});
				bytearray.append(new byte[]{0x30});

			break;

			default:
				// As in create, a symbology without a case throws before anything is returned.
				throw new JposException(JPOS_E_ILLEGAL, 7003);
		}

		return bytearray.getBytes();
	}	
	
	/**
	 * checkDataNum() method of class CreateBarCode
	 * @throws JposException
	 */
	private byte[] checkDataNum(String s)
			throws JposException
	{

		// Copies the string through a byte buffer and rebuilds it byte by byte. Because only
		// '0'..'9' pass, a valid result equals the input bytes. An empty string returns an empty
		// array, which the callers' length checks then reject.
		GPrinter_PrintDataByteArray bytearray = new GPrinter_PrintDataByteArray();
		GPrinter_PrintDataByteArray bytes1 = new GPrinter_PrintDataByteArray();
		
		//Copy Barcode Data
		bytes1.append(s);
		byte[] GPrinter_btBarCodeData = bytes1.getBytes();
		
		//Check to satisfy the characters
		for(int i=0; i<GPrinter_btBarCodeData.length; i++)
		{
			// 0x30(48)~ 0x39(57) : Number(0~9)
			if ((GPrinter_btBarCodeData[i]>=0x30) && (GPrinter_btBarCodeData[i]<=0x39))
				bytearray.append(GPrinter_btBarCodeData[i]);
			else
				throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
		}

		return bytearray.getBytes();
	}

	/**
	 * checkDataCodaber
	 * @throws JposException
	 */
	private byte[] checkDataCodaber(String s)
			throws JposException {

		// Digits, '$' and '-' pass without touching the counter. A-D, ':', '/', '.' and '+' pass
		// and each add one to GPrinter_iWide. Anything else, including lowercase a-d, throws on
		// the first offending byte.
		GPrinter_PrintDataByteArray bytearray = new GPrinter_PrintDataByteArray();
		GPrinter_PrintDataByteArray bytes1 = new GPrinter_PrintDataByteArray();

		//Copy Barcode Data
		bytes1.append(s);
		byte[] GPrinter_btBarCodeData = bytes1.getBytes();

		for(int i=0; i<GPrinter_btBarCodeData.length; i++)
		{
			// 0x30(48)~ 0x39(57) : Number(0~9)
			if ((GPrinter_btBarCodeData[i]>=0x30) && (GPrinter_btBarCodeData[i]<=0x39))
				bytearray.append(GPrinter_btBarCodeData[i]);
			//0x41(65)~0x44(68) : ABCD
			else if((GPrinter_btBarCodeData[i]>=0x41) && (GPrinter_btBarCodeData[i]<=0x44))
			{
				bytearray.append(GPrinter_btBarCodeData[i]);
				GPrinter_iWide++;
			}
			// 0x3A(58)::   0x2F(47):/   0x2E(46):.   0x2B(43):+
			else if ((GPrinter_btBarCodeData[i]==0x3A) || (GPrinter_btBarCodeData[i]==0x2F) ||
				(GPrinter_btBarCodeData[i]==0x2E) || (GPrinter_btBarCodeData[i]==0x2B))
			{
				bytearray.append(GPrinter_btBarCodeData[i]);
				GPrinter_iWide++;
			}
			// 0x24(36):$  0x2D(45):-
			else if ((GPrinter_btBarCodeData[i]==0x24) || (GPrinter_btBarCodeData[i]==0x2D))
				bytearray.append(GPrinter_btBarCodeData[i]);
			else
				throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
		}

		// The 255 cap matches the single length byte in BarCodeSequence.
		if(bytearray.length() > 255)
		{
			throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
		}
		return bytearray.getBytes();
	}

	/**
	 * checkDataCode39
	 * @throws JposException
	 */
	private byte[] checkDataCode39(String s)
			throws JposException {

		// The range 0x2D..0x39 covers '-', '.', '/' and the digits; lowercase letters fall through
		// to the throw.
		GPrinter_PrintDataByteArray bytearray = new GPrinter_PrintDataByteArray();
		GPrinter_PrintDataByteArray bytes1 = new GPrinter_PrintDataByteArray();

		//Copy Barcode Data
		bytes1.append(s);
		byte[] GPrinter_btBarCodeData = bytes1.getBytes();

		for(int i=0; i<GPrinter_btBarCodeData.length; i++)
		{
			// 0x2D(45)~ 0x39(57) : "-./0123456789"
			if ((GPrinter_btBarCodeData[i]>=0x2D) && (GPrinter_btBarCodeData[i]<=0x39))
				bytearray.append(GPrinter_btBarCodeData[i]);
			//0x41(A) ~ 0x5A(Z) : Code A~Z
			else if((GPrinter_btBarCodeData[i]>=0x41) && (GPrinter_btBarCodeData[i]<=0x5A))
				bytearray.append(GPrinter_btBarCodeData[i]);
			// 0x20( ) : space
			// 0x24($), 0x25(%), 0x2B(+)
			else if ((GPrinter_btBarCodeData[i]==0x20) || (GPrinter_btBarCodeData[i]==0x24)
			|| (GPrinter_btBarCodeData[i]==0x25) || (GPrinter_btBarCodeData[i]==0x2b))
				bytearray.append(GPrinter_btBarCodeData[i]);
			else
				throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
		}

		if(bytearray.length() > 255)
		{
			throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
		}
		return bytearray.getBytes();
	}

	/**
	 * checkDataCode93
	 * @throws JposException
	 */
	private byte[] checkDataCode93(String s)
			throws JposException {
		int i;
		GPrinter_PrintDataByteArray bytearray = new GPrinter_PrintDataByteArray();
		GPrinter_PrintDataByteArray bytes1 = new GPrinter_PrintDataByteArray();

		//Copy Barcode Data
		bytes1.append(s);
		byte[] GPrinter_btBarCodeData = bytes1.getBytes();

		for(i=0; i<GPrinter_btBarCodeData.length; i++)
		{
			// A negative Java byte stands for a value of 0x80 or more, so only 7-bit ASCII passes.
			if( (0 <= GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i] <= 0x7F) )
			{
				bytearray.append(GPrinter_btBarCodeData[i]);
				// Every ASCII character other than space, '$', '%', '+', the range '-' through '9'
				// and A-Z adds one to GPrinter_iWide. For example, "a!" adds 2 and "AB 1" adds 0.
				if( (0x00 <= GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i] <= 0x1F) )
					GPrinter_iWide++;
				else if( (0x21 <= GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i] <= 0x23) )
					GPrinter_iWide++;
				else if( (0x26 <= GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i] <= 0x2A) )
					GPrinter_iWide++;
				else if(GPrinter_btBarCodeData[i] == 0x2C)
					GPrinter_iWide++;
				else if( (0x3A <= GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i] <= 0x40) )
					GPrinter_iWide++;
				else if( (0x5B <= GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i] <= 0x7F) )
					GPrinter_iWide++;
			}
			else
				throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
		}

		if(bytearray.length() > 255)
		{
			throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
		}

		return bytearray.getBytes();
	}

	/**
	 * checkDataEAN128
	 * @throws JposException
	 */
	private byte[] checkDataEAN128(String s)
			throws JposException {

		GPrinter_PrintDataByteArray bytearray = new GPrinter_PrintDataByteArray();
		GPrinter_PrintDataByteArray bytes1 = new GPrinter_PrintDataByteArray();
		StringBuffer b = null;

		//Copy Barcode Data
		bytes1.append(s);
		byte[] GPrinter_btBarCodeData = bytes1.getBytes();

		boolean f = false;

		int mode = 0;
		// Needs at least two bytes. A leading '{' must be followed by 'C', so an explicit opening
		// selector can only choose code set C.
		if(GPrinter_btBarCodeData.length < 2)
			throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
		if(GPrinter_btBarCodeData[0] == '{')
		{
			if(GPrinter_btBarCodeData[1] != 'C')
				throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
		}

		GPrinter_iCode128Length = 0;
		// Applies the same selector, shift and data-byte rules as checkDataCode128, counting
		// symbols in GPrinter_iCode128Length, which was reset just above for this string.
		for(int i=0; i<GPrinter_btBarCodeData.length; i++)
		{
			if( (0 <= GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i] <= 0x7F) )
			{
				bytearray.append(GPrinter_btBarCodeData[i]);

				if(f)
				{
					f = false;
					if(GPrinter_btBarCodeData[i] == 'A')
					{
						if(mode == CODE_A)
							throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
						mode = CODE_A;
						GPrinter_iCode128Length++;
					}
					else if(GPrinter_btBarCodeData[i] == 'B')
					{
						if(mode == CODE_B)
							throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
						mode = CODE_B;
						GPrinter_iCode128Length++;
					}
					else if(GPrinter_btBarCodeData[i] == 'C')
					{
						if(mode == CODE_C)
							throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
						mode = CODE_C;
						GPrinter_iCode128Length++;
					}

					if(GPrinter_btBarCodeData[i] == 'S')
					{
						if(mode == CODE_A)
							mode = CODE_A_SHIFT;
						else if(mode == CODE_B)
							mode = CODE_B_SHIFT;
						else
							throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
						if(GPrinter_btBarCodeData[i] == '1')
							GPrinter_iCode128Length++;
						else if( ('2' <= GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i] <= '4') )
						{
							if(mode == CODE_C)
								throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
							GPrinter_iCode128Length++;
						}
						else if(GPrinter_btBarCodeData[i] == 'S')
						{
							if(mode == CODE_C)
								throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
							GPrinter_iCode128Length++;
						}
						else if(GPrinter_btBarCodeData[i] == '{')
						{
							if(mode == CODE_B)
							{
								//this should be escape
							}
							else
								throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
						}
						else
							throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
					}
				}
				else if(GPrinter_btBarCodeData[i] == '{')
					f = true;
				else
				{
					if( (mode == CODE_A || mode == CODE_B_SHIFT) && (0x60<=GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i]<=0x7F) )
						throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
					if( (mode == CODE_B || mode == CODE_A_SHIFT) && (0x00<=GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i]<=0x1F) )
						throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
					if(mode == CODE_C && 0x64 <= GPrinter_btBarCodeData[i] && GPrinter_btBarCodeData[i] <= 0x7F)
						throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
					f = false;
					GPrinter_iCode128Length++;
					if(mode == CODE_A_SHIFT)
						mode = CODE_A;
					else if(mode == CODE_B_SHIFT)
						mode = CODE_B;
				}
			}
			else
				throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");

		}

		if(bytearray.length() > 255)
			throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
		return bytearray.getBytes();

	}

	/**
	 * checkDataCode128
	 * @throws JposException
	 */
	private byte[] checkDataCode128(String s)
			throws JposException {
		GPrinter_PrintDataByteArray bytearray = new GPrinter_PrintDataByteArray();
		GPrinter_PrintDataByteArray bytes1 = new GPrinter_PrintDataByteArray();
		int i;
		//Copy Barcode Data
		bytes1.append(s);
		byte[] GPrinter_btBarCodeData = bytes1.getBytes();

		boolean f = false;
		int mode = 0;

		// At least two bytes are required, and a leading '{' must be followed by A, B or C.
		if(GPrinter_btBarCodeData.length < 2)
			throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
		if(GPrinter_btBarCodeData[0] == '{')
		{
			if(GPrinter_btBarCodeData[1] != 'A' && GPrinter_btBarCodeData[1] != 'B'
				&& GPrinter_btBarCodeData[1] != 'C')
			{
				throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
			}
		}
		// Resetting here makes the count cover only this string.
		GPrinter_iCode128Length = 0;
		for(i=0; i<GPrinter_btBarCodeData.length; i++)
		{
			if( (0 <= GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i] <= 0x7F) )
			{
				// Every accepted byte, including '{' and selector letters, is copied to the output
				// before it is interpreted, so a valid result equals the input bytes.
				bytearray.append(GPrinter_btBarCodeData[i]);

				if(f)
				{
					f = false;
					// A '{' sets f, and the byte after it is read as a selector. A, B or C
					// switches mode and counts one symbol, while reselecting the current set
					// throws. For example, "{A{A1" fails at the second A.
					if(GPrinter_btBarCodeData[i] == 'A')
					{
						if(mode == CODE_A)
							throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
						mode = CODE_A;
						GPrinter_iCode128Length++;
					}
					else if(GPrinter_btBarCodeData[i] == 'B')
					{
						if(mode == CODE_B)
							throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
						mode = CODE_B;
						GPrinter_iCode128Length++;
					}
					else if(GPrinter_btBarCodeData[i] == 'C')
					{
						if(mode == CODE_C)
							throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
						mode = CODE_C;
						GPrinter_iCode128Length++;
					}

					// A "{S" sequence turns code set A into A-shift or B into B-shift and counts
					// one symbol; with no set chosen, or in set C, it throws. The shift lasts for
					// one data byte.
					if(GPrinter_btBarCodeData[i] == 'S')
					{
						if(mode == CODE_A)
							mode = CODE_A_SHIFT;
						else if(mode == CODE_B)
							mode = CODE_B_SHIFT;
						else
							throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
						if(GPrinter_btBarCodeData[i] == '1')
							GPrinter_iCode128Length++;
						else if( ('2' <= GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i] <= '4') )
						{
							if(mode == CODE_C)
								throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
							GPrinter_iCode128Length++;
						}
						else if(GPrinter_btBarCodeData[i] == 'S')
						{
							if(mode == CODE_C)
								throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
							GPrinter_iCode128Length++;
						}
						else if(GPrinter_btBarCodeData[i] == '{')
						{
							if(mode == CODE_B)
							{
								//this should be escape
							}
							else
								throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
						}
						else
							throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
					}
				}
				else if(GPrinter_btBarCodeData[i] == '{')
					f = true;
				else
				{
					// In A or B-shift, bytes 0x60..0x7F are refused; in B or A-shift, control
					// bytes 0x00..0x1F are refused; in C, bytes 0x64..0x7F are refused. With mode
					// 0 (before any selector), any 7-bit byte passes. Each data byte counts one
					// symbol and ends a shift, so "{BAb12" leaves the count at 5.
					if( (mode == CODE_A || mode == CODE_B_SHIFT) && (0x60<=GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i]<=0x7F) )
						throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
					if( (mode == CODE_B || mode == CODE_A_SHIFT) && (0x00<=GPrinter_btBarCodeData[i]) && (GPrinter_btBarCodeData[i]<=0x1F) )
						throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
					if(mode == CODE_C && 0x64 <= GPrinter_btBarCodeData[i] && GPrinter_btBarCodeData[i] <= 0x7F)
						throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
					f = false;
					GPrinter_iCode128Length++;
					if(mode == CODE_A_SHIFT)
						mode = CODE_A;
					else if(mode == CODE_B_SHIFT)
						mode = CODE_B;
				}
			}
			else
				throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");

		}

		// This caps the total input, braces included, at 255 bytes.
		if(bytearray.length() > 255)
			throw new JposException(JPOS_E_ILLEGAL, "Not all characters in data are supported by symbology");
		return bytearray.getBytes();
	}

	/** getWidth */
	public int getWidth(){
		// Returns the width last stored by getBarCodeWidth, or 0 before that.
		return GPrinter_iBarCodeWidth;
	}
	/** getHeight */
	public int getHeight(){
		return GPrinter_iBarCodeHeight;
	}
	/** getLeftMargin */
	public int getLeftMargin(){
		return GPrinter_iLeftMargin;
	}
	/** SetLeftMargin */
	public void setLeftMargin(int margin){
		// A later getBarCodeWidth call for a listed symbology overwrites this margin.
		GPrinter_iLeftMargin = margin;
	}
	/** getRightMargin */
	public int getRightMargin(){
		return GPrinter_iRightMargin;
	}
	/** SetRightMargin */
	public void setRightMargin(int margin){
		GPrinter_iRightMargin = margin;
	}
	public void setFont(byte font){
		GPrinter_byteChars = font;
	}

	/**
	 * getBarCodeWidth
	 */
	private int getBarCodeWidth(int symbology, int width, int dataLength)
	{
		// Computes a magnification ratio for the symbology and stores the total width and
		// left/right margins that the getters return. Fixed-module cases clamp width/modules to
		// 4..12. Symbologies without a case return 0 and leave the fields unchanged.
		int ratio = 0;
		boolean flag = false;
		switch(symbology)
		{
			case PTR_BCS_UPCA:
				//Symbology : UPCA
				//Password  : DataNum>=11,  DataNum<=12
				byte UPCAWidth = 95;
				// UPC-A spans 95 modules. For example, width 500 gives 500/95=5, so the stored
				// width is 475 and the margins are 55 and 40.
				ratio = width / UPCAWidth;
				if(ratio < 4)
					ratio = 4;
				else if(ratio > 12)
					ratio = 12;
				GPrinter_iBarCodeWidth = UPCAWidth * ratio;
				GPrinter_iLeftMargin = 11 * ratio; 
				GPrinter_iRightMargin = 8 * ratio; 
				break;
			case PTR_BCS_UPCE:
				//Symbology : UPCE
				byte UPCEWidth = 53;
				// UPC-E spans 53 modules. Width 100 gives 1, which is raised to 4, so the stored
				// width is 212 and both margins are 28.
				ratio = width / UPCEWidth;
				if(ratio < 4)
					ratio = 4;
				else if(ratio > 12)
					ratio = 12;
				GPrinter_iBarCodeWidth = UPCEWidth * ratio;
				GPrinter_iLeftMargin = 7 * ratio; 
				GPrinter_iRightMargin = 7 * ratio; 
				break;
			case PTR_BCS_EAN8:
				//Symbology : EAN-8
				//Password  : DataNum>=7, DataNum<=8
				byte EAN8Width = 67; //number of module base unit
				// With 67 modules, width 2000 gives 29, which is lowered to 12, so the stored
				// width is 804 and both margins are 84.
				ratio = width / EAN8Width;
				if(ratio < 4)
					ratio = 4;
				else if(ratio > 12)
					ratio = 12;
 				GPrinter_iBarCodeWidth = EAN8Width * ratio;
				GPrinter_iLeftMargin = 7 * ratio; 
				GPrinter_iRightMargin = 7 * ratio; 
				break;
			case PTR_BCS_EAN13:
				//Symbology : EAN-13
				//Password  : DataNum>=12, DataNum<=13
				byte EAN13Width = 67;
				if(ratio < 4)
					ratio = 4;
				else if(ratio > 12)
					ratio = 12;
				GPrinter_iBarCodeWidth = EAN13Width * ratio;
				GPrinter_iLeftMargin = 11 * ratio; 
				GPrinter_iRightMargin = 8 * ratio; 

				break;
			case PTR_BCS_ITF:
				//Symbology : ITF
				int i;
				// This is the same scan as in create, but the stored width uses index i-1, the
				// last size that still fit. For example, 10 digits at width 600 stop at i=3 and
				// store 52+50*10=552, with margins of 60.
				for(i = 1; i<9; i++)
				{	
					if((ITF_PROP_CONST_360DPI[i]+ITF_PROP_WIDTH_360DPI[i]*dataLength) > width)
						break;
				}
				ratio = i + 3;
				GPrinter_iBarCodeWidth = ITF_PROP_CONST_360DPI[i-1]+ITF_PROP_WIDTH_360DPI[i-1]*dataLength;
				GPrinter_iLeftMargin = GPrinter_iRightMargin = ratio * 10;
				break;
			case PTR_BCS_Codabar:
				//Symbology : CODABAR  ( NW - 7 )
				for(i = 1; i<9; i++)
				{
					// The wide count here is whatever GPrinter_iWide holds after the preceding
					// Codabar check.
					if((CODABAR_PROP_MWIDE_360DPI[i]*GPrinter_iWide+CODABAR_PROP_NWIDE_360DPI[i]*(dataLength-GPrinter_iWide)) > width)
						break;
				}
				ratio = i + 3;
				GPrinter_iBarCodeWidth = CODABAR_PROP_MWIDE_360DPI[i-1] * GPrinter_iWide
				+ CODABAR_PROP_NWIDE_360DPI[i-1] * (dataLength - GPrinter_iWide);
				GPrinter_iLeftMargin = GPrinter_iRightMargin = ratio * 10;
				break;
			case PTR_BCS_Code39:
				//Symbology : CODE39
				for(i = 1; i<9; i++)
				{
					// For example, 10 characters at width 1000 stop at i=2 and store 74*12=888,
					// with margins of 50.
					if((CODE39_PROP_360DPI[i]*(dataLength+2)) > width)
						break;		
				}
				ratio = i + 3;
				GPrinter_iBarCodeWidth = CODE39_PROP_360DPI[i-1]*(dataLength+2);
				GPrinter_iLeftMargin = GPrinter_iRightMargin = ratio * 10;
				break;
			case PTR_BCS_Code93:
				//Symbology : BARCODE93
				int Code93Width = 19+((dataLength-GPrinter_iWide+2)*9)+(GPrinter_iWide*18);
				ratio = width / Code93Width;
				if(ratio<4)
					ratio = 4;
				else if(ratio > 12)
					ratio = 12;
				GPrinter_iBarCodeWidth = ratio * Code93Width; 
				GPrinter_iLeftMargin = ratio * 10; 
				GPrinter_iRightMargin = ratio * 10;
				break;
			case PTR_BCS_Code128:
				//Symbology : BARCODE128
				int Code128Width = 24 + GPrinter_iCode128Length*11;
				ratio = width / Code128Width;
				if(ratio < 4)
					ratio = 4;
				else if(ratio > 12)
					ratio = 12;
				GPrinter_iBarCodeWidth = ratio * Code128Width; 
				GPrinter_iLeftMargin = ratio * 10; 
				GPrinter_iRightMargin = ratio * 10;
				break;
		}
		return ratio;
	}
	/**
	 * Header of the one-dimensional print command. create overwrites bytes 2 and 3 on each call,
	 * so between calls it holds the values from the previous one.
	 */
	byte[] BarCodeSequence = new byte[]{0x1D, 0x6B, 0x00, 0x00}; //default Barcode Command value
	byte[] BarCode2DSequence = new byte[]{0x1D, 0x28, 0x6B, 0x00, 0x00,0x00, 0x00, 0x00};
	/**Bar Code Information*/
	static byte[] TextPosValue = new byte[]{0x02, 0x01, 0x00};
	static int[] ITF_PROP_CONST = {17, 26, 34, 43, 52};
	static int[] ITF_PROP_WIDTH = {16 ,25, 32, 41, 50};
	/**
	 * These tables are indexed 0..8. The sizing loops read indices 1..8, and getBarCodeWidth also
	 * reads i-1, so each 360-dpi table needs all nine entries.
	 */
	static int[] ITF_PROP_CONST_360DPI = {34, 43, 52, 60, 69, 77, 86, 95, 103};
	static int[] ITF_PROP_WIDTH_360DPI = {32, 41, 50, 57, 66, 73, 82, 91, 98};
	static int[] ITF_PROP_CONST_DOT = {9, 17, 26, 34, 43, 52};
	static int[] ITF_PROP_WIDTH_DOT = {9 ,16, 25, 32, 41, 50};
	static int[] CODABAR_PROP_MWIDE = {25, 39, 50, 64, 78};
	static int[] CODABAR_PROP_NWIDE = {22, 34, 44, 56, 68};
	static int[] CODABAR_PROP_MWIDE_360DPI = {50, 64, 78, 89, 103, 114, 128, 142, 153};
	static int[] CODABAR_PROP_NWIDE_360DPI = {44, 56, 68, 78, 90, 100, 112, 124, 134};
	static int[] CODABAR_PROP_MWIDE_DOT = {14, 25, 39, 50, 64, 78};
	static int[] CODABAR_PROP_NWIDE_DOT = {12, 22, 34, 44, 56, 68};
	static int[] CODE39_PROP = new int[]{29, 45, 58, 74, 90};
	static int[] CODE39_PROP_360DPI = new int[]{58, 74, 90, 103, 119, 132, 148, 164, 177};
	static int[] CODE39_PROP_DOT = new int[]{16, 29, 45, 58, 74, 90};
	/**
	 * Mode 0 means no code set has been selected yet. The shift modes fall back to A or B after
	 * one data byte.
	 */
	static int CODE_A = 1, CODE_B = 2, CODE_C = 3, CODE_A_SHIFT = 4, CODE_B_SHIFT = 5;
	private int GPrinter_iBarCodeWidth = 0;
	private int GPrinter_iBarCodeHeight = 0; //max 255
	private int GPrinter_iMaxWidth = 0;
	private byte GPrinter_byteChars = 0;
	private int GPrinter_iLeftMargin = 0;
	private int GPrinter_iRightMargin = 0;
	/**
	 * Incremented by checkDataCodaber and checkDataCode93 and read by the Codabar and Code93 width
	 * arithmetic. The check methods add to it without resetting it, so its value includes earlier
	 * calls on the same instance.
	 */
	private int GPrinter_iWide = 0;
	/**
	 * Holds the symbol count from the last Code128 or EAN128 check; each of those checks resets it
	 * first.
	 */
	private int GPrinter_iCode128Length = 0;
	/**
	 * The constructor always overwrites this initial value with its stationType argument.
	 */
	private int GPrinter_iStationType = 2; //receipt station
}
