package com.sytetor.smart.classroom;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sytetor.smart.classroom.activity.ExamActivity;
import com.sytetor.smart.classroom.activity.HomeworkClazzActivity;
import com.sytetor.smart.classroom.activity.NotificationListActivity;
import com.sytetor.smart.classroom.activity.ResultActivity;
import com.sytetor.smart.classroom.entity.Question;
import com.sytetor.smart.classroom.fragment.HomeworkClazzFragmnet;
import com.sytetor.smart.classroom.fragment.HomeworkCorrectFragmnet;
import com.sytetor.smart.classroom.fragment.HomeworkFragment;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.ui.ArcProgress;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * rows() needs every row laid out as a child of the RecyclerView at the same time, and a tall
 * screen makes room for that.
 */
@Config(qualifiers = "h1600dp")
public class HomeworkTest extends AppTest {
    /**
     * Assigned by homeworkTab or directly by a test; notice and tab lookups read from whichever
     * screen was set last.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Host.login("13800000001");
    }

    @Test
    public void homeworkListShowsRowsNoticeAndOpensEachScreen() {
        RecyclerView rv = homeworkTab();
        // Each row is its visible texts in layout order, so an unfinished row has no 完成时间 or 班级详情
        // entry, and only the expired row carries 已过期.
        assertEquals("[[科学小测, 赵磊老师, 期限：" + day(3) + ", 完成时间：" + day(-1) + " 18:30:00, 班级详情], "
                + "[乘法练习, 李强老师, 期限：" + day(7) + "], [英语单词, 已过期, 张敏老师, 期限：" + day(-1) + "], "
                + "[古诗词练习, 王芳老师, 期限：" + day(-3) + ", 完成时间：" + day(-4) + " 19:12:00, 班级详情]]", rows(rv, 4).toString());
        // The arc holds an int, so it shows 66 where the result screen for the same homework shows
        // the grade 66.67.
        assertEquals(66, ((ArcProgress) row(rv, "科学小测").findViewById(R.id.progress)).getProgress());
        // The texts are joined with " | " across the whole window, so the message, its time and 更多
        // must appear next to each other in that order.
        assertTrue(Host.texts(main).contains("数学作业《乘法练习》已发布，请按时完成。 | " + day(-5) + " 08:05:00 | 更多"));
        main.findViewById(R.id.text_notice_more).performClick();
        assertEquals(1, started(NotificationListActivity.class).getIntExtra("clazzId", 0));
        // An open, unfinished row starts the exam with mode 1, the homework id 1 and all three of
        // its questions packed into the intent as a list.
        row(rv, "乘法练习").performClick();
        Intent exam = started(ExamActivity.class);
        assertEquals("1 1 3", exam.getIntExtra("mode", -1) + " " + exam.getIntExtra("homework_id", 0) + " " + ((List<?>) exam.getSerializableExtra("questions")).size());
        // An unfinished row whose deadline has passed opens the exam in ANALYSIS mode instead of
        // for answering.
        row(rv, "英语单词").performClick();
        assertEquals(ExamActivity.ANALYSIS, started(ExamActivity.class).getIntExtra("mode", -1));
        // A finished row goes straight to the result screen, and its questions already carry the
        // pupil's saved answers.
        row(rv, "古诗词练习").performClick();
        assertEquals("李白", ((Question) ((List<?>) started(ResultActivity.class).getSerializableExtra("questions")).get(1)).getMyAnswer());
        // A click on the arc, rather than on the row, opens the class view for this homework,
        // whose id is 4.
        row(rv, "科学小测").findViewById(R.id.progress).performClick();
        assertEquals(4, started(HomeworkClazzActivity.class).getIntExtra("homeworkId", 0));

        // A class whose homework has no deadline, or one that does not parse: both open to answer.
        Host.login("13800000005");
        // main is reassigned so that the following lookups read the second pupil's screen, which
        // was loaded with the new session cookie.
        main = Host.launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView other = list(main, HomeworkFragment.class);
        // An empty 期限： means no deadline was shown; this class has three rows.
        assertEquals("[英语阅读, 张敏老师, 期限：]", rows(other, 3).get(0).toString());
        for (String name : new String[]{"英语阅读", "口算练习"}) {
            // Both the missing deadline and the one that cannot be parsed count as not past.
            // started consumes each intent, so every loop pass reads its own.
            row(other, name).performClick();
            assertEquals(ExamActivity.QUESTION, started(ExamActivity.class).getIntExtra("mode", -1));
        }
    }

    @Test
    public void examAnswersChoiceAndFillInThenSubmitsHomework() throws IOException {
        row(homeworkTab(), "乘法练习").performClick();
        // Launched from the intent that the row click produced, so the exam gets the same
        // questions and homework id.
        ExamActivity exam = Host.launch(ExamActivity.class, started(ExamActivity.class));
        // The submit item is in the toolbar menu, and its title counts answered questions out of
        // the total.
        MenuItem submit = menu(exam);
        TextView timer = exam.findViewById(R.id.count_up);
        // await keeps running the main looper until the count-up timer has ticked at least once.
        Host.await(() -> !"00:00".equals(timer.getText().toString()));
        assertTrue(Host.texts(Host.page(exam, 0)).contains("B. 100"));
        // Picking B updates the title to 1/3 at once, without any looper step.
        Host.page(exam, 0).findViewById(R.id.tv_b).performClick();
        assertEquals("提交(1/3)", submit.getTitle().toString());
        ((ViewPager) exam.findViewById(R.id.vp_questions)).setCurrentItem(1);
        ((EditText) Host.page(exam, 1).findViewById(R.id.et_fill)).setText("6");
        // Typed text counts as an answer, so the count reaches 2/3.
        assertEquals("提交(2/3)", submit.getTitle().toString());
        exam.onOptionsItemSelected(submit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One question is still blank, so submitting first asks for confirmation, and the positive
        // button sends the answers.
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("您还有部分题目未做完，确认提交？"));
        dialog.findViewById(R.id.positive).performClick();
        ResultActivity result = Host.launch(ResultActivity.class, started(ResultActivity.class));
        // Two of three correct gives 2/3, shown with two decimals as 66.67; the exam finishes once
        // the result screen is asked for.
        assertEquals("66.67", grade(result));
        assertTrue(exam.isFinishing());
        // Read with a session of its own, so the app's cookie is untouched; index 1 is the
        // homework just submitted, now carrying its stored score.
        JsonObject done = call("13800000001", ApiUrl.API_HOMEWORK_LIST, "").getAsJsonArray().get(1).getAsJsonObject();
        assertEquals("乘法练习 66.67", done.get("name").getAsString() + " " + done.get("score"));
        assertTrue(call("13800000001", ApiUrl.API_QUESTION_WRONG, "").toString().contains("下列哪个数是偶数？"));
    }

    @Test
    public void timerStopsWhenTheScreenIsDestroyedWithoutFinish() {
        row(homeworkTab(), "乘法练习").performClick();
        ActivityController<ExamActivity> exam = Robolectric.buildActivity(ExamActivity.class, started(ExamActivity.class)).setup();
        TextView timer = exam.get().findViewById(R.id.count_up);
        // The screen is destroyed without finish() ever being called on it.
        exam.pause().stop().destroy();
        // After 1100 ms any pending tick has run, so the text sampled next is final if the timer
        // stopped with the screen; it would move on within the following 2100 ms otherwise.
        Host.run(1100);
        String last = timer.getText().toString();
        Host.run(2100);
        assertEquals(last, timer.getText().toString());
    }

    @Test
    public void wrongReviewRemovesRightOnesAndTestModeStaysLocal() throws IOException {
        main = Host.launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        // The wrong-questions entry sits on tab 2 and opens an exam over the pupil's wrong-answer
        // bank.
        main.findViewById(R.id.wrongQuestions).performClick();
        Intent wrong = started(ExamActivity.class);
        ExamActivity exam = Host.launch(ExamActivity.class, wrong);
        ((EditText) Host.page(exam, 0).findViewById(R.id.et_fill)).setText("6");
        exam.onOptionsItemSelected(menu(exam));
        // The negative button keeps the exam open and moves the pager to page 1, the first page
        // without an answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        assertEquals(1, ((ViewPager) exam.findViewById(R.id.vp_questions)).getCurrentItem());
        Host.page(exam, 1).findViewById(R.id.tv_b).performClick();
        ((EditText) Host.page(exam, 2).findViewById(R.id.et_fill)).setText("光和");
        exam.onOptionsItemSelected(menu(exam));
        // Now every question has an answer, so no dialog appears; 66.67 means one of the three is
        // still wrong.
        assertTrue(Host.texts(Host.launch(ResultActivity.class, started(ResultActivity.class))).contains("66.67 | 耗时："));
        JsonArray left = call("13800000001", ApiUrl.API_QUESTION_WRONG, "").getAsJsonArray();
        // Only the wrongly answered question, id 19, stays in the bank; the correct ones were
        // removed on submit.
        assertEquals("1 19", left.size() + " " + left.get(0).getAsJsonObject().get("id"));
        // The same intent again (its questions keep the answers given) as a local test.
        wrong.putExtra("mode", ExamActivity.TESTMODE);
        exam = Host.launch(ExamActivity.class, wrong);
        // The questions still hold their answers, so submitting gives the same grade at once.
        exam.onOptionsItemSelected(menu(exam));
        assertTrue(Host.texts(Host.launch(ResultActivity.class, started(ResultActivity.class))).contains("66.67 | 耗时："));
        // The bank still holds one entry, so a test-mode submit leaves the server's bank
        // unchanged.
        assertEquals(1, call("13800000001", ApiUrl.API_QUESTION_WRONG, "").getAsJsonArray().size());
    }

    @Test
    public void resultShowsGradeGridAndAmendsOnlyWrongOnes() {
        row(homeworkTab(), "科学小测").performClick();
        ResultActivity result = Host.launch(ResultActivity.class, started(ResultActivity.class));
        assertEquals("66.67", grade(result));
        RecyclerView grid = result.findViewById(R.id.rv_answer);
        // One numbered cell is shown per question.
        assertEquals("[[1], [2], [3]]", rows(grid, 3).toString());
        int[] bg = {R.drawable.bg_answer_right, R.drawable.bg_answer_wrong, R.drawable.bg_answer_right};
        // Each cell's background is checked by the drawable resource it was created from; only the
        // second answer is wrong.
        for (int i = 0; i < 3; i++) assertEquals(bg[i], shadowOf(grid.getChildAt(i).findViewById(R.id.tv_answer).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, result.findViewById(R.id.tv_analysis).getVisibility());
        result.findViewById(R.id.tv_amend).performClick();
        // Amending opens an exam over the wrong questions only, here one page that shows the
        // earlier answer 光和 under the 订正 title.
        ExamActivity amend = Host.launch(ExamActivity.class, started(ExamActivity.class));
        assertEquals(1, ((ViewPager) amend.findViewById(R.id.vp_questions)).getAdapter().getCount());
        assertEquals("订正 | 提交 | 植物 | 植物通过____作用制造养分。 | 光和", Host.texts(amend));
    }

    @Test
    public void homeworkInClassShowsCorrectRatesAndRanking() {
        row(homeworkTab(), "科学小测").findViewById(R.id.clazz_detail).performClick();
        HomeworkClazzActivity clazz = Host.launch(HomeworkClazzActivity.class, started(HomeworkClazzActivity.class));
        assertTrue(Host.texts(clazz).startsWith("班级 | 正确率 | 排名"));
        List<List<String>> rates = rows(list(clazz, HomeworkCorrectFragmnet.class), 3);
        // Each rate row gives the question, its right answer and the share of the class that
        // answered it correctly.
        assertEquals("[植物通过____作用制造养分。, 答案： 光合, 正确率：50.00%]", rates.get(0).toString());
        assertEquals("正确率：100.00%", rates.get(2).get(rates.get(2).size() - 1));
        // Pupils who finished are ranked by score, and those who did not finish come last; elapsed
        // time is shown in seconds.
        assertEquals("[[1, 王小刚, 得分：100.00, 完成时间：" + day(-1) + " 19:00:00, 耗时75.0秒], [2, 张小明, 得分：66.67, 完成时间："
                + day(-1) + " 18:30:00, 耗时61.0秒], [3, 刘小丽, 未完成]]", rows(list(clazz, HomeworkClazzFragmnet.class), 3).toString());
    }

    @Test
    public void examSecToTimeFormatsAndCaps() {
        int[] secs = {0, 75, 3725, 360000};
        String[] want = {"00:00", "01:15", "01:02:05", "99:59:59"};
        // 75 s gives 01:15 and 3725 s gives 01:02:05, one hour, two minutes and five seconds.
        // Hours are shown only from one hour upward, and 360000 s, which is 100 hours, is capped
        // at 99:59:59.
        for (int i = 0; i < secs.length; i++) assertEquals(want[i], ExamActivity.secToTime(secs[i]));
    }

    @Test
    public void resultScoreAndAmendOrAnalysisByDeadline() {
        // ' b ' is accepted for 'B', so answers are compared after trimming and without regard to
        // case.
        String all = "[{answer:'B',myAnswer:' b '},{answer:'6',myAnswer:'6'}]";
        ResultActivity full = result(all, day(1) + " 08:00:00");
        assertEquals("100.00", grade(full));
        assertTrue(Host.texts(full).endsWith("查看解析 | 订正 | 完成"));
        full.findViewById(R.id.tv_amend).performClick();
        // Amending at full marks shows a toast and opens nothing.
        assertEquals("已得满分，无需订正", ShadowToast.getTextOfLatestToast());
        ResultActivity past = result("[{answer:'B',myAnswer:'  '},{answer:'6'},{answer:'C',myAnswer:'c'}]", day(-1) + " 08:00:00");
        // A blank answer and a missing answer both count as wrong while 'c' matches 'C', so one of
        // three right gives 33.33; a past deadline hides 订正.
        assertTrue(Host.texts(past).endsWith("33.33 | 1 | 2 | 3 | 查看解析 | 完成"));
        past.findViewById(R.id.tv_analysis).performClick();
        assertEquals(ExamActivity.ANALYSIS, started(ExamActivity.class).getIntExtra("mode", -1));
        // An expiry time that cannot be parsed hides 订正 just as a past one does.
        assertTrue(Host.texts(result(all, "明天")).endsWith("查看解析 | 完成"));
    }

    @Test
    public void rankingPutsFinishedThenScoreThenFewerAmendsThenShorterTime() throws IOException {
        // Homework 1 gets correct submissions from two pupils, one of whom submits twice, with
        // different elapsed times, so their order rests on the tie-breaks after score.
        submit("13800000001", 1, "['B','6','C']", 60000);
        submit("13800000003", 1, "['B','6','C']", 10000);
        submit("13800000003", 1, "['B','6','C']", 10000);
        // Homework 4 gets a partly wrong, zero-time submission, which reverses the order of the
        // finished pupils.
        submit("13800000001", 4, "['A','','A']", 0);
        assertEquals("[刘小丽, 张小明, 王小刚]", names(1).toString());
        assertEquals("[王小刚, 张小明, 刘小丽]", names(4).toString());
    }

    private RecyclerView homeworkTab() {
        main = Host.launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView rv = list(main, HomeworkFragment.class);
        // Waits for the four rows, so callers can look rows up without waiting again.
        rows(rv, 4);
        return rv;
    }

    /**
     * Returns the recyclerView of the first attached fragment of the given type and fails with the
     * type's name if there is none.
     */
    private static RecyclerView list(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError(type.getName());
    }

    private static MenuItem menu(ExamActivity exam) {
        return ((Toolbar) exam.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_right_text);
    }

    private static String grade(ResultActivity result) {
        return ((TextView) result.findViewById(R.id.tv_grade)).getText().toString();
    }

    private static List<List<String>> rows(RecyclerView rv, int count) {
        // Waits until exactly count rows are laid out and the last one has a bound holder; any
        // other count fails after the 10 s timeout.
        Host.await(() -> rv.getChildCount() == count && rv.findViewHolderForAdapterPosition(count - 1) != null);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) rows.add(Host.texts(rv.getChildAt(i)));
        return rows;
    }

    private static View row(RecyclerView rv, String text) {
        // The match is against whole texts, since contains runs on the list of texts, and the
        // first matching row wins.
        for (int i = 0; i < rv.getChildCount(); i++) if (Host.texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        throw new AssertionError(text);
    }

    private static Intent started(Class<?> type) {
        // Consumes the next started intent, so each call checks a different screen, and fails if
        // it targets another class.
        Intent next = Host.started();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static ResultActivity result(String questions, String expireTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        // Gson reads this compact JSON leniently, which accepts single quotes and unquoted keys,
        // and turns it into Question objects.
        intent.putExtra("questions", new Gson().<ArrayList<Question>>fromJson(questions, new TypeToken<ArrayList<Question>>() {
        }.getType()));
        return Host.launch(ResultActivity.class, intent.putExtra("expireTime", expireTime));
    }

    private static List<String> names(int homeworkId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeworkClazzActivity.class).putExtra("homeworkId", homeworkId);
        List<String> names = new ArrayList<>();
        // Index 1 of each ranking row is the name, which follows the rank number.
        for (List<String> row : rows(list(Host.launch(HomeworkClazzActivity.class, intent), HomeworkClazzFragmnet.class), 3)) names.add(row.get(1));
        return names;
    }

    private static String day(int days) {
        // ISO form yyyy-MM-dd; day(-1) is yesterday's date.
        return LocalDate.now().plusDays(days).toString();
    }

    private static void submit(String phone, int homeworkId, String answers, long elapsed) throws IOException {
        // The answers are URL-encoded because the JSON contains quotes and brackets, and
        // finishedTime carries the elapsed value as given.
        call(phone, ApiUrl.API_HOMEWORK_SUBMIT, "homeworkId=" + homeworkId + "&answerList=" + URLEncoder.encode(answers, "UTF-8") + "&finishedTime=" + elapsed);
    }

    private static JsonElement call(String phone, String url, String form) {
        // Signs in afresh for every call and returns only the answer's data member.
        return Host.post(url, form, Host.session(phone)).get("data");
    }
}
