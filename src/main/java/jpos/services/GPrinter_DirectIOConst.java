/*
 * Defines integer codes for printer-specific direct I/O commands, each written as
 * DIRECT_IO_COMMANDS plus an offset and grouped by the trailing comments. Values run without gaps
 * from 1001 to 1051 and from 1059 to 1085; 1052 to 1058 are not assigned here. Every value is
 * distinct, so each code names one command.
 */
package jpos.services;

public interface GPrinter_DirectIOConst
{
	/**
	 * Base for every code. Interface fields are compile-time constants copied into the classes
	 * that use them, so changing the base or any offset requires rebuilding those classes. The
	 * base itself is not a command code; the first code is 1001.
	 */
	int DIRECT_IO_COMMANDS = 1000;
										//Printing
  int PRINTING_PAPERFEED
                         = DIRECT_IO_COMMANDS+1;
  /**
   * The printing group uses offsets 1 to 7, which gives codes 1001 through 1007.
   */
  int BACK_TO_PRINTING = DIRECT_IO_COMMANDS+2;
  int PAGEMODE_TO_STANDARDMODE
                         = DIRECT_IO_COMMANDS+3;
  int PRINT_IN_PAGEMODE = DIRECT_IO_COMMANDS+4;
  int PRINT_FEED_PAPER = DIRECT_IO_COMMANDS + 5;
  int PRINT_FEED_PAPER_N_LINES
                         = DIRECT_IO_COMMANDS + 6;
  int CANCEL_PAGEMODE_PRINTING
                         = DIRECT_IO_COMMANDS + 7;
  																					// Character
  int SET_RIGHTSPACING 		= DIRECT_IO_COMMANDS + 8;
  /**
   * The character group uses offsets 8 to 25, which gives codes 1008 through 1025.
   */
  int SPECIFY_PRINTINGMODE
                         = DIRECT_IO_COMMANDS + 9;
  int SPECIFY_CANCEL_DOWNLOAD_CHARACTERSET
                         = DIRECT_IO_COMMANDS + 10;
  int DEFINE_DOWNLOADCHARACTERS
                         = DIRECT_IO_COMMANDS + 11;
  int SPECIFY_CANCEL_UNDERLINE
                         = DIRECT_IO_COMMANDS + 12;
  int DELETE_DOWNLOADCHARACTERS
                         = DIRECT_IO_COMMANDS + 13;
  int SPECIFY_CANCEL_EMPHASIS
                         = DIRECT_IO_COMMANDS + 14;
  int SPECIFY_CANCEL_DOUBLESTRIKE
                         = DIRECT_IO_COMMANDS + 15;
  int SELECT_CHARACTERFONT
                         = DIRECT_IO_COMMANDS + 16;
  int SELECT_INTERNATIONAL_CHARACTERSET
                         = DIRECT_IO_COMMANDS + 17;
  int SPECIFY_CANCEL_90DEG_RIGHTTURN
                         = DIRECT_IO_COMMANDS + 18;
  int SELECT_CHARACTERCODE
                         = DIRECT_IO_COMMANDS + 19;
  int SPECIFY_CANCEL_INVERTEDCHARACTERS
                         = DIRECT_IO_COMMANDS + 20;
  int SPECIFY_CANCEL_REDPRINTING_ESCJ
                         = DIRECT_IO_COMMANDS + 21;
  int SPECIFY_CANCEL_REDPRINTING_DC3
                         = DIRECT_IO_COMMANDS + 22;
  int SPECIFY_CHARACTERSIZE
                         = DIRECT_IO_COMMANDS + 23;
  int SPECIFY_CANCEL_BLACKWHITE
                         = DIRECT_IO_COMMANDS + 24;
  int SPECIFY_CANCEL_SMOOTHING
                         = DIRECT_IO_COMMANDS + 25;
                                  					// Printing position
  int HORIZONTAL_TAB = DIRECT_IO_COMMANDS + 26;
  /**
   * The printing position group runs from HORIZONTAL_TAB at 1026 to
   * SPECIFY_RELATIVE_VERTICALPOSITION_PAGEMODE at 1036.
   */
  int SPECIFY_ABSOLUTE_POSITION
                         = DIRECT_IO_COMMANDS + 27;
  int SET_HORIZONTAL_TAB_POSITION
                         = DIRECT_IO_COMMANDS + 28;
  int SELECT_CHARACTERPRINTING_DIRECTION_PAGEMODE
                         = DIRECT_IO_COMMANDS + 29;
  int DEFINE_PRINTAREA_PAGEMODE
                         = DIRECT_IO_COMMANDS + 30;
  int SPECIFY_RELATIVEPOSITION
                         = DIRECT_IO_COMMANDS + 31;
  int ALIGN_CHARACTERS = DIRECT_IO_COMMANDS + 32;
  int SPECIFY_ABSOLUTE_VERTICALPOSITION_PAGEMODE
                         = DIRECT_IO_COMMANDS + 33;
  int SETTING_LEFTMARGIN
                         = DIRECT_IO_COMMANDS + 34;
  int SET_PRINTAREAWIDTH		= DIRECT_IO_COMMANDS + 35;
  int SPECIFY_RELATIVE_VERTICALPOSITION_PAGEMODE
                         = DIRECT_IO_COMMANDS + 36;
  																					// Feeding
  int SPECIFY_1BY6_LINEFEED_RATE
                         = DIRECT_IO_COMMANDS + 37;
  /**
   * Feeding takes 1037 and 1038, and the bit image group that follows takes 1039 to 1042.
   */
  int SET_LINEFEED_MINIMUMPITCH
                         = DIRECT_IO_COMMANDS + 38;
																						//Bitimage
  int SPECIFY_BITMAP_MODE
                         = DIRECT_IO_COMMANDS + 39;
  int DEFINE_DOWNLOADBIT_IMAGE
                         = DIRECT_IO_COMMANDS + 40;
  int PRINT_DOWNLOADEDBIT_IMAGE
                         = DIRECT_IO_COMMANDS + 41;
  int PRINT_RATEERBIT_IMAGE = DIRECT_IO_COMMANDS + 42;
  																					// Status
  int SENDING_STATUS_REALTIME = DIRECT_IO_COMMANDS + 43;
  /**
   * The status group spans 1043 to 1048 and the macro group 1049 and 1050; PAPER_CUT then closes
   * the first run at 1051.
   */
  int ENABLE_DISABLE_ASB = DIRECT_IO_COMMANDS + 44;
  int SENDING_STATUS 				= DIRECT_IO_COMMANDS + 45;
  int SELECT_PAPER_SENSOR_PAPER_END
                         = DIRECT_IO_COMMANDS + 46;
  int SELECT_PAPER_NEAR_END = DIRECT_IO_COMMANDS + 47;
  int ENABLE_DISABLE_PANELSWITCH
                         = DIRECT_IO_COMMANDS + 48;
  																					// Macro
  int START_END_MACRO = DIRECT_IO_COMMANDS + 49;
  int EXECUTE_MACRO = DIRECT_IO_COMMANDS + 50;
  																					// cutting
    int PAPER_CUT										= DIRECT_IO_COMMANDS + 51;
                                                                                                        // Blackmark
	int PRINTING_EJECTING_BLACKMARK_PAPER               = DIRECT_IO_COMMANDS + 59;
	/**
	 * Black mark codes resume at 1059, after the unassigned range 1052 to 1058.
	 */
	int INTIALIGING_PRINTER                             = DIRECT_IO_COMMANDS + 60;
	int CORRECT_LEADER_POSITION_BLACKMARK               = DIRECT_IO_COMMANDS + 61;

  																					// Numbering
	int SETTING_NUMBERING_PRINTMODE                     = DIRECT_IO_COMMANDS + 62;
	/**
	 * The numbering group runs from 1062 to 1066.
	 */
	int SETTING_NUMBERING_COUNTERMODE                   = DIRECT_IO_COMMANDS + 63;
	int SETTING_NUMBERING_COUNTER                       = DIRECT_IO_COMMANDS + 64;
	int SETTING_NUMBER_COUNTER_MODE                     = DIRECT_IO_COMMANDS + 65;
	int PRINT_COUNTER                                             = DIRECT_IO_COMMANDS + 66;


  																					//Initial Command
	int SET_LENGTH_BLACKMARK                                      = DIRECT_IO_COMMANDS + 67;
	/**
	 * The initial command group starts at SET_LENGTH_BLACKMARK (1067); the codes after it continue
	 * the same sequence up to 1085 with no further group comments.
	 */
	int ENABLE_DISABLE_REALTIME_COMMAND                           = DIRECT_IO_COMMANDS + 68;
	int PRINTER_FUNCTION_SETTING                                  = DIRECT_IO_COMMANDS + 69;
	int GPrinterIZE_PRINTER                                             = DIRECT_IO_COMMANDS + 70;
    int DESIGNATING_FONTATTR                            = DIRECT_IO_COMMANDS + 71;
    int REALTIME_REQUEST                                = DIRECT_IO_COMMANDS + 72;

    int  OUTPUTPULSE_REALTIME                              = DIRECT_IO_COMMANDS + 73;
    int  DATA_INPUTCONTROL                              = DIRECT_IO_COMMANDS + 74;
    /**
     * INTIALIZING_PRINTER (1075) and INTIALIGING_PRINTER (1060) are separate codes, so a case
     * matching one does not match the other.
     */
    int  INTIALIZING_PRINTER                                   = DIRECT_IO_COMMANDS + 75;
    int  SELECT_PAGEMODE                                   = DIRECT_IO_COMMANDS + 76;
    int  SELECT_STANDARDMODE                                   = DIRECT_IO_COMMANDS + 77;

    int  GENERATE_SPECIFIEDPULSE                               = DIRECT_IO_COMMANDS + 78;
    int  EXECUTE_TEST_PRINT                                    = DIRECT_IO_COMMANDS + 79;
    int  SENDING_PRINTERID                                    = DIRECT_IO_COMMANDS + 80;
    int  SPECIFY_BASIC_CALCULATION_PITCH                      = DIRECT_IO_COMMANDS + 81;
    int  SOUND_BUZZER                                          = DIRECT_IO_COMMANDS + 82;
    int  PAPER_END_COPY_MODE         = DIRECT_IO_COMMANDS + 83;
    int  ENABLE_PRINTER_TRANSMISSION_STATUS                                          = DIRECT_IO_COMMANDS + 84;
    /**
     * This is the highest code, 1085.
     */
    int  ENABLE_DRAWER_TRANSMISSION_STATUS                                          = DIRECT_IO_COMMANDS + 85;

}
