package jpos.services;

import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

/*
 *  Takes events from the GPrinterEventQueue and fires them to the owner.
 */
public class GPrinterEventThread extends Thread {
	/**
	 * volatile so that the write in stopThread is seen by the run loop, which reads this flag
	 * outside any lock.
	 */
	volatile boolean GPrinter_bRunThread;

	/**
	 * A Checked flag decides whether setFlag may change its state flag. When it is unchecked,
	 * setCheckedFlag forces the state to true, so that condition never holds back an event.
	 */
	boolean GPrinter_bCheckedClaimed, // The status of claimed device property
										// is controlled or not
			GPrinter_bCheckedDeviceEnabled, // The status ofDeviceEnabled
											// property is controlled or not
			GPrinter_bCheckedDataEventEnabled, // The status inf
												// DataEventENabled property is
												// controlled or not
			GPrinter_bClaimed, // ClaimeDProperty
			GPrinter_bDeviceEnabled, // DeviceEnabled Property
			GPrinter_bDataEventEnabled, // DataEeventEnabled Property
			GPrinter_bFreezeEvents; // Used to put instant event suspension
									// property

	CommonService GPrinter_owner; // Common Service

	GPrinterEventQueue GPrinter_JposEventQueue;

	// Constructor
	public GPrinterEventThread() {
		GPrinter_bRunThread = true;
		GPrinter_bCheckedClaimed = false;
		GPrinter_bCheckedDeviceEnabled = false;
		GPrinter_bCheckedDataEventEnabled = false;
		GPrinter_bClaimed = false;
		GPrinter_bDeviceEnabled = false;
		GPrinter_bDataEventEnabled = false;
		// The thread starts frozen. run waits until setFlag clears this flag or stopThread is
		// called.
		GPrinter_bFreezeEvents = true;
		GPrinter_owner = null;
	}

	/**
	 * Resets every flag to the constructor defaults and binds the owner and queue. Call it before
	 * start(), because run reads the queue without a null check.
	 */
	public void initialThread(CommonService ow, GPrinterEventQueue jEventQ) {
		GPrinter_owner = ow;
		GPrinter_JposEventQueue = jEventQ;
		GPrinter_bRunThread = true;
		GPrinter_bCheckedClaimed = false;
		GPrinter_bCheckedDeviceEnabled = false;
		GPrinter_bCheckedDataEventEnabled = false;
		GPrinter_bClaimed = false;
		GPrinter_bDeviceEnabled = false;
		GPrinter_bDataEventEnabled = false;
		GPrinter_bFreezeEvents = true;
	}

	/*
	 * Stops the event thread
	 */
	public synchronized void stopThread() {
		GPrinter_bRunThread = false;
		// Freeze must be cleared too, or run stays in its wait loop. Once woken, run sees
		// bRunThread false and returns.
		GPrinter_bFreezeEvents = false;
		notify();

	}

	/**
	 * Call this before setFlag. A condition passed as false is set to true here and ignored by
	 * setFlag from then on.
	 */
	public void setCheckedFlag(boolean Claim, boolean Enable, boolean EventEnable) {
		GPrinter_bCheckedClaimed = Claim;
		GPrinter_bCheckedDeviceEnabled = Enable;
		GPrinter_bCheckedDataEventEnabled = EventEnable;
		// Defalt is True
		if (!GPrinter_bCheckedClaimed) {
			GPrinter_bClaimed = true;
		}
		if (!GPrinter_bCheckedDeviceEnabled) {
			GPrinter_bDeviceEnabled = true;
		}
		if (!GPrinter_bCheckedDataEventEnabled) {
			GPrinter_bDataEventEnabled = true;
		}
	}

	public synchronized void setFlag(boolean claimed, boolean deviceEnabled, boolean freezeEvent, boolean dataEventEnabled) {
		if (GPrinter_bCheckedClaimed) // if False, this property will not be
										// used
		{
			GPrinter_bClaimed = claimed;
		}
		if (GPrinter_bCheckedDeviceEnabled) // this property will not be used
		{
			GPrinter_bDeviceEnabled = deviceEnabled;
		}
		if (GPrinter_bCheckedDataEventEnabled) // this property will not be used
		{
			GPrinter_bDataEventEnabled = dataEventEnabled;
		}

		// Freeze is always applied, unlike the three checked flags.
		GPrinter_bFreezeEvents = freezeEvent;
		// Wakes run or a fire method blocked in wait() on this object.
		notify(); // Wake up the thread waiting in wait()
	}

	public void run() {
		// Take events from the queue and fire them by type
		while (GPrinter_bRunThread) {
			JposEvent ev;
			synchronized (this) {
				// The wait sits in a loop, so spurious wakeups and swallowed interrupts go back to
				// waiting. Only setFlag or stopThread releases it.
				while (GPrinter_bFreezeEvents) {
					try {
						wait();
					} catch (InterruptedException iex) {
					}
				}
				if (!GPrinter_bRunThread) {
					return;
				}
				ev = null;
			}
			try {
				// peek leaves the event queued. The fire method removes it only if it is still the
				// head, and an interrupt here ends the thread.
				ev = GPrinter_JposEventQueue.peekObject();
			} catch (InterruptedException iex) {
				GPrinter_bRunThread = false;
				return;
			}
			// A null from peekObject ends the thread, not just this pass.
			if (ev == null) {
				break; // No event, stop the thread
			}
			// Each type has its own gate: DirectIO needs only claimed; OutputComplete and
			// StatusUpdate also need enabled; Data and Error also need data events enabled.
			if (ev instanceof DataEvent) {
				fireDataEvent((DataEvent) ev);
			} else if (ev instanceof DirectIOEvent) {
				fireDirectIOEvent((DirectIOEvent) ev);
			} else if (ev instanceof ErrorEvent) {
				fireErrorEvent((ErrorEvent) ev);
			} else if (ev instanceof OutputCompleteEvent) {
				fireOutputCompleteEvent((OutputCompleteEvent) ev);
			} else if (ev instanceof StatusUpdateEvent) {
				fireStatusUpdateEvent((StatusUpdateEvent) ev);
			}
		}
	}

	/* DataEvent */
	private void fireDataEvent(DataEvent e) {
		/*************************************/
		boolean fStatus = false;
		// fStatus is true when the event was taken from the queue and must be
		// fired
		boolean ff;
		synchronized (this) {
			ff = false;
			// Polls once a second instead of waiting only for notify. This lets it drop out when
			// the queue head changes underneath it.
			while (!GPrinter_bClaimed || !GPrinter_bDeviceEnabled || !GPrinter_bDataEventEnabled || GPrinter_bFreezeEvents) {
				ff = true;
				// Not claimed ends the wait at once, and the event is left unfired.
				if (!GPrinter_bClaimed) // we called close
				{
					break;
				}
				if (!GPrinter_bRunThread) {// the thread is being stopped
					break;
				}
				try {
					wait(1000);
				} catch (InterruptedException iex) {
				}

				// if the queue is empty or its element is not eq e, then don't
				// fire
				try {
					// Compares by identity (==). If another thread emptied or replaced the queue
					// head, this call returns and run peeks the new head.
					synchronized (GPrinter_JposEventQueue) {
						if (GPrinter_JposEventQueue.isEmpty()) {
							return;
						}
						if ((!(GPrinter_JposEventQueue.peekObject() instanceof DataEvent))
								|| (!(e == (DataEvent) GPrinter_JposEventQueue.peekObject())))
							return;
					}
				} catch (InterruptedException iex) {
					GPrinter_bRunThread = false;
				}
			}
			// An event that had to wait is not fired here
			if ((!GPrinter_bClaimed) || (!GPrinter_bRunThread) || ff) {
				return;
			}
			try {
				synchronized (GPrinter_JposEventQueue) {
					// The head is checked and removed under the queue lock. A concurrent clear
					// then cannot make this remove a different event.
					if (!GPrinter_JposEventQueue.isEmpty() && e == GPrinter_JposEventQueue.peekObject()) {
						GPrinter_JposEventQueue.getObject();
						fStatus = true;
					}
				}
			} catch (InterruptedException iex) {
				GPrinter_bRunThread = false;
			}
		}
		// Now we let fire event
		if (fStatus) {
			GPrinter_owner.fireDataEvent(e);
		}
	}

	private void fireDirectIOEvent(DirectIOEvent e) {
		/*************************************/
		boolean fStatus = false;
		// fStatus is true when the event was taken from the queue and must be
		// fired
		boolean ff;
		synchronized (this) {
			ff = false;
			// Untimed wait: only setFlag or stopThread wakes it. Not claimed keeps it waiting
			// rather than breaking out.
			while (!GPrinter_bClaimed || GPrinter_bFreezeEvents) {
				ff = true;
				if (!GPrinter_bRunThread) {// the thread is being stopped
					break;
				}
				try {
					wait();
				} catch (InterruptedException iex) {
				}

			}
			// An event that had to wait is not fired here
			if ((!GPrinter_bClaimed) || (!GPrinter_bRunThread) || ff) {
				return;
			}
			try {
				synchronized (GPrinter_JposEventQueue) {
					if (!GPrinter_JposEventQueue.isEmpty() && e == GPrinter_JposEventQueue.peekObject()) {
						GPrinter_JposEventQueue.getObject();
						fStatus = true;
					}
				}
			} catch (InterruptedException iex) {
				GPrinter_bRunThread = false;
			}
		}
		// Now we let fire event
		if (fStatus) {
			GPrinter_owner.fireDirectIOEvent(e);
		}
	}

	private void fireErrorEvent(ErrorEvent e) {
		/*************************************/
		boolean fStatus = false;

		boolean ff;
		synchronized (this) {
			ff = false;
			// Same gate and one-second poll as DataEvent.
			while (!GPrinter_bClaimed || !GPrinter_bDataEventEnabled || !GPrinter_bDeviceEnabled || GPrinter_bFreezeEvents) {
				ff = true;
				if (!GPrinter_bClaimed) {
					break;
				}
				if (!GPrinter_bRunThread) {
					break;
				}
				try {
					wait(1000);
				} catch (InterruptedException iex) {
				}

				try {
					synchronized (GPrinter_JposEventQueue) {
						if (GPrinter_JposEventQueue.isEmpty()) {
							return;
						}
						if ((!(GPrinter_JposEventQueue.peekObject() instanceof ErrorEvent))
								|| (!(e == (ErrorEvent) GPrinter_JposEventQueue.peekObject()))) {
							return;
						}
					}
				} catch (InterruptedException iex) {
					GPrinter_bRunThread = false;
				}

			}
			if ((!GPrinter_bClaimed) || (!GPrinter_bRunThread) || ff) {
				return;
			}
			try {
				synchronized (GPrinter_JposEventQueue) {
					if (!GPrinter_JposEventQueue.isEmpty() && e == GPrinter_JposEventQueue.peekObject()) {
						GPrinter_JposEventQueue.getObject();
						fStatus = true;
					}
				}
			} catch (InterruptedException iex) {
				GPrinter_bRunThread = false;
			}
		}
		if (fStatus) {
			GPrinter_owner.fireErrorEvent(e);
		}
	}

	private void fireOutputCompleteEvent(OutputCompleteEvent e) {
		boolean fStatus = false;
		boolean ff;
		synchronized (this) {
			ff = false;
			// No data-event condition here: claimed, enabled and not frozen are enough.
			while (!GPrinter_bClaimed || !GPrinter_bDeviceEnabled || GPrinter_bFreezeEvents) {
				ff = true;
				if (!GPrinter_bClaimed) {
					break;
				}
				if (!GPrinter_bRunThread) {
					break;
				}
				try {
					wait();
				} catch (InterruptedException iex) {
				}
			}
			if ((!GPrinter_bClaimed) || (!GPrinter_bRunThread) || ff) {
				return;
			}

			try {
				synchronized (GPrinter_JposEventQueue) {
					if (!GPrinter_JposEventQueue.isEmpty() && e == GPrinter_JposEventQueue.peekObject()) {
						GPrinter_JposEventQueue.getObject();
						fStatus = true;

					}
				}
			} catch (InterruptedException iex) {
				GPrinter_bRunThread = false;
			}
		}
		if (fStatus) {
			GPrinter_owner.fireOutputCompleteEvent(e);

		}
	}

	private void fireStatusUpdateEvent(StatusUpdateEvent e) {
		/*************************************/
		boolean fStatus = false;
		boolean ff;
		synchronized (this) {
			ff = false;
			while (!GPrinter_bClaimed || !GPrinter_bDeviceEnabled || GPrinter_bFreezeEvents) {
				ff = true;
				if (!GPrinter_bClaimed) {
					break;
				}
				if (!GPrinter_bRunThread) {
					break;
				}
				try {
					wait();
				} catch (InterruptedException iex) {
				}
			}
			if ((!GPrinter_bClaimed) || (!GPrinter_bRunThread) || ff) {
				return;
			}

			try {
				synchronized (GPrinter_JposEventQueue) {
					if (!GPrinter_JposEventQueue.isEmpty() && e == GPrinter_JposEventQueue.peekObject()) {
						GPrinter_JposEventQueue.getObject();
						fStatus = true;
					}
				}
			} catch (InterruptedException iex) {
				GPrinter_bRunThread = false;
			}
		}
		if (fStatus) {
			GPrinter_owner.fireStatusUpdateEvent(e);
		}
	}

}
