/*
 * Queues ten Runnables that print their index on a DefaultThreadPool of two normal-priority
 * threads through invokeLater, then calls stop().
 */
package org.util.threadpool.ver2;

public class Test {
	public static void main(String[] args) {
		DefaultThreadPool pool = new DefaultThreadPool(2, Thread.NORM_PRIORITY);
		for (int i = 0; i < 10; i++) {
			final int j = i;
			pool.invokeLater(new Runnable() {
				public void run() {
					System.out.println("i'm here " + j);
				}
			});
		}
		pool.stop();
	}
}
