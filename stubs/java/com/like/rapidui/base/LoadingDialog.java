// Part of the stand-in for the rapidui library's base screens: the loading dialog (a NetworkDialog)
// behind showDialog/hideDialog of BaseActivity and BaseFragment, one at a time.
package com.like.rapidui.base;

import android.content.Context;

import com.like.rapidui.ui.dialog.NetworkDialog;

final class LoadingDialog {
    private NetworkDialog mDialog;

    /** Shows a new dialog with text; the screen hides the one before first. */
    void show(Context context, String text) {
        mDialog = new NetworkDialog(context, text);
        mDialog.show();
    }

    void hide() {
        if (mDialog != null) {
            if (mDialog.isShowing()) mDialog.dismiss();
            mDialog = null;
        }
    }
}
