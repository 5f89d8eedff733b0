package jpos.PortComm;

/**
 * Shared by the port classes (CommControl, LptComm). Neither reads a constant from it yet, so it
 * holds none.
 */
public interface CommConst
{
}
