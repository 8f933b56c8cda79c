package com.sytetor.smart.classroom.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.sytetor.smart.classroom.Constant;
import com.sytetor.smart.classroom.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the gallery or takes one with the camera, then hands the caller's handler
 * a Message what=Constant.SHOW_PHOTO whose obj is the picture's file path (String).
 * Pictures are kept under getExternalFilesDir(Pictures), which the FileProvider of
 * res/xml/file_paths.xml (external-files-path) shares with the camera app.
 */
public class MediaManager {
    private static final int REQUEST_ALBUM = 0x101;
    private static final int REQUEST_CAMERA = 0x102;
    /**
     * The same authority UpdateManager uses for the downloaded apk.
     */
    private static final String AUTHORITY = "com.net.hplayhome.fileProvider";
    /**
     * Longest side of a compressed picture, in px.
     */
    private static final int MAX_SIZE = 1024;
    /**
     * Where the camera was told to write the last photo.
     */
    private static String sCameraPath;

    /**
     * 从相册选择
     */
    public static void getPhotoFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 拍照; the photo is written to a new file whose path is kept for onActivityResult.
     */
    public static void getPhotoFromCamera(Activity activity) {
        File dir = getPhotoDir(activity);
        if (dir == null) {
            MainApplication.getApp().showToast("存储不可用", Toast.LENGTH_SHORT);
            return;
        }
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        sCameraPath = file.getAbsolutePath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Handles the answer of the gallery or the camera; other request codes and cancelled picks do
     * nothing. With compress the picture is scaled down to MAX_SIZE and saved as JPEG first.
     */
    public static void onActivityResult(Activity activity, Handler handler, int requestCode, int resultCode, Intent data, boolean compress) {
        if (resultCode != Activity.RESULT_OK) return;
        String path = null;
        if (requestCode == REQUEST_ALBUM) {
            if (data == null || data.getData() == null) return;
            path = getPath(activity, data.getData());
        } else if (requestCode == REQUEST_CAMERA) {
            path = sCameraPath;
        } else {
            return;
        }
        if (path == null) {
            MainApplication.getApp().showToast("获取图片失败", Toast.LENGTH_SHORT);
            return;
        }
        if (compress) {
            path = compress(activity, path);
        }
        Message message = Message.obtain(handler, Constant.SHOW_PHOTO, path);
        message.sendToTarget();
    }

    private static File getPhotoDir(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * A file: URI gives its path; a content: URI is copied into the photo folder, since its
     * provider need not expose a readable file.
     */
    private static String getPath(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = getPhotoDir(activity);
        if (dir == null) return null;
        File file = new File(dir, "album_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * The path of a scaled-down JPEG copy, or the original path when it is no picture or cannot
     * be written.
     */
    private static String compress(Activity activity, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return path;
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return path;
        File dir = getPhotoDir(activity);
        if (dir == null) return path;
        File file = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
