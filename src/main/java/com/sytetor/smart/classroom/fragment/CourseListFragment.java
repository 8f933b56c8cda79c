/*
 * Hosts four course lists in a swipeable pager under a tab bar, and each tab uses a custom text
 * view whose color marks the selection. The pages are CourseFragment instances for course ids 2,
 * 1, 3 and 4, and the titles from getPageTitle and mTabText follow that same order. The setup runs
 * once, because later onCreateView calls return the cached root view.
 */
package com.sytetor.smart.classroom.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytetor.smart.classroom.R;
import com.like.rapidui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends BaseFragment {
    /**
     * Index i labels tab i, so this order must stay aligned with the fragments list and with
     * getPageTitle.
     */
    private String[] mTabText = new String[]{"数学", "语文", "英语", "科学"};
    private View mRootView;
    private TabLayout mTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached root means the pager and tab setup below do not run again when
        // onCreateView is called a second time.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_course_list, null, false);
        Toolbar toolbar = mRootView.findViewById(R.id.toolbar);
        ViewPager viewPager = mRootView.findViewById(R.id.viewPager);
        mTab = mRootView.findViewById(R.id.tab);

        fixToolbar(toolbar);

        // Marks the system window insets as consumed at the tab bar, so they are not dispatched on
        // to its children.
        mTab.setOnApplyWindowInsetsListener((view, windowInsets) -> windowInsets.consumeSystemWindowInsets());

        List<Fragment> fragments = new ArrayList<>();
        // Pager position 0 shows course 2, position 1 course 1, then courses 3 and 4; the ids are
        // not in tab order.
        fragments.add(CourseFragment.getInstance(2));
        fragments.add(CourseFragment.getInstance(1));
        fragments.add(CourseFragment.getInstance(3));
        fragments.add(CourseFragment.getInstance(4));
        // Built on the child fragment manager, so the pages are owned by this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return "数学";
                    case 1:
                        return "语文";
                    case 2:
                        return "英语";
                    case 3:
                        return "科学";
                    default:
                        return null;
                }
            }
        });
        mTab.setupWithViewPager(viewPager);
        // setupWithViewPager must run first because it creates one tab per adapter page; setupTabs
        // then replaces each tab's look with a custom view.
        setupTabs();
        initClick();

        return mRootView;
    }

    /**
     * 设置标题样式
     */
    private void setupTabs() {
        if (mTab != null && mTab.getTabCount() > 0) {
            for (int i = 0; i < mTab.getTabCount(); i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_text, null, false);
                TextView textView = (TextView) view.findViewById(R.id.tv_tab_text);
                // Only the first tab starts white, since it is the page shown first; the other
                // tabs keep the layout's default text color.
                if (i == 0) {
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                // This needs no more tabs than mTabText has entries; with four pages the two
                // match.
                textView.setText(mTabText[i]);
                TabLayout.Tab tab = mTab.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(view);
                }
            }
        }
    }

    private void initClick() {
        mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabView(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabView(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // TabLayout已经被选择的标签被重新选中
            }
        });
    }

    private void updateTabView(TabLayout.Tab tab, boolean isSelected) {
        View view = tab.getCustomView();
        // Relies on setupTabs having given each tab a custom view that holds tv_tab_text.
        TextView textView = view.findViewById(R.id.tv_tab_text);
        if (isSelected) {
            textView.setTextColor(getResources().getColor(R.color.white));
        } else {
            textView.setTextColor(getResources().getColor(R.color.colorTitleNormal));
        }
    }
}
