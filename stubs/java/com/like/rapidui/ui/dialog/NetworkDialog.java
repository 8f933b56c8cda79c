// Stand-in for the rapidui library's com.like.rapidui.ui.dialog.NetworkDialog: a loading dialog,
// a spinning progress bar beside the given text.
package com.like.rapidui.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.like.rapidui.R;

public class NetworkDialog extends Dialog {
    public NetworkDialog(Context context, String text) {
        super(context, R.style.RapidBaseDialog);
        setCanceledOnTouchOutside(false);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(20 * dp, 16 * dp, 20 * dp, 16 * dp);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams(32 * dp, 32 * dp));

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setPadding(12 * dp, 0, 0, 0);
        layout.addView(textView);

        setContentView(layout);
    }
}
