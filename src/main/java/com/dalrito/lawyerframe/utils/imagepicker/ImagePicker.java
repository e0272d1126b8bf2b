package com.dalrito.lawyerframe.utils.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dalrito.lawyerframe.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the album or the camera. The activity hands the result back through
 * saveImage, which ends by calling OnImageSelected with the picture's file path.
 */
public class ImagePicker {

    private static final String CAMERA_FILE_NAME = "camera.jpg";

    private OnImageSelected onImageSelected;

    public void setOnImageSelected(OnImageSelected onImageSelected) {
        this.onImageSelected = onImageSelected;
    }

    /**
     * type 0 opens the album, 1 the camera, which writes to getIamgeFilePath.
     */
    public void getImage(Activity activity, int type, int requestCode) {
        Intent intent;
        if (type == 0) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } else {
            // The camera app gets the file through the app's FileProvider (declared in the manifest).
            Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                    new File(getIamgeFilePath(activity)));
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A new file path for a picked picture.
     */
    public String creatFilePath(Context context) {
        return MyUtils.getAppPath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * The camera's output file. Always the same path, so it is still known when the activity was
     * re-created while the camera ran.
     */
    public String getIamgeFilePath(Context context) {
        return MyUtils.getAppPath() + "/" + CAMERA_FILE_NAME;
    }

    /**
     * Copies the album picture at uri to filePath.
     */
    public void saveImage(Activity activity, String filePath, Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        saveImage(activity, filePath);
    }

    /**
     * The picture is already at filePath (camera or copied).
     */
    public void saveImage(Activity activity, String filePath) {
        if (onImageSelected != null && new File(filePath).exists()) {
            onImageSelected.onImageSelected(filePath);
        }
    }

    public interface OnImageSelected {
        void onImageSelected(String filePath);
    }
}
