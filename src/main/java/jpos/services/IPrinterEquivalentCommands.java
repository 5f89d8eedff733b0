/*
 * Declares how abstract printer operations (cutting and ejecting paper, feeds, logos and bitmaps,
 * font styles, scaling, alignment, page-mode positioning and status enables) are turned into raw
 * byte sequences. Apart from setCurrentPrinterSettings, each method returns a byte[] and takes
 * either no arguments, up to four int or long values, or one byte array. Many operations come in
 * pairs: a no-argument form and one that takes a count, size, weight or colour. Only some methods
 * declare JposException, so callers must handle it just for those.
 */
package jpos.services;

import jpos.JposException;

public interface IPrinterEquivalentCommands{

	/**
	 * The only method that returns nothing; it hands a CurrentPrinterSetting to the
	 * implementation.
	 */
	public void setCurrentPrinterSettings(CurrentPrinterSetting currentPrinterSetting);
	
	public byte[] getPaperEjectCommand() throws JposException;
	
	public byte[] getPaperCutCommand()throws JposException;;
	
	public byte[] getPaperCutCommand(int size)throws JposException;
	
	public byte[] getFeed_PaperCutCommand() throws JposException;
	
	public byte[] getFeed_PaperCutCommand(int size) throws JposException;
	
	public byte[] getFeed_PaperCut_StampCommand() throws JposException;
	
	public byte[] getFeed_PaperCut_StampCommand(int size) throws JposException;
	
	public byte[] getFireSolenoid()throws JposException;
	
	public byte[] getPrintBitmapCommand(int number)throws JposException;
	
	public byte[] getPrintLogoCommand()throws JposException;
	
	public byte[] getPrintTopLogoCommand()throws JposException;
	
	public byte[] getPrintBottonLogoCommand()throws JposException;
	
	public byte[] getFeedLineCommand() throws JposException;
	
	public byte[] getFeedLineCommand(int lines)throws JposException;
	
	public byte[] getFeedUnitCommand()throws JposException;
	
	public byte[] getFeedUnitCommand(int units)throws JposException;
	
	public byte[] getFeedReverseCommand()throws JposException;
	
	public byte[] getFeedReverseCommand(int lines)throws JposException;
	
	/**
	 * Takes command bytes from the caller and returns a byte array, while the other getters build
	 * their output from scalar arguments or from none.
	 */
	public byte[] getPassThroughDirectly(byte[] commands)throws JposException;
	
	public byte[] getFontTypefaceSelectionCommand(int val) throws JposException;
	
	public byte[] getBold_DoubleStrikeCommand() throws JposException;
	
	public byte[] getResetBold_DoubleStrikeCommand() throws JposException;
	
	public byte[] getUnderlineCommand() throws JposException;

	public byte[] getResetUnderlineCommand() throws JposException;
	
	public byte[] getUnderlineCommand(int weight) throws JposException;
	
	public byte[] getItalicCommand(int val) throws JposException;
	
	/**
	 * Of the alternate-colour methods, only the int-taking overload declares JposException; this
	 * form and the reset declare none.
	 */
	public byte[] getAlternateColorCommand();
	
	public byte[] getAlternateColorCommand(int color)throws JposException;
	
	public byte[] getResetAlternateColorCommand();
	
	public byte[] getShadingCommand()throws JposException;
	
	public byte[] getShadingCommand(int percent)throws JposException;
	
	public byte[] getWideHeightCommand() throws JposException;
	
	public byte[] getWideHeightCommand(int width,int height)throws JposException;
	
	/**
	 * Scale reset and rotation declare no checked exception, but the horizontal and vertical scale
	 * getter does.
	 */
	public byte[] getScaleResetCommand();
	
	public byte[] getRotateCommand(int style);
	
	public byte[] getScaleHorizontalVerticalCommand(int horizontal,int vertical)throws JposException;
	
	public byte[] getRGBColorCommand() throws JposException;
	
	public byte[] getRGBColorCommand(long rgb) throws JposException;
	
	public byte[] getSubScriptCommand() throws JposException;
	
	public byte[] getSuperScriptCommand() throws JposException;
	
	public byte[] getLeftAllignCommand() throws JposException;
	
	public byte[] getRightAllignCommand() throws JposException;
	
	public byte[] getCenterAllignCommand() throws JposException;

	public byte[] getPrinterResetCommand()throws JposException;
	
	public byte[] getPageCodeCommand(int code);
	
	public byte[] getPrinterSensorCommand();
	
	public byte[] getBasicCalculationPitchCommand() ;
	
	public byte[] getReverseVideoCommand(int start_or_end);
	
	public byte[] getPrintAndFeed();
	
	public byte[] getPrintAndRecoverToPageMode();
	
	public byte[] getPrintAndCarriageReturn();
	
	public byte[] getPrintDataPageMode();
	
	public byte[] getDefaultLineSpacing();
	
	public byte[] getSetLineFeedAmount(int pitch);
	
	public byte[] getSelectPageMode();
	
	public byte[] getSelectInternationalChar(int code);
	
	public byte[] getSelectStandardMode();
	
	public byte[] getPrintAndFeedPaper(int val);
	
	public byte[] getUpsideDownPrinting(int code);
	
	/**
	 * This command getter lacks the get prefix, yet it still returns a byte[] and declares
	 * JposException.
	 */
	public byte[] rightSpacingCommand(int val)throws JposException;
	
	public byte[] getCharacterCodeTableCommand(int val)throws JposException;
	
	public byte[] getPrintDirectionPageMode(int direction);
	
	public byte[] getPageModeVerticalPosition(int val);
	
	public byte[] getPageModeHorizontalPosition(int val);
	
	/**
	 * Takes four int arguments, more than any other method here, in the order hight, base, width,
	 * vertical.
	 */
	public byte[] getSelectPageModeArea(int hight,int base,int width ,int vertical)throws JposException;
	
	public byte[] getEnableTransmissionStatus();
	
	public byte[] getEnableCashDrawerStatus();
	
	/**
	 * Declared alongside getResetBold_DoubleStrikeCommand, but unlike it declares no
	 * JposException.
	 */
	public byte[] getCancelBold_DoubleStrikeCommand();
	
	public byte[] getMarkFeed(int val)throws JposException;
	
	/**
	 * Declared alongside getPrintTopLogoCommand, but without a checked exception.
	 */
	public byte[] getPrintTopLogo();
	
	public byte[] getPrintAndFeedPaperInPageMode(int val);
	
}
