/*
 * Monitor that discards every throwable reported to it.
 */
package org.util.threadpool.ver2;

public class NullThreadPoolMonitor implements ThreadPoolMonitor {
    public void handleThrowable(Class clazz, Runnable runnable, Throwable t) {
        // do nothing
    }
}
