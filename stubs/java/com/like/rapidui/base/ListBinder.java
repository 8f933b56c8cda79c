// Part of the stand-in for the rapidui library's list screens: the list of BaseListActivity and
// BaseListFragment, written once, with the defaults of their list members (ListScreen). Sets up
// the RecyclerView (rows of getItemView() filled by convert(), getHeadView() as header, an
// EmptyView, pull to reload page 1, the next page asked for at the end), adds "page"/"pageSize" to
// the params while getEnableLoadMore(), and fills the list from the getUrl() answers (page 1
// replaces, later pages append). The screen keeps the views in its own fields and hands them in,
// so the list always works on what those fields hold.
package com.like.rapidui.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.like.rapidui.ui.EmptyView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class ListBinder<T> {
    /** Names of the paging params (added while getEnableLoadMore()). Pages count from 1. */
    private static final String PARAM_PAGE = "page";
    private static final String PARAM_PAGE_SIZE = "pageSize";

    /** The list screen's own public members the list works through. */
    interface ListScreen<T> {
        String getUrl();

        void load();

        void load(String url, Map<String, ?> params, Map<String, String> headers);

        /** The row layout. */
        int getItemView();

        void convert(BaseViewHolder helper, T item);

        /** A header row above the list; null = none. */
        default View getHeadView() {
            return null;
        }

        /** Turns the "data" JSON of the list answer into the JSON array of T; default: as it is. */
        default DataParser getDataParser() {
            return new DataParser() {
                @Override
                public String parse(String json) {
                    return json;
                }
            };
        }

        default boolean getEnableLoadMore() {
            return true;
        }
    }

    private final ListScreen<T> mScreen;
    /** List<T>, T being the row type the screen gives its list base class. */
    private final Type mRowsType;
    private int mPage = 1;
    private boolean mHasMore;
    private boolean mLoadingMore;

    /** base: the list base class whose type argument is the row type. */
    ListBinder(ListScreen<T> screen, Class<?> base) {
        mScreen = screen;
        mRowsType = TypeToken.getParameterized(List.class, ApiCall.typeArgument(screen.getClass(), base)).getType();
    }

    // ---- the screen's protected members, read each time they are needed

    /** The screen's own params (getParams_2() of an activity, getParams() of a fragment). */
    abstract Map<String, String> params();

    /** The screen's mPageSize. */
    abstract int pageSize();

    /** The screen's mJson. */
    abstract Gson json();

    // ---- set-up

    /** Gives recyclerView a vertical list unless its layout set one; returns the adapter for the screen's rows. */
    BaseQuickAdapter<T, BaseViewHolder> newAdapter(Context context, RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        return new BaseQuickAdapter<T, BaseViewHolder>(mScreen.getItemView(), new ArrayList<T>()) {
            @Override
            protected void convert(BaseViewHolder helper, T item) {
                mScreen.convert(helper, item);
            }
        };
    }

    /**
     * Adds the header (if any) and an empty view to adapter, shows it in recyclerView, asks for the
     * next page at the end of the list and reloads on pull. Returns the empty view.
     */
    EmptyView attach(Context context, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout,
                     BaseQuickAdapter<T, BaseViewHolder> adapter) {
        View head = mScreen.getHeadView();
        if (head != null) {
            adapter.addHeaderView(head);
        }
        EmptyView emptyView = new EmptyView(context);
        adapter.setEmptyView(emptyView.getView());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && mHasMore && !mLoadingMore && !recyclerView.canScrollVertically(1)) {
                    loadPage(mPage + 1);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mScreen.load();
            }
        });
        return emptyView;
    }

    // ---- requests and answers

    void loadPage(int page) {
        Map<String, String> params = new HashMap<>();
        Map<String, String> own = params();
        if (own != null) params.putAll(own);
        if (mScreen.getEnableLoadMore()) {
            params.put(PARAM_PAGE, String.valueOf(page));
            params.put(PARAM_PAGE_SIZE, String.valueOf(pageSize()));
        }
        mLoadingMore = page > 1;
        mScreen.load(mScreen.getUrl(), params, null);
    }

    /** Whether request is the list's own (to getUrl()). */
    private boolean isListRequest(Request request) {
        return TextUtils.equals(request.getUrl(), mScreen.getUrl());
    }

    /** Fills adapter with the rows of a list answer: page 1 replaces, later pages append. Other answers are left. */
    void fill(Request request, CharSequence data, BaseQuickAdapter<T, BaseViewHolder> adapter,
              SwipeRefreshLayout refreshLayout) {
        if (!isListRequest(request)) return;
        int page = pageOf(request);
        List<T> rows = parseRows(data.toString());
        if (page <= 1) {
            adapter.setNewData(rows);
        } else {
            adapter.addData(rows);
        }
        mPage = page;
        mHasMore = mScreen.getEnableLoadMore() && rows.size() >= pageSize();
        done(request, refreshLayout);
    }

    /** Ends a list request (to getUrl()): more pages may be asked for, the pull spinner stops. */
    void done(Request request, SwipeRefreshLayout refreshLayout) {
        if (!isListRequest(request)) return;
        mLoadingMore = false;
        refreshLayout.setRefreshing(false);
    }

    private static int pageOf(Request request) {
        String page = request.getParams().get(PARAM_PAGE);
        return page == null ? 1 : Integer.parseInt(page);
    }

    private List<T> parseRows(String data) {
        List<T> rows = json().fromJson(mScreen.getDataParser().parse(data), mRowsType);
        return rows != null ? rows : new ArrayList<T>();
    }
}
