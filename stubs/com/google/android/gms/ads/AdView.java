// Stand-in for the Google Mobile Ads SDK's banner AdView (a plain stand-in, not the real library):
// loadAd shows a grey "Ad" placeholder, posted on the main looper as if it came from the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Ignored in this stub, while the real view needs an ad unit id before it can load.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView text = new TextView(getContext());
            text.setText("Ad");
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.LTGRAY);
            int height = (int) (adSize.height * getResources().getDisplayMetrics().density);
            removeAllViews();
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        });
    }
}
