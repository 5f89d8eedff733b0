/*
 * Adapts the base printer service to a receipt-only thermal printer: it fills the capability and
 * property fields, answers the statistics calls, turns DirectIO command codes into printer command
 * data, and drives page mode. setSpecificProperties builds the command object and the
 * CurrentPrinterSetting, each holding the other. setJposSetting must run after it, because it
 * reads that setting object and values set there. Page-mode setters keep the caller's value in a
 * field and pass a copy converted to dots to the setting object, raising a flag for each.
 * pageModePrint writes raw control bytes through the shared comm port, and defaultPageModeArea
 * returns everything to standard mode.
 */
package jpos.services;

import jpos.JposConst;
import jpos.JposException;
import jpos.PortComm.EnetComm;

public class GPrinterPrinterService extends BasePrinterService implements GPrinter_DirectIOConst{

    /**
     * Command builder shared with the base class as printerCommands; it stays null until
     * setSpecificProperties runs, so performDirectIO depends on that call having been made.
     */
    IPrinterDirectIOCommands GPrinterCommand = null;
    
    public GPrinterPrinterService() {
        super();
        GPrinter_strPhysicalDeviceDescription = "Thermal Printer";
        GPrinter_strDeviceServiceDescription = "Thermal Printer Service";
        // Under the JavaPOS version encoding (major * 1000000 + minor * 1000 + build), 1014000
        // reads as 1.14.000.
        GPrinter_iDeviceServiceVersion = 1014000;
    }

    @Override
    protected void setSpecificProperties() {

        // The command object is created first because the setting object below is built from it;
        // it then receives that setting back, so each can reach the other.
        GPrinterCommand = new GPrinter_PrinterCommand(this);
        printerCommands = GPrinterCommand;
       
       // Replaces any earlier setting object, so page-mode values stored before this call are
       // dropped along with it.
       GPrinter_CurrentPrinterSetting = new CurrentPrinterSetting(GPrinterCommand);
        
       GPrinterCommand.setCurrentPrinterSettings(GPrinter_CurrentPrinterSetting);
        
       GPrinter_iCharacterSet = 437;
       GPrinter_iCodePage = 0;
        
       // Receipt defaults in dots: a line is 512 dots wide and holds 42 characters by default, and
       // 56 is the other width listed.
       GPrinter_iLineChars = 42;
       GPrinter_iLineHeight = 24;
       GPrinter_iLineSpacing = 30;
       GPrinter_iRecLineWidth = 512;
       GPrinter_strRecLineCharsList = "42,56";
       // setJposSetting sets this to 5 again; when it runs after this method, that value is the
       // one that holds.
       GPrinter_iRecLinesToPaperCut = 0;
       GPrinter_iRecSidewaysMaxChars = 24;
       GPrinter_iRecSidewaysMaxLines = 78;
        
       // Map mode starts in dots, so the page-mode setters skip changeMapMode until a caller picks
       // another unit.
       GPrinter_iMapMode = PTR_MM_DOTS;
    }

    @Override
    protected void setJposSetting() {

        GPrinter_iOutputID = 0;
        // Copies the character set chosen in setSpecificProperties; if this ran first, it would
        // copy the field's default instead.
        GPrinter_iCapCharacterSet = GPrinter_iCharacterSet;
        
        GPrinter_bCapConcurrentJrnRec =  false;
        GPrinter_bCapConcurrentJrnSlp = false;
        GPrinter_bCapConcurrentRecSlp = false;
        GPrinter_bCapCoverSensor = true;
        GPrinter_bCapMapCharacterSet = true;
        GPrinter_bCapTransaction = true;
       
        // No journal or slip station is reported, so the journal and slip capability and state
        // fields below are set to false, zero or empty, apart from a few unknown or primary
        // defaults. Only the receipt block advertises features.
        GPrinter_bCapJrnPresent = false;
        GPrinter_bCapJrn2Color = false;
        GPrinter_bCapJrnBold = false;
        GPrinter_iCapJrnCartridgeSensor = 0x10000000;
        GPrinter_iCapJrnColor = 0;
        GPrinter_bCapJrnDhigh = false;
        GPrinter_bCapJrnDwide = false;
        GPrinter_bCapJrnDwideDhigh = false;
        GPrinter_bCapJrnEmptySensor = false;
        GPrinter_bCapJrnItalic = false;
        GPrinter_bCapJrnNearEndSensor = false;
        GPrinter_bCapJrnUnderline = false;
        GPrinter_strJrnLineCharsList = "";
        GPrinter_iJrnLineWidth = 0;
        GPrinter_bJrnEmpty = false;
        GPrinter_bJrnNearEnd = true;
        
        GPrinter_iJrnCartridgeState = PTR_CART_UNKNOWN;
        GPrinter_iJrnCurrentCartridge = 0x10000000;
        
        GPrinter_bCapRecPresent = true;
        GPrinter_bCapRec2Color = false;
        GPrinter_bCapRecBarCode = true;
        GPrinter_bCapRecBitmap = true;
        GPrinter_bCapRecBold = true;
        GPrinter_iCapRecCartridgeSensor = 0;
        GPrinter_iCapRecColor = PTR_COLOR_PRIMARY;
        GPrinter_bCapRecDhigh = true;
        GPrinter_bCapRecDwide = true;
        GPrinter_bCapRecDwideDhigh = true;
        GPrinter_bCapRecEmptySensor = true;
        GPrinter_bCapRecItalic = false;
        GPrinter_bCapRecLeft90 = false;
        GPrinter_iCapRecMarkFeed = PTR_MF_TO_CUTTER;
        GPrinter_bCapRecNearEndSensor = true;
        GPrinter_bCapRecPapercut = true;
        // Only right-side 90-degree rotation is advertised for the receipt; left 90 and 180 stay
        // false.
        GPrinter_bCapRecRight90 = true;
        GPrinter_bCapRecRotate180 = false;
        GPrinter_bCapRecStamp = false;
        GPrinter_bCapRecUnderline = true;
        GPrinter_bCapSlpPresent = false;
        GPrinter_bCapSlpFullslip = false;
        GPrinter_bCapSlp2Color = false;
        GPrinter_bCapSlpBarCode = false;
        GPrinter_bCapSlpBitmap = false;
        GPrinter_bCapSlpBothSidesPrint = false;
        GPrinter_iCapSlpCartridgeSensor = 0;
        GPrinter_iCapSlpColor = 0;
        GPrinter_bCapSlpBold = false;
        GPrinter_bCapSlpDhigh = false;
        GPrinter_bCapSlpDwide = false;
        GPrinter_bCapSlpDwideDhigh = false;
        GPrinter_bCapSlpEmptySensor = false;
        GPrinter_bCapSlpItalic = false;
        GPrinter_bCapSlpLeft90 = false;
        GPrinter_bCapSlpNearEndSensor = false;
        GPrinter_bCapSlpRight90 = false;
        GPrinter_bCapSlpRotate180 = false;
        GPrinter_bCapSlpUnderline = false;
        GPrinter_bRecEmpty = false;
        GPrinter_bRecNearEnd = false;
        GPrinter_iRecLinesToPaperCut = 5;
        GPrinter_strRecBarCodeRotationList = "0, 180";
        GPrinter_strRecBitmapRotationList = "0";
        GPrinter_iRecCartridgeState = PTR_CART_UNKNOWN;
        GPrinter_iRecCurrentCartridge = 0x10000000;
        
        GPrinter_bAsyncMode = false;
        GPrinter_iCartridgeNotify = PTR_CN_DISABLED;
        // Character sets the service reports as selectable; GPrinter_iCharacterSet (437) is the
        // first entry.
        GPrinter_strCharacterSetList = "437, 850, 852, 858, 860, 863, 865, 866, 1252, 1, 6, 7, 8, 9, 10, 20, 21, 22, 1251, 747, 1257, 27, 864, 1001, 30, 1255, 720, 1256, 255, 861, 855, 857, 862, 737, 851, 869, 928, 772, 774, 874, 1250, 3840, 3841, 3843, 3844, 3845, 3846, 3847, 3848, 2001, 3001, 3002, 3011, 3012, 3021, 3041";
        GPrinter_bCoverOpen = false;
        GPrinter_iErrorLevel = PTR_EL_NONE;
        GPrinter_iErrorStation = PTR_S_RECEIPT;
        GPrinter_strErrorString = " ";
        GPrinter_strFontTypefaceList = "0,1";
        
        GPrinter_bFlagWhenIdle = false;
        GPrinter_bMapCharacterSet = true;
       
        GPrinter_iRotateSpecial = PTR_RP_NORMAL;

        GPrinter_strSlpLineCharsList = "";
        GPrinter_iSlpLineWidth = 0;
        GPrinter_bSlpEmpty = false;
        GPrinter_bSlpNearEnd = false;
        GPrinter_iSlpSidewaysMaxLines = 0;
        GPrinter_iSlpSidewaysMaxChars = 0;
        GPrinter_iSlpMaxLines = 0;
        GPrinter_iSlpLinesNearEndToEnd = 0;
        GPrinter_strSlpBarCodeRotationList = "";
        GPrinter_strSlpBitmapRotationList = "";
        GPrinter_iSlpPrintSide = PTR_PS_UNKNOWN;
        
        GPrinter_iSlpCartridgeState = PTR_CART_UNKNOWN;
        GPrinter_iSlpCurrentCartridge = PTR_COLOR_PRIMARY;
        
        // The setting object is filled from the fields above, so it has to exist already: it is
        // created in setSpecificProperties, and if that had not run, this line would throw a
        // NullPointerException.
        GPrinter_CurrentPrinterSetting.set2Color(GPrinter_bCapRec2Color);
        GPrinter_CurrentPrinterSetting.setDPIInfomation(203, 203, 2, 1);
        GPrinter_CurrentPrinterSetting.setCharacterInfomation(12, 24, 21);
        GPrinter_CurrentPrinterSetting.setLetterQuality(false);
        GPrinter_CurrentPrinterSetting.setLineChars(0);
        // Passes the receipt width (512), line spacing (30) and sideways character limit (24) set
        // in setSpecificProperties.
        GPrinter_CurrentPrinterSetting.setLineInfomation(GPrinter_iRecLineWidth,GPrinter_iLineSpacing,GPrinter_iRecSidewaysMaxChars);
        GPrinter_CurrentPrinterSetting.setRotate180Infomation(true, true, true);
        GPrinter_CurrentPrinterSetting.setSidewayInfomation(true, true, true);
        GPrinter_CurrentPrinterSetting.setDoubleCharcterInfomation(0, 0, 0);
        GPrinter_CurrentPrinterSetting.setCanCR(true);      

        }

    /**
     * Maps each supported DirectIO code to the command bytes built by GPrinterCommand; an unknown
     * code leaves dataArray null, and null is returned. data and object are only used for
     * PAPER_END_COPY_MODE, which passes data on.
     */
    @Override
    protected GPrinter_PrintDataByteArray performDirectIO(int command, int[] data, Object object) throws JposException {
        GPrinter_PrintDataByteArray dataArray = null;
        switch (command) {
            case PAGEMODE_TO_STANDARDMODE:
                dataArray = GPrinterCommand.getSelectStandrdMCommand(); 
                break;
            case PRINT_IN_PAGEMODE:
                dataArray = GPrinterCommand.getPrintPM(); 
                break;
            case PRINT_FEED_PAPER:
                dataArray = GPrinterCommand.getFeedPaper(); 
                break;
            case CANCEL_PAGEMODE_PRINTING:
                dataArray = GPrinterCommand.getCancelPMPrinting(); 
                break;
            case SPECIFY_CANCEL_UNDERLINE:
                dataArray = GPrinterCommand.getCancelUnderLine(); 
                break;
            case SPECIFY_CANCEL_90DEG_RIGHTTURN:
                dataArray = GPrinterCommand.getCancelRight90(); 
                // After cancelling right-90 rotation on the printer, the service's rotate mode is
                // reset too, so later print calls treat text as unrotated.
                GPrinter_iRotateMode = PTR_RP_NORMAL;
                break;    

            case HORIZONTAL_TAB:
                dataArray = GPrinterCommand.getHorizontalTabCommand();
                break;

            case PAPER_END_COPY_MODE:
                dataArray = GPrinterCommand.getPaperEndCopyMode(data); 
                // Clears a static flag of the network comm class; being static, it is shared by
                // every EnetComm user, not just this service.
                EnetComm.b_handle = false;
                break;
                
            case ENABLE_PRINTER_TRANSMISSION_STATUS:
                dataArray = GPrinterCommand.getEnableTransmissionStatus_DirectIO(); 
                break;
            case ENABLE_DRAWER_TRANSMISSION_STATUS:
                dataArray = GPrinterCommand.getEnableCashDrawerStatus_DirectIO(); 
                break;
        }
        return dataArray;
    }

    @Override
    public boolean getCapStatisticsReporting() throws JposException {
        
        return true;
        
    }

    @Override
    public boolean getCapUpdateStatistics() throws JposException {
        return false;
    }

    @Override
    public void resetStatistics(String statisticsBuffer) throws JposException {
        
        // The buffer argument is ignored: every U_ statistic is reset through the shared
        // Statistics instance, whatever names are passed.
        Statistics.statistics.setDefaultU_Stats();
        
    }

    @Override
    public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
        
        // Makes sure the shared Statistics instance is set up before getAllData is called in the
        // loop.
        Statistics.statistics.instance();
        
        String data = "";
        for(int i=0;i<statisticsBuffer.length;i++){
           
           // Each requested entry adds one line of text. The collected text is returned in the
           // first entry and printed on the receipt station as well. An empty array prints an
           // empty string.
           data+= Statistics.statistics.getAllData(statisticsBuffer[i])+"\n";
           statisticsBuffer[0] = data;
            
        }
        
        // The same text returned in statisticsBuffer[0] is printed on the receipt, so reading
        // statistics also uses paper.
        printNormal(PTR_S_RECEIPT, data);
        
    }

    /**
     * Returns only the opening of a UPOSStat XML document; the root element is left unclosed, so
     * any text built on it must add the body and the closing tag.
     */
    private String getHeaderInfo(){
        
        return "<?xml version='1.0' ?><UPOSStat version=\"1.14.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.nrf-arts.org/UnifiedPOS/namespace/\" xsi:schemaLocation=\"http://www.nrf-arts.org/UnifiedPOS/namespace/UPOSStat.xsd\">";
    }
    
    private String getEquipmentInfo(){
        
        // Fixed equipment description: every value is a constant, and InstallationDate is always
        // empty.
        return "<Equipment>\n" +
                "<UnifiedPOSVersion>1.14</UnifiedPOSVersion>\n" +
                "<DeviceCategory UPOS=\"PosPrinter\"/>\n" +
                "<ManufacturerName>Printer</ManufacturerName>\n" +
                "<ModelName>Thermal Printer</ModelName>\n" +
                "<Interface>USB</Interface>\n" +
                "<InstallationDate></InstallationDate>\n" +
                "</Equipment>";
    }
    
    @Override
    public void updateStatistics(String statisticsBuffer) throws JposException {
        
        // With a comma present, every branch throws on the first pass, so only the first entry
        // decides the message. The M_, U_ and other branches give the same results.
        if(statisticsBuffer.indexOf(",")!=-1){
            
            String[] statistics = statisticsBuffer.split(",");
            for(int i=0;i<statistics.length;i++){

                if(statistics[i].indexOf("M_")!=-1){

                    if(statistics[i].indexOf("=")!=-1){
                        String data[] = statistics[0].split("=");
                          
                        throw new JposException(JposConst.JPOS_E_ILLEGAL, "All the Stats can not be set to the specified value "+ data[1]);
                    
                    }else{
                       throw new JposException(JposConst.JPOS_E_ILLEGAL, "Check the values you have passed in updateStatistics");
                    }              
                }else if(statistics[i].indexOf("U_")!=-1){

                    if(statistics[i].indexOf("=")!=-1){
                        String data[] = statistics[0].split("=");
                          
                        throw new JposException(JposConst.JPOS_E_ILLEGAL, "All the Stats can not be set to the specified value "+ data[1]);
                    
                    }else
                       throw new JposException(JposConst.JPOS_E_ILLEGAL, "Check the values you have passed in updateStatistics");
                    
                }else 
                        if(statistics[i].indexOf("=")!=-1){
                            String data[] = statistics[0].split("=");

                            throw new JposException(JposConst.JPOS_E_ILLEGAL, "All the Stats can not be set to the specified value "+ data[1]);

                        }else
                           throw new JposException(JposConst.JPOS_E_ILLEGAL, "Check the values you have passed in updateStatistics");
                
            }
            
        }else{
            if(statisticsBuffer.equals("") || statisticsBuffer.indexOf("=")==-1){
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "Check the values you have passed in updateStatistics");
            }
            
            String data[] = statisticsBuffer.split("=");
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "All the Stats can not be set to the specified value "+ data[1]);
                   
        }       
    }

    @Override
    public int getCapRecRuledLine() throws JposException{
        return 0;
    }
    
    @Override
    public int getCapSlpRuledLine() throws JposException{
        return 0;
    }
    
    @Override
    public void drawRuledLine(int station, String positionList, int lineDirection, int lineWidth, int lineStyle, int lineColor) throws JposException {
        // The open/claim/enable check runs first, so a device in the wrong state reports that
        // error instead of "Not supported".
        checkOpenClaimEnable();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported");
    }

    @Override
    public void printMemoryBitmap(int station, byte[] data, int type, int width, int alignment) throws JposException{
        checkOpenClaimEnable();
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported");
        
    }
    
    @Override
    public boolean getCapCompareFirmwareVersion() throws JposException {
        return false;     
    }

    @Override
    public boolean getCapConcurrentPageMode() throws JposException {
        return false;
    }

    @Override
    public boolean getCapRecPageMode() throws JposException {
        // Only the receipt station takes page mode; every page-mode getter and setter below checks
        // GPrinter_PageModeStation against PTR_S_RECEIPT.
        return true;
    }

    @Override
    public boolean getCapSlpPageMode() throws JposException {
        
        return false;
    }

    @Override
    public boolean getCapUpdateFirmware() throws JposException {
        return false;
    }

    @Override
    public String getPageModeArea() throws JposException {
        // For any station other than the receipt, an empty string is returned rather than an
        // exception; the other page-mode getters return 0 or "" in the same way.
        String pageModeArea = "";
        if (GPrinter_PageModeStation != PTR_S_RECEIPT) {
            
            return pageModeArea;
        }
        
        int Hpich = GPrinter_CurrentPrinterSetting.getHPich();
        int Vpich = GPrinter_CurrentPrinterSetting.getVPich();
        // The area is given as "horizontal,vertical", built from the two pitch values held in the
        // setting object.
        pageModeArea = Hpich + "," + Vpich;
      
        return pageModeArea;
    }

    @Override
    public int getPageModeDescriptor() throws JposException {
        if (GPrinter_PageModeStation != PTR_S_RECEIPT) {
            
            return 0;
        }
        
        return PTR_PM_BITMAP;
        
    }

    @Override
    public int getPageModeHorizontalPosition() throws JposException {
        if (GPrinter_PageModeStation != PTR_S_RECEIPT) {
            
            return 0;
        }
        
        return GPrinter_PageModeHorizontalPosition;
    }

    @Override
    public void setPageModeHorizontalPosition(int position) throws JposException {
        if (GPrinter_PageModeStation != PTR_S_RECEIPT) {
            
            // The error is written to the log file only when logging is set to "file"; the
            // exception is thrown either way.
            if(GPrinter_strLogging.equals("file")){
        
                    out.println("["+PutDateTime()+"]["+"BasePrinterService] jpos.JposException : The specified station does not exist");
                    out.flush();
                }

                throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified station does not exist");
        }
        
        if(position < 0){
                
              throw new JposException(JposConst.JPOS_E_ILLEGAL,"An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
                   
        }

        GPrinter_PageModeHorizontalPosition = position;
        int temp_h_pos =GPrinter_PageModeHorizontalPosition;
        int temp;
        if(GPrinter_iMapMode!=PTR_MM_DOTS){
            // A result of zero from changeMapMode leaves the position unconverted, so position 0
            // stays 0 in every map mode.
            if((temp = changeMapMode(GPrinter_iMapMode, PTR_MM_DOTS,temp_h_pos))!=0){
                temp_h_pos = temp;
            }
        
        }
        
            GPrinter_CurrentPrinterSetting.setGPrinter_PageModeHorizontalPosition(temp_h_pos);
            // Raises the setting object's flag for the horizontal position; it stays raised until
            // something else clears it, because defaultPageModeArea does not reset it.
            GPrinter_CurrentPrinterSetting.setpagehor(true); 
    }

    @Override
    public String getPageModePrintArea() throws JposException {
        
        String pageModeArea = "";
        if (GPrinter_PageModeStation != PTR_S_RECEIPT) {
            
            return pageModeArea;
        }
        
        return GPrinter_PageModePrintArea;
    }

    @Override
    public void setPageModePrintArea(String area) throws JposException {
        if (GPrinter_PageModeStation != PTR_S_RECEIPT) { 
            if(GPrinter_strLogging.equals("file")){
        
                    out.println("["+PutDateTime()+"]["+"BasePrinterService] jpos.JposException : The specified station does not exist");
                    out.flush();
                }

                throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified station does not exist");
        }
        
        // The caller's string is stored once it has passed the checks below, and is rewritten only
        // when x2 or y2 took a default. The setting object receives the parsed values in dots, not
        // this string.
        String strArea = area;
        
        int x1 =0,x2=0,y1=0,y2=0,i=1;
        
        try{
                
                // Each pass takes the text before the next comma. On the third pass both x2 and y2
                // are read. Example "10,20,300,400": x1=10, y1=20, x2=300; the text left is "400",
                // and indexOf(",") is -1, so substring(0) yields y2=400. With fewer than three
                // commas, the unread values stay 0 and take the defaults below.
                while(area.indexOf(",")!=-1){
                    
                    if(i==1){
                        String X1 = area.substring(0, area.indexOf(","));
                        x1 = Integer.parseInt(X1);               
                        area = area.substring(area.indexOf(",")+1,area.length()); 
                    }
                    if(i==2){
                        String Y1 = area.substring(0, area.indexOf(","));
                        y1 = Integer.parseInt(Y1);      
                        area = area.substring(area.indexOf(",")+1,area.length());
                    }
                    if(i==3){
                        String X2 = area.substring(0, area.indexOf(","));
                        x2 = Integer.parseInt(X2);             
                        area = area.substring(area.indexOf(",")+1,area.length());    
                        String Y2 = area.substring(area.indexOf(",") + 1, area.length());
                        y2 = Integer.parseInt(Y2);
                        
                    }  
                        
                    i++;
                }          
                
                if(x1 < 0){
                
                      throw new JposException(JposConst.JPOS_E_ILLEGAL,"An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
                           
                }else if( y1<0 ){
                       throw new JposException(JposConst.JPOS_E_ILLEGAL,"An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
                    
                }else if ( x2 < 0){
                       throw new JposException(JposConst.JPOS_E_ILLEGAL,"An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
                    
                }else if ( y2 < 0){
                       throw new JposException(JposConst.JPOS_E_ILLEGAL,"An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
                    
                }
                // The string is stored only after all four values pass the negative checks, so a
                // rejected call leaves the previous area in place.
                GPrinter_PageModePrintArea = strArea;
                
                // vertical coordinates are doubled before use
                y1= y1*2;
                // From here on y1 and y2 hold doubled values; the stored area strings divide them
                // by 2 again, so the getter shows the caller's scale.
                y2= y2*2;

                // A zero x2 means "full width" and is replaced by a per-map-mode constant; in dots
                // that is 512, the receipt line width set in setSpecificProperties.
                if(x2==0){
                    if(GPrinter_iMapMode == PTR_MM_DOTS){
                        x2=512;
                    }else if(GPrinter_iMapMode == PTR_MM_TWIPS){
                        x2 = 4096;
                    }else if (GPrinter_iMapMode == PTR_MM_ENGLISH){
                        x2 = 2845;
                    }else if (GPrinter_iMapMode == PTR_MM_METRIC){
                        x2 = 7225;
                    }                   
                     // The stored string is rebuilt with the default filled in. Example "0,0,0,0"
                     // in dots: x2 becomes 512, then y2 becomes 1662 below, and the stored area
                     // ends as "0,0,512,831".
                     GPrinter_PageModePrintArea = x1+","+y1/2+","+x2+","+y2/2;
                                        
                }
                
                // The y2 defaults are compared with the doubled value, so in dots 1662 shows as
                // 831 in the stored string.
                if(y2==0){
                    if(GPrinter_iMapMode == PTR_MM_DOTS){
                        y2=1662;
                    }else if(GPrinter_iMapMode == PTR_MM_TWIPS){
                        y2=13296;
                    }else if(GPrinter_iMapMode == PTR_MM_ENGLISH){
                        y2= 9234;
                    }else if (GPrinter_iMapMode == PTR_MM_METRIC){
                        y2 = 23454;
                    }
                    GPrinter_PageModePrintArea = x1+","+y1/2+","+x2+","+y2/2;

                }
                
                // Converts all four coordinates to dots only when the map mode is not dots; as
                // with the position setters, a zero from changeMapMode keeps the original value.
                if(GPrinter_iMapMode!=PTR_MM_DOTS){
                    int temp;
                    if((temp = changeMapMode(GPrinter_iMapMode, PTR_MM_DOTS,x1))!=0){
                        x1 = temp;
                    }if((temp = changeMapMode(GPrinter_iMapMode, PTR_MM_DOTS, y1))!=0){
                        y1 = temp;
                    }if((temp = changeMapMode(GPrinter_iMapMode, PTR_MM_DOTS, x2))!=0){
                        x2 = temp;
                    }if((temp = changeMapMode(GPrinter_iMapMode, PTR_MM_DOTS, y2))!=0){
                        y2 = temp;
                    }
                    
                }
                
                
                // The setting object always receives dot values, with y1 and y2 still doubled; the
                // string kept in the field is not updated by this conversion.
                GPrinter_CurrentPrinterSetting.setx1GPrinter_PageModePrintArea(x1);
                GPrinter_CurrentPrinterSetting.setx2GPrinter_PageModePrintArea(x2);
                GPrinter_CurrentPrinterSetting.sety1GPrinter_PageModePrintArea(y1);
                GPrinter_CurrentPrinterSetting.sety2GPrinter_PageModePrintArea(y2);
                
                GPrinter_CurrentPrinterSetting.setpagearea(true);
        
        }catch(Exception e){
                          // Any failure inside the try block, including the JposExceptions thrown
                          // above for negative values, reaches the caller as this one message.
                          throw new JposException(JposConst.JPOS_E_ILLEGAL,"The specified String does not support");
                    }
        
    }

    @Override
    public int getPageModePrintDirection() throws JposException {
        if (GPrinter_PageModeStation != PTR_S_RECEIPT) {
            
            return 0;
        }
         
        return GPrinter_PageModePrintDirection;
    }

    @Override
    public void setPageModePrintDirection(int direction) throws JposException {
        if (GPrinter_PageModeStation != PTR_S_RECEIPT) {
            
            if(GPrinter_strLogging.equals("file")){
        
                    out.println("["+PutDateTime()+"]["+"BasePrinterService] jpos.JposException : The specified station does not exist");
                    out.flush();
                }

                throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified station does not exist");
        }
        
        // The four PTR_PD_* values are accepted, and each branch stores the same value in both
        // places. Any other value throws before the page-direction flag below is raised.
        if(PTR_PD_LEFT_TO_RIGHT == direction){
            GPrinter_CurrentPrinterSetting.setGPrinter_PageModePrintDirection(direction);
            GPrinter_PageModePrintDirection = direction;
        }else if (PTR_PD_RIGHT_TO_LEFT == direction){
            GPrinter_CurrentPrinterSetting.setGPrinter_PageModePrintDirection(direction);
            GPrinter_PageModePrintDirection = direction;
        }else if(PTR_PD_BOTTOM_TO_TOP == direction){
            GPrinter_CurrentPrinterSetting.setGPrinter_PageModePrintDirection(direction);
            GPrinter_PageModePrintDirection = direction;
        }else if(PTR_PD_TOP_TO_BOTTOM == direction){
            GPrinter_CurrentPrinterSetting.setGPrinter_PageModePrintDirection(direction);
            GPrinter_PageModePrintDirection = direction;
        }else{
            throw new JposException(JposConst.JPOS_E_ILLEGAL,"An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
        }

            GPrinter_CurrentPrinterSetting.setpagedir(true);
    }

    @Override
    public int getPageModeStation() throws JposException {
         
        return GPrinter_PageModeStation;
    
    }

    @Override
    public void setPageModeStation(int station) throws JposException {
        
        // The station number is not checked against the supported stations; a non-receipt value is
        // stored and only rejected later by the other page-mode calls.
        checkOpenClaimEnable();
        
        GPrinter_PageModeStation = station; 
    }

    @Override
    public int getPageModeVerticalPosition() throws JposException {
        if (GPrinter_PageModeStation != PTR_S_RECEIPT) {
            
            return 0;
        }
        return GPrinter_PageModeVerticalPosition;
    }

    @Override
    public void setPageModeVerticalPosition(int position) throws JposException {
        // Same checks and conversion as setPageModeHorizontalPosition, applied to the vertical
        // position.
        if (GPrinter_PageModeStation != PTR_S_RECEIPT) {     
            
            if(GPrinter_strLogging.equals("file")){
        
                    out.println("["+PutDateTime()+"]["+"BasePrinterService] jpos.JposException : The specified station does not exist");
                    out.flush();
                }

                throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified station does not exist");
        }
        
        if(position < 0){
                
              throw new JposException(JposConst.JPOS_E_ILLEGAL,"An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
                   
        }
        
        GPrinter_PageModeVerticalPosition = position;
        int temp_v_pos =GPrinter_PageModeVerticalPosition;
        int temp;
        if(GPrinter_iMapMode!=PTR_MM_DOTS){
            if((temp = changeMapMode(GPrinter_iMapMode, PTR_MM_DOTS,temp_v_pos))!=0){
                temp_v_pos = temp;
            }
        
        }
        
        GPrinter_CurrentPrinterSetting.setGPrinter_PageModeVerticalPosition(temp_v_pos);
        GPrinter_CurrentPrinterSetting.setpagever(true);
    }

    @Override
    public void clearPrintArea() throws JposException {
        if (GPrinter_PageModeStation != PTR_S_RECEIPT) {      
            
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified PageModeStation does not exist");
        }  
        // PageMode is only set true by pageModePrint(PTR_PM_PAGE_MODE), so clearing before
        // entering page mode is rejected.
        if(!PageMode){     
            throw new JposException(JposConst.JPOS_E_ILLEGAL,"Printer is not in Page Mode");        
        }
        try {
            // Sends CAN to discard the page data held by the printer; any write failure is
            // reported as JPOS_E_NOHARDWARE.
            GPrinter_BaseCommPort.writeData(this, getCancelPrintDataPageMode(), 1);
           
        } catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_NOHARDWARE,"The physical device is not connected to the system or is not powered on");
        }   
        
    }

    @Override
    public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
        // Throws an unchecked UnsupportedOperationException, not a JposException, so callers that
        // only catch JposException will not catch it.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void pageModePrint(int control) throws JposException {
        
        if((control == PTR_PM_PAGE_MODE)){ 
            try {        
                GPrinter_BaseCommPort.writeData(this, getSelectPageMode(), 1);
                PageMode = true;
                GPrinter_CurrentPrinterSetting.setPageModePrint(true);
                // Sets the full default print area for the current map mode. If the page-mode
                // station is not the receipt, the exception from this call is caught below and
                // reported as JPOS_E_NOHARDWARE, after PageMode has already been set true.
                setPageModePrintArea("0,0,0,0");
             } catch (Exception e) {
                  throw new JposException(JposConst.JPOS_E_NOHARDWARE,"The physical device is not connected to the system or is not powered on");
             }
            
        }
        // For PTR_PM_PAGE_MODE these checks run after entering page mode; none of the branches
        // below match that control value, so the call ends here.
        if(!PageMode){     
            throw new JposException(JposConst.JPOS_E_ILLEGAL,"Printer is not in Page Mode");     
        } 
        if (GPrinter_PageModeStation != PTR_S_RECEIPT) {      
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified PageModeStation does not exist");
        }
        if(PageMode){
            if(control == PTR_PM_PRINT_SAVE){
                
                try {
                    // ESC FF prints the page without leaving page mode, so the flags and area are
                    // left as they are.
                    GPrinter_BaseCommPort.writeData(this, getPrintDataPageMode(), 1);
                } catch (Exception e) {
                    throw new JposException(JposConst.JPOS_E_NOHARDWARE,"The physical device is not connected to the system or is not powered on");
                }
                
            }       
            if(control == PTR_PM_NORMAL){
               
                try {
                    // FF prints and leaves page mode on the printer, so the service state is reset
                    // to match. If the write throws, defaultPageModeArea is skipped and PageMode
                    // stays true.
                    GPrinter_BaseCommPort.writeData(this, getPrintAndRecoverPageMode(), 1);
                    defaultPageModeArea();
                } catch (Exception e) {
                    
                    throw new JposException(JposConst.JPOS_E_NOHARDWARE,"The physical device is not connected to the system or is not powered on");
                }
               
            }       
            if(control == PTR_PM_CANCEL){
                
                try {
                    GPrinter_BaseCommPort.writeData(this, getCancelPrintDataPageMode(), 1);
                    // CAN discards the page and ESC S then selects standard mode, so the printer
                    // ends in the same state as after a normal print.
                    GPrinter_BaseCommPort.writeData(this, getSelectStandardMode(), 1);
           
                    defaultPageModeArea();
                } catch (Exception e) {
                    throw new JposException(JposConst.JPOS_E_NOHARDWARE,"The physical device is not connected to the system or is not powered on");
                }
            }         
        }


    }

    @Override
    public void updateFirmware(String firmwareFileName) throws JposException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // ESC S
    public byte [] getSelectStandardMode(){
        // Each of these byte methods returns a new array on every call, so a caller may change the
        // result without affecting later calls.
        return new byte[] { 27, 'S' };
    }
    
    // ESC L
    public byte[] getSelectPageMode() {
        return new byte[] { 27, 'L' };

    }

    // ESC FF
    public byte[] getPrintDataPageMode(){
        return new byte[] { 27, 12 };
    }
    
    // FF
    public byte[] getPrintAndRecoverPageMode(){
        return new byte[] { 12 };
    }
    
    // CAN
    public byte [] getCancelPrintDataPageMode(){
        return new byte[] { 24 };
    }
    
    /**
     * Resets the area coordinates, the horizontal position and direction 1 in both the fields and
     * the setting object, and clears the page-mode print flags: the printer is back in standard mode.
     */
    public void defaultPageModeArea(){
    	// The setting object's page-mode flags for area, position and direction are not cleared
    	// here, only the coordinates and the page-mode print state.
    	GPrinter_CurrentPrinterSetting.setx1GPrinter_PageModePrintArea(0);
    	GPrinter_CurrentPrinterSetting.setx2GPrinter_PageModePrintArea(0);
    	GPrinter_CurrentPrinterSetting.sety1GPrinter_PageModePrintArea(0);
	    GPrinter_CurrentPrinterSetting.sety2GPrinter_PageModePrintArea(0);
	
        GPrinter_PageModeHorizontalPosition = 0;
        GPrinter_CurrentPrinterSetting.setGPrinter_PageModeHorizontalPosition(0);
        GPrinter_CurrentPrinterSetting.setGPrinter_PageModePrintDirection(PTR_PD_LEFT_TO_RIGHT);        
        GPrinter_PageModePrintDirection = PTR_PD_LEFT_TO_RIGHT;
        GPrinter_CurrentPrinterSetting.setPageModePrint(false);
        PageMode = false;
    
    }
    
}
