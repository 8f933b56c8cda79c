// Stand-in for the rapidui library's com.like.rapidui.network.callback.Callback: what an
// OkHttpUtils call reports. parseNetworkResponse runs on the network thread; the rest run on the
// main thread: onResponse or onError, then onAfter (statusCode -1 when no answer came).
package com.like.rapidui.network.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onResponse(T response, int id);

    public abstract void onError(Call call, Exception e, int id);

    public void onAfter(int id, int statusCode) {
    }
}
