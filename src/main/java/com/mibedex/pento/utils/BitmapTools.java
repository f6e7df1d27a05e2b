/*
 * Decodes the picture behind a content uri in two passes. A bounds-only decode reads its size,
 * then a second stream decodes it sampled down by the smallest power of two that brings both sides
 * within MAX_SIDE.
 */
package com.mibedex.pento.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads picked or captured pictures for cropping.
 */
public class BitmapTools {

    /**
     * Longest side the decoded picture may keep; larger pictures are sampled down by powers of two.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Returns null when the uri is null or cannot be opened or decoded.
     */
    public static Bitmap obtainBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: this fills outWidth and outHeight without allocating pixels, so an
        // oversized picture costs no memory here.
        options.inJustDecodeBounds = true;
        if (!decode(resolver, uri, options)) {
            return null;
        }
        int sampleSize = 1;
        // For example 4000x3000: at 2 it is 2000x1500, still over 1280; at 4 it is 1000x750, which
        // fits, so sampleSize becomes 4.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // Fresh options, since the first pass left inJustDecodeBounds set. A new stream is opened
        // because the first one was read and closed.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            L.e("obtainBitmap", e);
            return null;
        } finally {
            close(in);
        }
    }

    private static boolean decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return false;
            }
            BitmapFactory.decodeStream(in, null, options);
            return true;
        } catch (IOException e) {
            L.e("obtainBitmap", e);
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Close failures are ignored, because the result or its failure is already decided.
     */
    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
