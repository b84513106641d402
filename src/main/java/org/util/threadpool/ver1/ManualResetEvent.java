package org.util.threadpool.ver1;

import org.apache.log4j.Logger;

public class ManualResetEvent {
	Logger logger = Logger.getLogger(getClass());

	private boolean initialState;

	public ManualResetEvent(boolean initialState) {
		this.initialState = initialState;
	}

	public synchronized void reset() {
		initialState = false;
	}

	/**
	 * Blocks until set() has been called; an interrupt is logged and the loop keeps waiting.
	 */
	public synchronized void waitOne() {
		while (!initialState) {
			try {
				wait();
			} catch (InterruptedException ex) {
				logger.error(ex);
			}
		}
	}

	/**
	 * Waits at most the given time, and not at all once set() has been called; the caller cannot
	 * tell a signal from a timeout.
	 */
	public synchronized void waitOne(long milliseconds) {
		try {
			if (!initialState) wait(milliseconds);
		} catch (InterruptedException ex) {
			logger.error(ex);
		}
	}

	public synchronized void set() {
		initialState = true;
		// notify wakes only one waiter; others keep sleeping until another set().
		notify();
	}
}
