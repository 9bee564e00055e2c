// Replacement for the common library's bitmap helper.
package com.camocode.android.common.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Bitmap helpers. */
public final class BitmapTools {

    private BitmapTools() {
    }

    /** Decodes an asset; null when it cannot be read. */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
