/*
 * Wraps a platform CountDownTimer and replaces it with a fresh one on every start or resume,
 * because the platform timer cannot be paused. remaining is refreshed on each tick, so a pause
 * keeps the time left as of the latest tick, and resume starts a new countdown of that length.
 * running and paused are never both true; pause works only while running, and resume only while
 * paused.
 */
package timer;

import android.os.CountDownTimer;

/**
 * A CountDownTimer that can be paused and resumed. Pausing keeps the time left; start always runs
 * the whole duration again, cancelling a countdown already under way.
 */
public abstract class PausableCountDownTimer {
    private long duration;
    private final long interval;
    /**
     * Time left at the latest tick, or the full length just after a start or resume.
     */
    private long remaining;
    private CountDownTimer timer;
    private boolean running = false;
    private boolean paused = false;

    public PausableCountDownTimer(long millis, long interval) {
        this.duration = millis;
        this.interval = interval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        startFrom(duration);
    }

    public void pause() {
        if (running) {
            timer.cancel();
            running = false;
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            startFrom(remaining);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Takes effect on the next start.
     */
    public void setDuration(long millis) {
        duration = millis;
    }

    private void startFrom(long millis) {
        if (timer != null) {
            // Cancels any earlier countdown so at most one underlying timer delivers ticks.
            timer.cancel();
        }
        remaining = millis;
        running = true;
        paused = false;
        timer = new CountDownTimer(millis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                remaining = millisUntilFinished;
                PausableCountDownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                running = false;
                remaining = 0;
                PausableCountDownTimer.this.onFinish();
            }
        }.start();
    }
}
