/*
 * Pull-to-refresh list with its own paging: initData fetches page 1 through the DataHelper and
 * replaces the adapter data, while loadMore asks for page mPageCount + 1 whenever the list reaches
 * its bottom, by scrolling or after a layout in which it cannot scroll. The helper supplies the
 * adapter, runs the request, turns info into items and hears about each success or failure.
 * mLoading blocks loadMore while a request is active, mNoMore stops paging after an empty page,
 * and mGeneration drops answers from a superseded refresh.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.R;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * 下拉刷新、滑到底部加载下一页的列表，数据由 DataHelper 提供
 */
public class CommonRefreshView extends FrameLayout {

    /**
     * For page 1 the helper sees loadData, then processData on a zero code, then onRefreshSuccess
     * with the adapter's full list; for later pages onLoadMoreSuccess gets only the new items.
     */
    public interface DataHelper<T> {
        RefreshAdapter<T> getAdapter();

        void loadData(int p, HttpCallback callback);

        List<T> processData(String[] info);

        void onRefreshSuccess(List<T> list, int listCount);

        void onRefreshFailure();

        void onLoadMoreSuccess(List<T> loadItemList, int loadItemCount);

        void onLoadMoreFailure();
    }

    private final SmartRefreshLayout mSmartRefreshLayout;
    private final RecyclerView mRecyclerView;
    private final FrameLayout mEmptyContainer;
    private DataHelper mDataHelper;
    /**
     * Last page merged; reset to 1 on refresh and raised only when a later page brings items.
     */
    private int mPageCount = 1;
    private boolean mLoading;
    private boolean mNoMore;
    /** Counts first-page loads; an answer to an older load is dropped. */
    private int mGeneration;

    public CommonRefreshView(Context context) {
        this(context, null);
    }

    public CommonRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_refresh, this, true);
        mSmartRefreshLayout = findViewById(R.id.smart_refresh);
        mRecyclerView = findViewById(R.id.recyclerView);
        mEmptyContainer = findViewById(R.id.empty_container);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The layout's own load-more is off because paging is driven by the scroll and layout
        // listeners below.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setOnRefreshListener(layout -> initData());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 skips upward scrolls and zero-distance calls, so only reaching the end
                // while moving down loads more.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        // A list whose pages do not fill it can't be scrolled: the next page loads after each layout
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
            // A height above zero means the list has been measured, and with no items there is
            // nothing to page past. Each page that adds items causes another layout, so short
            // pages keep loading until the list fills or a page comes back empty.
            if (adapter != null && adapter.getItemCount() > 0 && mRecyclerView.getHeight() > 0 && !mRecyclerView.canScrollVertically(1)) {
                loadMore();
            }
        });
    }

    public void setEmptyLayoutId(int layoutId) {
        mEmptyContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, mEmptyContainer, true);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setDataHelper(DataHelper dataHelper) {
        mDataHelper = dataHelper;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * 已加载到第几页
     */
    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    /**
     * 重新加载第一页
     */
    @SuppressWarnings("unchecked")
    public void initData() {
        if (mDataHelper == null) {
            return;
        }
        RefreshAdapter adapter = mDataHelper.getAdapter();
        if (mRecyclerView.getAdapter() != adapter) {
            mRecyclerView.setAdapter(adapter);
        }
        mLoading = true;
        // Incrementing here makes every older callback, first-page or later-page, see a different
        // generation and return early.
        final int generation = ++mGeneration;
        mDataHelper.loadData(1, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (generation != mGeneration) {
                    return;
                }
                if (code != 0) {
                    ToastUtil.show(msg);
                    mDataHelper.onRefreshFailure();
                    return;
                }
                List list = mDataHelper.processData(info);
                mPageCount = 1;
                // An empty first page shows the empty layout and also stops paging until the next
                // refresh.
                mNoMore = list.isEmpty();
                adapter.refreshData(list);
                mEmptyContainer.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                mDataHelper.onRefreshSuccess(adapter.getList(), list.size());
            }

            @Override
            public void onError() {
                mDataHelper.onRefreshFailure();
            }

            @Override
            public void onFinish() {
                // A stale finish must not clear mLoading while the newer request still runs;
                // finishRefresh is called either way so the pull indicator stops.
                if (generation == mGeneration) {
                    mLoading = false;
                }
                mSmartRefreshLayout.finishRefresh();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void loadMore() {
        if (mDataHelper == null || mLoading || mNoMore) {
            return;
        }
        mLoading = true;
        // Captured without incrementing, so a refresh that starts while this page loads causes its
        // result to be ignored.
        final int generation = mGeneration;
        mDataHelper.loadData(mPageCount + 1, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (generation != mGeneration) {
                    return;
                }
                if (code != 0) {
                    mDataHelper.onLoadMoreFailure();
                    return;
                }
                List list = mDataHelper.processData(info);
                // Example: with mPageCount 2, page 3 is requested; if it has items they are
                // appended and mPageCount becomes 3, and if it is empty mNoMore is set and no
                // further page is requested.
                if (list.isEmpty()) {
                    mNoMore = true;
                } else {
                    mPageCount++;
                    mDataHelper.getAdapter().insertList(list);
                }
                mDataHelper.onLoadMoreSuccess(list, list.size());
            }

            @Override
            public void onError() {
                mDataHelper.onLoadMoreFailure();
            }

            @Override
            public void onFinish() {
                if (generation == mGeneration) {
                    mLoading = false;
                }
            }
        });
    }
}
