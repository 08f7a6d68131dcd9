/*
 * Event payload naming, by simple class name, the activity asked to recreate, plus a reset flag.
 */
package common;

/**
 * Asks the activity with the given simple name to recreate itself.
 */
public class ResetActivityEvent {
    public boolean reset;
    public String activityName;

    public ResetActivityEvent(boolean reset, String activityName) {
        this.reset = reset;
        this.activityName = activityName;
    }
}
