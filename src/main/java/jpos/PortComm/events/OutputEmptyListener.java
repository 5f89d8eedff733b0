/*
 * Single-method listener that receives a port's OutputEmptyEvent objects.
 */
package jpos.PortComm.events;

import java.util.EventListener;

public interface OutputEmptyListener extends EventListener
{
    public void outputEmptyAvailable(OutputEmptyEvent event);
}
