package jpos.services;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

public class AsyncThreadHandler extends Thread {

    //Async Thread
    volatile boolean GPrinter_bAsyncThread = false;
    BasePrinterService PrinterService = null;

    int errorCode;
    int errorCodeExtended;
    int errorLocus;
    int errorResponse;
    int OutputID;


    // Event Flags
    boolean GPrinter_bFreezeEvents = false;
    /**
     * The handler starts frozen, so run waits until data is queued or setFlag or stopThread
     * notifies it.
     */
    public AsyncThreadHandler(BasePrinterService PrintServiceObject) {
        GPrinter_bAsyncThread = true;
        PrinterService = PrintServiceObject;
        GPrinter_bFreezeEvents = true;
    }


    public synchronized void setFlag() {
        notify();
    }

    public synchronized void stopThread() {
        GPrinter_bAsyncThread = false;
        GPrinter_bFreezeEvents = false;
        notify();

    }

    public void run() {

        while (GPrinter_bAsyncThread) {
            // Wait on GPrinter_bFreezeEvents
            synchronized (this) {
                // The handler waits only while frozen with an empty queue. The condition is
                // re-checked after every wakeup or interrupt.
                while (GPrinter_bFreezeEvents && (PrinterService.GPrinter_JposAsyncQueue.isEmpty())) {
                    try {
                        wait();
                    }catch (java.lang.InterruptedException e){//ignore this exception
                    }
                }

                // stopThread clears both flags before notifying, so the wait ends and this check
                // ends the thread.
                if (GPrinter_bAsyncThread == false) {
                    break;
                }
            }

            // If not enabled, go back and wait again
            if (PrinterService.GPrinter_bDeviceEnabled == false) {
                continue;
            }

            AsyncDataStructure PrintData = null;

            try {
                // The record is only peeked, so it stays queued across retries. It is removed only
                // after a write that leaves no output pending.
                PrintData = PrinterService.GPrinter_JposAsyncQueue.peekObject();
            } catch (InterruptedException e) {
               GPrinter_bAsyncThread = false;
               return;
            }
            // Nothing queued, stop the thread
            if (PrintData == null) {
                // A null from the queue ends run for good.
                break;
            }

            // State is busy
            PrinterService.GPrinter_iState = JposConst.JPOS_S_BUSY;
            OutputID = PrintData.OutputID;

            // Write the data immediately, unless the cover is open or the paper out: then the job
            // fails with an error event and nothing of it is written
            boolean bRetryFlag;
            do {
                bRetryFlag = false;
                try {
                    PrinterService.asyncError();
                    if (PrinterService.GPrinter_bOutputPending == false)
                        PrinterService.GPrinter_BaseCommPort.writeData(PrinterService,PrintData.Data,PrintData.OutputID);
                } catch (Exception e) {
                    //ignore this exception
                }

                // A pending flag that is still clear after writeData counts as success. A set flag
                // takes the error path below.
                if (PrinterService.GPrinter_bOutputPending == false) {
                    // Remove the data from the queue
                    try {
                        PrinterService.GPrinter_JposAsyncQueue.getObject();
                    } catch (Exception e) {
                        //ignore this exception
                    }

                    // Output complete
                    OutputCompleteEvent CompleteEvent = new OutputCompleteEvent(PrinterService.GPrinter_EventSource, OutputID);
                    PrinterService.GPrinter_JposEventQueue.addObject(CompleteEvent);
                } else {
                    // Reset Output Active Flag
                    PrinterService.GPrinter_bOutputPending = false;

                    // Check if a cover open or paper empty error is raised
                    if (PrinterService.GPrinter_bCoverOpen || PrinterService.GPrinter_bRecEmpty) {
                        PrinterService.GPrinter_iErrorLevel = POSPrinterConst.PTR_EL_RECOVERABLE;
                        PrinterService.GPrinter_strErrorString = "See ResultCodeExtended";
                    } else {
                        // Error occurred
                        PrinterService.GPrinter_iErrorLevel = POSPrinterConst.PTR_EL_FATAL;
                        PrinterService.GPrinter_strErrorString = "";
                    }
                    PrinterService.GPrinter_iErrorStation = POSPrinterConst.PTR_S_RECEIPT;
                    // Wait until the application's error listener has returned its answer
                    while (PrinterService.GPrinter_bErrorUnanswered && GPrinter_bAsyncThread) {
                        try {
                            sleep(10);
                        } catch (InterruptedException interruptedException) {
                            //this exception is not expected
                        }
                    }
                    // Read the response to the error event
                    errorResponse = PrinterService.GPrinter_eErrorEvent.getErrorResponse();
                    // Check the result: 11 retries the operation, 12 and 13 clear the output.
                    System.out.println("Exception is found" + errorResponse);
                    // Any response other than 11, 12 or 13 leaves bRetryFlag false. The record
                    // stays queued and is peeked again on the next outer pass.
                    switch (errorResponse) {
                        case JposConst.JPOS_ER_RETRY:
                            // Retry happens only while the device is still enabled: the job is
                            // written, or fails again while the printer is not ready.
                            bRetryFlag = PrinterService.GPrinter_bDeviceEnabled;
                            break;
                        case JposConst.JPOS_ER_CLEAR:
                        case JposConst.JPOS_ER_CONTINUEINPUT:
                            bRetryFlag = false;
                            try {
                                PrinterService.clearOutput();
                            } catch (JposException JE) {
                                // A failed clear ends this thread with an unchecked exception.
                                throw new RuntimeException("Unable to clear all left outputs");
                            }

                            // The async queue is emptied as well, so the peeked record is not
                            // written again.
                            PrinterService.GPrinter_JposAsyncQueue.clearAll();
                            break;
                    }

                    // The error fields are reset once the response has been handled, whatever it
                    // was.
                    PrinterService.GPrinter_iErrorLevel = POSPrinterConst.PTR_EL_NONE;
                    PrinterService.GPrinter_strErrorString = "";
                }
                // Once the queue drains the printer is idle; with FlagWhenIdle set, the output ID is
                // reset, FlagWhenIdle is cleared and a PTR_SUE_IDLE status update is queued.
                if (PrinterService.GPrinter_JposAsyncQueue.isEmpty() == true) {
                    PrinterService.GPrinter_iState = JposConst.JPOS_S_IDLE;
                }
                if ((PrinterService.GPrinter_bFlagWhenIdle == true) && (PrinterService.GPrinter_JposAsyncQueue.isEmpty() == true)) {
                    PrinterService.GPrinter_iOutputID = 0;
                    PrinterService.GPrinter_iState = JposConst.JPOS_S_IDLE;
                    PrinterService.GPrinter_bFlagWhenIdle = false;
                    StatusUpdateEvent Event = new StatusUpdateEvent(PrinterService.GPrinter_EventSource, POSPrinterConst.PTR_SUE_IDLE);
                    PrinterService.GPrinter_JposEventQueue.addObject(Event);
                }

            } while (bRetryFlag);
        }
    }
}
