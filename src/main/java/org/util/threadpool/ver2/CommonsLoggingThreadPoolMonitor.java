/*
 * Monitor that logs each reported throwable at error level, under the given class's logger.
 */
package org.util.threadpool.ver2;

import org.apache.commons.logging.LogFactory;

public class CommonsLoggingThreadPoolMonitor implements ThreadPoolMonitor {
	public void handleThrowable(Class clazz, Runnable runnable, Throwable t) {
		LogFactory.getLog(clazz).error("Caught: " + t + " in runnable " + runnable, t);
	}
}
