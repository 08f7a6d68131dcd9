/*
 * Inflates activity_premium and looks up its views once, so the premium screen works with typed
 * fields. The layout root must be a LinearLayout, or the cast in inflate throws. Every id must
 * exist in the layout, since findViewById returns null for one that does not.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.kunkun.belteza.R;

import manager.AdBannerView;

/**
 * View binding of activity_premium, written by hand as no binding generator runs here.
 */
public final class ActivityPremiumBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final AdBannerView adView;
    @NonNull
    public final Button btnPurchaseByYear;
    @NonNull
    public final TextView tvNotifications;
    @NonNull
    public final ImageView imageViewBack;
    @NonNull
    public final Button btnRestore;

    private ActivityPremiumBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // An AdBannerView loads its own banner once attached, so nothing here requests an ad.
        adView = rootView.findViewById(R.id.adView);
        btnPurchaseByYear = rootView.findViewById(R.id.btnPurchaseByYear);
        tvNotifications = rootView.findViewById(R.id.tvNotifications);
        imageViewBack = rootView.findViewById(R.id.imageViewBack);
        btnRestore = rootView.findViewById(R.id.btnRestore);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPremiumBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's own layout_ attributes are not applied; the caller attaches
        // the root itself.
        return new ActivityPremiumBinding((LinearLayout) inflater.inflate(R.layout.activity_premium, null, false));
    }
}
