package jpos.config.simple.editor;

import javax.swing.ImageIcon;

/**
 * Stand-in for jpos.config.simple.editor.AbstractTreeNodeUI, the tree node base of the JavaPOS
 * config editor, which the served javapos jar does not hold. Only the abstract members
 * ManufacturerTreeNodeUI implements.
 */
public abstract class AbstractTreeNodeUI {

    public abstract String getName();

    public abstract ImageIcon getImageIcon();

    public abstract String getToolTipText();
}
