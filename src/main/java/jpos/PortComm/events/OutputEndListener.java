/*
 * Single-method listener that receives a port's OutputEndEvent objects.
 */
package jpos.PortComm.events;

import java.util.EventListener;

public interface OutputEndListener extends EventListener
{
    public void outputEndAvailable(OutputEndEvent event);
}
