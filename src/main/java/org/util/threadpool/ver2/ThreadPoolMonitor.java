/*
 * Callback receiving a throwable along with its runnable and a class for context.
 */
package org.util.threadpool.ver2;

public interface ThreadPoolMonitor {

    public void handleThrowable(Class clazz, Runnable runnable, Throwable t);

}
