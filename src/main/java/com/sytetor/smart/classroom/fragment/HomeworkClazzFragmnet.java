/*
 * Lists the students returned for one homework and ranks them. When the list arrives, onResponse
 * reorders it so that finished students come first, followed by score, amend count and elapsed
 * time. convert numbers each row by its adapter position and colors the first three places only
 * for finished students. The request is sent as soon as the view exists, with the homework id as
 * its only parameter.
 */
package com.sytetor.smart.classroom.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.annimon.stream.ComparatorCompat;
import com.annimon.stream.Stream;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Student;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.like.rapidui.base.BaseListFragment;
import com.like.rapidui.base.Request;
import com.like.rapidui.ui.picasso.transformation.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkClazzFragmnet extends BaseListFragment<Student> {
    private int mHomeworkId;

    public static HomeworkClazzFragmnet getInstance(int homeworkId) {
        HomeworkClazzFragmnet fragmnet = new HomeworkClazzFragmnet();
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
        return ApiUrl.API_HOMEWORK_CLAZZ;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list loads as soon as the view is created, without waiting for a refresh gesture.
        load();
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map=new HashMap<>();
        map.put("homeworkId",mHomeworkId+"");
        return map;
    }

    @Override
    public void convert(BaseViewHolder helper, Student item) {
        // Picasso crops either source to a circle; the bundled logo stands in for an empty avatar.
        if(!TextUtils.isEmpty(item.getAvatar())){
            Picasso.get()
                    .load(item.getAvatar())
                    .transform(new CircleTransformation())
                    .into(((ImageView) helper.getView(R.id.avatar)));
        }
        else{
            Picasso.get()
                    .load(R.mipmap.logo)
                    .transform(new CircleTransformation())
                    .into(((ImageView) helper.getView(R.id.avatar)));
        }
        helper.setText(R.id.tv_name, item.getName());
        // hasDone 0 means unfinished, so the finish time and elapsed time are hidden. Any other
        // value shows the score with two decimals, for example 87.5 as "得分：87.50".
        if (item.getHasDone() == 0) {
            helper.setText(R.id.tv_phone, "未完成");
            helper.setGone(R.id.finished_time,false);
            helper.setGone(R.id.elapsed_time,false);
        } else {
            helper.setGone(R.id.finished_time,true);
            helper.setGone(R.id.elapsed_time,true);
            helper.setText(R.id.tv_phone, String.format("得分：%.2f", item.getScore()));
            helper.setText(R.id.finished_time, "完成时间：" + item.getFinishedTime());
            // Elapsed time is in milliseconds: 12345 becomes 12.345 and is shown as "耗时12.3秒".
            helper.setText(R.id.elapsed_time, String.format("耗时%.1f秒", (item.getElapsedTime() / 1000.f)));
        }
        // The rank shown is the adapter position plus one, so it is correct only because
        // onResponse has already sorted the list.
        int position = helper.getAdapterPosition();
        helper.setText(R.id.textView2, (position + 1) + "");
        // Red, orange and yellow mark the first three places, but only when hasDone equals 1;
        // unfinished students in those places stay grey.
        if (position == 0 && item.getHasDone() == 1)
            helper.setTextColor(R.id.textView2, Color.parseColor("#ff0000"));
        else if (position == 1 && item.getHasDone() == 1)
            helper.setTextColor(R.id.textView2, Color.parseColor("#ff9900"));
        else if (position == 2 && item.getHasDone() == 1)
            helper.setTextColor(R.id.textView2, Color.parseColor("#ffff00"));
        else
            helper.setTextColor(R.id.textView2, Color.parseColor("#999999"));
    }

    @Override
    public void onResponse(Request request, CharSequence resultData) {
        super.onResponse(request, resultData);

        if (ApiUrl.API_HOMEWORK_CLAZZ.equals(request.getUrl())) {
            // Each later sort takes priority. If each sort keeps equal items in their previous
            // order, the final key order is hasDone descending, score descending, amend times
            // ascending, then elapsed time ascending. Example: of two finished students who both
            // scored 90, one who amended once and one who never did, the one who never amended
            // ranks higher.
            List<Student> list = Stream.of(mAdapter.getData())
                    .sorted(ComparatorCompat.comparing(Student::getElapsedTime))
                    .sorted(ComparatorCompat.comparing(Student::getAmendTimes))
                    .sorted(ComparatorCompat.comparing(Student::getScore).reversed())
                    .sorted(ComparatorCompat.comparing(Student::getHasDone).reversed())
                    .toList();
            mAdapter.replaceData(list);
        }
    }

    @Override
    public int getItemView() {
        return R.layout.item_score;
    }
}
