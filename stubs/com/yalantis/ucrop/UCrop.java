// Stands in for uCrop's UCrop (com.yalantis.ucrop): a plain stand-in, not the real library. It holds
// only what the app calls: of, getCropIntent and getOutput.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    static final String EXTRA_SOURCE = "source_uri";
    static final String EXTRA_OUTPUT = "output_uri";

    private final Uri source;
    private final Uri destination;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /**
     * Starts the given crop activity with both Uris.
     */
    public Intent getCropIntent(Context context, Class<?> activity) {
        return new Intent(context, activity)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_OUTPUT, destination);
    }

    /**
     * The written image's Uri from the crop activity's result.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }
}
