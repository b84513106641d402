package org.util.threadpool.ver2;

import java.util.LinkedList;

/**
 * Runs queued runnables on a fixed set of worker threads; stop() lets the workers finish the queue
 * and end.
 */
public class DefaultThreadPool implements ThreadPool {
	private LinkedList<Runnable> queue = new LinkedList<Runnable>();
	private ThreadPoolMonitor monitor;
	private boolean active = true;

	public DefaultThreadPool(int numberOfThreads, int threadPriority) {
		this(numberOfThreads, threadPriority, new CommonsLoggingThreadPoolMonitor());
	}

	public DefaultThreadPool(int numberOfThreads, int threadPriority, ThreadPoolMonitor monitor) {
		this.monitor = monitor;
		for (int i = 0; i < numberOfThreads; i++) {
			Thread worker = new Thread(new Worker(), "DefaultThreadPool-" + (i + 1));
			worker.setPriority(threadPriority);
			worker.start();
		}
	}

	public synchronized void invokeLater(Runnable runnable) {
		queue.addLast(runnable);
		notify();
	}

	public synchronized void stop() {
		active = false;
		notifyAll();
	}

	/**
	 * Returns the next runnable, or null once the pool is stopped and the queue is empty.
	 */
	private synchronized Runnable next() throws InterruptedException {
		while (queue.isEmpty() && active) {
			wait();
		}
		return queue.isEmpty() ? null : queue.removeFirst();
	}

	class Worker implements Runnable {
		public void run() {
			try {
				Runnable runnable;
				while ((runnable = next()) != null) {
					try {
						runnable.run();
					} catch (Throwable t) {
						monitor.handleThrowable(DefaultThreadPool.class, runnable, t);
					}
				}
			} catch (InterruptedException e) {
				monitor.handleThrowable(DefaultThreadPool.class, null, e);
			}
		}
	}
}
