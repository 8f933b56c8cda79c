// Stand-in for the rapidui library's com.like.rapidui.base.BaseFragment: BaseActivity's requests
// and helpers for support Fragments. mRootView is inflated from getContentView(); load() posts
// getParams() to getUrl(); answers come as onResponse/onError on the main thread while the fragment
// is added (the hosting BaseActivity has set up the session cookie store); fixToolbar fits the
// fragment's own toolbar below the status bar.
package com.like.rapidui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Map;

public class BaseFragment<T> extends Fragment implements ApiCall.Screen<T> {
    protected View mRootView;
    protected Gson mJson = new Gson();
    protected int mPageSize = 10;

    /** The layout inflated as mRootView; 0 = none. */
    public int getContentView() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getContentView();
        mRootView = layout != 0 ? inflater.inflate(layout, container, false) : null;
        return mRootView;
    }

    /** Pads the toolbar (and grows it) by the status bar height when the window draws under it. */
    public void fixToolbar(Toolbar toolbar) {
        if (toolbar == null) return;
        final int paddingTop = toolbar.getPaddingTop();
        final int height = toolbar.getLayoutParams() != null ? toolbar.getLayoutParams().height : 0;
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                int top = insets.getSystemWindowInsetTop();
                view.setPadding(view.getPaddingLeft(), paddingTop + top, view.getPaddingRight(), view.getPaddingBottom());
                if (height > 0) {
                    view.getLayoutParams().height = height + top;
                    view.requestLayout();
                }
                return insets;
            }
        });
        ViewCompat.requestApplyInsets(toolbar);
    }

    // ---- requests

    public String getUrl() {
        return null;
    }

    public Map<String, String> getParams() {
        return null;
    }

    public void load() {
        load(getUrl(), getParams(), null);
    }

    /** headers: extra HTTP headers of this request, or null. */
    public void load(String url, Map<String, ?> params, Map<String, String> headers) {
        ApiCall.load(this, BaseFragment.class, mJson, url, params, headers, new ApiCall.Gate() {
            @Override
            public boolean open() {
                return isAdded();
            }
        });
    }

    /** A successful answer: data is the JSON text (a String) of "data", parsed is it read as T or null. */
    public void onResponse(Request request, CharSequence data, T parsed) {
        onResponse(request, data);
    }

    /** Called by onResponse(request, data, parsed) for every successful answer. */
    public void onResponse(Request request, CharSequence data) {
    }

    /** A failed answer: the server's code and message, or a network/format failure (code < 0). */
    public void onError(Request request, int code, String message) {
        showShort(message);
    }

    // ---- helpers

    public void showShort(CharSequence text) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void jumpTo(Class<?> cls) {
        jumpTo(cls, null);
    }

    /** Starts cls with each value of params in the extras (Integer, String, Serializable). */
    public void jumpTo(Class<?> cls, Map<String, ?> params) {
        startActivity(Extras.intent(getActivity(), cls, params));
    }
}
