/*
 * Single-method listener that receives a port's InputErrorEvent objects.
 */
package jpos.PortComm.events;

import java.util.EventListener;

public interface InputErrorListener extends EventListener
{
    public void inputErrorAvailable(InputErrorEvent event);
}
