/*
 * A Runnable that also exposes explicit start and stop lifecycle calls.
 */
package org.util.schedule;

public interface RunnableInf extends Runnable {

    public void start() throws Exception;

    public void stop() throws Exception;
}
