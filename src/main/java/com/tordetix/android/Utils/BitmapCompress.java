package com.tordetix.android.Utils;

import android.graphics.Bitmap;

/**
 * Shrinks a picked or taken picture for upload: its longer side to at most MAX_SIDE pixels, the
 * shape kept. A smaller picture comes back as it is.
 */
public class BitmapCompress {
    private static final int MAX_SIDE = 800;

    public static Bitmap comp(Bitmap image) {
        int longer = Math.max(image.getWidth(), image.getHeight());
        if (longer <= MAX_SIDE) {
            return image;
        }
        float scale = (float) MAX_SIDE / longer;
        return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
                Math.round(image.getHeight() * scale), true);
    }
}
