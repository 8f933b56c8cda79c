/*
 * Shows a homework's class results in two swipeable tabs, correct rate and ranking, each a
 * fragment built for the same homework id. The id comes from the launch extras, and TabLayout
 * takes its tab titles from the pager adapter. The adapter gets titles from mTabText and pages
 * from fragmentList by position, so the two lists must stay the same length and order.
 */
package com.sytetor.smart.classroom.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.sytetor.smart.classroom.BaseOtherActivity;
import com.sytetor.smart.classroom.R;
import com.sytetor.smart.classroom.fragment.HomeworkClazzFragmnet;
import com.sytetor.smart.classroom.fragment.HomeworkCorrectFragmnet;

import java.util.ArrayList;
import java.util.List;

public class HomeworkClazzActivity extends BaseOtherActivity {
    private String mTabText[] = new String[]{"正确率", "排名"};
    private List<Fragment> fragmentList = new ArrayList<>();
    private int mHomeworkId;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbar.setTitle("班级");

        // Requires launch extras. If "homeworkId" is missing, getInt returns 0 and both fragments
        // get 0.
        mHomeworkId = getIntent().getExtras().getInt("homeworkId");
        fragmentList.add(HomeworkCorrectFragmnet.getInstance(mHomeworkId));
        fragmentList.add(HomeworkClazzFragmnet.getInstance(mHomeworkId));

        mTabLayout = findViewById(R.id.tabLayout);
        // The tab bar consumes the system window insets, so they are not passed on to other views.
        mTabLayout.setOnApplyWindowInsetsListener((view, windowInsets) -> windowInsets.consumeSystemWindowInsets());

        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(new CusFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Tab titles come from getPageTitle, so the order of mTabText must match the order of
        // fragmentList.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_homework_clazz;
    }

    /**
     * The page count comes from the fragment list, and getPageTitle indexes mTabText with the same
     * position.
     */
    private class CusFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        CusFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            fragmentList = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabText[position];
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
