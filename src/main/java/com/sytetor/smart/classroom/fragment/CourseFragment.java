/*
 * Shows one course's videos for the signed-in user, but only after that user has joined a class.
 * Otherwise the list is cleared and the empty view becomes a shortcut to login or to the class
 * application screen. onResume decides which case applies. When no class is set it also requests
 * user info, and onResponse stores the returned user and updates the empty view. The parser from
 * getDataParser keeps only the video array of a reply, and convert binds each Video to a row.
 * Tapping a row opens the player; tapping its answer area fetches the test record, and onResponse
 * then opens the exam screen in analysis mode with the returned questions.
 */
package com.sytetor.smart.classroom.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.sytetor.smart.classroom.MainApplication;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.activity.ClazzApplyNewActivity;
import com.sytetor.smart.classroom.activity.ExamActivity;
import com.sytetor.smart.classroom.activity.ExoVideoActivity;
import com.sytetor.smart.classroom.activity.LoginActivity;
import com.sytetor.smart.classroom.entity.Question;
import com.sytetor.smart.classroom.entity.User;
import com.sytetor.smart.classroom.entity.Video;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.ArcProgress;
import com.like.rapidui.base.BaseListFragment;
import com.like.rapidui.base.DataParser;
import com.like.rapidui.base.Request;
import com.like.rapidui.utils.ViewUtils;
import com.like.widget.TagView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseFragment extends BaseListFragment<Video> {
    /**
     * Used as the Picasso request tag. It is the class name, so every instance of this fragment
     * shares it, and pausing it in one list pauses thumbnail loads in all of them.
     */
    private String tag = CourseFragment.class.getName();
    private int mCourseId;
    /**
     * Tag颜色
     */
    private int[] mTagColors = {
            Color.parseColor("#e3414f"), Color.parseColor("#e67500"), Color.parseColor("#33b5e5"), Color.parseColor("#18b15f")
    };

    /**
     * Puts courseId in the arguments so that onCreate can read it back, also when the system
     * recreates the fragment from its arguments.
     */
    public static CourseFragment getInstance(int courseId) {
        CourseFragment fragment = new CourseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", courseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParams sends this value as the courseId request parameter.
        mCourseId = getArguments().getInt("courseId");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout.setOnRefreshListener(this::load);

        // While the list scrolls, image loads with this fragment's tag are paused, and they resume
        // once scrolling stops, so decoding thumbnails does not compete with the scroll.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Picasso.get().resumeTag(tag);
                } else {
                    Picasso.get().pauseTag(tag);
                }
            }
        });
    }

    @Override
    public String getUrl() {
        return ApiUrl.API_HOME_DATA;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A class id of 0 or -1 both count as no class joined. With a class the list loads
        // directly. Without one the list is emptied, the empty view points to the class
        // application, and user info is requested so that onResponse can check again with a fresh
        // user.
        if (MainApplication.getApp().isLoggedIn()) {
            //判断是否加入班级
            if (MainApplication.getApp().getUser_2().getClazzId() != 0 && MainApplication.getApp().getUser_2().getClazzId() != -1) {
                //换空数据时的样式
                mEmptyView.setMessage("没有数据");
                mEmptyView.getView().setOnClickListener(view -> {
                    //点击方法
                    load();
                });
                //第一次加载数据
                load();
            } else {
                //给用户提示
                mAdapter.replaceData(new ArrayList<>());
                //换空数据时的样式
                mEmptyView.setMessage("请先加入班级");
                mEmptyView.getView().setOnClickListener(view ->
                        jumpTo(ClazzApplyNewActivity.class)
                );
                //获取用户信息
                load(ApiUrl.API_USER_INFO, null, null);
            }
        } else {
            //给用户提示
            mAdapter.replaceData(new ArrayList<>());
            //换空数据时的样式
            mEmptyView.setMessage("请先登录");
            // Not logged in: no request is made, and tapping the empty view opens login.
            mEmptyView.getView().setOnClickListener(view ->
                    jumpTo(LoginActivity.class)
            );
        }
    }

    @Override
    public void convert(BaseViewHolder helper, Video item) {
        // An empty avatar is replaced with the domain URL so that Picasso gets a non-empty path;
        // if that load fails, the logo is shown.
        if (TextUtils.isEmpty(item.getAvatar())) {
            item.setAvatar(ApiUrl.DOMAIN);
        }
        // Decoded at 96 by 64 dp in RGB_565, which uses two bytes per pixel instead of four, and
        // tagged so the scroll listener can pause it.
        Picasso.get()
                .load(item.getAvatar())
                .error(R.mipmap.logo)
                .resize(ViewUtils.getInstance(getContext()).dipToPx(96f), ViewUtils.getInstance(getContext()).dipToPx(64f))
                .config(Bitmap.Config.RGB_565)
                .tag(tag)
                .into(((ImageView) helper.getView(R.id.avatar)));
        // Only the first ten characters of the create time are shown.
        helper.setText(R.id.tv_name, item.getTitle())
                .setText(R.id.ifw_times, item.getVisitTimes() + "")
                .setText(R.id.ifw_date, item.getCreateTime().substring(0, 10))
                .setText(R.id.ifw_comment, item.getVideoCommentCount() + "");

        TagView tagContainerLayout = helper.getView(R.id.tags);
        // Rows are recycled, so tags from a previously bound video are removed before this video's
        // tags are added.
        tagContainerLayout.removeAll();
        if (!TextUtils.isEmpty(item.getTag())) {
            String[] tags = item.getTag().split(",");
            // i is raised before it is used, so tags take colors 1, 2, 3, 0, 1 and so on: for
            // "a,b,c,d,e" the first tag gets the second color and the fourth wraps around to the
            // first.
            int i = 0;
            for (String tag : tags) {
                i++;
                tagContainerLayout.newTag(tag)
                        .background(new ColorDrawable(mTagColors[i % 4]))
                        .textSize(ViewUtils.getInstance(getContext()).dipToPx(8f))
                        .padding(ViewUtils.getInstance(getContext()).dipToPx(4f))
                        .textColor(Color.WHITE)
                        .add();
            }
        }
        // The answer area is visible only for a positive test record id, so the click handler
        // below can only be reached when there is a record to fetch.
        helper.setGone(R.id.layout_answer, item.getVideoTestRecordId() > 0);

        ArcProgress arcProgress = helper.getView(R.id.progress);
        arcProgress.setProgress(item.getScore());
        // Opens the player with this video's id passed under the key videoId.
        helper.itemView.setOnClickListener(view -> {
            Map<String, Object> map = new HashMap<>();
            map.put("videoId", item.getId());
            jumpTo(ExoVideoActivity.class, map);
        });

        // The reply to this request is handled in onResponse, which opens the exam screen.
        helper.getView(R.id.layout_answer).setOnClickListener(view -> {
            Map<String, String> params = new HashMap<>(16);
            params.put("recordId", item.getVideoTestRecordId() + "");
            load(ApiUrl.API_VIDEO_TEST_RECORD, params, null);
        });
    }

    /**
     * Load-more paging is turned off for this list.
     */
    @Override
    public boolean getEnableLoadMore() {
        return false;
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_course;
    }

    @Override
    public int getItemView() {
        return R.layout.play;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>(16);
        params.put("courseId", mCourseId + "");
        return params;
    }

    @Override
    public void onResponse(Request request, CharSequence resultData) {
        super.onResponse(request, resultData);
        if (ApiUrl.API_VIDEO_TEST_RECORD.equals(request.getUrl())) {
            // The TypeToken keeps the generic element type, so Gson builds Question objects
            // instead of untyped maps.
            Type dataType = new TypeToken<ArrayList<Question>>() {
            }.getType();
            List<Question> questions = mJson.fromJson((String) resultData, dataType);
            // The exam screen is opened in analysis mode with the fetched questions.
            Map<String, Object> map = new HashMap<>();
            map.put("homework_id", 630446440);
            map.put("mode", ExamActivity.ANALYSIS);
            map.put("questions", questions);
            jumpTo(ExamActivity.class, map);
        }
        if (ApiUrl.API_USER_INFO.equals(request.getUrl())) {
            // Stores the fresh user and repeats onResume's class check. When a class is now set,
            // only the empty view is reset; the list then reloads on a tap or on the next
            // onResume.
            User user = mJson.fromJson((String) resultData, User.class);
            MainApplication.getApp().setUser(user);

            //判断是否加入班级
            if (MainApplication.getApp().getUser_2().getClazzId() != 0 && MainApplication.getApp().getUser_2().getClazzId() != -1) {
                //换空数据时的样式
                mEmptyView.setMessage("没有数据");
                mEmptyView.getView().setOnClickListener(view -> {
                    //点击方法
                    load();
                });
            } else {
                //给用户提示
                mAdapter.replaceData(new ArrayList<>());
                //换空数据时的样式
                mEmptyView.setMessage("请先加入班级");
                mEmptyView.getView().setOnClickListener(view ->
                        jumpTo(ClazzApplyNewActivity.class)
                );
            }
        }
    }

    @Override
    public void onError(Request request, int errorType, String errorMessage) {
        super.onError(request, errorType, errorMessage);
        // A failed home-data request empties the list and refreshes the user info, so the empty
        // view message follows the user's current class state.
        if (ApiUrl.API_HOME_DATA.equals(request.getUrl())) {
            mAdapter.replaceData(new ArrayList<>());
            load(ApiUrl.API_USER_INFO, null, null);
        }
    }

    @Override
    public DataParser getDataParser() {
        // Parses the reply into Dto and returns only its video array, turned back into JSON text.
        return jsonData -> {
            Dto dto = mJson.fromJson(jsonData, Dto.class);
            return mJson.toJson(dto.getVideo());
        };
    }

    /**
     * Mirrors only the video field of the home-data reply; Gson ignores the other fields of the
     * JSON.
     */
    private class Dto {
        List<Video> video;

        public List<Video> getVideo() {
            return video;
        }

        public void setVideo(List<Video> video) {
            this.video = video;
        }
    }
}
