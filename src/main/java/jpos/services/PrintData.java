/*
 * Turns a print string carrying "ESC|" sequences into one printer byte stream, taking every
 * concrete byte sequence from an IPrinterEquivalentCommands provider. setProperties must run
 * before create, which reads the CurrentPrinterSetting it supplies. create writes the setup
 * commands and may first scan the data without output, so that checkESC fills char_width,
 * data_align and no_of_character for page-mode or rotated positioning. It then scans again to emit
 * text and commands. check_esc_commands walks the data and hands each escape sequence to checkESC,
 * which returns its bytes and reports the characters it consumed through a one-element array.
 */
package jpos.services;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class PrintData
{
	BasePrinterService bs;

	/**
	 * Output buffer that create and check_esc_commands append to; only the one-argument
	 * constructor creates it.
	 */
	GPrinter_PrintDataByteArray GPrinter_Data = null;
	protected int GPrinter_iCodePage;
	protected int GPrinter_iMapMode;
	protected int GPrinter_iRecLinesToPaperCut;
	protected int GPrinter_iRotateMode;
	boolean bTransactionPrint;

	protected IPrinterEquivalentCommands printerCommands = null;
	protected  CurrentPrinterSetting GPrinter_CurrentPrinterSetting = null;

	protected boolean GPrinter_NowRotate180 = false;
	protected int GPrinter_iLineToPaperCut = 0;
	/**
	 * When true, a '\r' in the data is written as "\r"; when false it is written as "\n". The
	 * alignment sequences and ESC|N close a pending line with "\r" only when it is true.
	 */
	protected boolean GPrinter_bCanCR = false;
	/**
	 * Characters written since the last line end; a nonzero value means a line is pending, which
	 * decides whether line feeds are inserted before cuts and bitmaps and at the end of create.
	 */
	protected int GPrinter_iCursor = 0;
	protected boolean GPrinter_bNeedFeed = false;
	protected boolean GPrinter_bWordChar = false;
	/**
	 * Alignment last set by ESC|cA (1), ESC|rA (2) or ESC|lA and ESC|N (0); ESC|N reads it to
	 * decide whether a pending line must be closed first.
	 */
	protected int GPrinter_iAlignment = 0;
	/**
	 * Current scales; ESC|hC and ESC|vC each resend the other stored value so one axis changes
	 * without resetting the other, and getRestoreDefaultCommand sets both back to 0.
	 */
	protected int hScale=0;
	protected int vScale=0;

	int thickness1=1;
	int thickness2=2;
	//----------------------------------------------------------------------------

	public PrintData()
	{
	}

	/**
	 * Only this constructor sets the command provider and the output buffer that create needs.
	 */
	public PrintData(IPrinterEquivalentCommands argPrinterCommand)
	{
		printerCommands = argPrinterCommand;
		GPrinter_Data = new GPrinter_PrintDataByteArray();
		
	}
  
	//----------------------------------------------------------------------------

	public void setProperties(
			int argGPrinter_iCodePage,
			int argGPrinter_iMapMode,
			int argGPrinter_iRecLinesToPaperCut,
			int argGPrinter_iRotateMode,
			CurrentPrinterSetting ArgPrinterSetting,
			boolean argTransactionPrint)
	{
		// Must be called before create: the CurrentPrinterSetting stored here is read by create,
		// checkESC, changeDotMode and getRestoreDefaultCommand.
		GPrinter_iCodePage = argGPrinter_iCodePage;
		GPrinter_iMapMode = argGPrinter_iMapMode;
		GPrinter_iRecLinesToPaperCut = argGPrinter_iRecLinesToPaperCut;
		GPrinter_iRotateMode = argGPrinter_iRotateMode;
		GPrinter_CurrentPrinterSetting = ArgPrinterSetting;	
		bTransactionPrint = argTransactionPrint;
	}

  	/**
  	 * Data after each "ESC|" has been replaced by the escape character, kept from the latest scan.
  	 */
  	String print_able_data;
	
	/**
	 * Set by ESC|nC during a scan (2 for n of 2 or 4, otherwise 1) and read by create when it
	 * sizes the alignment offset.
	 */
	int char_width;
	int data_align;
	/**
	 * Printable characters counted over the whole data in the latest scan, across all lines,
	 * excluding line ends and escape sequences.
	 */
	int no_of_character;
	int n_end_line_char;
	
	//----------------------------------------------------------------------------

	public byte[] create(String Data) throws JposException
	{
		// Start index handed to check_esc_commands; -1 means there is no run to copy, and any
		// other returned value makes create append the text from there to the end.
		int i_current = -1;

		// Per-call state is reset because the dry scan below reads and updates these fields, and
		// positioning must reflect only this call's data.
		GPrinter_bWordChar = false;
		GPrinter_bNeedFeed = false;
		GPrinter_iAlignment = 0;
		
		char_width = 1;
		data_align = 0;
		n_end_line_char = 0;

		// Rotation goes first and defaults and the line spacing follow it, so code page selection
		// is the last setup command before any positioning.
		GPrinter_Data.append(printerCommands.getRotateCommand(GPrinter_iRotateMode));
		GPrinter_Data.append(getRestoreDefaultCommand());
		GPrinter_Data.append(printerCommands.getSetLineFeedAmount(GPrinter_CurrentPrinterSetting.getLineSpace()));
		GPrinter_Data.append(getPageCodeSelectionCommand());

		if(GPrinter_CurrentPrinterSetting.getPageModePrint()== true){// know page mode
			// Dry scan: no text or escape bytes are appended, but checkESC still runs for each
			// sequence, so data_align, char_width and no_of_character reflect this data. In page
			// mode ESC|tL, ESC|bL or ESC|B throw here, after the setup commands are already in the
			// buffer.
			check_esc_commands(Data,i_current,true);//find the character lines
			//Areaを設定する
			if(GPrinter_CurrentPrinterSetting.getpagearea()== true){//print setting

				GPrinter_Data.append(printerCommands.getSelectPageModeArea(
						GPrinter_CurrentPrinterSetting.getx1GPrinter_PageModePrintArea(),
						GPrinter_CurrentPrinterSetting.gety1GPrinter_PageModePrintArea(),
						GPrinter_CurrentPrinterSetting.getx2GPrinter_PageModePrintArea(),
						GPrinter_CurrentPrinterSetting.gety2GPrinter_PageModePrintArea()));
				// The area command is sent only while the setting's flag is set; clearing it makes
				// later calls skip it until the area is set again.
				GPrinter_CurrentPrinterSetting.setpagearea(false);
			}
			//印字方向を設定する
			GPrinter_Data.append(printerCommands.getPrintDirectionPageMode(GPrinter_CurrentPrinterSetting.getGPrinter_PageModePrintDirection()));
			GPrinter_CurrentPrinterSetting.setpagedir(false);

			int PageModePrintDirection = GPrinter_CurrentPrinterSetting.getGPrinter_PageModePrintDirection();
			int PageModeVerticalPosition1 = GPrinter_CurrentPrinterSetting.getGPrinter_PageModeVerticalPosition();
			int N_V_POS=PageModeVerticalPosition1;

			// vertical offset depends on the print direction
			if( PageModePrintDirection== POSPrinterConst.PTR_PD_LEFT_TO_RIGHT || PageModePrintDirection== POSPrinterConst.PTR_PD_RIGHT_TO_LEFT)
			{
				// Horizontal directions double the position and add 40, so position 10 gives 60.
				N_V_POS=40+PageModeVerticalPosition1*2;
			}
			if( PageModePrintDirection== POSPrinterConst.PTR_PD_TOP_TO_BOTTOM || PageModePrintDirection== POSPrinterConst.PTR_PD_BOTTOM_TO_TOP)
			{
				// Vertical directions add 20 without doubling, so position 10 gives 30.
				N_V_POS=20+PageModeVerticalPosition1;
			}
 
			GPrinter_Data.append(printerCommands.getPageModeVerticalPosition(N_V_POS));
			GPrinter_CurrentPrinterSetting.setpagever(false);

			// char_width exceeds 1 only when the dry scan met ESC|2C or ESC|4C.
			if(char_width > 1)
			{
				PageModePrintDirection = GPrinter_CurrentPrinterSetting.getGPrinter_PageModePrintDirection();

				GPrinter_Data.append(printerCommands.getPrintAndFeedPaperInPageMode(PageModePrintDirection));
			}


			//カレント印字方向の取得
			PageModePrintDirection = GPrinter_CurrentPrinterSetting.getGPrinter_PageModePrintDirection();
			//水平位置の取得
			int PageModeHorizontalPosition1 = GPrinter_CurrentPrinterSetting.getGPrinter_PageModeHorizontalPosition();

			int N_H_POS=PageModeHorizontalPosition1;

			if( PageModePrintDirection== POSPrinterConst.PTR_PD_LEFT_TO_RIGHT || PageModePrintDirection== POSPrinterConst.PTR_PD_RIGHT_TO_LEFT)
			{
				N_H_POS=PageModeHorizontalPosition1;
			}
			if( PageModePrintDirection== POSPrinterConst.PTR_PD_TOP_TO_BOTTOM || PageModePrintDirection== POSPrinterConst.PTR_PD_BOTTOM_TO_TOP)
			{
				// In vertical directions the horizontal position is doubled, so 50 becomes 100; in
				// horizontal directions it is used as is.
				N_H_POS=PageModeHorizontalPosition1*2;
			}

      // Center or right alignment replaces the position computed above with one derived from the
      // character count; for example, center alignment with char_width 1 and 10 characters
      // left-to-right gives 256 - 1*6*10 = 196.
      if(data_align == 1) //Center Allignment
      {
      		if( PageModePrintDirection== POSPrinterConst.PTR_PD_LEFT_TO_RIGHT || PageModePrintDirection== POSPrinterConst.PTR_PD_RIGHT_TO_LEFT)
      		{
      			N_H_POS=0;
      				N_H_POS += 256 - (char_width )*6* no_of_character ;
      		}
      		if( PageModePrintDirection== POSPrinterConst.PTR_PD_TOP_TO_BOTTOM || PageModePrintDirection== POSPrinterConst.PTR_PD_BOTTOM_TO_TOP)
      		{
      			N_H_POS=0;
      			N_H_POS += 831 - (char_width )*15* no_of_character;
      		}
      }
      else if(data_align == 2) //Right Allignment
      {
      		if( PageModePrintDirection== POSPrinterConst.PTR_PD_LEFT_TO_RIGHT || PageModePrintDirection== POSPrinterConst.PTR_PD_RIGHT_TO_LEFT)
      		{
      			N_H_POS=0;
      				N_H_POS += 512 - (char_width )*12* no_of_character;
      		}
      		if( PageModePrintDirection== POSPrinterConst.PTR_PD_TOP_TO_BOTTOM || PageModePrintDirection== POSPrinterConst.PTR_PD_BOTTOM_TO_TOP)
      		{
      			N_H_POS=0;
      			// Right alignment in a vertical direction with char_width 2 and 10 characters
      			// gives 1662 - 2*29*10 = 1082.
      			N_H_POS += 1662 - (char_width )*29* no_of_character;
      		}
      }
			

			// Always sent in page mode; the horizontal flag is then cleared like the area,
			// direction and vertical flags.
			GPrinter_Data.append(printerCommands.getPageModeHorizontalPosition(N_H_POS));
			GPrinter_CurrentPrinterSetting.setpagehor(false);


		}else //The Comand is at line mode 
		{
			// Outside page mode only a transaction printed with right-90 rotation gets
			// positioning. It uses the same dry scan and offsets as page mode but sends no area,
			// direction or vertical position, and sends a horizontal position only for center or
			// right alignment.
			if( GPrinter_iRotateMode == POSPrinterConst.PTR_RP_RIGHT90 && bTransactionPrint)
			{
				check_esc_commands(Data,i_current,true);//find the line characters
				int PageModePrintDirection = GPrinter_CurrentPrinterSetting.getGPrinter_PageModePrintDirection();
				if(char_width > 1)
					GPrinter_Data.append(printerCommands.getPrintAndFeedPaperInPageMode(PageModePrintDirection));


				if(data_align == 1 || data_align == 2) 
				{
					  int N_H_POS=0;
					  if(data_align == 1) //Center Allignment
					  {
					  		if( PageModePrintDirection== POSPrinterConst.PTR_PD_LEFT_TO_RIGHT || PageModePrintDirection== POSPrinterConst.PTR_PD_RIGHT_TO_LEFT)
					  		{
					  			N_H_POS=0;
					  				N_H_POS += 256 - (char_width )*6* no_of_character ;
					  		}
					  		if( PageModePrintDirection== POSPrinterConst.PTR_PD_TOP_TO_BOTTOM || PageModePrintDirection== POSPrinterConst.PTR_PD_BOTTOM_TO_TOP)
					  		{
					  			N_H_POS=0;
					  			N_H_POS += 831 - (char_width )*15* no_of_character;
					  		}
					  }
					  else if(data_align == 2) //Right Allignment
					  {
					  		if( PageModePrintDirection== POSPrinterConst.PTR_PD_LEFT_TO_RIGHT || PageModePrintDirection== POSPrinterConst.PTR_PD_RIGHT_TO_LEFT)
					  		{
					  			N_H_POS=0;
					  				N_H_POS += 512 - (char_width )*12* no_of_character;
					  		}
					  		if( PageModePrintDirection== POSPrinterConst.PTR_PD_TOP_TO_BOTTOM || PageModePrintDirection== POSPrinterConst.PTR_PD_BOTTOM_TO_TOP)
					  		{
					  			N_H_POS=0;
					  			N_H_POS += 1662 - (char_width )*29* no_of_character;
					  		}
					  }
					GPrinter_Data.append(printerCommands.getPageModeHorizontalPosition(N_H_POS));
         }
			}

		}

		// Real scan that appends text and escape bytes. GPrinter_iCursor starts from whatever
		// count the dry scan left, because that scan updates it too.
		i_current = check_esc_commands(Data,i_current,false);

		
		//count number of lines here;
		if( GPrinter_iRotateMode == POSPrinterConst.PTR_RP_RIGHT90 && bTransactionPrint)
		{
			// Counts '\n' in the data as passed in; any line break makes create append a
			// horizontal position of 0 after the data already written.
			n_end_line_char = count(Data);
			if(n_end_line_char > 0)
			{
				GPrinter_Data.append(printerCommands.getPageModeHorizontalPosition(0));//horizotal aligment for multiliness
			}
		}

			if (i_current != -1) {
				GPrinter_Data.append(setData(Data, i_current, Data.length()));
				i_current = -1;
			}

			// Closes a pending line so the stream ends at the start of a line; the cursor field
			// persists across calls, hence the reset.
			if (GPrinter_iCursor != 0) {
				GPrinter_Data.append("\n");
				GPrinter_iCursor = 0;
			}

		return GPrinter_Data.getBytes();
	}


	/**
	 * Counts only '\n' and ignores '\r', so "A\r\nB\n" gives 2 and an empty string gives 0.
	 */
	private int count(String str)
	{
		int counter = 0;

		for(int i=0; i<str.length(); i++)
		{
			if( str.charAt(i) == '\n' )
			{
				counter++;
			}
		}
		return counter;
	}


	/**
	 * Writes to GPrinter_Data only when check_esc_only is false; the cursor, the counters and
	 * everything checkESC sets change in both modes.
	 */
	private int check_esc_commands(String Data,int i_current,boolean check_esc_only) throws JposException {
		int LengthData;
		String temp = Data;

		String temp1;
		// Reset on every scan so the dry scan and the real scan each count from zero.
		no_of_character = 0;
		n_end_line_char = 0;

		// replace each "ESC|" with the real escape character followed by '|'
		try {
			// Each pass swaps the first "ESC|" for the escape character and '|' until none remain;
			// the converted string is kept in print_able_data.
			while (Data.indexOf("ESC|") != -1) {
				if (Data.indexOf("ESC|") == 0) {
					  	Data = Data.substring(Data.indexOf("ESC|") + 4, Data.length());
						Data = "\u001b|" + Data;
		
				} else {
					temp = Data.substring(0, Data.indexOf("ESC|"));
					temp1 = Data.substring(Data.indexOf("ESC|") + 4, Data.length());
					Data = temp + "\u001b|" + temp1;
				}
			} // while ...
		} catch (Exception e) {
			System.out.println( "exception in printdata: " +e.getMessage());
			e.printStackTrace();
		}
		LengthData = Data.length();

		for (int iPos = 0; iPos < LengthData; iPos++) {
			char iPosChar = Data.charAt(iPos);
			// "\n\r" counts as one line end, because a '\r' right after '\n' is skipped.
			if (iPosChar == '\n') {
				if (i_current != -1) {
					if (check_esc_only == false) {
						GPrinter_Data.append(setData(Data, i_current, iPos));
					}
					i_current = -1;
				}
				if (check_esc_only == false) {
					GPrinter_Data.append("\n");
				}
				GPrinter_iCursor = 0;
				if (iPos < LengthData - 1 && Data.charAt(iPos + 1) == '\r') {
					iPos++;
				}
			} else if (iPosChar == '\r') {
				if (i_current != -1) {
					if (check_esc_only == false) {
						GPrinter_Data.append(setData(Data, i_current, iPos));
					}
					i_current = -1;
				}
				// A '\r' acts only when text is pending and the next character is not '\n'; in
				// "\r\n" the '\n' ends the line, so only one line feed is written.
				if (GPrinter_iCursor != 0
						&& (iPos >= LengthData - 1 || Data.charAt(iPos + 1) != '\n')) {
					if (GPrinter_bCanCR) {
						if (check_esc_only == false) {
							GPrinter_Data.append("\r");
						}
					} else {
						if (check_esc_only == false) {
							GPrinter_Data.append("\n");
						}
					}
					if (check_esc_only == false) {
						GPrinter_Data.append(getRestoreDefaultCommand());
					}
					GPrinter_iCursor = 0;
				}
			} else if (Data.startsWith("\u001b|", iPos)) {
				if (i_current != -1) {
					if (check_esc_only == false) {
						GPrinter_Data.append(setData(Data, i_current, iPos));
					}
					i_current = -1;
				}

				int[] iUseLength = new int[1];
				byte[] array = checkESC(Data, iPos + 2, iUseLength);
				
				if (check_esc_only == false){
					GPrinter_Data.append(array);
				} //for esc only this is not appended
				
				iPos += iUseLength[0];
			} else {
				if (check_esc_only == false) {
					// The cast keeps only the low 8 bits of each char.
					GPrinter_Data.append((byte) iPosChar);
				}
				GPrinter_iCursor++;
				// GPrinter_iCursor counts per line; no_of_character counts across the whole data.
				no_of_character++;
			}
		}
		print_able_data = Data;
		return i_current;
	}

	/**
	 * Parses one sequence at index i, just past '|': an optional number, then a code. Returns the
	 * command bytes and stores in iUseLength[0] the characters consumed, '|' included; unknown
	 * codes consume only the '|' and any digits, so their letters are then handled as text. When a
	 * number is present, the first chain (logos, bold, alignment, ESC|N) is not checked.
	 */
	protected byte[] checkESC(String str,int i,int[] iUseLength)
		throws JposException
	{
		GPrinter_PrintDataByteArray bytearray = new GPrinter_PrintDataByteArray();

		int value= 0;
		boolean hasNumber = false;
		// Starts at 1 to count the '|' before index i.
		int length=1;
		// Stays true only when nothing in the first chain matched; the second chain then handles
		// the codes that take a number.
		boolean defaultHandling = true;

		if (i <= str.length() - 1 &&
				str.charAt(i) >= '0' && str.charAt(i) <= '9') {
			//number
			try {
				int i2=i;
				// Reads at most 10 digits; "25lF" gives value 25, raises length to 3 and moves i
				// to 'l'.
				for(;i2<i+10&& i2<str.length();i2++) {
					char c =str.charAt(i2);
					if( c>='0' && c<='9' ) {
						value = value*10+(c-'0');
					}
					else {
						break;
					}
				}
				length += i2-i;
				i=i2;

				hasNumber = true;
			} catch(Throwable e) {
				iUseLength[0] = 1;
				return bytearray.getBytes();
			}
		}
		else if (str.startsWith("tL", i)) {
			length += 2;

			if ( GPrinter_CurrentPrinterSetting.getPageModePrint()== true){//know page mode
				// The JposException leaves checkESC and create, including during create's dry
				// scan.
				throw new JposException(JposConst.JPOS_E_FAILURE,"The device can not perform the requested operation in page mode");
			}

			bytearray.append(printerCommands.getPrintTopLogo());
			defaultHandling = false;
		}
		else if (str.startsWith("bL", i)) {
			length += 2;

			if ( GPrinter_CurrentPrinterSetting.getPageModePrint()== true){//know page mode
				throw new JposException(JposConst.JPOS_E_FAILURE,"The device can not perform the requested operation in page mode");
			}

			bytearray.append(printerCommands.getPrintBottonLogoCommand());
			defaultHandling = false;
		}
		else if (str.startsWith("sL", i)) {
			// This code, iC, rvC, tbC, tpC and several codes below are consumed without emitting
			// bytes.
			length += 2;
			defaultHandling = false;
		}
		else if (str.startsWith("bC", i)) {
			length += 2;
			defaultHandling = false;

			 bytearray.append(printerCommands.getBold_DoubleStrikeCommand());
		}
		else if (str.startsWith("!bC", i)) {
			length += 3;
			defaultHandling = false;

			bytearray.append(printerCommands.getCancelBold_DoubleStrikeCommand());
		}
		else if (str.startsWith("iC", i)) {
			length += 2;
			defaultHandling = false;
		}
		else if (str.startsWith("rvC", i)) {
			length += 3;
			defaultHandling = false;
		}
		else if (str.startsWith("tbC", i)) {
			length += 3;
			defaultHandling = false;
		}
		else if (str.startsWith("tpC", i)) {
			length += 3;
			defaultHandling = false;
		}
		else if (str.startsWith("cA", i)) {
				// data_align feeds create's positioning; a pending line is closed with "\r" only
				// if GPrinter_bCanCR is set.
				data_align = 1;
			length += 2;
			if( GPrinter_iCursor != 0 ) {
				if(GPrinter_bCanCR) {
					bytearray.append("\r");
				}
			}
			bytearray.append(printerCommands.getCenterAllignCommand());
			GPrinter_iAlignment = 1;
			defaultHandling = false;
		}
		else if (str.startsWith("rA", i)) {
				data_align = 2;
			length += 2;
			if( GPrinter_iCursor != 0 ) {
				if(GPrinter_bCanCR) {
					bytearray.append("\r");
				}
			}
			bytearray.append(printerCommands.getRightAllignCommand());
			GPrinter_iAlignment = 2;
			defaultHandling = false;
		}
		else if (str.startsWith("lA", i)) {
				data_align = 0;
			length += 2;
			if( GPrinter_iCursor != 0 ) {
				if(GPrinter_bCanCR) {
					bytearray.append("\r");
				}
			}
			bytearray.append(printerCommands.getLeftAllignCommand());
			GPrinter_iAlignment = 0;
			defaultHandling = false;
		} 
		else if (str.startsWith("N", i)) {
			length += 1;
			// A pending line under center or right alignment is closed with "\r" and a defaults
			// reset only when carriage returns are allowed; left alignment and the defaults are
			// then sent in every case.
			if (GPrinter_iAlignment != 0) {
				if (GPrinter_iCursor != 0) {
					if (GPrinter_bCanCR) {
						bytearray.append("\r");
						bytearray.append(getRestoreDefaultCommand());
						GPrinter_iCursor = 0;
					}
				}
			}
			bytearray.append(printerCommands.getLeftAllignCommand());
			bytearray.append(getRestoreDefaultCommand());
			GPrinter_iAlignment = 0;
			defaultHandling = false;
		} 
				
		if (defaultHandling) {
			if( str.startsWith("P",i) ) {
				length += 1;
				// Without a number the value is 100, a full cut. A pending line is ended first;
				// with nothing pending, GPrinter_bNeedFeed is set instead.
				if( !hasNumber ) {
					value=100;
				}
				if( hasNumber && value!=100 ) {
					if( GPrinter_iCursor != 0 ) {
						bytearray.append("\n");
						GPrinter_iCursor = 0;
					}
					else if( bytearray.length()==0 ) {
						GPrinter_bNeedFeed = true;
					}
					bytearray.append(printerCommands.getPaperCutCommand(value));
				}
				else {
					if( GPrinter_iCursor != 0 ) {
						bytearray.append("\n");
						GPrinter_iCursor = 0;
					}
					else if( bytearray.length()==0 ) {
						GPrinter_bNeedFeed = true;
					}
					bytearray.append(printerCommands.getPaperCutCommand(value));
				}
			}
			else if( str.startsWith("fP",i) ) {
				// Same cut pattern as ESC|P, using the feed-and-cut command and value 100 when no
				// number is given.
				length += 2;
				if( !hasNumber ) {
					value=100;
				}
				if( hasNumber && value!=100 ) {
					if( GPrinter_iCursor != 0 ) {
						bytearray.append("\n");
						GPrinter_iCursor = 0;
					}
					else if( bytearray.length()==0 ) {
						GPrinter_bNeedFeed = true;
					}
					bytearray.append(printerCommands.getFeed_PaperCutCommand(value));
				}
				else {
					if( GPrinter_iCursor != 0 ) {
						bytearray.append("\n");
						GPrinter_iCursor = 0;
					}
					else if( bytearray.length()==0 ) {
						GPrinter_bNeedFeed = true;
					}
					bytearray.append(printerCommands.getFeed_PaperCutCommand(value));
				}
			}
			else if( str.startsWith("sP",i) ) {
				length += 2;
				defaultHandling = false;
			}
			else if( str.startsWith("B",i) ) {

				if ( GPrinter_CurrentPrinterSetting.getPageModePrint()== true){//know page mode
					throw new JposException(JposConst.JPOS_E_FAILURE,"The device can not perform the requested operation in page mode");
				}

				if( value<1 || value>GPrinter_CurrentPrinterSetting.GPrinter_iTempBmpInfoNum) {
					iUseLength[0] = 1;
				}
				length += 1;
				// Only a number present in the setting's bitmap map emits data, preceded by a line
				// feed if text is pending; otherwise only the code is consumed.
				if(GPrinter_CurrentPrinterSetting.GPrinter_BmpData.containsKey(new Integer(value))) {
					if( GPrinter_iCursor != 0 ) {
						bytearray.append("\n");
					}
					GPrinter_PrintDataByteArray bmpByteArray = (GPrinter_PrintDataByteArray)GPrinter_CurrentPrinterSetting.GPrinter_BmpData.get(new Integer(value));
					bytearray.append(bmpByteArray.getBytes());
					GPrinter_iCursor = 0;
				}
			}
			else if( str.startsWith("lF",i) ) {
				length += 2;
				if( !hasNumber ) {
					value=1;
				}
				// Values above 10000 become 9999 (12000 gives 9999, while 10000 itself passes); no
				// number means 1. ESC|uF below follows the same rule.
				if(value>10000) {
					value=9999;
				}
				bytearray.append(printerCommands.getMarkFeed(value));
				GPrinter_iCursor = 0;
			}
			else if( str.startsWith("uF",i) ) {
				length += 2;
				if( !hasNumber ) {
					value=1;
				}
				if(value>10000) {
					value=9999;
				}
				bytearray.append(printerCommands.getFeedUnitCommand(value));
				GPrinter_iCursor = 0;
			}
			else if( str.startsWith("rF",i) ) {
				length += 2;
				if( !hasNumber ) {
					value=1;
				}
				// Reverse feed has no upper limit here.
				bytearray.append(printerCommands.getFeedReverseCommand(value));
				GPrinter_iCursor = 0;
			}
			else if( str.startsWith("E",i) ) {
				// ESC|nE copies the next n characters raw: n defaults to 1 and is capped at 999
				// and at the characters left. For "3Eabcd" it copies "abc" with length 1+1+4 = 6,
				// leaving 'd' as text.
				if( !hasNumber ) {
					value=1;
				}
				else if(value>999) {
					value=999;
				}
				// With 2 characters after 'E' and n of 5, value becomes 2.
				if( str.length()<=i+value ) {
					value=str.length()-1-i;
				}
				length += value+1;
				if( value>0 ) {
					int start=i+1,end=start+value;
		
				// getBytes encodes with the platform default charset.
				byte[] bytes = str.substring(start,end).getBytes();

				bytearray.append(bytes);
				
				}
			}
			else if( str.startsWith("fT",i) ) {

				// Only 1 or 2 emit a typeface command; other values only consume the code.
				if(   (( value==1   ))
					 |( ( value==2 )) ) {
					if( !hasNumber ) {
						iUseLength[0] = 1;
						return bytearray.getBytes();
					}
					bytearray.append(printerCommands.getFontTypefaceSelectionCommand(value));
				}
				length += 2;
			}
			else if( str.startsWith("!uC",i) ) {
				length += 3;
				bytearray.append(printerCommands.getResetUnderlineCommand());
			}
			else if( str.startsWith("uC",i) ) {
				length += 2;
				if( !hasNumber ) {
					value=1;
				}
				bytearray.append(printerCommands.getUnderlineCommand(value));
			}
			else if( str.startsWith("!stC",i) ) {
				length += 4;
			}
			else if( str.startsWith("stC",i) ) {
				length += 3;
				if( !hasNumber ) {
					value=1;
				}
			}
			else if( str.startsWith("rC",i) ) {
				length += 2;
			}
			else if( str.startsWith("sC",i) ) {
				length += 2;
			}
			else if( str.startsWith("C",i) ) {
				length += 1;

				int wide;
				int height;
        
				   // Reset before the switch, so any ESC|nC leaves the width at 1 unless n is 2 or
				   // 4.
				   char_width = 1;
				
				switch(value) {
				case 1:
					wide=1;
					height=1;
					char_width = 1;
					break;
				case 2:
					wide=2;
					height=1;
					char_width = 2;
					break;
				case 3:
					wide=1;
					height=2;
					char_width = 1;
					break;
				case 4:
					wide=2;
					height=2;
					char_width = 2;
					break;
				// Other sizes, including a missing number, return no bytes and consume only the
				// '|', so the digits and the 'C' are then written as text.
				default:
					iUseLength[0] = 1;
					return bytearray.getBytes();
				}
				bytearray.append(printerCommands.getWideHeightCommand(wide, height));
			}
			else if( str.startsWith("hC",i) ) {
				length += 2;
				if( !hasNumber ) {
					value=1;
				}
				// Sends the new horizontal scale with the stored vertical one.
				bytearray.append(printerCommands.getScaleHorizontalVerticalCommand(value,vScale));
				hScale=value;
			}
			else if( str.startsWith("vC",i) ) {
				length += 2;
				if( !hasNumber ) {
					value=1;
				}
				bytearray.append(printerCommands.getScaleHorizontalVerticalCommand(hScale,value));
				vScale=value;
			}
			else if( str.startsWith("fC",i) ) {
				length += 2;
			}
			
		}

		// Total characters consumed, '|' included.
		iUseLength[0] = length;
		return bytearray.getBytes();
	}

	//----------------------------------------------------------------------------

	protected String setData(String str, int i, int endIndex)
	{
		// Returns "" when the indices are out of range, since the substring exception is
		// swallowed.
		String dataBytes = "";

		try {
			dataBytes = str.substring(i, endIndex);
		} catch (Exception e) {
			//do nothing
		}

		return dataBytes;
	}

	//----------------------------------------------------------------------------

	protected int changeDotMode(int i)
	{
		// Converts i from the current map mode to dots, rounding up. With vdpi 203 in
		// PTR_MM_METRIC, i of 1000 gives (203000 + 2539) / 2540 = 80; in PTR_MM_DOTS the divisor
		// equals vdpi, so i comes back unchanged.
		int result = i;
		int divisor = 0;
		int vdpi = GPrinter_CurrentPrinterSetting.getVDPI();


		// Any other map mode leaves divisor at 0, and the division below throws
		// ArithmeticException.
		switch (GPrinter_iMapMode) {
		case POSPrinterConst.PTR_MM_DOTS:
			divisor = vdpi;
			break;

		case POSPrinterConst.PTR_MM_TWIPS:
			divisor = 1440;
			break;

		case POSPrinterConst.PTR_MM_ENGLISH:
			divisor = 1000;
			break;

		case POSPrinterConst.PTR_MM_METRIC:
			divisor = 2540;
			break;
		}

		// vdpi must be nonzero; maxValue is the largest i whose product with vdpi still fits in an
		// int.
		int maxValue = Integer.MAX_VALUE / vdpi;

		// clamp so that the multiplication below cannot overflow
		if (i > maxValue) {
			i = maxValue;
		}

		// convert to dots, rounding up
		result = ((i * vdpi) + (divisor - 1)) / divisor;

		if (result >= maxValue) {
			result = maxValue;
		}

		return result;
	}



	/**
	 * Builds the reset sequence: scale, left alignment, bold, right spacing, reverse video,
	 * underline, and a typeface taken from the line-chars setting. create sends it at setup, after
	 * a '\r' line end and for ESC|N.
	 */
	protected byte[] getRestoreDefaultCommand()
		throws JposException
	{
        GPrinter_PrintDataByteArray byteArray = new GPrinter_PrintDataByteArray();
        // The fields are zeroed before the command is built, so a later ESC|hC or ESC|vC sends 0
        // for the other axis.
        hScale=0;vScale=0;
        byteArray.append(printerCommands.getScaleHorizontalVerticalCommand(hScale,vScale));

        byteArray.append(printerCommands.getLeftAllignCommand());
        //bold
        byteArray.append(printerCommands.getResetBold_DoubleStrikeCommand());
        byteArray.append(printerCommands.rightSpacingCommand(0));
        byteArray.append(printerCommands.getReverseVideoCommand(0));

        byteArray.append(printerCommands.getResetUnderlineCommand());

        byteArray.append(printerCommands.getFontTypefaceSelectionCommand(GPrinter_CurrentPrinterSetting.getLineChars()));
        return byteArray.getBytes();
	}

	//----------------------------------------------------------------------------

	protected byte[] getPageCodeSelectionCommand()
	{
        // Wraps the single code-page command for the page set in setProperties; create sends it
        // last among the setup commands.
        GPrinter_PrintDataByteArray byteArray = new GPrinter_PrintDataByteArray();
        byteArray.append(printerCommands.getPageCodeCommand(GPrinter_iCodePage));
        return byteArray.getBytes();
	}

	//----------------------------------------------------------------------------

}//end class PrintData
//--------------------------------------------------------------------------------------
