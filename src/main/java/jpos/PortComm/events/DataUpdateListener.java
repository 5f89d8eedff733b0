/*
 * Listener through which a port hands a DataUpdateEvent to its receiver.
 */
package jpos.PortComm.events;

import java.util.EventListener;

public interface DataUpdateListener extends EventListener
{
    public void dataUpdateAvailable(DataUpdateEvent event);
}
