/*
 * Checks two thread pool variants, each first in-process with a latch that waits for all jobs and
 * then by running that variant's demo program in a separate JVM and counting a marker in its
 * output. The ver1 test checks that chained synchronous jobs run in chain order, and the ver2 test
 * checks that a throwing runnable reaches the monitor.
 */
package org.util.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.util.threadpool.ver1.AsynchJob;
import org.util.threadpool.ver1.SynchJob;
import org.util.threadpool.ver1.ThreadPool;
import org.util.threadpool.ver2.DefaultThreadPool;
import org.util.threadpool.ver2.ThreadPoolMonitor;

public class ThreadPoolTest {

    /** Runs the program in its own JVM, as a user would, and returns what it printed once it exited. */
    private static String exec(Class<?> program) throws Exception {
        // Standard output goes to a temp file, which is read only once the process has exited.
        File out = File.createTempFile("program", ".out");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), program.getName()).redirectOutput(out).start();
        try {
            assertTrue(program + " did not exit", p.waitFor(10, TimeUnit.SECONDS));
            return new String(Files.readAllBytes(out.toPath()));
        } finally {
            // Runs even when the wait timed out or the assert failed, so a hung child is killed
            // and the temp file removed.
            p.destroyForcibly();
            out.delete();
        }
    }

    @Test(timeout = 120000)
    public void ver1RunsEveryJobInChainOrder() throws Exception {
        ThreadPool pool = new ThreadPool(3, 5);
        List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        CountDownLatch done = new CountDownLatch(4);
        SynchJob[] chain = new SynchJob[3];
        for (int i = 0; i < 3; i++) {
            final int id = i;
            chain[i] = new SynchJob(id, i == 0 ? null : chain[i - 1]) {
                public void doSomething() {
                    order.add(id);
                    done.countDown();
                }
            };
        }
        // Pushed in reverse, so each job reaches the pool before the one it depends on; the order
        // check passes only if the pool follows the chain rather than push order.
        for (int i = 2; i >= 0; i--) pool.pushJob(chain[i]);
        pool.pushJob(new AsynchJob(9) {
            public void doSomething() {
                done.countDown();
            }
        });
        // Three chained jobs plus the asynchronous one make four counts.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[0, 1, 2]", order.toString());
        pool.shutdown();
        assertTrue(!pool.isActive());

        for (int i = 0; i < 5; i++) {
            // Limit -1 keeps trailing empty parts, so the length is the marker count plus one: 201
            // means exactly 200 occurrences, required on five separate runs.
            assertEquals(201, exec(org.util.threadpool.ver1.Test.class).split(" running - ", -1).length);
        }
    }

    @Test(timeout = 120000)
    public void ver2RunsEveryRunnableAndReportsFailures() throws Exception {
        List<Throwable> caught = Collections.synchronizedList(new ArrayList<Throwable>());
        ThreadPoolMonitor monitor = (clazz, runnable, t) -> caught.add(t);
        DefaultThreadPool pool = new DefaultThreadPool(2, 5, monitor);
        CountDownLatch done = new CountDownLatch(20);
        pool.invokeLater(() -> {
            throw new IllegalStateException("boom");
        });
        for (int i = 0; i < 20; i++) pool.invokeLater(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        pool.stop();
        assertEquals("boom", caught.get(0).getMessage());

        // 11 parts means exactly 10 occurrences of the marker.
        assertEquals(11, exec(org.util.threadpool.ver2.Test.class).split("i'm here", -1).length);
    }
}
