/*
 * One immutable flag, so a posted event cannot be changed by any receiver.
 */
package manager;

/**
 * Sticky EventBus event: hide is true once the user has become VIP.
 */
public class HideAdsEvent {
    public final boolean hide;

    public HideAdsEvent(boolean hide) {
        this.hide = hide;
    }
}
