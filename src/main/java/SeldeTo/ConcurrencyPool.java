/*
 * Hands out one lazily created instance holding a ForkJoinPool with default parallelism, the
 * number of available processors, built once in the private constructor.
 */
package SeldeTo;

import java.util.concurrent.ForkJoinPool;

public class ConcurrencyPool {
    private static ConcurrencyPool m_instance = null;
    private static ForkJoinPool m_threadPool = null;

    public static ConcurrencyPool getInstance() {
        if (m_instance == null) {
            m_instance = new ConcurrencyPool();
        }
        return m_instance;
    }

    public ForkJoinPool GetThreadPool() {
        return m_threadPool;
    }

    private ConcurrencyPool() {
        m_threadPool = new ForkJoinPool();
    }
}
