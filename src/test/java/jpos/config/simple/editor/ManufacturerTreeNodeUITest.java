/*
 * Checks that a ManufacturerTreeNodeUI built from the "POSPrinter" entry's vendor name uses that
 * name as both its name and its string form, with a fixed tooltip and no icon.
 */
package jpos.config.simple.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;

public class ManufacturerTreeNodeUITest {

    @Test
    public void vendorNameOfTheEntryIsTheLabelWithAFixedToolTipAndNoIcon() {
        JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry("POSPrinter");
        String vendor = (String) entry.getPropertyValue(JposEntry.VENDOR_NAME_PROP_NAME);
        AbstractTreeNodeUI node = new ManufacturerTreeNodeUI(vendor);
        assertEquals("ESC/POS Printer", node.getName());
        assertEquals("ESC/POS Printer", node.toString());
        assertEquals("Manufacturer name", node.getToolTipText());
        assertNull(node.getImageIcon());
    }
}
