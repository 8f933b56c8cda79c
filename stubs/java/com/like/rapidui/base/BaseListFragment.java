// Stand-in for the rapidui library's com.like.rapidui.base.BaseListFragment: BaseListActivity's
// list for support Fragments, set up in onViewCreated. The layout (default rapid_base_list) holds
// `recyclerView` and `refreshLayout` (pull reloads page 1); rows of getItemView() are filled by
// convert(); the rows are the "data" JSON read through getDataParser() as a JSON array of T;
// getHeadView() adds a header; mEmptyView shows while the list is empty; with getEnableLoadMore()
// the params get "page" and "pageSize" (= mPageSize) and the next page is asked for at the end.
package com.like.rapidui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.like.rapidui.R;
import com.like.rapidui.ui.EmptyView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseListFragment<T> extends BaseFragment<T> {
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mRefreshLayout;
    protected BaseQuickAdapter<T, BaseViewHolder> mAdapter;
    protected EmptyView mEmptyView;
    private int mPage = 1;
    private boolean mHasMore;
    private boolean mLoadingMore;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        if (mRecyclerView.getLayoutManager() == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        mAdapter = new BaseQuickAdapter<T, BaseViewHolder>(getItemView(), new ArrayList<T>()) {
            @Override
            protected void convert(BaseViewHolder helper, T item) {
                BaseListFragment.this.convert(helper, item);
            }
        };
        View head = getHeadView();
        if (head != null) {
            mAdapter.addHeaderView(head);
        }
        mEmptyView = new EmptyView(getContext());
        mAdapter.setEmptyView(mEmptyView.getView());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && mHasMore && !mLoadingMore && !recyclerView.canScrollVertically(1)) {
                    loadPage(mPage + 1);
                }
            }
        });
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    load();
                }
            });
        }
    }

    @Override
    public int getContentView() {
        return R.layout.rapid_base_list;
    }

    /** The row layout. */
    public int getItemView() {
        return android.R.layout.simple_list_item_1;
    }

    public abstract void convert(BaseViewHolder helper, T item);

    /** A header row above the list; null = none. */
    public View getHeadView() {
        return null;
    }

    /** Turns the "data" JSON of the list answer into the JSON array of T; default: as it is. */
    public DataParser getDataParser() {
        return new DataParser() {
            @Override
            public String parse(String json) {
                return json;
            }
        };
    }

    public boolean getEnableLoadMore() {
        return true;
    }

    /** Loads the first page of the list. */
    @Override
    public void load() {
        loadPage(1);
    }

    private void loadPage(int page) {
        Map<String, String> params = new HashMap<>();
        Map<String, String> own = getParams();
        if (own != null) params.putAll(own);
        if (getEnableLoadMore()) {
            params.put(BaseListActivity.PARAM_PAGE, String.valueOf(page));
            params.put(BaseListActivity.PARAM_PAGE_SIZE, String.valueOf(mPageSize));
        }
        mLoadingMore = page > 1;
        load(getUrl(), params, null, null);
    }

    /** For getUrl() answers fills the list (page 1 replaces, later pages append); subclasses call super first. */
    @Override
    public void onResponse(Request request, CharSequence data) {
        super.onResponse(request, data);
        if (!isListRequest(request) || mAdapter == null) return;
        int page = pageOf(request);
        List<T> rows = parseRows(data == null ? null : data.toString());
        if (page <= 1) {
            mAdapter.setNewData(rows);
        } else {
            mAdapter.addData(rows);
        }
        mPage = page;
        mHasMore = getEnableLoadMore() && rows.size() >= mPageSize;
        listDone();
    }

    @Override
    public void onError(Request request, int code, String message) {
        if (isListRequest(request)) listDone();
        super.onError(request, code, message);
    }

    private boolean isListRequest(Request request) {
        return TextUtils.equals(request.getUrl(), getUrl());
    }

    private void listDone() {
        mLoadingMore = false;
        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
    }

    private static int pageOf(Request request) {
        String page = request.getParams().get(BaseListActivity.PARAM_PAGE);
        try {
            return page == null ? 1 : Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private List<T> parseRows(String data) {
        DataParser parser = getDataParser();
        String json = parser != null ? parser.parse(data) : data;
        Type rowType = ApiCall.typeArgument(getClass(), BaseListFragment.class);
        List<T> rows = mJson.fromJson(json,
                TypeToken.getParameterized(List.class, rowType != null ? rowType : Object.class).getType());
        return rows != null ? rows : new ArrayList<T>();
    }
}
