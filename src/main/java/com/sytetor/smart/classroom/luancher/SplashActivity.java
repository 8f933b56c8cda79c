/*
 * Shows the launch screen and, on first launch or after each version change, asks the user to
 * accept the privacy terms. The ad response is saved under keys that AdvertisingPageActivity
 * reads. Once the terms are accepted, a Handler message opens the ad page and closes this screen.
 * Declining saves the refusal and closes the screen, so the dialog returns on the next launch.
 * check compares the stored version and acceptance flag with the installed version to choose
 * between the dialog and the timed move.
 */
package com.sytetor.smart.classroom.luancher;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.activity.WebViewActivity;
import com.sytetor.smart.classroom.entity.Ad;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.utils.PreUtils;
import com.sytetor.smart.classroom.framework.utils.UpdateManager;
import com.like.rapidui.base.Request;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseOtherActivity<Ad> {

    /**
     * Preference keys; the two AD_PAGE keys must stay equal to the strings AdvertisingPageActivity
     * reads.
     */
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";
    private String AD_PAGE_PIC_URL = "ad_page_pic_url";
    private String AD_PAGE_LINK_URL = "ad_page_Link_url";

    private boolean isCheckPrivacy = false;
    /**
     * Holds the int read from SP_VERSION_CODE, widened to long for the comparison with
     * currentVersionCode.
     */
    private long versionCode;//上次获取的版本
    private int currentVersionCode;//当前版本

    @Override
    public int getContentView() {
        // Window features must be requested before any content is set, which is why this is done
        // while the layout id is being supplied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load();
        check();
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_HOME_AD_PAGE;
    }

    @Override
    public void onResponse(Request request, CharSequence response, Ad result) {
        super.onResponse(request, response, result);
        // A null result leaves the earlier saved ad in place, so the ad page shows the last one
        // received.
        if (result != null) {
            PreUtils.save(AD_PAGE_PIC_URL, result.getPic());
            PreUtils.save(AD_PAGE_LINK_URL, result.getLink());
        }
    }

    private void check() {
        currentVersionCode = UpdateManager.getVersionCode();

        versionCode = PreUtils.getInt(SP_VERSION_CODE);

        isCheckPrivacy = PreUtils.getBool(SP_PRIVACY);

        // The dialog is skipped only when the terms were accepted for this exact build; for
        // example, stored 12 with installed 13 shows it again.
        if (isCheckPrivacy && versionCode == currentVersionCode) {
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            showPrivacy();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending move to the ad page, so it does not open after the user has left.
        handler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * Any message opens the ad page and closes the splash; onDestroy removes pending messages so
     * this cannot fire after leaving.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                Intent intent = new Intent(getApplicationContext(), AdvertisingPageActivity.class);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showPrivacy() {
        final Dialog dialog = new Dialog(this);
        // The dialog cannot be dismissed by back or an outside touch, so the user has to press one
        // of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_privacy);

        TextView textView = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btnExit = dialog.findViewById(R.id.btn_exit);
        TextView btnEnter = dialog.findViewById(R.id.btn_enter);
        dialog.show();

        String tips = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both keys must occur in tips, because these indexes set the span ranges.
        final int start = tips.indexOf(key1);
        final int start1 = tips.indexOf(key2);
        // End is exclusive: a key found at 10 with length 6 gives the range 10 to 16.
        int end = start + key1.length();
        int end1 = start1 + key2.length();

        SpannableString spannableString = new SpannableString(tips);
        spannableString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.colorBlue)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.colorBlue)), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The second argument makes 14 a dp size rather than pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Both clickable spans open the same terms page in WebViewActivity through jumpTo.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Map<String, String> params = new HashMap<>();
                params.put("url", "http://www.classroom.example/yhxz");
                jumpTo(WebViewActivity.class, params);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Skipping super keeps the link from being underlined or recoloured, so the blue
                // ForegroundColorSpan stays visible.
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Map<String, String> params = new HashMap<>();
                params.put("url", "http://www.classroom.example/yhxz");
                jumpTo(WebViewActivity.class, params);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod lets the ClickableSpans receive taps; the transparent highlight hides
        // the pressed background.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);

        Display d = getWindowManager().getDefaultDisplay();  // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog is 80% of the screen width; a 1080 px wide display gives 864.
        lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(lp);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Saving false with the current version means the next launch finds isCheckPrivacy
                // false and shows the dialog again.
                PreUtils.saveInt(SP_VERSION_CODE, currentVersionCode);
                PreUtils.saveBool(SP_PRIVACY, false);
                finish();
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PreUtils.saveInt(SP_VERSION_CODE, currentVersionCode);
                PreUtils.saveBool(SP_PRIVACY, true);
                // Zero delay: once the terms are accepted, the ad page opens without the
                // one-second wait.
                handler.sendEmptyMessageDelayed(0, 0);
            }
        });
    }
}
