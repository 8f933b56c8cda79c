/*
 * Plays one video with ExoPlayer above a list of its comments, and after playback ends offers a
 * follow-up test. onCreate builds the player and its listener, and onResume requests the video
 * info once. The info response fills the header, starts the comment list and prepares the player
 * with the video's address. Reaching the end of playback opens a dialog that requests the test
 * questions, and their response opens ExamActivity. updatePlayerViewMode sizes the player for each
 * orientation, and the base class shows the comments through getUrl, getParams_2, convert and
 * getItemView.
 */
package com.sytetor.smart.classroom.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.reflect.TypeToken;
import com.sytetor.smart.classroom.BaseOtherListActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.entity.Comment;
import com.sytetor.smart.classroom.entity.Question;
import com.sytetor.smart.classroom.entity.Video;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.CommentDialog;
import com.sytetor.smart.classroom.framework.ui.MakeSureDialog;
import com.sytetor.smart.classroom.framework.ui.McPlayerView;
import com.like.rapidui.base.Request;
import com.like.rapidui.ui.icon.widget.IconFontWrapLayout;
import com.like.rapidui.ui.picasso.transformation.CircleTransformation;
import com.like.rapidui.utils.ViewUtils;
import com.like.widget.TagView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.support.widget.SkinCompatProgressBar;

public class ExoVideoActivity extends BaseOtherListActivity<Comment> {
    /**
     * Read from the launch extras in onCreate, and sent as "videoId" with the info, comment-list
     * and send-comment requests.
     */
    private int mVideoId;
    private McPlayerView mPlayerView;

    /**
     * Created in onCreate, paused in onStop, played again in onResume and released in onDestroy.
     */
    private ExoPlayer mExoPlayer;

    private IconFontWrapLayout mIfwComment, mIfwTimes;
    private TextView mTitle, mVideoTitle;
    private TagView mTags;
    private CommentDialog mCommentDialog;

    /**
     * Stays null until the info response arrives, which is why onResume requests the info only
     * while it is null.
     */
    private Video mVideo;

    private SkinCompatProgressBar mSkinCompatProgressBar;

    /**
     * Background colours for tag chips, chosen by the running tag count modulo 4 in
     * updateVideoInfo.
     */
    private int[] mTagColors = new int[]{Color.parseColor("#e3414f"), Color.parseColor("#e67500"), Color.parseColor("#33b5e5"), Color.parseColor("#18b15f")};

    @Override
    public View getHeadView() {
        // Keeps the header's title and tag views in fields so that updateVideoInfo can fill them
        // later.
        View view = getLayoutInflater().inflate(R.layout.layout_head_video, null);
        mTitle = view.findViewById(R.id.tv_name);
        mTags = view.findViewById(R.id.tags);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVideoId = mExtra.getInt("videoId");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mIfwComment = findViewById(R.id.ifw_comment);
        mIfwTimes = findViewById(R.id.ifw_times);

        mSkinCompatProgressBar = findViewById(R.id.scp_progress);
        mSkinCompatProgressBar.setVisibility(View.GONE);

        // Builds a new CommentDialog on each tap. Committing always closes the dialog, and only
        // non-empty text is sent.
        findViewById(R.id.layout_comment).setOnClickListener(v -> {
            mCommentDialog = new CommentDialog(ExoVideoActivity.this);
            mCommentDialog.setOnCommitListener(comment -> {
                mCommentDialog.dismiss();
                if (TextUtils.isEmpty(comment)) {
                    showShort("请输入评论再提交");
                } else {
                    submitComment(comment);
                }
            });
            mCommentDialog.show();
        });

        TrackSelector trackSelector = new DefaultTrackSelector();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        // Set before any media exists, so playback starts by itself once onResponse prepares the
        // source.
        mExoPlayer.setPlayWhenReady(true);

        mPlayerView = findViewById(R.id.player_view);
        mPlayerView.setControllerAutoShow(true);
        mPlayerView.setPlayer(mExoPlayer);

        PlayerControlView pcv = mPlayerView.getController();

        // The back button and title live inside the player's controller layout, so they are looked
        // up through the controller and not the activity.
        pcv.findViewById(R.id.back).setOnClickListener(v -> finish());
        mVideoTitle = pcv.findViewById(R.id.title);

        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.e("onLoadingChanged", "");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.e("onLoadingChanged", "");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.e("onLoadingChanged", isLoading + "");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only the ended state opens the test dialog. The player is prepared only after
                // mVideo is set, so mVideo.getId() in the positive button has a value.
                if (playbackState == Player.STATE_ENDED) {
                    new MakeSureDialog.Builder(ExoVideoActivity.this)
                            .message("视频学习完成，是否开始进行测试？")
                            .title("提示")
                            .positive("开始测试", (dialog, which) -> {
                                Map<String, String> params = new HashMap<>(16);
                                params.put("videoId", mVideo.getId() + "");
                                load(ApiUrl.API_VIDEO_QUESTION, params, null);
                            })
                            .negative("返回首页", (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            }).create().show();
                } else {
                    Log.e("log", "" + playbackState);
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.e("onLoadingChanged", "");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Hides the progress bar on a playback error; onCreate already hides it at start.
                mSkinCompatProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the info only on the first resume. Later resumes reuse mVideo and just re-apply
        // the layout and resume playback.
        if (null == mVideo) {
            Map<String, String> params = new HashMap<>(16);
            params.put("videoId", mVideoId + "");
            load(ApiUrl.API_VIDEO_INFO, params, null, "初始化..");
        }
        updatePlayerViewMode();
        mExoPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses playback while the screen is away; onResume plays on. An ended video stays as it
        // is, so its end dialog is not shown again.
        if (mExoPlayer.getPlaybackState() != Player.STATE_ENDED) mExoPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the base class tears down the activity.
        if (null != mExoPlayer) {
            mExoPlayer.release();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the player size whenever the orientation changes, as onResume does on each
        // resume.
        updatePlayerViewMode();
    }

    private boolean isStrangePhone() {
        // On the listed devices, landscape skips the fullscreen flags but still stretches the
        // player to fill the parent.
        boolean strangePhone = Build.DEVICE.equalsIgnoreCase("mx5") || Build.DEVICE.equalsIgnoreCase("Redmi Note2")
                || Build.DEVICE.equalsIgnoreCase("Z00A_1") || Build.DEVICE.equalsIgnoreCase("hwH60-L02")
                || Build.DEVICE.equalsIgnoreCase("hermes") || (Build.DEVICE.equalsIgnoreCase("V4") && Build.MANUFACTURER.equalsIgnoreCase("Meitu"))
                || (Build.DEVICE.equalsIgnoreCase("m1metal") && Build.MANUFACTURER.equalsIgnoreCase("Meizu"));
        return strangePhone;
    }

    private void updatePlayerViewMode() {
        if (mPlayerView != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                // In portrait the height follows the screen width at 16:9. For example, a width of
                // 1080 px gives 1080 * 9 / 16 = 607.5, which is truncated to 607.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPlayerView.getLayoutParams();
                //16:9
                params.height = (int) (ViewUtils.getInstance(this).getWidth() * 9.0f / 16.0f);
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;

            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Fullscreen window flag plus immersive-sticky system UI flags hide the status and
                // navigation bars; a swipe shows them only briefly.
                if (!isStrangePhone()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPlayerView.getLayoutParams();
                //全屏
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }

    private void submitComment(String comment) {
        Map<String, String> params = new HashMap<>(16);
        params.put("videoId", mVideoId + "");
        params.put("comment", comment);
        // The send-comment response is handled in onResponse, which shows a toast and reloads the
        // list.
        load(ApiUrl.API_VIDEO_SEND_COMMENT, params, null, "评论中..");
    }

    @Override
    public String getUrl() {
        // These two overrides give the base class the comment endpoint and its videoId parameter.
        return ApiUrl.API_VIDEO_COMMENT;
    }

    @Override
    public Map<String, String> getParams_2() {
        Map<String, String> params = new HashMap<>();
        params.put("videoId", mVideoId + "");
        return params;
    }

    private void updateVideoInfo() {
        // The title goes both to the controller overlay and to the list header.
        mVideoTitle.setText(mVideo.getTitle());
        mTitle.setText(mVideo.getTitle());

        mIfwComment.setTitle(mVideo.getVideoCommentCount() + "").commit();
        mIfwTimes.setTitle(mVideo.getVisitTimes() + "").commit();

        // Clears the old chips first, so a repeated call does not add them twice, and an empty tag
        // string leaves none.
        mTags.removeAll();

        int i = 0;

        if (!TextUtils.isEmpty(mVideo.getTag())) {
            String tags[] = mVideo.getTag().split(",");
            for (String tag : tags) {
                // The count goes up before use, so the first tag takes colour 1. For "a,b,c,d,e"
                // the indices are 1, 2, 3, 0 and 1.
                i++;
                mTags.newTag(tag).background(new ColorDrawable(mTagColors[i % 4])).textSize(ViewUtils.getInstance(this).dipToPx(8)).padding(ViewUtils.getInstance(this).dipToPx(4)).textColor(Color.WHITE).add();
            }
        }
    }


    @Override
    public void onResponse(Request request, CharSequence response) {
        super.onResponse(request, response);
        if (ApiUrl.API_VIDEO_INFO.equals(request.getUrl())) {
            // Only the info response sets mVideo. The header, the comment list and the player all
            // follow from it.
            mVideo = mJson.fromJson((String) response, Video.class);
            load();

            updateVideoInfo();

            // The media URI is taken from the video's vod id, and the player reads it through a
            // default HTTP data source with a fixed user-agent tag.
            ExtractorMediaSource mediasource = new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, Util.getUserAgent(this, "RapidDevFrame"), new DefaultBandwidthMeter())).createMediaSource(Uri.parse(mVideo.getVodId()), null, null);

            mExoPlayer.prepare(mediasource);
        }

        // After a successful comment, load() is called again so the new comment shows in the list.
        if (ApiUrl.API_VIDEO_SEND_COMMENT.equals(request.getUrl())) {
            showShort("评论成功");
            load();
        }

        if (ApiUrl.API_VIDEO_QUESTION.equals(request.getUrl())) {
            List<Question> list = mJson.fromJson((String) response, new TypeToken<List<Question>>() {
            }.getType());

            // A null or empty question list shows a toast and stays here. Otherwise the questions,
            // test mode and ids go to ExamActivity.
            if (null != list && list.size() > 0) {
                Map<String, Object> params = new HashMap<>();
                params.put("questions", list);
                params.put("mode", ExamActivity.VIDEOTEST);
                params.put("video_id", mVideoId);
                params.put("homework_id", 630446440);
                jumpTo(ExamActivity.class, params);
            } else {
                showShort("本视频暂时没有测试题");
            }
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_exo_video;
    }

    @Override
    public void convert(BaseViewHolder helper, Comment item) {
        // An empty avatar is replaced with the site domain, so Picasso never gets an empty path. A
        // failed load shows the logo instead.
        if (TextUtils.isEmpty(item.getUserAvatar())) {
            item.setUserAvatar(ApiUrl.DOMAIN);
        }
        //头像
        Picasso.get().load(item.getUserAvatar()).error(R.mipmap.logo)
                .transform(new CircleTransformation())//输出为圆形图片
                .into((ImageView) helper.getView(R.id.avatar));

        helper.setText(R.id.tv_name, item.getUserName());
        helper.setText(R.id.tv_comment, item.getComment());
    }

    @Override
    public int getItemView() {
        return R.layout.item_comment;
    }
}
