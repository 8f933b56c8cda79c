/*
 * Shows the student's homework list and a class notice panel, and opens the exam or result screen
 * when a row is tapped. Each resume empties the list and fires two loads: the list from getUrl and
 * the notice. Tapping a row fires a further request for that homework's questions or its answer
 * record. All replies arrive in onResponse, which tells them apart by request URL. So row data
 * needed later, such as the homework id, the deadline and the expired flag, travels in the request
 * parameters and is read back from request.getParams() there.
 */
package com.sytetor.smart.classroom.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.activity.ExamActivity;
import com.sytetor.smart.classroom.activity.HomeworkClazzActivity;
import com.sytetor.smart.classroom.activity.NotificationListActivity;
import com.sytetor.smart.classroom.activity.ResultActivity;
import com.sytetor.smart.classroom.entity.HomeWork;
import com.sytetor.smart.classroom.entity.Notification;
import com.sytetor.smart.classroom.entity.Question;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.ArcProgress;
import com.like.rapidui.base.BaseListFragment;
import com.like.rapidui.base.Request;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 作业列表Fragment
 */
public class HomeworkFragment extends BaseListFragment<HomeWork> {

    /**
     * Notice panel views are bound in onViewCreated and then filled or hidden when the notice
     * request answers.
     */
    private TextView content,time,more;
    private View notice;
    
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        ((Toolbar) mRootView.findViewById(R.id.toolbar)).setTitle("班级");
        fixToolbar((Toolbar) mRootView.findViewById(R.id.toolbar));
        content = (TextView) mRootView.findViewById(R.id.text_notice_content);
        time = (TextView) mRootView.findViewById(R.id.text_notice_time);
        more = (TextView) mRootView.findViewById(R.id.text_notice_more);
        notice = mRootView.findViewById(R.id.layout_notice);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is emptied before the reload, so rows from the previous visit are not kept
        // while the reload runs.
        mAdapter.setNewData(new ArrayList<HomeWork>());
        load();
        // The notice is a separate request with no params; both its reply and its failure are
        // handled by URL further down.
        load(ApiUrl.API_NOTICE, null, null);
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_HOMEWORK_LIST;
    }
    /**
     * The base class gets every response first. The branches here react only to the three URLs
     * this fragment requests itself.
     */
    @Override
    public void onResponse(Request request, CharSequence response) {
        super.onResponse(request, response);
        if (ApiUrl.API_QUESTION_GET_EXERCISES.equals(request.getUrl())) {
            ArrayList<Question> questions = mJson.fromJson((String) response, new TypeToken<ArrayList<Question>>() {
            }.getType());
            if (questions != null && questions.size() > 0) {
                Map<String, Object> params = new HashMap<>();
                params.put("questions", questions);
                // The click handler puts homeworkId as a String, so it is cast to String and
                // parsed here; for example "42" becomes 42.
                params.put("homework_id", Integer.valueOf((String) request.getParams().get("homeworkId")));
                params.put("title", "作业");
                // The key's presence, not its value, picks the mode. The click handler adds
                // "expired" only after the deadline has passed, which opens the exam in analysis
                // mode instead of answer mode.
                if (request.getParams().get("expired") != null)
                    params.put("mode", ExamActivity.ANALYSIS);
                else
                    params.put("mode", ExamActivity.QUESTION);
                params.put("expireTime", request.getParams().get("expireTime"));
                jumpTo(ExamActivity.class, params);
            } else {
                // A null or empty question list shows a toast and opens nothing.
                showShort("此单元暂时没有测试");
            }
        }

        // A finished homework's record comes back as a question list and opens the result screen
        // in mode 1.
        if (ApiUrl.API_HOMEWORK_RECORD.equals(request.getUrl())) {
            ArrayList<Question> questions = mJson.fromJson((String) response, new TypeToken<ArrayList<Question>>() {
            }.getType());
            if (questions != null && questions.size() > 0) {
                Map<String, Object> params = new HashMap<>();
                params.put("homework_id", Integer.valueOf((String) request.getParams().get("homeworkId")));
                params.put("title", "作业");
                params.put("mode", 1);
                params.put("questions", questions);
                params.put("expireTime", request.getParams().get("expireTime"));
                jumpTo(ResultActivity.class, params);
            } else {
                showShort("此单元暂时没有测试");
            }
        }

        if(ApiUrl.API_NOTICE.equals(request.getUrl())){
            Notification notification = mJson.fromJson((String) response,Notification.class);
            // A null parse hides the panel. Otherwise the panel is shown, and "more" opens the
            // notification list for the notice's class.
            if(notification != null){
                notice.setVisibility(View.VISIBLE);
                content.setText(notification.getContent());
                time.setText(notification.getCreateTime());
                more.setOnClickListener((view)->{
                    Map<String,Object> params = new HashMap<>();
                    params.put("clazzId",notification.getClazzId());
                    jumpTo(NotificationListActivity.class,params);
                });
            }else{
                notice.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A failed notice request only hides the panel and skips the base error handling; failures of
     * any other request go to the base class.
     */
    @Override
    public void onError(Request request, int errorCode, String message) {
        if(ApiUrl.API_NOTICE.equals(request.getUrl())){
            notice.setVisibility(View.GONE);
        }else{
            super.onError(request, errorCode, message);
        }
    }

    @Override
    public void convert(BaseViewHolder holder, HomeWork item) {
        // Course ids 1 to 4 each pick a subject picture; any other id sets no image here.
        if (item.getCourseId() == 1)
            Picasso.get().load(R.mipmap.chinese).into((ImageView)holder.getView(R.id.image_homework_picture));
        if (item.getCourseId() == 2)
            Picasso.get().load(R.mipmap.math).into((ImageView)holder.getView(R.id.image_homework_picture));
        if (item.getCourseId() == 3)
            Picasso.get().load(R.mipmap.english).into((ImageView)holder.getView(R.id.image_homework_picture));
        if (item.getCourseId() == 4)
            Picasso.get().load(R.mipmap.science).into((ImageView)holder.getView(R.id.image_homework_picture));


        holder.setText(R.id.tv_name, item.getName());

        String name = item.getTeacherName();
        // The teacher suffix is added only when missing: "X" becomes "X老师", while a name already
        // ending in it stays unchanged.
        holder.setText(R.id.text_teacher,name.endsWith("老师") ? name : name+"老师");

        // BaseViewHolder.setGone(id, true) makes a view visible and false makes it gone. A done
        // homework therefore shows the score arc, the class detail link and the finish time, and
        // always hides the expired badge.
        if (item.getHasDone() == 1) {
            holder.setGone(R.id.progress, true);
            holder.setGone(R.id.clazz_detail, true);
            holder.setGone(R.id.text_finish, true);
            holder.setGone(R.id.status_expire, false);
            holder.setText(R.id.text_finish, "完成时间：" + item.getCreateTime());
            ArcProgress progress = (ArcProgress) holder.getView(R.id.progress);
            progress.setMax(100);
            // The score is cast to int against a max of 100, so 87.9 shows as 87.
            progress.setProgress((int) item.getScore());
            // The detail link and the score arc open the same class screen with the same params,
            // including fixed counts of 50 and 45.
            holder.setOnClickListener(R.id.clazz_detail,(view1)->{
                Map<String, Object> params = new HashMap<>();
                params.put("clazzId", item.getClazzId());
                params.put("homeworkId", item.getId());

                params.put("studentNum", 50);
                params.put("completeNum",45);
                jumpTo(HomeworkClazzActivity.class, params);
            });

            holder.setOnClickListener(R.id.progress,(view1)->{
                Map<String, Object> params = new HashMap<>();
                params.put("clazzId", item.getClazzId());
                params.put("homeworkId", item.getId());
                params.put("studentNum", 50);
                params.put("completeNum",45);
                jumpTo(HomeworkClazzActivity.class, params);
            });
        } else {
            holder.setGone(R.id.progress, false);
            holder.setGone(R.id.clazz_detail, false);
            holder.setGone(R.id.text_finish, false);

            // For an unfinished homework the badge shows only when the deadline parses and is at
            // or before now; a missing or unparsable deadline hides it.
            if (item.getExpireTime() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sdf.parse(item.getExpireTime());
                    if (date.getTime() <= System.currentTimeMillis()) {
                        holder.setGone(R.id.status_expire, true);
                    } else {
                        holder.setGone(R.id.status_expire, false);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.setGone(R.id.status_expire, false);
                }
            } else {
                holder.setGone(R.id.status_expire, false);
            }
        }


        // The first 10 characters are the "yyyy-MM-dd" part of the deadline, which drops the time
        // of day. A homework with no deadline shows none.
        holder.setText(R.id.textView,"期限："+(item.getExpireTime() == null ? "" : item.getExpireTime().substring(0,10)));

        // A tap sends a request whose reply is handled in onResponse. An unfinished homework
        // fetches its exercises, and a finished one fetches its answer record.
        holder.itemView.setOnClickListener(view -> {

            if (item.getHasDone() == 0) {
                Map<String, Object> params = new HashMap<>();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // With no deadline, or one that fails to parse, time keeps this initial value, so
                // "expired" is not sent.
                long time = Long.MAX_VALUE;
                try {
                    if (item.getExpireTime() != null) time = sdf.parse(item.getExpireTime()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only a deadline strictly before now adds the key. A deadline equal to now shows
                // the badge above but does not count as expired here.
                if (time < System.currentTimeMillis()) {
                    params.put("expired", "yes");
                }
                // Ids are sent as Strings, and onResponse relies on homeworkId being a String when
                // it casts it back.
                params.put("exercisesId", "" + item.getExercisesId());
                params.put("homeworkId", "" + item.getId());
                // The deadline rides along in the request so that onResponse can forward it to the
                // exam screen.
                params.put("expireTime", item.getExpireTime());
                load(ApiUrl.API_QUESTION_GET_EXERCISES, params, null);

            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("homeworkId", "" + item.getId());
                // As above, the deadline is echoed back so onResponse can hand it to the result
                // screen.
                params.put("expireTime", item.getExpireTime());
                load(ApiUrl.API_HOMEWORK_RECORD, params, null);
            }
        });

    }

    @Override
    public int getContentView() {
        return R.layout.fragment_homework;
    }

    @Override
    public int getItemView() {
        return R.layout.item_homework;
    }
}
