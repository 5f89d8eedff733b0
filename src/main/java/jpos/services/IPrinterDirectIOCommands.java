/*
 * Declares builders for printer command byte sequences on top of those inherited from
 * IPrinterEquivalentCommands. Each one returns a GPrinter_PrintDataByteArray, so results can be
 * appended to or joined with other print data. getPaperEndCopyMode is the only method that takes
 * an argument.
 */
package jpos.services;

public interface IPrinterDirectIOCommands extends IPrinterEquivalentCommands {

    GPrinter_PrintDataByteArray getHorizontalTabCommand();

    GPrinter_PrintDataByteArray getAbsolutePositionCommand();

    GPrinter_PrintDataByteArray getHorizontalTabPositionCommand();

    GPrinter_PrintDataByteArray getCharacterPrintingDirection_PM_Command();

    GPrinter_PrintDataByteArray getPrintArea_PG_Command();

    GPrinter_PrintDataByteArray getRelPositionCommand();

    GPrinter_PrintDataByteArray getAbsVerPositionCommand();

    GPrinter_PrintDataByteArray getLeftMarginCommand();

    GPrinter_PrintDataByteArray getPrintAreaWidthCommand();

    GPrinter_PrintDataByteArray getRelVerPosition_PG_Command();

    GPrinter_PrintDataByteArray getSelectStandrdMCommand();

    GPrinter_PrintDataByteArray getPrintPM();

    GPrinter_PrintDataByteArray getFeedPaper();

    GPrinter_PrintDataByteArray getPMPrinting();

    GPrinter_PrintDataByteArray getCancelPMPrinting();

    GPrinter_PrintDataByteArray getCancelUnderLine();

    GPrinter_PrintDataByteArray getCancelRight90();

    /**
     * The page values come in as an int array; how they become command bytes is up to the
     * implementing class.
     */
    GPrinter_PrintDataByteArray getPaperEndCopyMode(int[] pages);

    GPrinter_PrintDataByteArray getEnableTransmissionStatus_DirectIO();
    GPrinter_PrintDataByteArray getEnableCashDrawerStatus_DirectIO();

}
