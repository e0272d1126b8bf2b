package com.dalrito.lawyerframe.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps from a uri or from bytes.
 */
public class ManageImgUri {

    /**
     * Decodes the picture at uri (file or content), scaled down like ImageUtil.getFolderPic; null
     * when it cannot be read. The caller passes isSave false: nothing is written.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context, boolean isSave, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = ImageUtil.getSampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the bytes. With isSave the bytes are written unchanged to path.
     */
    public static Bitmap getBitmapFromByteArray(byte[] bytes, Context context, boolean isSave, String path) {
        if (isSave) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
