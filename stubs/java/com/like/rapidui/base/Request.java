// Stand-in for the rapidui library's com.like.rapidui.base.Request: one API request made by a base
// screen, handed back with its answer so screens can tell answers apart by URL and read the params.
package com.like.rapidui.base;

import java.util.Collections;
import java.util.Map;

public class Request {
    private final String mUrl;
    private final Map<String, String> mParams;

    public Request(String url, Map<String, String> params) {
        mUrl = url;
        mParams = params;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The form fields that were posted (never null). */
    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(mParams);
    }
}
