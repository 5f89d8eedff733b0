/*
 * Single-method listener that receives a port's LineStatusEvent objects.
 */
package jpos.PortComm.events;

import java.util.EventListener;

public interface LineStatusListener extends EventListener
{
    public void lineStatusAvailable(LineStatusEvent event);
}
