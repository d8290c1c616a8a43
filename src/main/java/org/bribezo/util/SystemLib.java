package org.bribezo.util;

import java.lang.management.ManagementFactory;

/**
 * Measurements of the running system: CPU time of threads and memory in use.
 */
public class SystemLib
{
    /**
     * CPU time used by the calling thread.
     * @return CPU time in ns
     */
    public static long cpuTime()
    {
        // The JVM returns -1 when thread CPU time measurement is disabled.
        return ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime();
    }

    /**
     * CPU time used by the given thread.
     * @param threadId the id of a live thread
     * @return CPU time in ns, or -1 if the thread is not alive
     */
    public static long cpuTime(long threadId)
    {
        return ManagementFactory.getThreadMXBean().getThreadCpuTime(threadId);
    }

    /**
     * Heap memory currently in use.
     * @return used heap memory in bytes
     */
    public static long memUsed()
    {
        Runtime rt = Runtime.getRuntime();
        // Includes objects not yet collected.
        return rt.totalMemory() - rt.freeMemory();
    }
}
