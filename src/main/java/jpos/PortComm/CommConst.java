package jpos.PortComm;

/**
 * Shared by the port classes (CommControl, LptComm). Neither reads a constant from it, so it holds
 * none.
 */
public interface CommConst
{
}
