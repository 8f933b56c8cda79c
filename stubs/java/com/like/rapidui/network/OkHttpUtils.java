// Stand-in for the rapidui library's com.like.rapidui.network.OkHttpUtils: the app's one shared
// OkHttp client (keeping the session cookie, see SessionCookieJar) and the get()/post() builders
// the app uses for downloads and multipart uploads; callbacks run on the main thread.
package com.like.rapidui.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.like.rapidui.network.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static final SessionCookieJar COOKIES = new SessionCookieJar();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().cookieJar(COOKIES).build();

    private OkHttpUtils() {
    }

    /** Gives the cookie store the app's preferences; the base screens call it when created. */
    public static void init(Context context) {
        COOKIES.setContext(context.getApplicationContext());
    }

    /** The client every request of the app goes through. */
    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static Builder get() {
        return new Builder(false);
    }

    public static Builder post() {
        return new Builder(true);
    }

    public static class Builder {
        private final boolean mPost;
        private String mUrl;
        /** The file parts added, or null for none. */
        private MultipartBody.Builder mFiles;

        Builder(boolean post) {
            mPost = post;
        }

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        /** A file part of a post() (sent as multipart/form-data). */
        public Builder addFile(String name, String fileName, File file) {
            if (mFiles == null) {
                mFiles = new MultipartBody.Builder().setType(MultipartBody.FORM);
            }
            mFiles.addFormDataPart(name, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file));
            return this;
        }

        public RequestCall build() {
            Request.Builder request = new Request.Builder().url(mUrl);
            if (mPost) {
                request.post(mFiles == null ? new FormBody.Builder().build() : mFiles.build());
            }
            return new RequestCall(request.build());
        }
    }

    public static class RequestCall {
        private final Request mRequest;
        private long mWriteTimeOut;
        private final int mId = 0;

        RequestCall(Request request) {
            mRequest = request;
        }

        /** Write timeout of this call, in milliseconds. */
        public RequestCall writeTimeOut(long ms) {
            mWriteTimeOut = ms;
            return this;
        }

        public <T> void execute(final Callback<T> callback) {
            OkHttpClient client = mWriteTimeOut > 0
                    ? CLIENT.newBuilder().writeTimeout(mWriteTimeOut, TimeUnit.MILLISECONDS).build()
                    : CLIENT;
            client.newCall(mRequest).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    error(callback, call, e, -1);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    int status = response.code();
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("服务器错误（" + status + "）");
                        }
                        T result = callback.parseNetworkResponse(response, mId);
                        success(callback, result, status);
                    } catch (Exception e) {
                        error(callback, call, e, status);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private <T> void success(final Callback<T> callback, final T result, final int status) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(result, mId);
                    callback.onAfter(mId, status);
                }
            });
        }

        private <T> void error(final Callback<T> callback, final Call call, final Exception e, final int status) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e, mId);
                    callback.onAfter(mId, status);
                }
            });
        }
    }

    static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
