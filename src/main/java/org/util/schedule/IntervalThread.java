/*
 * Base class for a background loop that calls doInterval and then sleeps intervalMiniSecond
 * milliseconds, on its own thread, until stop is called.
 */
package org.util.schedule;

public abstract class IntervalThread implements RunnableInf {

    /**
     * volatile so that a stop called from another thread is seen by the loop in run.
     */
    private volatile boolean active = false;
    private Thread runner;
    private int intervalMiniSecond;
    protected String name = "IntervalThread";

    public IntervalThread(int intervalMiniSecond) {
	this.intervalMiniSecond = intervalMiniSecond;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public int getIntervalMiniSecond() {
	return intervalMiniSecond;
    }

    public void setIntervalMiniSecond(int intervalMiniSecond) {
	this.intervalMiniSecond = intervalMiniSecond;
    }

    public void start() throws Exception {
	active = true;
	// Throws when a runner already exists or the interval is zero or less; runner is never
	// cleared, so one instance can be started only once.
	if (runner == null && intervalMiniSecond > 0) {
	    runner = new Thread(this);
	    runner.start();
	    System.out.println(name + " is starting");
	} else {
	    throw new Exception("Interval less than 0");
	}
    }

    public void stop() {
	// Only clears the flag; the loop ends after the current doInterval and sleep finish.
	active = false;
	System.out.println(name + " is stoped");
    }

    public void run() {
	Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

	while (active) {
	    try {
		doInterval();
		Thread.sleep(intervalMiniSecond);
	    } catch (InterruptedException e) {
		System.out.println(e);
	    }
	}
    }

    protected abstract void doInterval();

}
