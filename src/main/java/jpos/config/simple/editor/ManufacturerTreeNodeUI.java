/*
 * Tree node for a vendor name, which serves as both its label and its name, with a fixed tooltip
 * and no icon.
 */
package jpos.config.simple.editor;

import javax.swing.ImageIcon;

public class ManufacturerTreeNodeUI extends AbstractTreeNodeUI {

    public static final String MANUFACTURER_TTTEXT_STRING = "Manufacturer name";

    public ManufacturerTreeNodeUI(String vendorName) {
        this.vendorName=vendorName;
    }
    public String getName() {
        return toString();
    }
    public ImageIcon getImageIcon(){
        return null;
    }
    public String toString() {
        return vendorName;
    }
    public String getToolTipText() {
        return MANUFACTURER_TTTEXT_STRING;
    }
    /**
     * The constructor overwrites this empty default, even with null.
     */
    private String vendorName="";
}
