// Stands in for uCrop's UCropActivity (com.yalantis.ucrop): a plain stand-in, not the real library.
// It crops nothing away: it decodes the picked image and writes it whole, as PNG, to the destination.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_SOURCE);
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT);
        // An unreadable source, an undecodable image or an unwritable destination cancels.
        setResult(RESULT_CANCELED);
        try (InputStream in = getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(destination.getPath())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                // Only the output Uri is returned; the real UCropActivity also reports the crop's
                // size and aspect ratio.
                setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, destination));
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
        finish();
    }
}
