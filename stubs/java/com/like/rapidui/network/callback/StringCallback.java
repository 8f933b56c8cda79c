// Stand-in for the rapidui library's com.like.rapidui.network.callback.StringCallback: hands the
// answer body over as text.
package com.like.rapidui.network.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
