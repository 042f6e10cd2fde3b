// Stand-in for the maker's ad SDK (com.garrotor.advert.internal): counts the tasks that would hold
// the SDK's wake lock. It holds no device wake lock.
package com.garrotor.advert.internal;

import android.util.SparseIntArray;

public final class WakeLockManager {

    private static final WakeLockManager INSTANCE = new WakeLockManager();

    private final SparseIntArray lockedTasks = new SparseIntArray();

    private WakeLockManager() {
    }

    public static WakeLockManager instance() {
        return INSTANCE;
    }

    public synchronized void addNewLockedTask(int id) {
        lockedTasks.put(id, lockedTasks.get(id) + 1);
    }

    /**
     * Releases one task of the id; extra releases do nothing.
     */
    public synchronized void releaseLock(int id) {
        int count = lockedTasks.get(id);
        if (count <= 1) {
            lockedTasks.delete(id);
        } else {
            lockedTasks.put(id, count - 1);
        }
    }

    /**
     * Releases every task of the id.
     */
    public synchronized void forceReleaseLock(int id) {
        lockedTasks.delete(id);
    }
}
