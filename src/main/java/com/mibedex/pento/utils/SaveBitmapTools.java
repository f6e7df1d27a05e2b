package com.mibedex.pento.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mibedex.pento.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a viewed picture into the app's picture folder on external storage and tells the media
 * scanner, so the gallery shows it.
 */
public class SaveBitmapTools {

    /**
     * Returns false when the storage is not mounted or the file cannot be written.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        // A null bitmap or unmounted storage fails before any folder or file is made.
        if (bitmap == null || !PentoUtils.isExternalStorageEnable()) {
            return false;
        }
        File dir = new File(Constants.IMAGE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // Named by the current time in milliseconds; FileOutputStream replaces a file that already
        // has the same name.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 100. A false result from compress reports failure, and the finally
            // block still closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return false;
            }
            out.flush();
        } catch (IOException e) {
            L.e("saveBitmap", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only after a successful write, so the scanner is told only of written files.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
