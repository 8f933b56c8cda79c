/*
 * Hosts the four main pages in a ViewPager tied to a TabLayout, each tab carrying a custom
 * icon-and-title view. Selecting a page sets the toolbar title and shows the right-hand menu item
 * only on page 0. At start it requests the update endpoint, and onResponse compares the returned
 * version code with the installed one. A one-hour countdown opens DialogActivity at the 15, 30, 45
 * and 60 minute marks. An intent whose "exit" extra equals 1 closes the activity, and so does a
 * second Back press within two seconds.
 */
package com.sytetor.smart.classroom;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;

import com.sytetor.smart.classroom.activity.DialogActivity;
import com.sytetor.smart.classroom.activity.VideoSearchActivity;
import com.sytetor.smart.classroom.entity.Version;
import com.sytetor.smart.classroom.fragment.AccountFragment;
import com.sytetor.smart.classroom.fragment.CourseListFragment;
import com.sytetor.smart.classroom.fragment.HomeworkFragment;
import com.sytetor.smart.classroom.fragment.TestFragment;
import com.sytetor.smart.classroom.framework.network.ApiUrl;
import com.sytetor.smart.classroom.framework.utils.UpdateManager;
import com.sytetor.smart.classroom.framework.utils.ViewUtils;
import com.like.rapidui.base.Request;
import com.like.rapidui.ui.icon.widget.IconFontWrapLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseOtherActivity<Version> {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Indexed in step with icons, selectedIcons and the fragment order, so all four arrays and
     * fragmentList must keep the same order and length.
     */
    private String[] mTabText = {"首页","班级","测试","账户"};
    private String[] icons = {"{fa-book}", "{fa-tasks}","{fa-file-text}", "{fa-user}"};
    private String[] selectedIcons = {"{fa-book}", "{fa-tasks}","{fa-file-text}", "{fa-user}"};
    /**
     * Created in onCreate, so listeners added before onCreate are dropped.
     */
    private List<OnSubTabSelectedListener> onSubTabSelectedListeners;
    private List<Fragment> fragmentList;
    /**
     * Null until onCreateOptionsMenu runs, which is why syncMenu checks it.
     */
    private MenuItem item;
    /**
     * Time of the last Back press that showed the exit hint; 0 means no such press yet.
     */
    private long time = 0;
    private MyCountDownTimer mTimer;
    /**
     * Given in milliseconds, while the three marks below are in seconds so they can be compared
     * with secondsLeft in onTick.
     */
    private long totalTime = 60*60*1000;//总时间
    private long timeOne = 15*60;
    private long timeTwo = 30*60;
    private long timeThree = 45*60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.getWidth();
        onSubTabSelectedListeners = new ArrayList<>();
        fragmentList = new ArrayList<>();
        fragmentList.add(new CourseListFragment());
        fragmentList.add(new HomeworkFragment());
        fragmentList.add(new TestFragment());
        fragmentList.add(new AccountFragment());
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        // Consumes the system window insets at the tab bar, so views later in the dispatch no
        // longer receive them.
        mTabLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                return insets.consumeSystemWindowInsets();
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        CusFragmentPagerAdapter adapter = new CusFragmentPagerAdapter(getSupportFragmentManager(),fragmentList);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // The position indexes mTabText directly, so the page count must not exceed the
                // number of titles.
                mToolbar.setTitle(mTabText[position]);
                syncMenu();
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Creates one tab per adapter page, and setupTabs then reads that tab count, so the order
        // of these two calls matters.
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabs();
        // Runs the exit check on the launch intent too, so a start intent with exit=1 finishes the
        // activity at once.
        onNewIntent(getIntent());
        load();
        // Starts the hour timer only when none exists; onDestroy cancels it and clears the field.
        if (mTimer==null){
            mTimer = new MyCountDownTimer(totalTime,1000);
            mTimer.start();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops later ticks from opening DialogActivity after this activity is
        // gone.
        if (mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
    }

    class MyCountDownTimer extends CountDownTimer{
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            Intent intent = new Intent(MainActivity.this, DialogActivity.class);
            // Integer division truncates, so 900999 ms left gives 900 seconds, which matches
            // timeOne.
            long secondsLeft = millisUntilFinished / 1000;
            // The hint gives minutes elapsed, not minutes left: 900 seconds left out of 3600 means
            // 45 minutes have passed, hence "45".
            if (secondsLeft == timeOne) {
                intent.putExtra("timeHint", "45");
                startActivity(intent);
            } else if (secondsLeft == timeTwo) {
                intent.putExtra("timeHint", "30");
                startActivity(intent);
            } else if (secondsLeft == timeThree) {
                intent.putExtra("timeHint", "15");
                startActivity(intent);
            }
        }

        @Override
        public void onFinish() {
            // The last tick can come a whole interval before the end, so the 60-minute reminder
            // opens here.
            Intent intent = new Intent(MainActivity.this, DialogActivity.class);
            intent.putExtra("timeHint", "60");
            startActivity(intent);
        }
    }
    @Override
    public String getUrl() {
        // The update endpoint, whose reply onResponse matches by this same constant.
        return ApiUrl.API_COMMON_UPDATE;
    }

    @Override
    public void onResponse(Request request, CharSequence url, Version response) {
        super.onResponse(request, url, response);
        // Only responses whose request URL equals the update endpoint are checked; all others are
        // left to the base class.
        if (ApiUrl.API_COMMON_UPDATE.equals(request.getUrl())) {
            int version = response.getVersion();
            int currentVersion = UpdateManager.getVersionCode();
            // A toast is shown only when the server's version code is strictly greater than the
            // installed one.
            if (currentVersion < version) {
                showShort("智慧微课堂已有新版本，请前往应用宝下载!");
            }
        }
    }

    /**
     * Keeps a reference to the activity's fragment list, so getCount and getItem follow that list.
     */
    private class CusFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        CusFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returning null leaves the tab text to the custom views set in setupTabs.
            return null;
        }
    }

    /**
     * Shows the right-hand item on page 0 and hides it on every other page, and does nothing
     * before the menu exists.
     */
    private void syncMenu() {
        if (item!=null) {
            if (mViewPager.getCurrentItem() == 0) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_text, menu);
        // Saves the item so that syncMenu can change its visibility when the page changes.
        item = menu.findItem(R.id.item_right_text);
        item.setTitle("搜索课程");
        item.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()){
           // Opens the search screen through the jumpTo overload that takes a class, not the one
           // below that takes a tab index.
           case R.id.item_right_text:
               jumpTo(VideoSearchActivity.class);
               break;
       }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 【设置Tab】
     */
    private void setupTabs() {
        // Nothing is done without tabs; each tab i reads index i of the three arrays, so a fifth
        // tab would fall outside them.
        if (mTabLayout == null || mTabLayout.getTabCount()<=0) return;
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
            IconFontWrapLayout ivTab = (IconFontWrapLayout) inflate.findViewById(R.id.ivw_tab);
            ivTab.setTitle(mTabText[i]).setIcon(icons[i]).setIconSelected(selectedIcons[i]).commit();
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
            if(tabAt!=null){
                tabAt.setCustomView(inflate);
            }
        }
    }

    /**
     * 【跳转到指定tab】
     */
    public void jumpTo(int index) {
        // Indices at or beyond the page count are ignored.
        if (index >= fragmentList.size()) return;
        if (mViewPager != null) mViewPager.setCurrentItem(index);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an "exit" extra equal to 1 finishes the activity; a missing extra reads as 0.
        if (intent.getExtras() != null) {
            int exit = intent.getExtras().getInt("exit", 0);
            if (exit == 1) {
                finish();
            }
        }
    }

    /**
     * Skips duplicates, so a listener is called at most once per check.
     */
    public void addOnSubTabSelectedListener(OnSubTabSelectedListener onSubTabSelectedListener) {
        if (onSubTabSelectedListeners == null) return;
        if (!onSubTabSelectedListeners.contains(onSubTabSelectedListener)) {
            onSubTabSelectedListeners.add(onSubTabSelectedListener);
        }
    }


    public interface OnSubTabSelectedListener {
        void onSubTabSelected(int index);
    }

    /**
     * Passes checkedId to every registered listener in the order they were added, skipping null
     * entries.
     */
    public void check(int checkedId) {
        for (OnSubTabSelectedListener item : onSubTabSelectedListeners) {
            if (item != null) item.onSubTabSelected(checkedId);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Brings the menu item back in line with the current page after returning to this screen.
        syncMenu();
    }

    @Override
    public void onBackPressed() {
        long timeMillis = System.currentTimeMillis();
        // time starts at 0, so the first press always shows the hint; a press at t then a second
        // before t+2000 closes the screen, while a later one restarts the window.
        if (timeMillis - time < 2000) {
            finish();
        } else {
            showShort("再按一次退出应用");
            time = timeMillis;
        }
    }

}
