/*
 * Fixed-size pool of worker threads that share one FIFO queue of Runnables. pushJob appends under
 * the pool's lock and wakes a waiting worker, and each worker loops taking jobs through getWork
 * until the pool goes inactive. shutdown spins until the queue is empty, marks the pool inactive,
 * then interrupts the group and each worker so that blocked workers leave getWork.
 */
package org.util.threadpool.ver1;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class ThreadPool extends ThreadGroup {
	Logger logger = Logger.getLogger(getClass());

	public LinkedList jobsQueue;

	private int threadsCount;

	private int threadPriority;

	private boolean active = false;

	private ThreadPoolWorker[] workers;

	public ThreadPool(int threadsCount, int threadPriority) {
		super("My Thread Group.");
		this.jobsQueue = new LinkedList();
		this.threadsCount = threadsCount;
		this.threadPriority = threadPriority;
		setDaemon(true);

		// Only the parameter is adjusted, after the field was set: a negative count starts one
		// worker, and zero starts none.
		if (threadsCount < 0) {
			threadsCount = 1;
		}

		active = true;
		workers = new ThreadPoolWorker[threadsCount];

		for (int i = 0; i < threadsCount; i++) {
			ThreadPoolWorker worker = new ThreadPoolWorker(this, i + 1);
			worker.setPriority(threadPriority);
			worker.start();
			workers[i] = worker;
		}
	}

	synchronized public void pushJob(Runnable job) {
		if (job != null) {
			jobsQueue.addLast(job);
			// Wakes one worker blocked in getWork; each pushed job needs only one.
			notify();
		}
	}

	synchronized private Runnable getWork() throws InterruptedException {
		// A loop, not an if: a woken worker can find the queue already emptied by another worker.
		while (jobsQueue.isEmpty()) {
			wait();
		}
		return (Runnable) jobsQueue.removeFirst();
	}

	synchronized private boolean isQueueEmpty() {
		return jobsQueue.isEmpty();
	}

	public void shutdown() {
		try {
			if (active) {
				synchronized (jobsQueue) {
					// busy-wait until the workers have drained the queue; the queue is read under the
					// pool's lock, so each check sees the workers' removals
					while (!isQueueEmpty()) {

					}
					active = false;
					jobsQueue.clear();
					// Interrupts every thread in this group, so workers waiting in getWork throw
					// InterruptedException and then see the pool inactive.
					interrupt();

					for (int i = 0; i < workers.length; i++) {
						try {
							workers[i].interrupt();
							workers[i] = null;
						} catch (Exception ex) {
							logger.error("Failed to interrupt worker " + (i + 1));
						}
					}

					destroy();
					this.finalize();
				}
			}
		} catch (Throwable ex) {

		}
	}

	public boolean isActive() {
		return active;
	}

	public int getThreadsCount() {
		return threadsCount;
	}

	public int getThreadPriority() {
		return threadPriority;
	}

	class ThreadPoolWorker extends Thread {
		private int id;

		private ThreadPool threadPool;

		private Runnable job = null;

		public ThreadPoolWorker(ThreadPool myThreadPool, int id) {
			super(myThreadPool, "");
			threadPool = myThreadPool;
			this.id = id;
		}

		public void run() {
			while (threadPool.isActive()) {
				try {
					job = threadPool.getWork();

					if (job != null) {
						job.run();
						logger.info(id + " worker exited!");
					}
				} catch (InterruptedException ex) {
					logger.error(ex);
					logger.info(id + " worker exited!");
				} catch (Exception ex) {
					logger.error(ex);
					logger.info(id + " worker exited!");
				}
				job = null;
			}
		}
	}
}
