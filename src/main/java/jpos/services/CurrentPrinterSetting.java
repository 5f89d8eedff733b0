/*
 * Holds the settings and capabilities of one printer so other code can read them back:
 * direction-printing flags, DPI and pitch, character and line sizes, paper and quality options,
 * bitmaps stored by index, top and bottom logos, and page-mode position, area and direction. Each
 * setter only stores its arguments and each getter returns the stored value, with no checks or
 * derived values. resetAll returns line chars, line spacing and letter quality to their starting
 * state; the spacing goes back to the value last passed to setLineInfomation.
 */
package jpos.services;

import java.util.Properties;

public class CurrentPrinterSetting {

	/**
	 * Constructor
	 * Reset all setting value 
	 */
	public CurrentPrinterSetting(IPrinterEquivalentCommands commandRef){
		// Only these fields are reset here; the DPI, pitch, character and line fields keep their
		// declared zero until their setters run.
		GPrinter_iLineChars = 0;
		GPrinter_bLetterQuality = false;
		GPrinter_iPaperSize = 0;
		GPrinter_bSupport2Color = false;
		GPrinter_bCapSidewayCharPrint = false;
		GPrinter_bCapSidewayBarCodePrint = false;
		GPrinter_bCapSidewayImagePrint = false;
		GPrinter_bCapRotate180CharPrint = false;
		GPrinter_bCapRotate180BarCodePrint = false;
		GPrinter_bCapRotate180ImagePrint = false;
		GPrinter_bCanCR = false;
		// Stored as given; the field is public, so callers can read or replace the command object
		// directly.
		printerCommand = commandRef;
		GPrinter_iTempBmpInfoNum = 0;
	}
	
	/**
	 * set printer sideway infomation
	 * @param charPrint sideway character printing supported
	 * @param barCodePrint sideway barcode printing supported
	 * @param imagePrint sideway image printing supported
	 */
	public void setSidewayInfomation(boolean charPrint, boolean barCodePrint, boolean imagePrint){
		// Each call overwrites all three sideway flags together, so a caller changing one flag
		// must pass the current values of the other two.
		GPrinter_bCapSidewayCharPrint =charPrint;
		GPrinter_bCapSidewayBarCodePrint =barCodePrint;
		GPrinter_bCapSidewayImagePrint =imagePrint;
	}
	
	/**
	 * set printer rotate180 infomation
	 * @param charPrint rotated character printing supported
	 * @param barCodePrint rotated barcode printing supported
	 * @param imagePrint rotated image printing supported
	 */
	public void setRotate180Infomation(boolean charPrint, boolean barCodePrint, boolean imagePrint){
		// Like setSidewayInfomation, all three rotate-180 flags are replaced on every call.
		GPrinter_bCapRotate180CharPrint =charPrint;
		GPrinter_bCapRotate180BarCodePrint =barCodePrint;
		GPrinter_bCapRotate180ImagePrint =imagePrint;
	}
	
	
	/**
	 * set Vertical and Horizon DPI
	 * @param verticalDPI vertical DPI
	 * @param horizonDPI horizontal DPI
	 * @param verticalPich vertical pitch
	 * @param horizonPich horizontal pitch
	 */
	public void setDPIInfomation(int verticalDPI, int horizonDPI, int verticalPich, int horizonPich){
		// DPI and pitch are stored separately, and neither is computed from the other.
		GPrinter_iVerticalDPI = verticalDPI;
		GPrinter_iHorizonDPI = horizonDPI;
		GPrinter_iVerticalPICH = verticalPich;
		GPrinter_iHorizonPICH = horizonPich;
	}
	
	/**
	 * set character size information
	 * @param charWidth character width
	 * @param charHeight character height
	 * @param baseLine base line
	 */
	public void setCharacterInfomation(int charWidth, int charHeight, int baseLine){
		// Sets the normal-size character metrics only; the double-size values come from
		// setDoubleCharcterInfomation.
		GPrinter_iCurrentCharWidth = charWidth;
		GPrinter_iCurrentCharHeight = charHeight;
		GPrinter_iBaseLine = baseLine;
	}
	
	/**
	 * set double size character information
	 * @param charWidth character width
	 * @param charHeight character height
	 * @param baseLine base line
	 */
	public void setDoubleCharcterInfomation(int charWidth, int charHeight, int baseLine){
		GPrinter_iDoubleCurrentCharWidth = charWidth;
		GPrinter_iDoubleCurrentCharHeight = charHeight;
		GPrinter_iDoubleBaseLine = baseLine;
	}
	
	/**
	 * 
	 * @param lineWidth line width
	 * @param lineSpace line space
	 * @param pageModeWidth pagelinewidth
	 */
	public void setLineInfomation(int lineWidth, int lineSpace, int pageModeWidth ){
		// Page-mode width is stored independently of the standard line width.
		GPrinter_iLineWidth = lineWidth;
		GPrinter_iLineSpace = lineSpace;
		// The spacing is also kept as the default that resetAll restores, so
		// setLineInfomation(576, 30, 512), setLineSpace(60), resetAll() leaves the line space at
		// 30.
		GPrinter_iDefaultLineSpace = lineSpace;
		GPrinter_iPageModeWidth = pageModeWidth;
	}
	
	/**
	 * set Line Space in Line
	 * @param lineSpace line space
	 */
	public void setLineSpace(int lineSpace){
		// Changes only the current spacing, not the default that resetAll goes back to.
		GPrinter_iLineSpace = lineSpace;
	}
	
	/**
	 * @param lineChars characters per line
	 */
	public void setLineChars(int lineChars){
		GPrinter_iLineChars = lineChars;
	}
	
	/**
	 * @param charHeight character height
	 */
	public void setCharHeight(int charHeight){
		// Affects the normal character height only; the double-size height and both baselines stay
		// as they were.
		GPrinter_iCurrentCharHeight = charHeight;
	}

	/**
	 * @param letterQuality letter quality mode
	 */
	public void setLetterQuality(boolean letterQuality){
		GPrinter_bLetterQuality = letterQuality;
	}

	/**
	 * @param paperSize paper size
	 */
	public void setPaperSize(int paperSize){
		GPrinter_iPaperSize = paperSize;
	}

	/**
	 * @param support2Color two color printing supported
	 */
	public void set2Color( boolean support2Color){
		GPrinter_bSupport2Color = support2Color;
	}

	/**
	 * @param canCR carriage return supported
	 */
	public void setCanCR(boolean canCR){
		GPrinter_bCanCR = canCR;
	}

	/**
	 * These getters return zero until setDPIInfomation has been called.
	 */
	public int getVDPI(){
		return GPrinter_iVerticalDPI;
	}
	public int getHDPI(){
		return GPrinter_iHorizonDPI;
	}
	public int getVPich(){
		return GPrinter_iVerticalPICH; 
	}
	public int getHPich(){
		return GPrinter_iHorizonPICH;
	}
	
	public int getCharWidth(){
		return GPrinter_iCurrentCharWidth;
	}
	
	public int getCharHeight(){
		return GPrinter_iCurrentCharHeight;
	}
	
	public int  getLineWidth(){
		return GPrinter_iLineWidth;
	}
	
	public int getLineSpace(){
		return GPrinter_iLineSpace;
	}
	
	public int getPageModeWidth(){
		return GPrinter_iPageModeWidth;
	}
	
	public int getBaseLineDot(){		
		return GPrinter_iBaseLine;
	}
	
	public int getDoubleCharWidth(){
		return GPrinter_iDoubleCurrentCharWidth;
	}
	
	public int getDoubleCharHeight(){
		return GPrinter_iDoubleCurrentCharHeight;
	}
	
	public int getDoubleBaseLineDot(){
		return GPrinter_iDoubleBaseLine;
	}

	public boolean getCapSidewayCharPrint(){
		return GPrinter_bCapSidewayCharPrint;
	}
	
	public boolean getCapSidewayBarCodePrint(){
		return GPrinter_bCapSidewayBarCodePrint;
	}
	
	public boolean getCapSidewayImagePrint(){
		return GPrinter_bCapSidewayImagePrint;
	}
	
	public boolean getCapRotate180CharPrint(){
		return GPrinter_bCapRotate180CharPrint;
	}
	
	/**
	 * Returns the rotate-180 barcode flag from setRotate180Infomation, like the next getter does
	 * for images.
	 */
	public boolean getRotate180BarCodePrint(){
		return GPrinter_bCapRotate180BarCodePrint;
	}

	public boolean getRotate180ImagePrint(){
		return GPrinter_bCapRotate180ImagePrint;
	}
	
	public int getPaperSize(){
		return GPrinter_iPaperSize;
	}

	public boolean get2Color(){
		return GPrinter_bSupport2Color;
	}
	
	public boolean getCanCR(){
		return GPrinter_bCanCR;
	}

	
	public void resetAll(){
		// Capabilities, sizes, bitmaps, logos and page-mode state are left unchanged; only these
		// three settings are reset.
		GPrinter_iLineChars = 0;
		GPrinter_iLineSpace = GPrinter_iDefaultLineSpace; 
		GPrinter_bLetterQuality = false;
	}
	
	public boolean getLetterQuality(){
		return GPrinter_bLetterQuality;
	}

	public int getLineChars(){
		return GPrinter_iLineChars;
	}

	public void addBMPImage(int iIndex, GPrinter_PrintDataByteArray iBmpData){
		// Bitmaps are keyed by Integer objects in a Properties table, and an entry already at this
		// index is replaced. A null iBmpData makes the Hashtable put throw NullPointerException.
		if(GPrinter_BmpData.containsKey(new Integer(iIndex)))
			GPrinter_BmpData.remove(new Integer(iIndex));
		GPrinter_BmpData.put(new Integer(iIndex), iBmpData);
		// Tracks the highest index ever added and never decreases: adding index 3 and then index 1
		// leaves it at 3. Because it starts at zero, negative indexes leave it at 0.
		if(GPrinter_iTempBmpInfoNum<iIndex)GPrinter_iTempBmpInfoNum = iIndex;
	}

	
	/**
	 * setTopLogo
	 */
	public void setTopLogo(GPrinter_PrintDataByteArray arg_TopLogoData, int arg_iWidth, int arg_iHeight){
		// The logo object is created on the first call. Later calls pass new data to the same
		// object through setLogoData, so a reference obtained earlier from getTopLogo stays the
		// same object.
		if(GPrinter_refTopLogo == null)GPrinter_refTopLogo = new GPrinter_LogoInfo( arg_iWidth, arg_iHeight, arg_TopLogoData);
		else GPrinter_refTopLogo.setLogoData( arg_iWidth, arg_iHeight, arg_TopLogoData);
	}
	
	/**
	 * setBottomLogo
	 */
	public void setBottomLogo(GPrinter_PrintDataByteArray arg_BottomLogoData, int arg_iWidth, int arg_iHeight){
		// Same lazy creation and in-place update as setTopLogo, applied to the bottom logo.
		if(GPrinter_refBottomLogo == null)GPrinter_refBottomLogo = new GPrinter_LogoInfo( arg_iWidth, arg_iHeight, arg_BottomLogoData);
		else GPrinter_refBottomLogo.setLogoData( arg_iWidth, arg_iHeight, arg_BottomLogoData);
	}
	
	/**
	 * getTopLogo
	 */
	public GPrinter_LogoInfo getTopLogo(){
		// Returns null until setTopLogo has been called at least once.
		return GPrinter_refTopLogo;
	}
	
	/**
	 * getBottomLogo
	 */
	public GPrinter_LogoInfo getBottomLogo(){
		// Returns null until setBottomLogo has been called at least once.
		return GPrinter_refBottomLogo;
	}

	public boolean clm = false;
	
	/**
	 * Printer geometry, in the units the caller supplies; zero until set.
	 */
	private int GPrinter_iVerticalDPI = 0;
	private int GPrinter_iHorizonDPI = 0;
	private int GPrinter_iVerticalPICH = 0; 
	private int GPrinter_iHorizonPICH = 0; 
	private int GPrinter_iCurrentCharWidth = 0;
	private int GPrinter_iCurrentCharHeight = 0;
	private int GPrinter_iLineWidth = 0;
	private int GPrinter_iLineSpace = 0;
	private int GPrinter_iDefaultLineSpace = 0;
	private int GPrinter_iPageModeWidth = 0;
	private int GPrinter_iBaseLine = 0;
	private int GPrinter_iDoubleCurrentCharWidth = 0;
	private int GPrinter_iDoubleCurrentCharHeight = 0;
	private int GPrinter_iDoubleBaseLine = 0;

	/**
	 * These three settings are the ones that resetAll returns to their starting values.
	 */
	private int GPrinter_iLineChars = 0;
	private boolean GPrinter_bLetterQuality = false;
	private int GPrinter_iPaperSize = 0;
	private boolean GPrinter_bSupport2Color = false;

	/**
	 * Capability flags; they stay false until the two setInfomation methods run.
	 */
	private boolean GPrinter_bCapSidewayCharPrint = false;
	private boolean GPrinter_bCapSidewayBarCodePrint = false;
	private boolean GPrinter_bCapSidewayImagePrint = false;
	private boolean GPrinter_bCapRotate180CharPrint = false;
	private boolean GPrinter_bCapRotate180BarCodePrint = false;
	private boolean GPrinter_bCapRotate180ImagePrint = false;

	private boolean GPrinter_bCanCR = false;
	// 	Printer Command
	public IPrinterEquivalentCommands printerCommand = null;

	//	Highest registered bitmap index
	public int GPrinter_iTempBmpInfoNum = 0;
	//	bitmap data by index
	public Properties GPrinter_BmpData = new Properties();
	
	// GPrinter_refTopLogo, GPrinter_refBottomLogo
	public GPrinter_LogoInfo GPrinter_refTopLogo = null;
	public GPrinter_LogoInfo GPrinter_refBottomLogo = null;
	
	/**
	 * Page-mode fields have package access, so classes in jpos.services can change them without
	 * the setters.
	 */
	int GPrinter_PMHorizontalPosition = 0;
	int GPrinter_PMVerticalPosition = 0;
	/**
	 * Print direction starts at 1, while every other page-mode value starts at 0.
	 */
	int GPrinter_PMPrintDirection = 1;
	int GPrinter_PMx1 = 0;
	int GPrinter_PMx2 = 0;
	int GPrinter_PMy1 = 0;
	int GPrinter_PMy2 = 0;
	
	boolean PageModePrint = false;

	/**
	 * These flags are public and also have setters, so they can change by either route.
	 */
	public boolean pagearea = false;
	public boolean pagedir = false;
	public boolean pagehor = false;
	public boolean pagever = false;
	
	public void setpagearea(boolean mode){
		this.pagearea = mode;
	}
	public void setpagedir(boolean mode){
		this.pagedir = mode;
	}
	public void setpagehor(boolean mode){
		this.pagehor = mode;
	}
	public void setpagever(boolean mode){
		this.pagever = mode;
	}
	
	public boolean getpagearea(){
		return pagearea;
	}
	public boolean getpagedir(){
		return pagedir;
	}
	public boolean getpagehor(){
		return pagehor;
	}
	public boolean getpagever(){
		return pagever;
	}
	
	public void setPageModePrint(boolean mode){
		PageModePrint = mode;
	}
	
	public boolean getPageModePrint(){
		return PageModePrint;
	}
	
	public int getGPrinter_PageModeHorizontalPosition(){
		return GPrinter_PMHorizontalPosition;
	}
	public void setGPrinter_PageModeHorizontalPosition(int position){
		GPrinter_PMHorizontalPosition = position;
	}

	/**
	 * The four area coordinates are stored one by one, with no check that x1 is below x2 or that
	 * y1 is below y2.
	 */
	public int getx1GPrinter_PageModePrintArea(){
		return this.GPrinter_PMx1;
	}
	public void setx1GPrinter_PageModePrintArea(int x1){
		this.GPrinter_PMx1 = x1;
	}

	public int getx2GPrinter_PageModePrintArea(){
		return this.GPrinter_PMx2;
	}
	public void setx2GPrinter_PageModePrintArea(int x2){
		this.GPrinter_PMx2 = x2;
	}

	public int gety1GPrinter_PageModePrintArea(){
		return this.GPrinter_PMy1;
	}
	public void sety1GPrinter_PageModePrintArea(int y1){
		this.GPrinter_PMy1 = y1;
	}

	public int gety2GPrinter_PageModePrintArea(){
		return this.GPrinter_PMy2;
	}
	public void sety2GPrinter_PageModePrintArea(int y2){
		this.GPrinter_PMy2 = y2;
	}
	
	public int getGPrinter_PageModePrintDirection(){
		return GPrinter_PMPrintDirection;
	}
	/**
	 * Any integer is accepted as the direction and is stored unchanged.
	 */
	public void setGPrinter_PageModePrintDirection(int direction){
		GPrinter_PMPrintDirection = direction;
	}

	public int getGPrinter_PageModeVerticalPosition(){
		return GPrinter_PMVerticalPosition;
	}
	public void setGPrinter_PageModeVerticalPosition(int position){
		GPrinter_PMVerticalPosition = position;
	}
}
