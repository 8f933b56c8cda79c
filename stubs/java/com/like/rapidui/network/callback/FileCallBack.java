// Stand-in for the rapidui library's com.like.rapidui.network.callback.FileCallBack: saves the
// answer body as destDir/fileName, reporting inProgress on the main thread, and hands over the file.
package com.like.rapidui.network.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallBack extends Callback<File> {
    private final String mDestDir;
    private final String mFileName;

    public FileCallBack(String destDir, String fileName) {
        mDestDir = destDir;
        mFileName = fileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        ResponseBody body = response.body();
        final long total = body.contentLength();
        File dir = new File(mDestDir);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, mFileName);
        Handler main = new Handler(Looper.getMainLooper());
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                final float progress = total > 0 ? done * 1f / total : 0f;
                int percent = (int) (progress * 100);
                if (percent != lastPercent) { // one report per percent
                    lastPercent = percent;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress, total, id);
                        }
                    });
                }
            }
        }
        return file;
    }

    /** progress: 0..1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }
}
