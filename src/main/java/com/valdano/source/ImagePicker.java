package com.valdano.source;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

/**
 * pickImage offers camera or gallery (ImageSelectionScreen). The gallery (SelectImageScreen,
 * request Constants.TYPE_FILEEXPLORER) returns the file path as the result Intent's action; the
 * camera (request Constants.TYPE_CAMMERA) returns a small picture in the extra "data", which is
 * written to the cache folder. getImagePath gives either as a file Uri.
 */
final class ImagePicker {

    static void pickImage(Activity activity) {
        new ImageSelectionScreen(activity).show();
    }

    /**
     * Null for a cancelled pick and for any other request code.
     */
    static Uri getImagePath(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        try {
            if (requestCode == Constants.TYPE_FILEEXPLORER) {
                return Uri.fromFile(new File(data.getAction()));
            } else if (requestCode == Constants.TYPE_CAMMERA) {
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                File file = new File(activity.getCacheDir(), "camera_image.jpg");
                FileOutputStream out = new FileOutputStream(file);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                return Uri.fromFile(file);
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::ImagePicker::getImagePath");
        }
        return null;
    }
}
