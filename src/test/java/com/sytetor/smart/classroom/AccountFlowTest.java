/*
 * Drives the account screens end to end under Robolectric. The tests type into fields and click
 * views and menu items, then check toasts, started intents, saved preferences and the server's
 * data read back through Host.api. The helpers chain screens together. open takes the next started
 * intent, checks its target class and launches that activity. expect clears earlier toasts, runs
 * an action and waits for one exact toast text. Later steps reuse the screens opened earlier, so
 * the order of steps inside each test matters.
 */
package com.sytetor.smart.classroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.widget.*;

import com.google.gson.JsonObject;
import com.like.rapidui.ui.icon.widget.IconFontWrapLayout;
import com.sytetor.smart.classroom.activity.*;
import com.sytetor.smart.classroom.entity.User;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.utils.PreUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;

import static com.sytetor.smart.classroom.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountFlowTest extends AppTest {

    @Test
    public void loginKeepsUserAndSavesPhoneButNotPassword() {
        // Tapping the captcha view must produce a new code, so the text read before and after the
        // tap has to differ.
        LoginActivity a = Host.launch(LoginActivity.class, null);
        String old = captcha(a);
        click(a, tv_login_verify);
        assertNotEquals(old, captcha(a));
        login(a, "13800000001", "123456");
        Host.await(a::isFinishing);
        assertEquals("张小明", user().getName());
        assertEquals("13800000001", PreUtils.get("phone"));
        // PreUtils.get returns "" both for a blank value and for a key never saved, so this holds
        // in either case.
        assertEquals("", PreUtils.get("password"));
        assertTrue(prefs().getString(Constant.PREFS_LOGGED_IN_USER_INFO, "").contains("张小明"));
    }

    @Test
    public void loginChecksAndServerRefusal() {
        LoginActivity a = Host.launch(LoginActivity.class, null);
        String c = captcha(a);
        // Each row gives a phone, a password, a captcha and the toast it should produce. The
        // checkbox stays unticked for all five rows. The first four rows each break one field: a
        // ten-digit phone, an empty password, an empty captcha, and a captcha with an extra
        // character. The fifth row is otherwise valid, so it reaches the agreement check.
        String[][] cases = {{"1380000000", "123456", c, "手机号格式不正确!"}, {"13800000001", "", c, "密码不能为空！"},
                {"13800000001", "123456", "", "验证码不能为空！"}, {"13800000001", "123456", c + "x", "验证码有误！"},
                {"13800000001", "123456", c, "请同意勾选用户须知"}};
        for (String[] k : cases) {
            type(a, et_login_username, k[0]);
            type(a, et_login_password, k[1]);
            type(a, et_login_verify, k[2]);
            expect(k[3], () -> click(a, btn_login));
        }
        ((CheckBox) a.findViewById(checkbox)).setChecked(true);
        type(a, et_login_password, "654321");
        // The box is now ticked and the captcha field still holds c from the last row, so only the
        // wrong password is left for the server to refuse.
        expect("密码错误", () -> click(a, btn_login));
        assertNull(user());
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerWithSmsTicketThenLogsIn() {
        VerifyCodeActivity v = verify(1, "13900009999");
        TextView send = v.findViewById(verifyButton);
        assertEquals("60s后重发", send.getText().toString());
        assertFalse(send.isEnabled());
        // VerifyButton starts at 60, and each tick one second apart lowers the count. The 60th
        // tick reaches 0 and calls stop, so exactly 60000 ms restores the button's own text and
        // enables it again.
        Host.clock(60000);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
        // server.lastCode supplies the SMS code sent to this phone.
        type(v, et_code, server.lastCode("13900009999"));
        click(v, btn_next);
        RegisterActivity r = open(RegisterActivity.class);
        // The register button only becomes clickable once the agreement box is ticked.
        assertFalse(r.findViewById(btn_register).isClickable());
        click(r, checkbox);
        assertTrue(r.findViewById(btn_register).isClickable());
        click(r, register_lock_ck);
        assertFalse(((TextView) r.findViewById(et_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        click(r, tv_agreement);
        open(AgreementActivity.class);
        type(r, et_name, "新同学");
        type(r, et_password, "abc123");
        type(r, et_password1, "abc123");
        click(r, btn_register);
        LoginActivity l = open(LoginActivity.class);
        assertEquals("13900009999", Host.text(l, et_login_username));
        // With null phone and password, login types neither, so it relies on what the login screen
        // already holds after registration.
        login(l, null, null);
        Host.await(l::isFinishing);
        assertEquals("新同学", user().getName());
    }

    @Test
    public void verifyAndRegisterChecksAndServerErrors() {
        Intent i = new Intent(app(), VerifyCodeActivity.class).putExtra(VerifyCodeActivity.VERIFY_TYPE, 1);
        VerifyCodeActivity v = Host.launch(VerifyCodeActivity.class, i);
        expect("手机号码不能为空!", () -> click(v, verifyButton));
        type(v, et_phone, "13800000001");
        type(v, et_login_verify, captcha(v) + "x");
        expect("验证码有误！", () -> click(v, verifyButton));
        type(v, et_login_verify, captcha(v));
        // An already registered phone is refused; the next phone, which is not registered, gets
        // the code.
        expect("该手机号已注册", () -> click(v, verifyButton));
        type(v, et_phone, "13900009999");
        expect("发送成功!", () -> click(v, verifyButton));
        expect("手机验证码不能为空!", () -> click(v, btn_next));
        type(v, et_code, "0000000");
        expect("短信验证码错误", () -> click(v, btn_next));
        // The "used" ticket passes the screen's local checks but is refused by the server as
        // expired.
        RegisterActivity r = Host.launch(RegisterActivity.class, new Intent(v, RegisterActivity.class).putExtra("ticket", "used"));
        expect("请输入姓名", () -> click(r, btn_register));
        type(r, et_name, "新同学");
        type(r, et_password, "abc123");
        type(r, et_password1, "abc124");
        expect("两次密码输入不一致", () -> click(r, btn_register));
        type(r, et_password1, "abc123");
        click(r, checkbox);
        expect("验证已失效，请重新获取验证码", () -> click(r, btn_register));
        // None of the failed steps above may have started a screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void findPasswordThenNewPasswordLogsIn() {
        VerifyCodeActivity v = verify(2, "13800000002");
        type(v, et_code, server.lastCode("13800000002"));
        click(v, btn_next);
        FindPasswordActivity f = open(FindPasswordActivity.class);
        expect("请输入密码", () -> click(f, btn_commit));
        type(f, et_password, "newpw1");
        type(f, et_password1, "newpw2");
        expect("前后密码不一致，请重新确认", () -> click(f, btn_commit));
        type(f, et_password1, "newpw1");
        click(f, btn_commit);
        LoginActivity l = open(LoginActivity.class);
        assertEquals("13800000002", Host.text(l, et_login_username));
        login(l, null, null);
        Host.await(l::isFinishing);
        assertEquals("李小红", user().getName());
        // The old password is refused through a direct API call with form-style parameters.
        assertEquals("密码错误", Host.api(ApiUrl.API_USER_LOGIN, "phone=13800000002&password=123456").get("message").getAsString());
    }

    @Test
    public void personalCentreShowsAndEditsProfile() {
        // The cached user's name is blanked first, so the name shown must come from the account
        // data the screen loads.
        Host.login("13800000001").setName("");
        AccountActivity a = Host.launch(AccountActivity.class, null);
        Host.await(() -> "张小明".equals(right(a, ifw_real_name)));
        assertEquals("13800000001", right(a, ifw_phone));
        expect("已加入班级的用户不能修改真实姓名！", () -> click(a, ifw_real_name));
        click(a, ifw_emergency);
        UserInfoEditActivity e = open(UserInfoEditActivity.class);
        assertEquals("张爸爸 13700000001", Host.text(e, et_content));
        // v_clear empties the field, so saving through the menu reaches the empty check.
        click(e, v_clear);
        expect("紧急联系人不能为空!", () -> menu(e));
        type(e, et_content, "张妈妈 13700000002");
        expect("修改成功", () -> menu(e));
        assertTrue(e.isFinishing());
        assertEquals("张妈妈 13700000002", info().get("emergencyContact").getAsString());
        // Row 1 of the sex picker is shown as "女" and stored on the server as 1.
        pick(a, ifw_sex, 1);
        Host.await(() -> "女".equals(right(a, ifw_sex)));
        assertEquals(1, info().get("sex").getAsInt());
    }

    @Test
    public void avatarUploadPasswordChangeAndLogOut() {
        Host.login("13800000001");
        AccountActivity a = Host.launch(AccountActivity.class, null);
        click(a, ll_avatar);
        // new int[3] holds three zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
        // requested permission counts as granted.
        a.onRequestPermissionsResult(1, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[3]);
        ShadowDialog.getLatestDialog().findViewById(tv_album).performClick();
        // A file: URI makes MediaManager.getPath return the file's path directly, with no copy.
        Intent photo = new Intent().setData(Uri.fromFile(new File("stubs/server/files/cover.png").getAbsoluteFile()));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo);
        Host.await(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(info().get("avatar").isJsonPrimitive());
        click(a, ifw_pwd);
        SecurityPasswordActivity s = open(SecurityPasswordActivity.class);
        type(s, et_old_password, "111111");
        type(s, et_new_password1, "654321");
        type(s, et_new_password2, "654320");
        expect("两次密码输入不一致", () -> click(s, tv_commit));
        type(s, et_new_password2, "654321");
        expect("原密码错误", () -> click(s, tv_commit));
        type(s, et_old_password, "123456");
        click(s, tv_commit);
        Host.await(s::isFinishing);
        // Changing the password still leaves the saved password blank.
        assertEquals("", PreUtils.get("password"));
        assertEquals(0, Host.api(ApiUrl.API_USER_LOGIN, "phone=13800000001&password=654321").get("code").getAsInt());
        click(a, tv_login_out);
        assertNull(user());
        // Logging out clears the cached user and the stored session cookie, then closes the
        // screen.
        assertFalse(prefs().contains(Constant.PREFS_LOGGED_IN_COOKIE));
        assertTrue(a.isFinishing());
    }

    @Test
    public void myClassHeaderStudentsTeachersAndNoClass() {
        Host.login("13800000001");
        MyClassActivity m = Host.launch(MyClassActivity.class, null);
        Host.await(() -> Host.texts(m).contains("王小刚"));
        String t = Host.texts(m);
        assertTrue(t, t.contains("三年级(1)班") && t.contains("班主任：王芳") && t.contains("学生人数：3") && t.contains("张小明"));
        click(m, ifw_teacher);
        TeacherListActivity tl = open(TeacherListActivity.class);
        Host.await(() -> Host.texts(tl).contains("赵磊"));
        ((RecyclerView) tl.findViewById(recyclerView)).getChildAt(0).performClick();
        // Tapping a teacher row starts a dial intent for that teacher's number.
        assertEquals("tel:13900000001", shadowOf(app()).getNextStartedActivity().getDataString());
        menu(m);
        open(ClazzApplyListActivity.class);
        // Host.login switches the session to a second account that has no class.
        Host.login("13800000002");
        MyClassActivity n = Host.launch(MyClassActivity.class, null);
        Host.await(() -> Host.texts(n).contains("您尚未加入班级！"));
    }

    @Test
    public void applyForClassThenCancelIt() {
        Host.login("13800000002");
        menu(Host.launch(ClazzApplyListActivity.class, null));
        ClazzApplyNewActivity n = open(ClazzApplyNewActivity.class);
        // The class picker refuses to open before a school is chosen.
        expect("请选择学校", () -> click(n, ifw_clazz));
        pick(n, ifw_school, 0);
        expect("请选择班级", () -> click(n, tv_submit));
        pick(n, ifw_clazz, 1);
        expect("申请已提交，请等待审核", () -> click(n, tv_submit));
        assertEquals("三年级(2)班", firstApply().get("clazzName").getAsString());
        // A new application has status 0, which the list shows as "待审核". After cancelling, the
        // status becomes 3, shown as "已取消".
        assertEquals(0, firstApply().get("status").getAsInt());
        ClazzApplyListActivity l = Host.launch(ClazzApplyListActivity.class, null);
        Host.await(() -> Host.texts(l).contains("待审核"));
        assertTrue(l.findViewById(tv_cancel).isShown());
        l.findViewById(tv_cancel).performClick();
        // Cancelling asks for confirmation; the dialog's positive button carries it out.
        expect("已取消申请", () -> ShadowDialog.getLatestDialog().findViewById(positive).performClick());
        Host.await(() -> Host.texts(l).contains("已取消"));
        assertEquals(3, firstApply().get("status").getAsInt());
    }

    /** Login screen's menu (type 1) or forgot-password link (type 2) -> a sent SMS code. */
    private static VerifyCodeActivity verify(int type, String phone) {
        // Type 1 reaches the code screen through the login screen's menu item. Any other type uses
        // the forgot-password link.
        LoginActivity l = Host.launch(LoginActivity.class, null);
        if (type == 1) menu(l);
        else click(l, tv_forget_password);
        VerifyCodeActivity v = open(VerifyCodeActivity.class);
        type(v, et_phone, phone);
        type(v, et_login_verify, captcha(v));
        expect("发送成功!", () -> click(v, verifyButton));
        return v;
    }

    /** Fills the login form (captcha in the other case, box ticked) and taps login. */
    private static void login(LoginActivity a, String phone, String password) {
        if (phone != null) type(a, et_login_username, phone);
        if (password != null) type(a, et_login_password, password);
        String c = captcha(a);
        // Flips the captcha's case to test a case-blind check. An all-uppercase code such as
        // "7KP2" becomes "7kp2", and any other code such as "a7Kp" becomes "A7KP".
        type(a, et_login_verify, c.equals(c.toUpperCase()) ? c.toLowerCase() : c.toUpperCase());
        ((CheckBox) a.findViewById(checkbox)).setChecked(true);
        click(a, btn_login);
    }

    private static void pick(Activity a, int id, int row) {
        // The previous dialog is kept so the wait can tell when the newly opened dialog has
        // replaced it.
        Dialog old = ShadowDialog.getLatestDialog();
        click(a, id);
        Host.await(() -> ShadowDialog.getLatestDialog() != old);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(listView)).performItemClick(null, row, row);
    }

    private static <A extends Activity> A open(Class<A> type) {
        // Peeking first leaves the intent queued until it exists. getNextStartedActivity then
        // removes it, so each call consumes started intents in order.
        Host.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Host.launch(type, intent);
    }

    private static void expect(String toast, Runnable action) {
        // Without the reset, a matching toast left over from an earlier step would satisfy the
        // wait at once.
        ShadowToast.reset();
        action.run();
        Host.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void menu(Activity a) {
        // item_right_text is the menu action each screen uses for save, register or apply.
        shadowOf(a).clickMenuItem(item_right_text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }


    private static String captcha(Activity a) {
        // The captcha is read from the same view whose click refreshes it.
        return Host.text(a, tv_login_verify);
    }

    private static String right(Activity a, int id) {
        // Reads the value text shown on the right side of an IconFontWrapLayout row.
        return ((IconFontWrapLayout) a.findViewById(id)).getRightView().getText().toString();
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static User user() {
        return MainApplication.getApp().getUser_2();
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static JsonObject info() {
        // Reads the logged-in account's data object from the server, not from the app's cache.
        return Host.api(ApiUrl.API_USER_INFO, "").getAsJsonObject("data");
    }

    private static JsonObject firstApply() {
        // Reads the newest or first entry of the account's class applications from the server.
        return Host.api(ApiUrl.API_USER_APPLY_GET, "").getAsJsonArray("data").get(0).getAsJsonObject();
    }
}
