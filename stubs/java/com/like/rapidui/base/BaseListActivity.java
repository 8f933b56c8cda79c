// Stand-in for the rapidui library's com.like.rapidui.base.BaseListActivity: a BaseActivity whose
// getUrl() answer fills a list. The layout (default rapid_base_list) holds `recyclerView` and
// `refreshLayout` (pull reloads page 1); rows of getItemView() are filled by convert(); the rows are
// the "data" JSON read through getDataParser() as a JSON array of T; getHeadView() adds a header;
// mEmptyView shows while the list is empty; with getEnableLoadMore() the params get "page" and
// "pageSize" (= mPageSize) and the next page is asked for at the end of the list.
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

public abstract class BaseListActivity<T> extends BaseActivity<T> {
    /** Names of the paging params (added while getEnableLoadMore()). Pages count from 1. */
    public static final String PARAM_PAGE = "page";
    public static final String PARAM_PAGE_SIZE = "pageSize";

    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mRefreshLayout;
    protected BaseQuickAdapter<T, BaseViewHolder> mAdapter;
    protected EmptyView mEmptyView;
    private int mPage = 1;
    private boolean mHasMore;
    private boolean mLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        if (mRecyclerView.getLayoutManager() == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        mAdapter = new BaseQuickAdapter<T, BaseViewHolder>(getItemView(), new ArrayList<T>()) {
            @Override
            protected void convert(BaseViewHolder helper, T item) {
                BaseListActivity.this.convert(helper, item);
            }
        };
        View head = getHeadView();
        if (head != null) {
            mAdapter.addHeaderView(head);
        }
        mEmptyView = new EmptyView(this);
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
        Map<String, String> own = getParams_2();
        if (own != null) params.putAll(own);
        if (getEnableLoadMore()) {
            params.put(PARAM_PAGE, String.valueOf(page));
            params.put(PARAM_PAGE_SIZE, String.valueOf(mPageSize));
        }
        mLoadingMore = page > 1;
        load(getUrl(), params, null, null);
    }

    /** For getUrl() answers fills the list (page 1 replaces, later pages append); subclasses call super first. */
    @Override
    public void onResponse(Request request, CharSequence data) {
        super.onResponse(request, data);
        if (!isListRequest(request)) return;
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
        String page = request.getParams().get(PARAM_PAGE);
        try {
            return page == null ? 1 : Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private List<T> parseRows(String data) {
        DataParser parser = getDataParser();
        String json = parser != null ? parser.parse(data) : data;
        Type rowType = ApiCall.typeArgument(getClass(), BaseListActivity.class);
        List<T> rows = mJson.fromJson(json,
                TypeToken.getParameterized(List.class, rowType != null ? rowType : Object.class).getType());
        return rows != null ? rows : new ArrayList<T>();
    }
}
