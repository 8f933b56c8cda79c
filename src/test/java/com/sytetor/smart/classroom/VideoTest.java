/*
 * Robolectric tests for the video side of the app: the course video lists and their empty states,
 * search, the video page with comments and its end-of-video test, class notices, test records, and
 * the score chart. Expected dates are computed from LocalDate.now(), so the seeded data is read as
 * relative to today. started pops the next launched intent. awaitStarted only peeks, leaving the
 * activity for Host.next. row scrolls a RecyclerView and returns a bound item view. video
 * registers a 1000 ms media file before building ExoVideoActivity, so playback ends within the
 * 1500 ms the tests let run. chart opens the score chart for the first account, and pick chooses a
 * date in its start or end field.
 */
package com.sytetor.smart.classroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sytetor.smart.classroom.activity.ClazzApplyNewActivity;
import com.sytetor.smart.classroom.activity.ExamActivity;
import com.sytetor.smart.classroom.activity.ExoVideoActivity;
import com.sytetor.smart.classroom.activity.LoginActivity;
import com.sytetor.smart.classroom.activity.NotificationListActivity;
import com.sytetor.smart.classroom.activity.ResultActivity;
import com.sytetor.smart.classroom.activity.StudentCountActivity;
import com.sytetor.smart.classroom.activity.TestRecordListActivity;
import com.sytetor.smart.classroom.entity.Question;
import com.sytetor.smart.classroom.fragment.CourseFragment;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.ArcProgress;
import com.sytetor.smart.classroom.framework.ui.MakeSureDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {
    @Test
    public void courseListShowsClassVideosAndOpensThem() {
        Host.login("13800000001");
        MainActivity main = Host.launch(MainActivity.class, null);
        View tabs = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tab);
        assertEquals(Arrays.asList("数学", "语文", "英语", "科学"), Host.texts(tabs));
        RecyclerView list = course(main).getView().findViewById(R.id.recyclerView);
        Host.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("数学游戏：24点", "数学游戏", "5", LocalDate.now().minusDays(3).toString(), "0"), Host.texts(row(list, 0)));
        View first = row(list, 2);
        assertEquals(Arrays.asList("两位数乘一位数", "乘法", "三年级", "36", LocalDate.now().minusDays(20).toString(), "2", "测试成绩（点击查看解析）"), Host.texts(first));
        assertEquals(50, ((ArcProgress) first.findViewById(R.id.progress)).getProgress());
        first.performClick();
        // started consumes this intent, so the await below sees only the launch from the answer
        // area.
        assertEquals(1, started().getIntExtra("videoId", 0));
        first.findViewById(R.id.layout_answer).performClick();
        Intent exam = awaitStarted();
        assertEquals(ExamActivity.ANALYSIS, exam.getIntExtra(ExamActivity.MODE, -1));
        List<Question> questions = (List<Question>) exam.getSerializableExtra(ExamActivity.QUESTIONS);
        assertEquals(Arrays.asList("B", "5"), questions.stream().map(Question::getMyAnswer).collect(Collectors.toList()));
    }

    @Test
    public void courseEmptyViewAsksToLogInOrJoinClass() {
        CourseFragment math = course(Host.launch(MainActivity.class, null));
        Host.run(100);
        find(math.getView(), "请先登录").performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        Host.login("13800000002");
        CourseFragment other = course(Host.launch(MainActivity.class, null));
        Host.run(300);
        find(other.getView(), "请先加入班级").performClick();
        assertEquals(ClazzApplyNewActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void searchLoadsVideosAsTypedAndOpensThem() {
        MainActivity main = Host.launch(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.item_right_text);
        Activity search = Host.next();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        ((EditText) search.findViewById(R.id.et_search)).setText("乘法");
        Host.await(() -> Host.texts(search).contains("两位数乘一位数"));
        assertEquals(Arrays.asList("两位数乘一位数", "36"), Host.texts(row(list, 0)));
        ((EditText) search.findViewById(R.id.et_search)).setText("长度");
        Host.await(() -> Host.texts(search).contains("认识长度单位"));
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        assertEquals(2, started().getIntExtra("videoId", 0));
    }

    @Test
    public void videoPageShowsInfoAndSendsComment() throws Exception {
        Host.login("13800000001");
        ExoVideoActivity page = video(1).get();
        assertTrue(Host.texts(page).contains("两位数乘一位数 | 乘法 | 三年级 | 刘小丽 | 乘法口诀要多背。"));
        assertEquals("37", Host.texts(page.findViewById(R.id.ifw_times)).get(1));
        assertEquals("2", Host.texts(page.findViewById(R.id.ifw_comment)).get(1));
        page.findViewById(R.id.layout_comment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        assertEquals("请输入评论再提交", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.layout_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("我学会了");
        dialog.findViewById(R.id.tv_send).performClick();
        Host.await(() -> Host.texts(page).contains("张小明 | 我学会了"));
        JsonArray comments = Host.api(ApiUrl.API_VIDEO_COMMENT, "videoId=1").getAsJsonArray("data");
        assertEquals(3, comments.size());
        assertEquals("我学会了", comments.get(0).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void videoEndLeadsToTestAndStoresRecord() throws Exception {
        Host.login("13800000001");
        // The end-of-video prompt must not appear while the page is stopped, even after the 1000
        // ms clip's run time. It appears once the page is back and playing, and accepting it opens
        // the video test.
        ActivityController<ExoVideoActivity> page = video(1);
        page.pause().stop();
        Host.run(1500);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MakeSureDialog));
        page.restart().resume();
        Host.run(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        awaitStarted();
        ExamActivity exam = (ExamActivity) Host.next();
        assertEquals(ExamActivity.VIDEOTEST, exam.getIntent().getIntExtra(ExamActivity.MODE, -1));
        // Answering B on page 0 and 6 on page 1 is expected to score 100.00. The stored records
        // then number two, with the new one first for video 1 and a score of 100.
        Host.page(exam, 0).findViewById(R.id.tv_b).performClick();
        ((EditText) Host.page(exam, 1).findViewById(R.id.et_fill)).setText("6");
        shadowOf(exam).clickMenuItem(R.id.item_right_text);
        awaitStarted();
        ResultActivity result = (ResultActivity) Host.next();
        assertEquals("100.00", ((TextView) result.findViewById(R.id.tv_grade)).getText().toString());
        JsonArray records = Host.api(ApiUrl.API_TEST_RECORD, "").getAsJsonArray("data");
        assertEquals(2, records.size());
        JsonObject last = records.get(0).getAsJsonObject();
        assertEquals(1, last.get("videoId").getAsInt());
        assertEquals(100, last.get("score").getAsInt());
    }

    @Test
    public void videoWithoutQuestionsSaysSo() {
        Host.login("13800000001");
        video(3);
        Host.run(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Host.await(() -> "本视频暂时没有测试题".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started());
    }

    @Test
    public void noticesListTheClassNotices() {
        Host.login("13800000001");
        // Only notices for clazzId 1 are listed. Host.texts joins the page's texts with " | ", so
        // each notice is matched as one run of sender, text, time and other fields.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationListActivity.class).putExtra("clazzId", 1);
        NotificationListActivity notices = Host.launch(NotificationListActivity.class, intent);
        Host.await(() -> Host.texts(notices).contains("王芳"));
        String texts = Host.texts(notices);
        assertTrue(texts.contains("李强 | 数学作业《乘法练习》已发布，请按时完成。 | " + LocalDate.now().minusDays(5) + " 08:05:00 | 王芳 | 本周五"));
        assertFalse(texts.contains("英语听写"));
    }

    @Test
    public void testRecordsOpenTheirAnalysis() {
        Host.login("13800000001");
        TestRecordListActivity records = Host.launch(TestRecordListActivity.class, null);
        RecyclerView list = records.findViewById(R.id.recyclerView);
        Host.await(() -> Host.texts(records).contains("两位数乘一位数"));
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertTrue(Host.texts(row).containsAll(Arrays.asList("两位数乘一位数", LocalDate.now().minusDays(6).toString())));
        assertEquals(50, ((ArcProgress) row.findViewById(R.id.progress)).getProgress());
        row.performClick();
        awaitStarted();
        ExamActivity exam = (ExamActivity) Host.next();
        assertTrue(Host.texts(exam).startsWith("试题解析 | 乘法 | 25 × 4 = ?"));
        assertTrue(Host.texts(Host.page(exam, 1)).containsAll(Arrays.asList("5", "6")));
    }

    @Test
    public void progressChartSumsScoresPerSubjectByDate() {
        StudentCountActivity chart = chart();
        LineChart lines = chart.findViewById(R.id.chart);
        assertEquals("133.34分", score(chart));
        assertEquals("[语文[66.67, 0.0], 数学[0.0, 0.0], 英语[0.0, 0.0], 科学[0.0, 66.67]]", lines(lines));
        assertEquals(LocalDate.now().minusDays(4).toString(), lines.getXAxis().getValueFormatter().getFormattedValue(0, lines.getXAxis()));
        pick(chart, R.id.ifw_start, LocalDate.now().minusDays(3));
        assertEquals("66.67分", score(chart));
        assertEquals("[语文[0.0], 数学[0.0], 英语[0.0], 科学[66.67]]", lines(lines));
    }

    @Test
    public void dateFilterKeepsTheEndDayWholeAndEmptiesAReversedRange() {
        StudentCountActivity chart = chart();
        pick(chart, R.id.ifw_end, LocalDate.now().minusDays(4));
        assertEquals("66.67分", score(chart));
        pick(chart, R.id.ifw_start, LocalDate.now().minusDays(3));
        assertEquals("0分", score(chart));
        assertNull(((LineChart) chart.findViewById(R.id.chart)).getData());
    }

    private static StudentCountActivity chart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentCountActivity.class)
                .putExtra("studentId", Host.login("13800000001").getId() + "");
        StudentCountActivity chart = Host.launch(StudentCountActivity.class, intent);
        // Chart data is set only after loading, so the method waits until getData is no longer
        // null.
        Host.await(() -> ((LineChart) chart.findViewById(R.id.chart)).getData() != null);
        return chart;
    }

    private static String score(Activity chart) {
        // The score field's last text is the value, such as "66.67分".
        List<String> texts = Host.texts(chart.findViewById(R.id.ifw_score));
        return texts.get(texts.size() - 1);
    }

    private static String lines(LineChart chart) {
        // Each data set is written as its label followed by its y values, for example 科学[0.0,
        // 66.67].
        return chart.getData().getDataSets().stream().map(set -> set.getLabel()
                + set.getValues().stream().map(e -> e.getY()).collect(Collectors.toList())).collect(Collectors.toList()).toString();
    }

    private static void pick(Activity activity, int field, LocalDate date) {
        activity.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the filtered reload run before the caller reads the chart.
        Host.run(50);
    }

    private static ActivityController<ExoVideoActivity> video(int id) {
        // Any media source for lesson.wav is given a 1000 ms length, so playback completes inside
        // the tests' 1500 ms runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiUrl.DOMAIN + "/files/lesson.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoVideoActivity.class).putExtra("videoId", id);
        ActivityController<ExoVideoActivity> page = Robolectric.buildActivity(ExoVideoActivity.class, intent).setup();
        // The page is ready once the video name has loaded into tv_name.
        Host.await(() -> ((TextView) page.get().findViewById(R.id.tv_name)).length() > 0);
        return page;
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent awaitStarted() {
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static View find(View view, String text) {
        // A depth-first search returns the first TextView whose text matches exactly.
        // contentEquals compares any CharSequence, so styled text also matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and running the queue lets the RecyclerView bind the row. Otherwise
        // findViewHolderForAdapterPosition could return null for a row off screen.
        list.scrollToPosition(position);
        Host.run(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CourseFragment course(MainActivity main) {
        // The first fragment of the home screen hosts one child fragment per course. The one with
        // courseId 2 is returned, and the test fails if there is none.
        Fragment list = main.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : list.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("courseId") == 2) return (CourseFragment) f;
        }
        throw new AssertionError("no math tab");
    }
}
