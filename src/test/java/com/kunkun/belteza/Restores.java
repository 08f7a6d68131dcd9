/*
 * Counts finished purchase restores through a semaphore fed by EventBus events, so that tests can
 * wait for the restores their screens started.
 */
package com.kunkun.belteza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.rules.ExternalResource;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import premium.RestoreEvent;

/**
 * Counts the purchase restores that have finished: InAppPurchaseViewModel runs each on
 * Dispatchers.IO and posts premium.RestoreEvent at its end. MainActivity starts one when it is
 * created and one on each resume not stopped at the write-settings or overlay step, and each new
 * view model one more once billing has connected (a main-looper task). A test waits for those that
 * its screens started, so that none sets the premium flags after the test has, or finishes in the
 * next test.
 */
public class Restores extends ExternalResource {
    /**
     * Starts with no permits; each event adds one. Surplus permits stay for a later await in the
     * same test, and a new instance starts at zero for each test.
     */
    private final Semaphore finished = new Semaphore(0);

    @Override
    protected void before() {
        // Registering before the test body counts restores started by every screen the test
        // builds.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void after() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRestore(RestoreEvent event) {
        finished.release();
    }

    /** Waits, at most 10 s, for the next n restores to finish, running the main looper's due tasks. */
    public void await(int n) {
        boolean done = false;
        try {
            // Up to 1000 rounds with a 10 ms wait each gives about 10 s in all. Each round first
            // runs due main-looper tasks, such as billing connecting, which start further
            // restores. tryAcquire(n) takes all n permits or none.
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                done = finished.tryAcquire(n, 10, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // Keeps the interrupt status; done stays false, so the assertion then fails.
            Thread.currentThread().interrupt();
        }
        assertTrue(n + " restores did not finish", done);
    }
}
