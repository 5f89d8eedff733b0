/*
 * Service instance that can be handed its configuration entry after creation.
 */
package jpos.loader.simple;

import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;

public interface SimpleServiceInstance extends JposServiceInstance {
    public void setEntry(JposEntry entry);
}
