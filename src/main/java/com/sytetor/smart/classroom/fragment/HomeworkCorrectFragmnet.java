/*
 * Shows one homework's questions with the share of students who answered each one correctly,
 * lowest correct count first. convert lays out a row either as a choice question with options A to
 * D or, for any other type, as a question with its answer. The question itself is shown as an
 * image or as text. The rate label is tinted from red at 0% to green at 100% by getCurrentColor.
 * The list loads once when the view is created, paging is off, and onResponse reorders the list
 * after each reply.
 */
package com.sytetor.smart.classroom.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Question;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.like.rapidui.base.BaseListFragment;
import com.like.rapidui.base.Request;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkCorrectFragmnet extends BaseListFragment<Question> {
    private int mHomeworkId;

    public static HomeworkCorrectFragmnet getInstance(int homeworkId) {
        HomeworkCorrectFragmnet fragmnet = new HomeworkCorrectFragmnet();
        Bundle bundle = new Bundle();
        bundle.putInt("homeworkId", homeworkId);
        fragmnet.setArguments(bundle);
        return fragmnet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeworkId = getArguments().getInt("homeworkId");
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_HOMEWORK_CORRECT_RATE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded as soon as the view exists.
        load();
    }

    @Override
    public boolean getEnableLoadMore() {
        return false;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map=new HashMap<>();
        map.put("homeworkId",mHomeworkId+"");
        return map;
    }

    @Override
    public int getItemView() {
        return R.layout.item_correct;
    }

    @Override
    public void convert(BaseViewHolder helper, Question item) {
        // Type 0 is a choice question: the option rows are shown and the answer line is hidden.
        // Any other type shows the answer line and hides the options.
        if (item.getType() == 0) {
            helper.setGone(R.id.fill_content, false);
            helper.setGone(R.id.ll_A, true);
            helper.setGone(R.id.ll_B, true);
            // Content starting with "http" is treated as an image URL and loaded into
            // choose_image, with the logo shown on failure; anything else is shown as plain text.
            // Both views are toggled on each bind because rows are recycled.
            if (item.getContent().startsWith("http")) {
                helper.setGone(R.id.choose_image, true);
                helper.setGone(R.id.content, false);
                if (TextUtils.isEmpty(item.getContent())) {
                    item.setContent(ApiUrl.DOMAIN);
                }
                Picasso.get()
                        .load(item.getContent())
                        .error(R.mipmap.logo)
                        .into(((ImageView) helper.getView(R.id.choose_image)));
            } else {
                helper.setGone(R.id.choose_image, false);
                helper.setGone(R.id.content, true);
                helper.setText(R.id.content, item.getContent());
            }
            helper.setText(R.id.A, item.getA() == null ? "" : "A." + " " + item.getA());
            helper.setText(R.id.B, item.getB() == null ? "" : "B." + " " + item.getB());
            helper.setText(R.id.C, item.getC() == null ? "" : "C." + " " + item.getC());
            // Option D is optional and hidden when null. A to C are emptied when null, so no text
            // stays from a recycled row.
            if (item.getD() != null) {
                helper.setText(R.id.D, "D." + " " + item.getD());
                helper.setGone(R.id.D, true);
            } else {
                helper.setGone(R.id.D, false);
            }
        } else {
            helper.setGone(R.id.fill_content, true);
            helper.setGone(R.id.ll_A, false);
            helper.setGone(R.id.ll_B, false);
            if (item.getContent().startsWith("http")) {
                helper.setGone(R.id.choose_image, true);
                helper.setGone(R.id.content, false);
                if (TextUtils.isEmpty(item.getContent())) {
                    item.setContent(ApiUrl.DOMAIN);
                }
                Picasso.get()
                        .load(item.getContent())
                        .error(R.mipmap.logo)
                        .into(((ImageView) helper.getView(R.id.choose_image)));
            } else {
                helper.setGone(R.id.choose_image, false);
                helper.setGone(R.id.content, true);
                helper.setText(R.id.content, item.getContent());
            }
            // A null answer empties the line, so no text stays from a recycled row.
            helper.setText(R.id.fill_content, item.getAnswer() == null ? "" : "答案： " + item.getAnswer());
        }

        // The label's background tint moves from red to green with the rate: at 75%
        // getCurrentColor returns alpha 255, red 63, green 191 and blue 0.
        TextView tv_correct_rate = helper.getView(R.id.correct_rate);
        float correct_rate = 0f;
        // Zero answers give a rate of 0 instead of a division by zero. Example: 3 correct out of 4
        // gives 3 * 100 / 4 = 75.0.
        if (item.getTotalNum() == 0)
            correct_rate = 0.f;
        else
            correct_rate = item.getCorrectNum() * 100f / item.getTotalNum();

        ((TextView) helper.getView(R.id.correct_rate)).setBackgroundTintList(ColorStateList.valueOf(getCurrentColor(correct_rate / 100, Color.RED, Color.GREEN)));

        // %% prints a literal percent sign, so 75.0 is shown as "正确率：75.00%".
        tv_correct_rate.setText(String.format("正确率：%.2f%%", correct_rate));
    }

    /**
     * 从起始颜色到结束颜色动态显示
     *
     * @param fraction 分离因子，取值0~1，
     * @param startInt  起始颜色
     * @param endInt    结束颜色
     * @return  颜色
     */
    private int getCurrentColor(float fraction, int startInt, int endInt) {
        // Each ARGB channel is interpolated on its own as start + (end - start) * fraction, and
        // the int cast drops the fractional part. A fraction of 0 returns the start color and 1
        // returns the end color.
        int startRed = Color.red(startInt);
        int startBlue = Color.blue(startInt);
        int startGreen = Color.green(startInt);
        int startAlpha = Color.alpha(startInt);
        int endRed = Color.red(endInt);
        int endBlue = Color.blue(endInt);
        int endGreen = Color.green(endInt);
        int endAlpha = Color.alpha(endInt);
        int currentRed = (int) (startRed + (endRed - startRed) * fraction);
        int currentBlue = (int) (startBlue + (endBlue - startBlue) * fraction);
        int currentGreen = (int) (startGreen + (endGreen - startGreen) * fraction);
        int currentAlpha = (int) (startAlpha + (endAlpha - startAlpha) * fraction);
        return Color.argb(currentAlpha, currentRed, currentGreen, currentBlue);
    }

    @Override
    public void onResponse(Request request, CharSequence resultData) {
        super.onResponse(request, resultData);

        if (ApiUrl.API_HOMEWORK_CORRECT_RATE.equals(request.getUrl())) {
            // sortBy sorts ascending on the raw correct count, not on the rate, so a question with
            // 2 of 10 correct comes before one with 3 of 4 correct.
            List<Question> list = Stream.of(mAdapter.getData())
                    .sortBy(Question::getCorrectNum).toList();
            mAdapter.replaceData(list);
        }
    }
}
