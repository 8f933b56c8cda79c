/*
 * Checks a server endpoint for a newer build of the app, offers it in a dialog, downloads the APK
 * and hands it to the system installer. checkUpdate posts the request and compares the server's
 * version_code with the installed one. The installed versionCode and versionName are read lazily
 * from PackageManager and cached in static fields. Tapping the positive button calls
 * downloadUpdate, which stores the file, forwards progress to the caller's Handler and then opens
 * the installer. The UPDATE_CACHE preference holds the version the user put off, so the filtered
 * check stays quiet about it.
 */
package com.sytetor.smart.classroom.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sytetor.smart.classroom.MainApplication;
import com.sytetor.smart.classroom.entity.ApiMessage;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.MakeSureDialog;
import com.like.rapidui.network.OkHttpUtils;
import com.like.rapidui.network.callback.FileCallBack;
import com.like.rapidui.network.callback.StringCallback;
import com.like.rapidui.ui.dialog.NetworkDialog;

import java.io.File;

import okhttp3.Call;

public class UpdateManager {

    /**
     * -1 means the code has not been loaded yet; getVersionCode retries the lookup on every call
     * while it stays below zero.
     */
    private static int versionCode = -1;
    /**
     * An empty name means the name has not been loaded yet, in the same way as versionCode.
     */
    private static String versionName = "";

    /**
     * Preference key holding the version_code that the user chose to put off.
     */
    private static final String UPDATE_CACHE = "update_cache";

    /**
     * 检查更新
     */
    public static void checkUpdate(Context context, NetworkDialog dialog, Handler handler) {
        // Manual check: filter is off, so a version the user put off is still offered. showMsg is
        // on, so errors and the up-to-date case are shown as toasts.
        checkUpdate(context, false, true, dialog, handler);
    }

    /**
     * 检查更新
     */
    public static void checkUpdate(Context context) {
        // Silent check: a version saved under UPDATE_CACHE is skipped, no toasts appear, and with
        // no handler the download progress goes nowhere.
        checkUpdate(context, true, false, null, null);
    }

    /**
     * 检查更新
     */
    public static void checkUpdate(final Context context, boolean filter, boolean showMsg, final NetworkDialog dialog, Handler handler) {
        if (dialog != null) dialog.show();
        OkHttpUtils.post().url(ApiUrl.API_COMMON_UPDATE).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (showMsg) MainApplication.getApp().showToast(e.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                ApiMessage message = gson.fromJson(response, ApiMessage.class);
                // Turns message.getData() back into JSON and parses it again to fill UpdateInfo by
                // field name; a null data payload gives "null", which Gson parses to a null info.
                UpdateInfo info = gson.fromJson(gson.toJson(message.getData()), UpdateInfo.class);
                // filter skips the version the user already put off (kept under UPDATE_CACHE).
                if (message.getCode() != 0 || info == null || info.version_code <= getVersionCode()
                        || (filter && PreUtils.getInt(UPDATE_CACHE) == info.version_code)) {
                    // For example, installed 12 and server 12 with code 0 toasts "已是最新版本", while a
                    // non-zero code shows the server's message; with showMsg off all of these
                    // return without a word.
                    if (showMsg) MainApplication.getApp().showToast(message.getCode() != 0 ? message.getMessage() : "已是最新版本", Toast.LENGTH_SHORT);
                    return;
                }
                // The positive button passes the caller's handler on, so progress reaches whoever
                // started the check.
                MakeSureDialog.Builder builder = new MakeSureDialog.Builder(context).title("发现新版本")
                        .message(info.desc).positive("立即更新", (d, which) -> downloadUpdate(context, info, handler));
                // A forced update (must_update 1) offers no way to put it off.
                if (info.must_update != 1)
                    builder.negative("以后再说", (d, which) -> PreUtils.saveInt(UPDATE_CACHE, info.version_code));
                builder.create().show();
            }

            @Override
            public void onAfter(int id, int statusCode) {
                // Closes the dialog that was opened before the request.
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    /**
     * 下载新的apk安装包
     */
    private static void downloadUpdate(Context context, UpdateInfo info, final Handler handler) {
        // getExternalFilesDir returns null when external storage is unavailable; the app's own
        // files directory is used then.
        File dest = context.getExternalFilesDir(null);
        String dir = dest != null ? dest.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
        // Names the file after the version, so version 13 is saved as "13.apk" in dir.
        String fileName = info.version_code + ".apk";

        OkHttpUtils.get().url(info.src).build().execute(new FileCallBack(dir, fileName) {

            @Override
            public void onError(Call call, Exception e, int id) {
                MainApplication.getApp().showToast(e.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(File response, int id) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Needed because context may not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(context, "com.net.hplayhome.fileProvider", response);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    // Older releases accept the plain file URI.
                    intent.setDataAndType(Uri.fromFile(response), "application/vnd.android.package-archive");
                }
                context.startActivity(intent);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                Message message = Message.obtain();
                // Scales progress by 100, so 0.42 is sent as 42.0; obj holds a boxed Float, which
                // the handler must cast.
                float percent = progress * 100;
                message.obj = percent;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onAfter(int id, int code) {
            }
        });
    }

    /**
     * 判断当前连接的网络是否为wifi
     */
    public static boolean isWifiConnected(Context context) {
        // Returns true only when there is an active network and it is Wi-Fi; no service or no
        // active network gives false.
        ConnectivityManager connecMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connecMgr != null) {
            NetworkInfo info = connecMgr.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回当前应用的版本名称
     */
    public static String getVersionName() {
        if (TextUtils.isEmpty(versionName))
            initPackageInfo();
        return versionName;
    }

    /**
     * 返回当前应用的版本号
     */
    public static int getVersionCode() {
        if (versionCode < 0)
            initPackageInfo();
        return versionCode;
    }

    /**
     * Fills both cached fields from the app's own package; if the lookup throws, they keep their
     * defaults and the getters try again on their next call.
     */
    private static void initPackageInfo() {
        PackageInfo info = null;
        try {
            info = MainApplication.getApp().getPackageManager().getPackageInfo(MainApplication.getApp().getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新 Info
     */
    private class UpdateInfo {
        /**
         * Gson fills these by field name, so the names must match the server's JSON keys;
         * version_code is also what gets stored under UPDATE_CACHE.
         */
        int version_code;//版本号
        String src;//下载路径
        String desc;//描述
        /**
         * Only the value 1 hides the put-off button; any other value lets the user decline.
         */
        int must_update;//是否强制更新
    }
}
