/*
 * Base for pool jobs: run() logs start and finish around the subclass's doSomething(), and logs
 * any Exception from it instead of letting it reach the running thread.
 */
package org.util.threadpool.ver1;

import org.apache.log4j.Logger;

public abstract class AsynchJob implements Runnable {
	protected Logger logger = Logger.getLogger(getClass());

	private int jobId;

	public AsynchJob(int jobId) {
		this.jobId = jobId;
	}

	public int getJobId() {
		return jobId;
	}

	public void run() {
		try {
			logger.info("--- Asynchronous Job " + jobId + " started!");
			doSomething();
			logger.info("--- Asynchronous Job " + jobId + " finished!");
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

	public abstract void doSomething();
}
