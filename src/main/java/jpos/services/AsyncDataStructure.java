/*
 * Pairs queued output bytes with the output ID their completion event reports.
 */
package jpos.services;

class AsyncDataStructure {
    byte [] Data;
    int OutputID;

    public AsyncDataStructure(byte[] data,int outputid) {
        Data = data;
        OutputID = outputid;
    }
}
