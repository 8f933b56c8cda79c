/*
 * Gives list screens the same lifecycle bookkeeping as BaseOtherActivity: the activity is added to
 * the application when created and handed back to it when destroyed.
 */
package com.sytetor.smart.classroom;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.like.rapidui.base.BaseListActivity;

public abstract class BaseOtherListActivity<T> extends BaseListActivity<T> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getApp().addActivity(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getApp().finishActivity(this);
    }
    /**
     * True for large and extra-large screen layouts, because the masked size value is compared
     * with the large size class using >=.
     */
    private boolean isTabletDevice(Context context)
    {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
