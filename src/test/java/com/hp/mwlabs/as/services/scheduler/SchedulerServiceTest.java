/*
 * Starts the scheduler and a mapper, obtains the `Scheduler` through the mapper's context, and
 * runs four tasks inside a stderr capture. A one-shot task throws, and the others count down
 * latches: a date-based one-shot, a fixed-delay repeat and a fixed-rate repeat. The test then
 * checks that the failure happened exactly once, was printed, and did not stop the other tasks.
 */
package com.hp.mwlabs.as.services.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.hp.mw.as.scheduler.Scheduler;
import com.hp.mw.csf.Kernel;
import com.hp.mw.csf.KernelFixture;

public class SchedulerServiceTest extends KernelFixture {
    @Test
    public void runsOneShotRepeatedAndFixedRateTasksAndOutlivesAFailingOne() throws Exception {
        start("server.xml",
            KernelFixture.server("scheduler", SchedulerService.class.getName(), "scheduler.xml",
                "mapper", "com.hp.mwlabs.as.services.mapper.MapperService", "mapper.xml"),
            "scheduler.xml", "<scheduler-service/>", "mapper.xml", "<mapper-service/>");
        Scheduler scheduler = (Scheduler) m_kernel.getServiceContext("mapper").acquireService(Scheduler.class, -1, null);
        CountDownLatch once = new CountDownLatch(1);
        CountDownLatch repeated = new CountDownLatch(3);
        CountDownLatch fixedRate = new CountDownLatch(3);
        AtomicInteger failures = new AtomicInteger();

        String err = KernelFixture.stderr(() -> {
            // Scheduled first with a 10 ms delay. A failure count of exactly one shows it ran once
            // and was not repeated.
            scheduler.schedule(() -> {
                failures.incrementAndGet();
                throw new IllegalStateException("task failed");
            }, 10L);
            scheduler.schedule(once::countDown, new Date(System.currentTimeMillis() + 50));
            // Delay and period are 20 ms each. A latch of three needs three runs within five
            // seconds.
            scheduler.schedule(repeated::countDown, 20L, 20L);
            scheduler.scheduleAtFixedRate(fixedRate::countDown, 20L, 20L);
            assertTrue(once.await(5, TimeUnit.SECONDS));
            assertTrue(repeated.await(5, TimeUnit.SECONDS));
            assertTrue(fixedRate.await(5, TimeUnit.SECONDS));
        });
        // Checked after the capture ends, so the failing task's output is already in `err`.
        assertEquals(1, failures.get());
        assertTrue(err, err.contains("task failed"));
    }
}
