/*
 * Contract for pools: hand over a Runnable through invokeLater.
 */
package org.util.threadpool.ver2;

public interface ThreadPool {

    void invokeLater(Runnable runnable);

}
