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
        // The light is checked under the lock that resume() takes, so a resume() cannot slip in
        // between the check and the wait. It returns on the notifyAll from resume().
        synchronized (this) {
            if (!light.get()) {
                Logger.logDebug("ThreadLatch - Waiting for the light");
                this.wait();
            }
        }
    }

    public void await(long ms) throws InterruptedException {
        synchronized (this) {
            if (!light.get()) {
                Logger.logDebug("ThreadLatch - Waiting for the light for "+ms);
                // ms is the wait limit. 0 waits without a limit, as with Object.wait(0).
                this.wait(ms);
            }
        }
    }

    /**
     * Returns the state of the light.
     * 
     * @return <code>true</code> if the light of the {@link ThreadLatch} is off
     */
    public boolean isSuspended() {
        return !light.get();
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
