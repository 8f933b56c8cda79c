// Stand-in for the rapidui library's com.like.rapidui.base.BaseActivity: the base of the app's
// screens. Sets the layout of getContentView() and the toolbar (id "toolbar") as action bar, posts
// params as a form to a URL and answers with onResponse(request, data JSON, data read as T) or
// onError(request, code, message) on the main thread, plus toasts, a loading dialog, the keyboard,
// jumpTo with extras and the storage/camera permission request.
package com.like.rapidui.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.like.rapidui.R;
import com.like.rapidui.network.OkHttpUtils;
import com.like.rapidui.ui.dialog.NetworkDialog;

import java.util.Map;

public class BaseActivity<T> extends AppCompatActivity implements ApiCall.Screen<T> {
    protected Toolbar mToolbar;
    protected Gson mJson = new Gson();
    /** The intent's extras (an empty Bundle when there are none). */
    protected Bundle mExtra;
    protected int mPageSize = 10;
    private NetworkDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OkHttpUtils.init(this);
        Bundle extras = getIntent().getExtras();
        mExtra = extras != null ? extras : new Bundle();
        int layout = getContentView();
        if (layout != 0) {
            setContentView(layout);
        }
    }

    /** The layout set in onCreate; 0 = none (the screen sets its own). */
    public int getContentView() {
        return 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findToolbar();
    }

    private void findToolbar() {
        View view = findViewById(R.id.toolbar);
        if (view instanceof Toolbar) {
            mToolbar = (Toolbar) view;
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null && !isTaskRoot()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /** Keeps the title a screen gave its toolbar in onCreate (the window title would replace it). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        CharSequence title = mToolbar != null ? mToolbar.getTitle() : null;
        super.onPostCreate(savedInstanceState);
        if (title != null) mToolbar.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        hideDialog();
        super.onDestroy();
    }

    // ---- requests

    /** The URL load() posts to. */
    public String getUrl() {
        return null;
    }

    /** The params load() posts. */
    public Map<String, String> getParams_2() {
        return null;
    }

    public void load() {
        load(getUrl(), getParams_2(), null, null);
    }

    /** load() with a loading dialog showing loadingText until the answer. */
    public void load(String loadingText) {
        load(getUrl(), getParams_2(), null, loadingText);
    }

    /** headers: extra HTTP headers of this request, or null. */
    public void load(String url, Map<String, ?> params, Map<String, String> headers) {
        load(url, params, headers, null);
    }

    public void load(String url, Map<String, ?> params, Map<String, String> headers, final String loadingText) {
        final boolean withDialog = !TextUtils.isEmpty(loadingText);
        if (withDialog) {
            showDialog(loadingText);
        }
        ApiCall.load(this, BaseActivity.class, mJson, url, params, headers, new ApiCall.Gate() {
            @Override
            public boolean open() {
                if (isDestroyed()) return false;
                if (withDialog) hideDialog();
                return true;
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
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows a loading dialog with text, in place of the one showing. */
    public void showDialog(String text) {
        hideDialog();
        mDialog = new NetworkDialog(this, text);
        mDialog.show();
    }

    public void hideDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) mDialog.dismiss();
            mDialog = null;
        }
    }

    /** Hides the soft keyboard of this screen. */
    public void hideIME() {
        View focus = getCurrentFocus();
        hideKeyboard(focus != null ? focus.getWindowToken() : getWindow().getDecorView().getWindowToken());
    }

    public void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public void jumpTo(Class<?> cls) {
        jumpTo(cls, null);
    }

    /** Starts cls with each value of params in the extras (Integer, String, Serializable). */
    public void jumpTo(Class<?> cls, Map<String, ?> params) {
        startActivity(Extras.intent(this, cls, params));
    }

    /** Asks for storage and camera; the answer reaches onRequestPermissionsResult(requestCode, ...). */
    public void verifyStoragePermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, requestCode);
    }
}
