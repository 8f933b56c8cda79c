/*
 * Shows the ad image saved at launch with a skip button that counts down from 5, then moves on to
 * MainActivity. A Handler ticks once a second, and each tick calls getCount, which decrements the
 * counter and leaves the page when it reaches zero. Tapping the image opens MainActivity and then
 * a WebViewActivity with the saved link. If no image URL is stored, the activity goes straight to
 * MainActivity.
 */
package com.sytetor.smart.classroom.luancher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.sytetor.smart.classroom.MainActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.activity.WebViewActivity;
import com.sytetor.smart.classroom.framework.utils.PreUtils;
import com.squareup.picasso.Picasso;

public class AdvertisingPageActivity extends AppCompatActivity {


    /**
     * Seconds left on the countdown; each tick lowers it by one.
     */
    private int count = 5;

    private ImageView mImageView;
    private Button mBtnSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These keys are the same strings SplashActivity saves the ad response under.
        String adPicUrl = PreUtils.get("ad_page_pic_url");
        final String adLinkUrl = PreUtils.get("ad_page_Link_url");
        if (!TextUtils.isEmpty(adPicUrl)) {
            setContentView(R.layout.activity_advertising_page);

            mImageView = findViewById(R.id.iv_ad_page);
            Picasso.get().load(adPicUrl).fit().noFade().into(mImageView);
            mBtnSkip = findViewById(R.id.btn_skip);
            mBtnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AdvertisingPageActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Removes the pending tick so the countdown cannot start MainActivity a second
                    // time.
                    handler.removeMessages(0);
                    finish();
                }
            });
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(AdvertisingPageActivity.this, MainActivity.class);
                    startActivity(intent1);
                    handler.removeMessages(0);
                    finish();
                    // MainActivity is started first and the web page is stacked above it, so
                    // leaving the page lands on MainActivity.
                    Intent intent = new Intent(AdvertisingPageActivity.this, WebViewActivity.class);
                    intent.putExtra("url", adLinkUrl);
                    startActivity(intent);
                }
            });
            // The first tick comes one second after the page opens; ticks are only scheduled in
            // this branch, so mBtnSkip is set whenever they run.
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }


    /**
     * Also navigates: from 5, the first tick shows 4 and the fifth reaches 0, opens MainActivity,
     * finishes the page and shows "(0)".
     */
    public int getCount() {
        count--;
        if (count == 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return count;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick, so it does not open MainActivity after the user has left.
        handler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * Built during field initialisation on the UI thread, so its messages run on the main looper
     * and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mBtnSkip.setText("跳过 (" + getCount() + ")");
                    // stop ticking once the countdown has closed the page
                    if (!isFinishing()) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };

}
