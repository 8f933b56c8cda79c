// Stand-in for the rapidui library's com.like.rapidui.base.BaseListFragment: BaseListActivity's
// list (see there) for support Fragments, set up in onViewCreated. The list itself is ListBinder,
// shared with BaseListActivity.
package com.like.rapidui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.like.rapidui.R;
import com.like.rapidui.ui.EmptyView;

import java.util.Map;

public abstract class BaseListFragment<T> extends BaseFragment<T> implements ListBinder.ListScreen<T> {
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mRefreshLayout;
    protected BaseQuickAdapter<T, BaseViewHolder> mAdapter;
    protected EmptyView mEmptyView;
    private final ListBinder<T> mListBinder = new ListBinder<T>(this, BaseListFragment.class) {
        @Override
        Map<String, String> params() {
            return getParams();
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mAdapter = mListBinder.newAdapter(getContext(), mRecyclerView);
        mEmptyView = mListBinder.attach(getContext(), mRecyclerView, mRefreshLayout, mAdapter);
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
