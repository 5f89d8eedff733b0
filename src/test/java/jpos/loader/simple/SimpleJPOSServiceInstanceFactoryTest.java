/*
 * Checks that opening a logical name whose service class cannot be loaded fails with
 * JPOS_E_NOSERVICE. It registers a modified copy of the "CashDrawer" entry, opens it through
 * CashDrawer, and removes the entry again whatever the outcome.
 */
package jpos.loader.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import jpos.CashDrawer;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;

public class SimpleJPOSServiceInstanceFactoryTest {

    @Test
    public void unknownServiceClassIsNoService() throws Exception {
        JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
        // Copies the entry so that changing its logical name and service class leaves the
        // registered "CashDrawer" entry as it was.
        JposEntry entry = ((SimpleEntry) registry.getJposEntry("CashDrawer")).copy();
        entry.modifyPropertyValue(JposEntry.LOGICAL_NAME_PROP_NAME, "NoSuchService");
        entry.modifyPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME, "jpos.services.NoSuchService");
        registry.addJposEntry("NoSuchService", entry);
        try {
            new CashDrawer().open("NoSuchService");
            fail("opened a service class that does not exist");
        } catch (JposException e) {
            // Both the outer exception and the one it wraps must carry JPOS_E_NOSERVICE, so the
            // test fails if the outer one reports a different error.
            assertEquals(JposConst.JPOS_E_NOSERVICE, e.getErrorCode());
            // the factory's own exception, wrapped by the JCL's connection
            assertTrue(e.getOrigException() instanceof JposException);
            assertEquals(JposConst.JPOS_E_NOSERVICE, ((JposException) e.getOrigException()).getErrorCode());
        } finally {
            // Removes the entry in finally, so later tests see the registry without it even when
            // open unexpectedly succeeds.
            registry.removeJposEntry("NoSuchService");
        }
    }
}
