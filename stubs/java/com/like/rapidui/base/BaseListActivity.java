// Stand-in for the rapidui library's com.like.rapidui.base.BaseListActivity: a BaseActivity whose
// getUrl() answer fills a list. The layout (default rapid_base_list) holds `recyclerView` and
// `refreshLayout` (pull reloads page 1); rows of getItemView() are filled by convert(); the rows are
// the "data" JSON read through getDataParser() as a JSON array of T; getHeadView() adds a header;
// mEmptyView shows while the list is empty; with getEnableLoadMore() the params get "page" and
// "pageSize" (= mPageSize) and the next page is asked for at the end of the list. The list itself is
// ListBinder, shared with BaseListFragment.
package com.like.rapidui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.like.rapidui.R;
import com.like.rapidui.ui.EmptyView;

import java.util.Map;

public abstract class BaseListActivity<T> extends BaseActivity<T> implements ListBinder.ListScreen<T> {
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mRefreshLayout;
    protected BaseQuickAdapter<T, BaseViewHolder> mAdapter;
    protected EmptyView mEmptyView;
    private final ListBinder<T> mListBinder = new ListBinder<T>(this, BaseListActivity.class) {
        @Override
        Map<String, String> params() {
            return getParams_2();
        }

        @Override
        int pageSize() {
            return mPageSize;
        }

        @Override
        Gson json() {
            return mJson;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mAdapter = mListBinder.newAdapter(this, mRecyclerView);
        mEmptyView = mListBinder.attach(this, mRecyclerView, mRefreshLayout, mAdapter);
    }

    @Override
    public int getContentView() {
        return R.layout.rapid_base_list;
    }

    /** Loads the first page of the list. */
    @Override
    public void load() {
        mListBinder.loadPage(1);
    }

    /** For getUrl() answers fills the list (page 1 replaces, later pages append); subclasses call super first. */
    @Override
    public void onResponse(Request request, CharSequence data) {
        super.onResponse(request, data);
        mListBinder.fill(request, data, mAdapter, mRefreshLayout);
    }

    @Override
    public void onError(Request request, int code, String message) {
        mListBinder.done(request, mRefreshLayout);
        super.onError(request, code, message);
    }
}
