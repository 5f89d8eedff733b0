/*
 * Single-method listener that receives a port's OutputErrorEvent objects.
 */
package jpos.PortComm.events;

import java.util.EventListener;

public interface OutputErrorListener extends EventListener
{
    public void outputErrorAvailable(OutputErrorEvent event);
}
