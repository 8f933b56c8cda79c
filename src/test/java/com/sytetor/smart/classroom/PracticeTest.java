/*
 * Robolectric tests that drive the practice screens: the timed mental-arithmetic game,
 * wrong-question review, the unit, arithmetic and comprehensive test setting screens, and the name
 * lists those setting screens offer. Most tests open a screen through tile, which clicks a tile on
 * the home screen's third page and returns the activity it starts. The setting screens are then
 * filled in through pick, which chooses a named row in the latest MappingDialog. submitSays or
 * submitOpens presses submit and checks the toast or the exam that opens. questions reads the
 * exam's question list from its intent, and eval computes the expected answer to a game question.
 * The setting tests rely on order, since each submit before a field is chosen must name the next
 * missing field.
 */
package com.sytetor.smart.classroom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.like.rapidui.ui.icon.widget.IconFontWrapLayout;
import com.sytetor.smart.classroom.activity.ArithmeticActivity;
import com.sytetor.smart.classroom.activity.AtSettingActivity;
import com.sytetor.smart.classroom.activity.CtSettingActivity;
import com.sytetor.smart.classroom.activity.ExamActivity;
import com.sytetor.smart.classroom.activity.UtSettingActivity;
import com.sytetor.smart.classroom.entity.Mapping;
import com.sytetor.smart.classroom.entity.Question;
import com.sytetor.smart.classroom.framework.ui.ArithmeticDialog;
import com.sytetor.smart.classroom.framework.ui.MappingDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PracticeTest extends AppTest {
    @Test
    public void arithmeticScoresLevelsAndTimeUp() {
        Activity a = tile(null, R.id.sourCountGame);
        assertTrue(a instanceof ArithmeticActivity);
        // At the start each question is two single digits added, so eval's answer is a small whole
        // number.
        assertTrue(Host.text(a, R.id.tv_question).matches("[1-9]\\+[1-9]="));
        answer(a, eval(Host.text(a, R.id.tv_question)));
        answer(a, eval(Host.text(a, R.id.tv_question)));
        assertEquals("20", Host.text(a, R.id.tv_score));
        assertEquals("1", Host.text(a, R.id.tv_level));
        Host.clock(3000);
        assertEquals("7s", Host.text(a, R.id.tv_count));
        answer(a, eval(Host.text(a, R.id.tv_question)));
        assertEquals("27", Host.text(a, R.id.tv_score));
        assertEquals("2", Host.text(a, R.id.tv_level));
        assertEquals("心算练习（第4关）", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        // From level 2 on, questions may subtract as well as add.
        assertTrue(Host.text(a, R.id.tv_question).matches("[1-9][+-][1-9]="));
        // eval asserts that an answer is never negative, so "-1" is always wrong. A wrong answer
        // leaves the score alone and clears the input.
        answer(a, "-1");
        assertEquals("答案错误", ShadowToast.getTextOfLatestToast());
        assertEquals("27", Host.text(a, R.id.tv_score));
        assertEquals("", Host.text(a, R.id.et_answer));
        // Ten more seconds runs out the clock, and the end dialog must list the final score of 27
        // and its label.
        Host.clock(10000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ArithmeticDialog && d.isShowing());
        assertTrue(Host.texts(d.getWindow().getDecorView()).containsAll(Arrays.asList("27", "不屈白银")));
        // Reset closes the dialog and starts over from score 0 at the first level. Letting that
        // round time out shows a new dialog with a different label for a score of 0.
        d.findViewById(R.id.tv_reset).performClick();
        assertFalse(d.isShowing());
        assertEquals("0", Host.text(a, R.id.tv_score));
        assertEquals("心算练习（第1关）", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        Host.clock(10000);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != d && Host.texts(again.getWindow().getDecorView()).contains("英勇黄铜"));
        again.findViewById(R.id.tv_exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongQuestionsOpenReviewOrSayNone() {
        // The first account has no wrong questions, so the button only shows a toast. The second
        // account has three, which open in review mode.
        Host.login("13800000002");
        MainActivity main = main();
        main.findViewById(R.id.wrongQuestions).performClick();
        Host.await(() -> "暂时没有错题哦".equals(ShadowToast.getTextOfLatestToast()));
        Host.login("13800000001");
        Activity exam = tile(main, R.id.wrongQuestions);
        assertEquals(ExamActivity.WRONG, exam.getIntent().getIntExtra("mode", -1));
        List<Question> qs = questions(exam);
        assertEquals(3, qs.size());
        assertEquals("36 ÷ 6 = ____", qs.get(0).getContent());
        assertTrue(qs.get(0).getWrongQuestionId() > 0);
        assertEquals("错题回顾", ((Toolbar) exam.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void unitTestNamesMissingChoiceAndOpensTest() {
        Host.login("13800000001");
        Activity a = tile(null, R.id.unitTest);
        assertTrue(a instanceof UtSettingActivity);
        submitSays(a, "请选择课程");
        a.findViewById(R.id.ifw_volume).performClick();
        pick("请选择学期", "上学期");
        submitSays(a, "请选择课程");
        a.findViewById(R.id.ifw_course).performClick();
        Host.await(() -> showing("请选择课程"));
        pick("请选择课程", "数学");
        submitSays(a, "请选择年级");
        a.findViewById(R.id.ifw_grade).performClick();
        pick("请选择年级", "三年级");
        submitSays(a, "请选择单元");
        a.findViewById(R.id.ifw_unit).performClick();
        pick("请选择单元", "三单元");
        a.findViewById(R.id.tv_submit).performClick();
        Host.await(() -> "此单元暂时没有测试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("数学 三年级 上学期 三单元 北师大版", rows(a, R.id.ifw_course, R.id.ifw_grade, R.id.ifw_volume, R.id.ifw_unit, R.id.ifw_version));
        a.findViewById(R.id.ifw_unit).performClick();
        pick("请选择单元", "一单元");
        // Unit one opens two questions. Switching the edition opens three questions for the same
        // choices.
        Activity exam = submitOpens(a);
        assertEquals(ExamActivity.TESTMODE, exam.getIntent().getIntExtra("mode", -1));
        assertEquals("25 × 4 = ?", questions(exam).get(0).getContent());
        assertEquals(2, questions(exam).size());
        a.findViewById(R.id.ifw_version).performClick();
        pick("请选择教材版本", "人教版");
        assertEquals(3, questions(submitOpens(a)).size());
    }

    @Test
    public void arithmeticTestChecksAndOpensWeek() {
        Host.login("13800000001");
        Activity a = tile(null, R.id.calculator);
        assertTrue(a instanceof AtSettingActivity);
        submitSays(a, "请选择年级");
        a.findViewById(R.id.ifw_grade).performClick();
        pick("请选择年级", "三年级");
        submitSays(a, "请选择学期");
        a.findViewById(R.id.ifw_volume).performClick();
        pick("请选择学期", "上学期");
        submitSays(a, "请选择周数");
        a.findViewById(R.id.ifw_week).performClick();
        pick("请选择周数", "二周");
        assertEquals("三年级 上学期 第二周", rows(a, R.id.ifw_grade, R.id.ifw_volume, R.id.ifw_week));
        Activity exam = submitOpens(a);
        assertEquals(ExamActivity.TESTMODE, exam.getIntent().getIntExtra("mode", -1));
        List<Question> qs = questions(exam);
        assertEquals(2, qs.size());
        assertEquals("63 ÷ 9 = ____", qs.get(0).getContent());
    }

    @Test
    public void comprehensiveTestOpensCourseQuestions() {
        Host.login("13800000001");
        Activity a = tile(null, R.id.comprehensiveTest);
        assertTrue(a instanceof CtSettingActivity);
        a.findViewById(R.id.ifw_grade).performClick();
        pick("请选择年级", "三年级");
        submitSays(a, "请选择课程");
        a.findViewById(R.id.ifw_course).performClick();
        Host.await(() -> showing("请选择课程"));
        pick("请选择课程", "语文");
        submitSays(a, "请选择学期");
        a.findViewById(R.id.ifw_volume).performClick();
        pick("请选择学期", "上学期");
        Activity exam = submitOpens(a);
        assertEquals(ExamActivity.TESTMODE, exam.getIntent().getIntExtra("mode", -1));
        List<Question> qs = questions(exam);
        assertEquals(3, qs.size());
        assertEquals("“春眠不觉晓”的下一句是？", qs.get(0).getContent());
    }

    @Test
    public void settingsMappingsKeepToTheirBounds() {
        List<Mapping> units = UtSettingActivity.getMappings(1, 15, "单元");
        assertEquals(15, units.size());
        assertEquals("一单元", units.get(0).getName());
        assertEquals(15, units.get(14).getId());
        assertEquals("十五单元", units.get(14).getName());
        assertEquals("三年级", UtSettingActivity.getMappings(3, 3, "年级").get(0).getName());
        assertTrue(UtSettingActivity.getMappings(1, 16, "单元").isEmpty());
        List<Mapping> weeks = AtSettingActivity.getMappings(1, 18, "周");
        assertEquals(18, weeks.size());
        assertEquals("十八周", weeks.get(17).getName());
        assertEquals(18, weeks.get(17).getId());
    }

    private static MainActivity main() {
        // Opens the home screen and moves its pager to the third page, where the practice tiles
        // live. The looper is run idle so the page switch settles. Launches recorded so far are
        // cleared, so the next peek sees only what a tile click starts.
        MainActivity main = Host.launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    private static Activity tile(MainActivity main, int id) {
        (main == null ? main() : main).findViewById(id).performClick();
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Host.next();
    }

    private static String rows(Activity a, int... ids) {
        List<String> out = new ArrayList<>();
        // Each id must be an IconFontWrapLayout. Its right-hand text holds the chosen value, and
        // the values are joined with single spaces in the order given.
        for (int id : ids) out.add(((IconFontWrapLayout) a.findViewById(id)).getRightView().getText().toString());
        return String.join(" ", out);
    }

    private static void answer(Activity a, String value) {
        ((TextView) a.findViewById(R.id.et_answer)).setText(value);
        a.findViewById(R.id.tv_submit).performClick();
    }

    private static void submitSays(Activity a, String message) {
        // A submit that must not open anything leaves its reason as the latest toast.
        a.findViewById(R.id.tv_submit).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static Activity submitOpens(Activity a) {
        a.findViewById(R.id.tv_submit).performClick();
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Host.next();
    }

    /**
     * True only while the newest dialog is a showing MappingDialog whose title matches, so it can
     * be polled in Host.await.
     */
    private static boolean showing(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MappingDialog && d.isShowing()
                && title.equals(((TextView) d.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Fails unless the titled dialog is showing. The test then clicks the first row whose Mapping
     * name matches and expects the dialog to close. If no row matches, the error names both the
     * value and the title.
     */
    private static void pick(String title, String name) {
        assertTrue(title, showing(title));
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Mapping) list.getAdapter().getItem(i)).getName())) {
                // The row view is built by the adapter, so the click reaches the same item
                // listener a real tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                assertFalse(d.isShowing());
                return;
            }
        }
        throw new AssertionError(name + " not offered in " + title);
    }

    @SuppressWarnings("unchecked")
    private static List<Question> questions(Activity exam) {
        // The "questions" extra is expected to hold a serialized ArrayList of Question.
        return (ArrayList<Question>) exam.getIntent().getSerializableExtra("questions");
    }

    /** × and ÷ before + and -, left to right; every step whole and the running sum not negative. */
    private static String eval(String f) {
        // BigInteger keeps long products from overflowing. For example, "3+4×2-6÷3=" splits into
        // "3", "+4×2" and "-6÷3", which give 3, 8 and 2, so the sum is 3+8-2 = 9.
        BigInteger sum = BigInteger.ZERO;
        // The lookahead split leaves each + or - attached to the term that follows it.
        for (String term : f.replace("=", "").split("(?=[+-])")) {
            boolean minus = term.startsWith("-");
            String[] parts = term.replaceFirst("^[+-]", "").split("(?=[×÷])");
            BigInteger v = new BigInteger(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                // Each later part begins with its operator, so substring(1) takes the number.
                BigInteger n = new BigInteger(parts[i].substring(1));
                if (parts[i].charAt(0) == '×') {
                    v = v.multiply(n);
                } else {
                    // A division that leaves a remainder fails the test, with the question as the
                    // message.
                    assertEquals(f, 0, v.mod(n).signum());
                    v = v.divide(n);
                }
            }
            sum = minus ? sum.subtract(v) : sum.add(v);
            assertTrue(f, sum.signum() >= 0);
        }
        return sum.toString();
    }
}
