package jpos.services;

import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Standard ESC/POS command bytes for the printer service. Values are in dots, and two-byte
 * parameters go low byte first. Members for something the printer has no command for return an
 * empty array.
 */
public class GPrinter_PrinterCommand implements IPrinterDirectIOCommands {

	private static final int ESC = 0x1B;
	private static final int GS = 0x1D;

	CurrentPrinterSetting GPrinter_CurrentPrinterSetting = null;

	// service: the service that creates it
	public GPrinter_PrinterCommand(Object service){
	}

	public void setCurrentPrinterSettings(CurrentPrinterSetting currentPrinterSetting){
		GPrinter_CurrentPrinterSetting = currentPrinterSetting;
	}

	private static byte[] cmd(int... values){
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			bytes[i] = (byte) values[i];
		return bytes;
	}

	/**
	 * A command with one count byte: counts above 255 go out as several commands.
	 */
	private static byte[] count(int c1, int c2, int n){
		GPrinter_PrintDataByteArray bytes = new GPrinter_PrintDataByteArray();
		for (; n > 255; n -= 255)
			bytes.append(cmd(c1, c2, 255));
		bytes.append(cmd(c1, c2, n));
		return bytes.getBytes();
	}

	/**
	 * A command with one two-byte parameter, low byte first.
	 */
	private static byte[] word(int c1, int c2, int n){
		return cmd(c1, c2, n & 0xFF, (n >> 8) & 0xFF);
	}

	/**
	 * GS ! n: width magnification in the high nibble, height in the low one, each 1 to 8.
	 */
	private static byte[] size(int width, int height){
		width = Math.max(1, Math.min(8, width));
		height = Math.max(1, Math.min(8, height));
		return cmd(GS, '!', ((width - 1) << 4) | (height - 1));
	}

	/**
	 * ESC W x y dx dy: the page mode print area, each value low byte first.
	 */
	private static byte[] area(int x, int y, int dx, int dy){
		return cmd(ESC, 'W', x & 0xFF, (x >> 8) & 0xFF, y & 0xFF, (y >> 8) & 0xFF,
				dx & 0xFF, (dx >> 8) & 0xFF, dy & 0xFF, (dy >> 8) & 0xFF);
	}

	private static byte[] logo(GPrinter_LogoInfo logo){
		if (logo == null || logo.GPrinter_LogoData == null)
			return new byte[0];
		return logo.GPrinter_LogoData.getBytes();
	}

	// ---- IPrinterEquivalentCommands

	// No eject on a roll: FF, "print and eject cut sheet", is the nearest standard command.
	public byte[] getPaperEjectCommand() throws JposException{
		return cmd(0x0C);
	}

	// GS V 0: full cut
	public byte[] getPaperCutCommand() throws JposException{
		return cmd(GS, 'V', 0);
	}

	// GS V 0 full cut at 100 percent, GS V 1 partial cut below
	public byte[] getPaperCutCommand(int size) throws JposException{
		return cmd(GS, 'V', size >= 100 ? 0 : 1);
	}

	// GS V 65 0: feed to the cutting position, then full cut
	public byte[] getFeed_PaperCutCommand() throws JposException{
		return cmd(GS, 'V', 65, 0);
	}

	// GS V 65 0 / GS V 66 0: feed to the cutting position, then full cut at 100 percent, partial below
	public byte[] getFeed_PaperCutCommand(int size) throws JposException{
		return cmd(GS, 'V', size >= 100 ? 65 : 66, 0);
	}

	// No stamp: feed, cut, then the kick-out pulse (ESC p), the nearest standard command.
	public byte[] getFeed_PaperCut_StampCommand() throws JposException{
		GPrinter_PrintDataByteArray bytes = new GPrinter_PrintDataByteArray(getFeed_PaperCutCommand());
		bytes.append(getFireSolenoid());
		return bytes.getBytes();
	}

	// No stamp: feed, cut, then the kick-out pulse (ESC p), the nearest standard command.
	public byte[] getFeed_PaperCut_StampCommand(int size) throws JposException{
		GPrinter_PrintDataByteArray bytes = new GPrinter_PrintDataByteArray(getFeed_PaperCutCommand(size));
		bytes.append(getFireSolenoid());
		return bytes.getBytes();
	}

	// ESC p 0 25 250: pulse on pin 2, 50 ms on, 500 ms off
	public byte[] getFireSolenoid() throws JposException{
		return cmd(ESC, 'p', 0, 25, 250);
	}

	// the bitmap stored under number (setBitmap), nothing when none is
	public byte[] getPrintBitmapCommand(int number) throws JposException{
		Object bitmap = GPrinter_CurrentPrinterSetting.GPrinter_BmpData.get(Integer.valueOf(number));
		if (bitmap == null)
			return new byte[0];
		return ((GPrinter_PrintDataByteArray) bitmap).getBytes();
	}

	// the top logo: the logo printed at the head of a receipt
	public byte[] getPrintLogoCommand() throws JposException{
		return logo(GPrinter_CurrentPrinterSetting.getTopLogo());
	}

	public byte[] getPrintTopLogoCommand() throws JposException{
		return logo(GPrinter_CurrentPrinterSetting.getTopLogo());
	}

	public byte[] getPrintBottonLogoCommand() throws JposException{
		return logo(GPrinter_CurrentPrinterSetting.getBottomLogo());
	}

	// ESC d 1
	public byte[] getFeedLineCommand() throws JposException{
		return getFeedLineCommand(1);
	}

	// ESC d n: print and feed n lines
	public byte[] getFeedLineCommand(int lines) throws JposException{
		return count(ESC, 'd', lines);
	}

	// ESC J 1
	public byte[] getFeedUnitCommand() throws JposException{
		return getFeedUnitCommand(1);
	}

	// ESC J n: print and feed n dots
	public byte[] getFeedUnitCommand(int units) throws JposException{
		return count(ESC, 'J', units);
	}

	// ESC e 1
	public byte[] getFeedReverseCommand() throws JposException{
		return getFeedReverseCommand(1);
	}

	// ESC e n: print and reverse feed n lines
	public byte[] getFeedReverseCommand(int lines) throws JposException{
		return count(ESC, 'e', lines);
	}

	public byte[] getPassThroughDirectly(byte[] commands) throws JposException{
		return commands;
	}

	// ESC M n
	public byte[] getFontTypefaceSelectionCommand(int val) throws JposException{
		return cmd(ESC, 'M', val);
	}

	// ESC E 1
	public byte[] getBold_DoubleStrikeCommand() throws JposException{
		return cmd(ESC, 'E', 1);
	}

	// ESC E 0
	public byte[] getResetBold_DoubleStrikeCommand() throws JposException{
		return cmd(ESC, 'E', 0);
	}

	// ESC - 1
	public byte[] getUnderlineCommand() throws JposException{
		return cmd(ESC, '-', 1);
	}

	// ESC - 0
	public byte[] getResetUnderlineCommand() throws JposException{
		return cmd(ESC, '-', 0);
	}

	// ESC - n: underline n dots thick
	public byte[] getUnderlineCommand(int weight) throws JposException{
		return cmd(ESC, '-', weight);
	}

	// ESC/POS has no italic
	public byte[] getItalicCommand(int val) throws JposException{
		return new byte[0];
	}

	// ESC r 1: print colour 2
	public byte[] getAlternateColorCommand(){
		return cmd(ESC, 'r', 1);
	}

	// ESC r n
	public byte[] getAlternateColorCommand(int color) throws JposException{
		return cmd(ESC, 'r', color);
	}

	// ESC r 0
	public byte[] getResetAlternateColorCommand(){
		return cmd(ESC, 'r', 0);
	}

	// ESC/POS has no shading
	public byte[] getShadingCommand() throws JposException{
		return new byte[0];
	}

	// ESC/POS has no shading
	public byte[] getShadingCommand(int percent) throws JposException{
		return new byte[0];
	}

	// GS ! 0x11: double width and height
	public byte[] getWideHeightCommand() throws JposException{
		return size(2, 2);
	}

	// GS ! n
	public byte[] getWideHeightCommand(int width, int height) throws JposException{
		return size(width, height);
	}

	// GS ! 0
	public byte[] getScaleResetCommand(){
		return size(1, 1);
	}

	// ESC V 1 turns 90 degrees right, ESC { 1 turns upside down, anything else turns both off
	public byte[] getRotateCommand(int style){
		switch (style) {
		case POSPrinterConst.PTR_RP_RIGHT90:
			return cmd(ESC, 'V', 1);
		case POSPrinterConst.PTR_RP_ROTATE180:
			return cmd(ESC, '{', 1);
		default:
			return cmd(ESC, 'V', 0, ESC, '{', 0);
		}
	}

	// GS ! n; a scale of 0 means normal size
	public byte[] getScaleHorizontalVerticalCommand(int horizontal, int vertical) throws JposException{
		return size(horizontal, vertical);
	}

	// ESC/POS has no RGB colour
	public byte[] getRGBColorCommand() throws JposException{
		return new byte[0];
	}

	// ESC/POS has no RGB colour
	public byte[] getRGBColorCommand(long rgb) throws JposException{
		return new byte[0];
	}

	// ESC/POS has no subscript
	public byte[] getSubScriptCommand() throws JposException{
		return new byte[0];
	}

	// ESC/POS has no superscript
	public byte[] getSuperScriptCommand() throws JposException{
		return new byte[0];
	}

	// ESC a 0
	public byte[] getLeftAllignCommand() throws JposException{
		return cmd(ESC, 'a', 0);
	}

	// ESC a 2
	public byte[] getRightAllignCommand() throws JposException{
		return cmd(ESC, 'a', 2);
	}

	// ESC a 1
	public byte[] getCenterAllignCommand() throws JposException{
		return cmd(ESC, 'a', 1);
	}

	// ESC @
	public byte[] getPrinterResetCommand() throws JposException{
		return cmd(ESC, '@');
	}

	// ESC t n
	public byte[] getPageCodeCommand(int code){
		return cmd(ESC, 't', code);
	}

	// ESC c 3 15: the roll paper near-end and end sensors signal paper end
	public byte[] getPrinterSensorCommand(){
		return cmd(ESC, 'c', '3', 0x0F);
	}

	// GS P 0 0: the default horizontal and vertical motion units
	public byte[] getBasicCalculationPitchCommand(){
		return cmd(GS, 'P', 0, 0);
	}

	// GS B n
	public byte[] getReverseVideoCommand(int start_or_end){
		return cmd(GS, 'B', start_or_end);
	}

	// LF
	public byte[] getPrintAndFeed(){
		return cmd(0x0A);
	}

	// FF
	public byte[] getPrintAndRecoverToPageMode(){
		return cmd(0x0C);
	}

	// CR
	public byte[] getPrintAndCarriageReturn(){
		return cmd(0x0D);
	}

	// ESC FF
	public byte[] getPrintDataPageMode(){
		return cmd(ESC, 0x0C);
	}

	// ESC 2
	public byte[] getDefaultLineSpacing(){
		return cmd(ESC, '2');
	}

	// ESC 3 n
	public byte[] getSetLineFeedAmount(int pitch){
		return cmd(ESC, '3', pitch);
	}

	// ESC L
	public byte[] getSelectPageMode(){
		return cmd(ESC, 'L');
	}

	// ESC R n
	public byte[] getSelectInternationalChar(int code){
		return cmd(ESC, 'R', code);
	}

	// ESC S
	public byte[] getSelectStandardMode(){
		return cmd(ESC, 'S');
	}

	// ESC J n
	public byte[] getPrintAndFeedPaper(int val){
		return count(ESC, 'J', val);
	}

	// ESC { n
	public byte[] getUpsideDownPrinting(int code){
		return cmd(ESC, '{', code);
	}

	// ESC SP n
	public byte[] rightSpacingCommand(int val) throws JposException{
		return cmd(ESC, ' ', val);
	}

	// ESC t n
	public byte[] getCharacterCodeTableCommand(int val) throws JposException{
		return cmd(ESC, 't', val);
	}

	// ESC T n; directions 1 to 4 are ESC/POS's 0 to 3
	public byte[] getPrintDirectionPageMode(int direction){
		return cmd(ESC, 'T', direction - 1);
	}

	// GS $ nL nH
	public byte[] getPageModeVerticalPosition(int val){
		return word(GS, '$', val);
	}

	// ESC $ nL nH
	public byte[] getPageModeHorizontalPosition(int val){
		return word(ESC, '$', val);
	}

	// ESC W x y dx dy
	public byte[] getSelectPageModeArea(int hight, int base, int width, int vertical) throws JposException{
		return area(hight, base, width, vertical);
	}

	// GS a 14: automatic status back for online, error and paper sensor status
	public byte[] getEnableTransmissionStatus(){
		return cmd(GS, 'a', 0x0E);
	}

	// GS a 1: automatic status back for the drawer kick-out connector
	public byte[] getEnableCashDrawerStatus(){
		return cmd(GS, 'a', 0x01);
	}

	// ESC E 0
	public byte[] getCancelBold_DoubleStrikeCommand(){
		return cmd(ESC, 'E', 0);
	}

	// ESC d n: feed n lines
	public byte[] getMarkFeed(int val) throws JposException{
		return count(ESC, 'd', val);
	}

	public byte[] getPrintTopLogo(){
		return logo(GPrinter_CurrentPrinterSetting.getTopLogo());
	}

	// ESC J n
	public byte[] getPrintAndFeedPaperInPageMode(int val){
		return count(ESC, 'J', val);
	}

	// ---- IPrinterDirectIOCommands

	// HT
	public GPrinter_PrintDataByteArray getHorizontalTabCommand(){
		return new GPrinter_PrintDataByteArray(cmd(0x09));
	}

	// ESC $ to the setting's page mode horizontal position
	public GPrinter_PrintDataByteArray getAbsolutePositionCommand(){
		return new GPrinter_PrintDataByteArray(getPageModeHorizontalPosition(GPrinter_CurrentPrinterSetting.getGPrinter_PageModeHorizontalPosition()));
	}

	// ESC D NUL: no tab positions given, so it clears them
	public GPrinter_PrintDataByteArray getHorizontalTabPositionCommand(){
		return new GPrinter_PrintDataByteArray(cmd(ESC, 'D', 0));
	}

	// ESC T with the setting's page mode print direction
	public GPrinter_PrintDataByteArray getCharacterPrintingDirection_PM_Command(){
		return new GPrinter_PrintDataByteArray(getPrintDirectionPageMode(GPrinter_CurrentPrinterSetting.getGPrinter_PageModePrintDirection()));
	}

	// ESC W with the setting's page mode print area
	public GPrinter_PrintDataByteArray getPrintArea_PG_Command(){
		CurrentPrinterSetting s = GPrinter_CurrentPrinterSetting;
		return new GPrinter_PrintDataByteArray(area(s.getx1GPrinter_PageModePrintArea(), s.gety1GPrinter_PageModePrintArea(),
				s.getx2GPrinter_PageModePrintArea(), s.gety2GPrinter_PageModePrintArea()));
	}

	// ESC \ 0 0: relative position, no move given
	public GPrinter_PrintDataByteArray getRelPositionCommand(){
		return new GPrinter_PrintDataByteArray(word(ESC, '\\', 0));
	}

	// GS $ to the setting's page mode vertical position
	public GPrinter_PrintDataByteArray getAbsVerPositionCommand(){
		return new GPrinter_PrintDataByteArray(getPageModeVerticalPosition(GPrinter_CurrentPrinterSetting.getGPrinter_PageModeVerticalPosition()));
	}

	// GS L 0 0: no left margin
	public GPrinter_PrintDataByteArray getLeftMarginCommand(){
		return new GPrinter_PrintDataByteArray(word(GS, 'L', 0));
	}

	// GS W to the setting's line width
	public GPrinter_PrintDataByteArray getPrintAreaWidthCommand(){
		return new GPrinter_PrintDataByteArray(word(GS, 'W', GPrinter_CurrentPrinterSetting.getLineWidth()));
	}

	// GS \ 0 0: relative vertical position in page mode, no move given
	public GPrinter_PrintDataByteArray getRelVerPosition_PG_Command(){
		return new GPrinter_PrintDataByteArray(word(GS, '\\', 0));
	}

	// ESC S
	public GPrinter_PrintDataByteArray getSelectStandrdMCommand(){
		return new GPrinter_PrintDataByteArray(getSelectStandardMode());
	}

	// ESC FF
	public GPrinter_PrintDataByteArray getPrintPM(){
		return new GPrinter_PrintDataByteArray(getPrintDataPageMode());
	}

	// ESC J n: print and feed one line at the setting's line spacing
	public GPrinter_PrintDataByteArray getFeedPaper(){
		return new GPrinter_PrintDataByteArray(getPrintAndFeedPaper(GPrinter_CurrentPrinterSetting.getLineSpace()));
	}

	// ESC L: page mode printing starts by selecting page mode
	public GPrinter_PrintDataByteArray getPMPrinting(){
		return new GPrinter_PrintDataByteArray(getSelectPageMode());
	}

	// CAN
	public GPrinter_PrintDataByteArray getCancelPMPrinting(){
		return new GPrinter_PrintDataByteArray(cmd(0x18));
	}

	// ESC - 0
	public GPrinter_PrintDataByteArray getCancelUnderLine(){
		return new GPrinter_PrintDataByteArray(cmd(ESC, '-', 0));
	}

	// ESC V 0
	public GPrinter_PrintDataByteArray getCancelRight90(){
		return new GPrinter_PrintDataByteArray(cmd(ESC, 'V', 0));
	}

	// No copy mode in ESC/POS: ESC c 4 n (paper sensor that stops printing) is the nearest; data[0] non-zero sets n = 1
	public GPrinter_PrintDataByteArray getPaperEndCopyMode(int[] pages){
		boolean on = pages != null && pages.length > 0 && pages[0] != 0;
		return new GPrinter_PrintDataByteArray(cmd(ESC, 'c', '4', on ? 1 : 0));
	}

	// GS a 14
	public GPrinter_PrintDataByteArray getEnableTransmissionStatus_DirectIO(){
		return new GPrinter_PrintDataByteArray(getEnableTransmissionStatus());
	}

	// GS a 1
	public GPrinter_PrintDataByteArray getEnableCashDrawerStatus_DirectIO(){
		return new GPrinter_PrintDataByteArray(getEnableCashDrawerStatus());
	}
}
