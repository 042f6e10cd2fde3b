package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadLatchTest {

    @Test
    public void aResumeBetweenTheWaitersCheckAndItsLockIsNotMissed() throws Exception {
        ThreadLatch latch = new ThreadLatch();
        latch.suspend();
        Thread waiter = new Thread(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // the test gave up on it
            }
        });

        // The waiter blocks on the latch's lock, which this thread holds; resume() runs before it gets the lock.
        synchronized (latch) {
            waiter.start();
            for (int i = 0; i < 500 && waiter.getState() != Thread.State.BLOCKED; i++) {
                Thread.sleep(10);
            }
            assertEquals(Thread.State.BLOCKED, waiter.getState());
            latch.resume();
        }

        waiter.join(5000);
        boolean stillWaiting = waiter.isAlive();
        waiter.interrupt();
        assertFalse("await() missed the resume()", stillWaiting);
    }
}
