/*
 * Single-method listener that receives a port's PowerStatusEvent objects.
 */
package jpos.PortComm.events;

import java.util.EventListener;

public interface PowerStatusListener extends EventListener
{
    public void powerStatusAvailable(PowerStatusEvent event);
}
