package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;

/**
 * Dialog-styled rest reminder opened by MainActivity's usage timer. The String extra "timeHint"
 * holds the minutes used so far; the button closes it.
 */
public class DialogActivity extends BaseOtherActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_hint)).setText(String.format("您已使用本应用%s分钟，请注意休息", getIntent().getStringExtra("timeHint")));
        findViewById(R.id.tv_close).setOnClickListener(v -> finish());
    }

    @Override
    public int getContentView() {
        return R.layout.activity_dialog;
    }
}
