/*
 * Base for jobs that must run in sequence: each waits on the previous job's event, runs
 * doSomething(), then sets its own event.
 */
package org.util.threadpool.ver1;

import org.apache.log4j.Logger;

public abstract class SynchJob implements Runnable {
	protected Logger logger = Logger.getLogger(getClass());

	private int jobId;

	public ManualResetEvent manualEvent = new ManualResetEvent(false);

	private SynchJob previousJob = null;

	public SynchJob(int jobId, SynchJob previousJob) {
		this.jobId = jobId;
		this.previousJob = previousJob;
	}

	public void run() {
		try {
			if (previousJob != null) {
				previousJob.manualEvent.waitOne();
			}
			doSomething();
			logger.info("--- Synchronous Job " + jobId + " finished!");
		} catch (Exception ex) {
			logger.error(ex);
		}
		// Set even after a failure, so the job chained after this one is not left waiting forever.
		manualEvent.set();
	}

	public abstract void doSomething();
}
