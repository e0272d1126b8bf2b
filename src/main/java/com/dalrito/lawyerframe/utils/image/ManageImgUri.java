package com.dalrito.lawyerframe.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps from a uri or from bytes, optionally written to a file.
 */
public class ManageImgUri {

    /**
     * Decodes the picture at uri (file or content), scaled down like ImageUtil.getFolderPic. With
     * isSave it is also written as JPEG to path.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context, boolean isSave, String path) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = ImageUtil.getSampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isSave && bitmap != null) {
            writeFile(ImageUtil.compressImage(bitmap, 100), path);
        }
        return bitmap;
    }

    /**
     * Decodes the bytes. With isSave the bytes are written unchanged to path.
     */
    public static Bitmap getBitmapFromByteArray(byte[] bytes, Context context, boolean isSave, String path) {
        if (isSave) {
            writeFile(bytes, path);
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static void writeFile(byte[] bytes, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
