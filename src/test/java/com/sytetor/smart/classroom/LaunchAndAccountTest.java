package com.sytetor.smart.classroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytetor.smart.classroom.activity.AgreementActivity;
import com.sytetor.smart.classroom.activity.DialogActivity;
import com.sytetor.smart.classroom.activity.LoginActivity;
import com.sytetor.smart.classroom.activity.MoreActivity;
import com.sytetor.smart.classroom.activity.VideoSearchActivity;
import com.sytetor.smart.classroom.activity.WebViewActivity;
import com.sytetor.smart.classroom.fragment.AccountFragment;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.utils.PreUtils;
import com.sytetor.smart.classroom.luancher.AdvertisingPageActivity;
import com.sytetor.smart.classroom.luancher.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchAndAccountTest extends AppTest {
    @Test
    public void enterKeepsChoiceSavesAdAndAdPageLeadsToMainAndLink() {
        SplashActivity splash = Host.launch(SplashActivity.class, null);
        // Nothing is stored yet on this fresh device, so the privacy dialog shows.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // While the dialog is up, the splash fetches the ad and stores its picture and link URLs;
        // await runs the looper until they arrive.
        Host.await(() -> !PreUtils.get("ad_page_pic_url").isEmpty());
        String pic = PreUtils.get("ad_page_pic_url");
        assertTrue(pic, pic.endsWith("/files/ad.png"));
        assertEquals("http://www.classroom.example/", PreUtils.get("ad_page_Link_url"));
        privacy.findViewById(R.id.btn_enter).performClick();
        // 100 ms of clock is enough for Enter to finish the splash and start the ad page.
        Host.clock(100);
        assertTrue(splash.isFinishing());
        Activity ad = Host.next();
        assertTrue(ad instanceof AdvertisingPageActivity);
        Host.clock(1500);
        // 1500 ms into the countdown the skip button reads 4.
        assertEquals("跳过 (4)", ((TextView) ad.findViewById(R.id.btn_skip)).getText().toString());
        // Clicking the picture finishes the ad page and asks for two screens, the web page with
        // the stored link first and then main.
        ad.findViewById(R.id.iv_ad_page).performClick();
        assertTrue(ad.isFinishing());
        WebView web = Host.next().findViewById(R.id.webView);
        assertEquals("http://www.classroom.example/", shadowOf(web).getLastLoadedUrl());
        assertTrue(Host.next() instanceof MainActivity);

        Host.launch(SplashActivity.class, null);
        // The privacy answer is stored, so no new dialog is created and the latest one is still
        // the first.
        assertTrue(ShadowDialog.getLatestDialog() == privacy);
        Host.clock(1000);
        // The ad page opens after 1000 ms on this launch.
        Activity again = Host.next();
        Host.clock(4500);
        assertFalse(again.isFinishing());
        Host.clock(1000);
        // The ad page closes between 4.5 s and 5.5 s after opening, then opens main once and
        // nothing more.
        assertTrue(again.isFinishing());
        assertTrue(Host.next() instanceof MainActivity);
        assertNull(Host.next());

        // Back during the splash delay or the ad countdown: nothing opens after the user left.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // 1500 ms covers the splash delay, yet the screen that was backed out of and destroyed
        // starts nothing.
        Host.clock(1500);
        assertNull(Host.next());
    }

    @Test
    public void exitForgetsAndVersionChangeAsksAgainAndNoAdOpensMain() {
        // This test's fresh device has no ad URL stored, so the ad page finishes at once and opens
        // main.
        Activity ad = Host.launch(AdvertisingPageActivity.class, null);
        assertTrue(ad.isFinishing());
        assertTrue(Host.next() instanceof MainActivity);
        SplashActivity splash = Host.launch(SplashActivity.class, null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        // Exit finishes the splash and leaves the privacy flag false, so the next launch builds a
        // new dialog.
        assertFalse(PreUtils.getBool("sp_privacy"));
        Host.launch(SplashActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog() != privacy && ShadowDialog.getLatestDialog().isShowing());

        PreUtils.saveBool("sp_privacy", true);
        // The stored version code no longer matches, so the splash asks again despite the saved
        // agreement.
        PreUtils.saveInt("sp_version_code", 0);
        privacy = ShadowDialog.getLatestDialog();
        Host.launch(SplashActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog() != privacy && ShadowDialog.getLatestDialog().isShowing());
        // While the dialog waits for an answer, no screen is started.
        Host.clock(1500);
        assertNull(Host.next());
    }

    @Test
    public void mainTabsTitleMenuUpdateReminderAndBackTwice() {
        MainActivity main = Host.launch(MainActivity.class, null);
        // Main checks for updates on start; await runs the looper until the toast appears.
        Host.await(() -> ShadowToast.showedToast("智慧微课堂已有新版本，请前往应用宝下载!"));
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The tabs are found as the third child of the pager's parent, so this depends on the
        // layout's order.
        TabLayout tabs = (TabLayout) ((ViewGroup) pager.getParent()).getChildAt(2);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"首页", "班级", "测试", "账户"};
        // Going from the last tab down makes every setCurrentItem a real page change, since the
        // pager starts on 0.
        for (int i = 3; i >= 0; i--) {
            assertTrue(Host.texts(tabs.getTabAt(i).getCustomView()).contains(titles[i]));
            pager.setCurrentItem(i);
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
            // The right menu item is visible only on the first tab.
            assertEquals(i == 0, shadowOf(main).getOptionsMenu().findItem(R.id.item_right_text).isVisible());
        }
        assertEquals("搜索课程", shadowOf(main).getOptionsMenu().findItem(R.id.item_right_text).getTitle());
        shadowOf(main).clickMenuItem(R.id.item_right_text);
        assertTrue(Host.next() instanceof VideoSearchActivity);

        // The rest reminder fires at 15 minutes and again at 60 minutes of total use.
        Host.clock(15 * 60 * 1000);
        Activity hint = Host.next();
        assertTrue(hint instanceof DialogActivity);
        assertTrue(Host.texts(hint).contains("您已使用本应用15分钟，请注意休息"));
        Host.clock(45 * 60 * 1000);
        assertTrue(Host.texts(Host.next()).contains("您已使用本应用60分钟，请注意休息"));

        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // 2100 ms lets the first press expire, so the next press only shows the toast again and
        // the press straight after it finishes main.
        Host.run(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedOutAccountShowsLoginAndSendsEntriesToLogin() {
        View root = accountTab(Host.launch(MainActivity.class, null)).getView();
        assertTrue(Host.texts(root).containsAll(Arrays.asList("立即登录", "开始我的学校生活")));
        // While logged out, each of these entries asks for the login screen instead of its own.
        for (int id : new int[]{R.id.layout_login, R.id.ifw_my_clazz, R.id.ifw_my_exam, R.id.ifw_process, R.id.ifw_notice, R.id.ifw_remove}) {
            root.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), Host.started().getComponent().getClassName());
        }
    }

    @Test
    public void loggedInAccountShowsUserStatsClearsWrongFollowsUserAndKeepsNight() {
        Host.login("13800000001");
        // Built through a controller so the screen can be paused and resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View root = accountTab(main.get()).getView();
        TextView total = root.findViewById(R.id.tv_total);
        // The stats load over the network; a total other than 0 shows they have arrived.
        Host.await(() -> !"0".equals(total.getText().toString()));
        assertTrue(Host.texts(root).containsAll(Arrays.asList("张小明", "13800000001", "8", "62.50%", "3")));
        // Host.api uses the app's own cookie, so it reads the same bank that the clear button
        // empties.
        assertTrue(Host.api(ApiUrl.API_QUESTION_WRONG, "").toString().contains("wrongQuestionId"));
        root.findViewById(R.id.ifw_remove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("确认清除错题库吗？"));
        confirm.findViewById(R.id.positive).performClick();
        Host.await(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Host.api(ApiUrl.API_QUESTION_WRONG, "").toString().contains("wrongQuestionId"));
        Host.login("13800000002");
        // After the sign-in changes, pause and resume make the tab reload for the new pupil, who
        // has no answers yet.
        main.pause().resume();
        Host.await(() -> "0".equals(Host.text(root, R.id.tv_total)));
        assertEquals("0.00% 0", Host.text(root, R.id.tv_right) + " " + Host.text(root, R.id.tv_wrong));

        ((SwitchCompat) root.findViewById(R.id.switch_compat)).setChecked(true);
        View night = accountTab(Host.launch(MainActivity.class, null)).getView();
        // The night switch is kept for a new MainActivity, and its rows then use light text.
        assertTrue(((SwitchCompat) night.findViewById(R.id.switch_compat)).isChecked());
        TextView row = (TextView) ((ViewGroup) night.findViewById(R.id.ifw_my_clazz)).getChildAt(1);
        assertTrue(Color.luminance(row.getCurrentTextColor()) > 0.5f);
    }

    @Test
    public void moreShowsVersionOffersUpdateAndLogsOut() {
        Host.login("13800000001");
        accountTab(Host.launch(MainActivity.class, null)).getView().findViewById(R.id.ifw_more).performClick();
        // The more entry opens MoreActivity, which is created here from the started intent.
        MoreActivity more = (MoreActivity) Host.next();
        assertTrue(Host.texts(more).contains("当前版本号：1.0"));
        more.findViewById(R.id.ifw_check).performClick();
        // Positive starts the download, which ends by asking for an installer intent at 100%.
        Host.await(() -> Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = Host.started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(Host.texts(more).contains("下载中：100.0%"));

        more.findViewById(R.id.logout).performClick();
        // Logging out clears the user and the stored cookie and turns the button into 登录; a second
        // click then goes to login.
        assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", ((TextView) more.findViewById(R.id.logout)).getText().toString());
        assertFalse(MainApplication.getApp().isLoggedIn());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(more).getString(Constant.PREFS_LOGGED_IN_COOKIE, "").isEmpty());
        more.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), Host.started().getComponent().getClassName());
    }

    @Test
    public void webPageLoadsUrlAndAgreementShowsProtocol() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://www.classroom.example/yhxz");
        WebView web = Host.launch(WebViewActivity.class, intent).findViewById(R.id.webView);
        // The web screen loads the URL extra as given.
        assertEquals("http://www.classroom.example/yhxz", shadowOf(web).getLastLoadedUrl());
        AgreementActivity agreement = Host.launch(AgreementActivity.class, null);
        WebView page = agreement.findViewById(R.id.webView);
        // The agreement text arrives asynchronously and is loaded as data, so await waits for that
        // load.
        Host.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("欢迎使用智慧微课堂"));
        assertEquals("用户协议", agreement.getSupportActionBar().getTitle());
    }

    private static AccountFragment accountTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        // 100 ms of clock lets the pager create and attach the account fragment before it is
        // looked up.
        Host.clock(100);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment) return (AccountFragment) f;
        }
        throw new AssertionError("no account tab");
    }
}
