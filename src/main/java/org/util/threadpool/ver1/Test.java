/*
 * Smoke test for the ver1 pool: queues 200 jobs on three workers, each printing its id and the
 * current time, then calls shutdown().
 */
package org.util.threadpool.ver1;

public class Test implements Runnable {
	
	int id = 0;
	public static void main(String[] args) {
		Test[] array = new Test[100];
		// Three workers at normal priority; the second loop queues the same ids 0 to 99 again.
		ThreadPool pool = new ThreadPool(3, Thread.NORM_PRIORITY);
		for (int i = 0; i < array.length; i++) {
			array[i] = new Test(i);
			pool.pushJob(array[i]);
		}
		System.out.println("FUCK----------------------------------------------------------");
		
		for (int i = 100; i < array.length + 100; i++) {
			array[i - 100] = new Test(i - 100);
			
			System.out.println("ahha");
			pool.pushJob(array[i - 100]);
		}

		// Returns only after the workers have taken every queued job off the queue.
		pool.shutdown();
	}

	public Test(int id) {
		this.id = id;
	}
	public void run() {
		System.out.println(id + " running - " + System.currentTimeMillis());
		
	}

}
