/*
 * Opens, claims and enables the printer and then the cash drawer, and prints one receipt of styled
 * text, a Code 128 barcode and a QR code. It then cuts the paper, opens the drawer, prints drawer
 * and paper state, and waits for the drawer to close.
 */
package example;

import jpos.CashDrawer;
import jpos.JposConst;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/**
 * The application's part: prints a receipt through the "POSPrinter" entry of jpos.xml and opens the
 * drawer through the "CashDrawer" entry.
 */
public class Receipt {

    public static void main(String[] args) throws Exception {
        POSPrinter printer = new POSPrinter();
        CashDrawer drawer = new CashDrawer();
        // Prefix of the UnifiedPOS print escape sequences used below: cA centres, 4C is double
        // wide and high, bC bold, uC underline, N back to normal.
        String esc = "\u001b|";
        try {
            printer.open("POSPrinter");
            printer.claim(1000);
            printer.setDeviceEnabled(true);
            drawer.open("CashDrawer");
            drawer.claim(1000);
            drawer.setDeviceEnabled(true);

            int receipt = POSPrinterConst.PTR_S_RECEIPT;
            printer.printNormal(receipt, esc + "cA" + esc + "4C" + "CORNER SHOP\n" + esc + "N"
                    + esc + "cA" + "12 Market Street\n\n"
                    + "Bread                  2.40\n"
                    + "Milk                   1.15\n"
                    + esc + "bC" + "TOTAL                  3.55\n" + esc + "N"
                    + esc + "uC" + "Thank you" + esc + "N" + "\n");
            printer.printBarCode(receipt, "{B0123456789", POSPrinterConst.PTR_BCS_Code128, 80, 2,
                    POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
            printer.printBarCode(receipt, "https://example.com/receipt/42", POSPrinterConst.PTR_BCS_QRCODE, 6, 6,
                    POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_NONE);
            printer.cutPaper(100);

            drawer.openDrawer();
            // The drawer state is read half a second after the open command.
            Thread.sleep(500);
            System.out.println("Drawer opened: " + drawer.getDrawerOpened());
            System.out.println("Cover open: " + printer.getCoverOpen() + ", receipt empty: " + printer.getRecEmpty()
                    + ", receipt near end: " + printer.getRecNearEnd());
            // UnifiedPOS beep parameters: beep after 10 s open, at 1000 Hz for 100 ms, 500 ms
            // apart, until the drawer closes.
            drawer.waitForDrawerClose(10000, 1000, 100, 500);
            System.out.println("Drawer opened: " + drawer.getDrawerOpened());
        } finally {
            // Each device is closed only if its open got that far, so close is not called on a
            // device whose open failed.
            if (drawer.getState() != JposConst.JPOS_S_CLOSED) {
                drawer.close();
            }
            if (printer.getState() != JposConst.JPOS_S_CLOSED) {
                printer.close();
            }
        }
    }
}
