package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A thread latch used to suspend threads.
 */
public class ThreadLatch {

    /**
     * true means running. suspend() clears it and resume() sets it.
     */
    private AtomicBoolean light = new AtomicBoolean(true);

    /**
     * Blocks the current thread while the latch is suspended.
     */
    public void await() throws InterruptedException {
        // Waits once with no recheck of the light. It returns on the notifyAll from resume().
        if (!light.get()) {
            synchronized (this) {
                Logger.logDebug("ThreadLatch - Waiting for the light");
                this.wait();
            }
        }
    }

    public void await(long ms) throws InterruptedException {
        if (!light.get()) {
            synchronized (this) {
                Logger.logDebug("ThreadLatch - Waiting for the light for "+ms);
                // ms is the wait limit. 0 waits without a limit, as with Object.wait(0).
                this.wait(ms);
            }
        }
    }

    /**
     * Returns the state of the light.
     * 
     * @return <code>true</code> if the light of the {@link ThreadLatch} is on
     */
    public boolean isSuspended() {
        return light.get();
    }

    /**
     * Suspend the processing
     */
    public void suspend() {
        light.set(false);
    }

    public synchronized void resume() {
        // compareAndSet notifies only on a change from suspended to running. A resume() while
        // running does nothing.
        if (light.compareAndSet(false, true)) {
            notifyAll();
        }
    }
}
