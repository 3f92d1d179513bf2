/*
 * Shows two lists in one RecyclerView: watch history fetched page by page through VideoHttpUtil,
 * and a favorites list built from five fixed titles. mCurrentType selects the active list (1 for
 * history, 2 for favorites). It is read by the tab styling, by the empty-view text and by the
 * history callback. Both lists live in the single mList handed to the adapter, so every load
 * clears or replaces it before setData, and updateEmptyView then switches between the list and the
 * empty view. The theater tab opens DramaActivity and closes this screen.
 */
package com.pelbelia.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.video.R;
import com.pelbelia.video.adapter.DramaFavoriteAdapter;
import com.pelbelia.video.bean.DramaFavoriteBean;
import com.pelbelia.video.http.VideoHttpUtil;

import java.util.ArrayList;
import java.util.List;

public class DramaFavoriteActivity extends AbsActivity implements View.OnClickListener {

    private View mStatusBarView;
    private TextView mTabHistory;
    private TextView mTabFavorite;
    private View mBtnClearAll;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private DramaFavoriteAdapter mAdapter;
    private List<DramaFavoriteBean> mList;
    /**
     * Starts at 1, so the screen opens on watch history.
     */
    private int mCurrentType = 1;
    private TextView mEmptyText;
    private View mTabTheater;
    private View mTabFavoriteNav;

    /**
     * Last history page that was parsed successfully; it is updated only after a page's rows are
     * in mList.
     */
    private int mHistoryPage = 1;
    /**
     * Page count the server reports for the history list, read from page_count.
     */
    private int mHistoryPageCount = 1;
    /**
     * True while a history request is in flight; both onSuccess and onError clear it.
     */
    private boolean mHistoryLoading = false;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only for non-Activity contexts, which Android requires in order
     * to start an activity from outside an activity.
     */
    public static void forward(Context context) {
        Intent intent = new Intent(context, DramaFavoriteActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drama_favorite;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        initView();
        initData();
    }

    private void initView() {
        mStatusBarView = findViewById(R.id.status_bar_view);
        int statusBarHeight = getStatusBarHeight();
        if (statusBarHeight > 0) {
            mStatusBarView.getLayoutParams().height = statusBarHeight;
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        mTabHistory = findViewById(R.id.tab_history);
        mTabFavorite = findViewById(R.id.tab_favorite);
        mBtnClearAll = findViewById(R.id.btn_clear_all);
        mRecyclerView = findViewById(R.id.recycler_view);
        mEmptyView = findViewById(R.id.empty_view);
        // The text view is looked up inside the empty view so that updateEmptyView can change the
        // message for each tab.
        mEmptyText = mEmptyView.findViewById(R.id.tv_empty_text);
        mTabTheater = findViewById(R.id.tab_theater);
        mTabFavoriteNav = findViewById(R.id.tab_favorite_nav);

        mTabHistory.setOnClickListener(this);
        mTabFavorite.setOnClickListener(this);
        mBtnClearAll.setOnClickListener(this);
        mTabTheater.setOnClickListener(this);
        mTabFavoriteNav.setOnClickListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private int getStatusBarHeight() {
        int result = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    private void initData() {
        mList = new ArrayList<>();
        mAdapter = new DramaFavoriteAdapter(this, mList);
        mAdapter.setOnItemClickListener(new DramaFavoriteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DramaFavoriteBean item) {
            }

            @Override
            public void onContinueClick(int position, DramaFavoriteBean item) {
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Runs after the adapter is attached so the first load has a place to show its rows; with
        // mCurrentType at 1, this requests history page 1.
        loadData(mCurrentType);
    }

    private void loadHistoryPage() {
        // Always asks for page 1, which makes the callback replace mList rather than append to it.
        loadHistoryPage(1);
    }

    private void loadHistoryPage(int page) {
        mHistoryLoading = true;
        VideoHttpUtil.getPlayletWatchLists(page, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                mHistoryLoading = false;
                // An answer that lands after a switch to favorites is dropped.
                if (mCurrentType != 1) {
                    return;
                }
                if (code == 0 && info != null && info.length > 0) {
                    try {
                        // Only info[0] is parsed; it must be a JSON object that holds page_count
                        // and a list array.
                        JSONObject data = JSON.parseObject(info[0]);
                        if (data != null) {
                            mHistoryPageCount = data.getIntValue("page_count");
                            JSONArray arr = data.getJSONArray("list");
                            List<DramaFavoriteBean> newItems = new ArrayList<>();
                            if (arr != null) {
                                for (Object item : arr) {
                                    JSONObject obj = (JSONObject) item;
                                    // Each list entry needs a playlet_info object; a missing one
                                    // makes the field reads below throw, and the catch turns that
                                    // into a parse-error toast.
                                    JSONObject playletInfo = obj.getJSONObject("playlet_info");
                                    DramaFavoriteBean bean = new DramaFavoriteBean();
                                    bean.setId(String.valueOf(playletInfo.getIntValue("playlet_id")));
                                    // Falls back to video_name when playlet_name is absent or
                                    // null.
                                    bean.setTitle(playletInfo.getString("playlet_name") != null ? playletInfo.getString("playlet_name") : playletInfo.getString("video_name"));
                                    bean.setThumb(playletInfo.getString("video_image"));
                                    bean.setUrl(playletInfo.getString("video_url"));
                                    // The sort field is stored as the episode the user reached;
                                    // the response carries no total, so 0 is stored as the total
                                    // episode count.
                                    bean.setCurrentEpisode(playletInfo.getIntValue("sort"));
                                    bean.setTotalEpisode(0);
                                    bean.setType(1);
                                    // create_time is stored as the long it is read as, with no
                                    // unit conversion.
                                    bean.setUpdateTime(playletInfo.getLongValue("create_time"));
                                    newItems.add(bean);
                                }
                            }
                            // Page 1 replaces the list and later pages append to it: if page 1
                            // gave 10 rows and page 2 gives 10 more, the list ends with 20 rows.
                            if (page == 1) {
                                mList.clear();
                                mList.addAll(newItems);
                                mAdapter.setData(mList);
                            } else {
                                mList.addAll(newItems);
                                mAdapter.setData(mList);
                            }
                            mHistoryPage = page;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show("数据解析异常");
                    }
                } else {
                    // A non-zero code or empty info for page 1 clears the list, so the empty view
                    // appears; a later page keeps the rows already shown.
                    ToastUtil.show(msg);
                    if (page == 1) {
                        mList.clear();
                        mAdapter.setData(mList);
                    }
                }
                // Runs after both the data and error-code branches.
                updateEmptyView();
            }

            @Override
            public void onError() {
                // Unlike onSuccess, this path leaves mList unchanged, so rows from an earlier load
                // stay on screen.
                mHistoryLoading = false;
                ToastUtil.show("网络出错");
                updateEmptyView();
            }
        });
    }

    private void loadData(int type) {
        // Set before loading, so the tab style, the empty-view text and the history callback's
        // type check all see the new type.
        mCurrentType = type;
        updateTabStyle();

        if (type == 1) {
            // Clears the previous list at once, so favorite rows are not left on screen while
            // history page 1 loads.
            mList.clear();
            mAdapter.setData(mList);
            loadHistoryPage();
        } else {
            loadFavoriteData();
        }
    }

    private void loadFavoriteData() {
        // Local data only: the titles get ids "0" to "4", episodes 1 to 5 of 20 and type 2, and
        // updateEmptyView runs at once because no request is made.
        mList.clear();
        String[] titles = {
                "全民反诈你我同行",
                "《一警一诈》系列短视频",
                "小楠警官de法治微课堂",
                "阿辉说案情",
                "警察冷知识"
        };
        for (int i = 0; i < titles.length; i++) {
            DramaFavoriteBean bean = new DramaFavoriteBean();
            bean.setId(String.valueOf(i));
            bean.setTitle(titles[i]);
            bean.setThumb("");
            bean.setCurrentEpisode(i + 1);
            bean.setTotalEpisode(20);
            bean.setType(2);
            mList.add(bean);
        }
        mAdapter.setData(mList);
        updateEmptyView();
    }

    private void updateTabStyle() {
        if (mCurrentType == 1) {
            // The active tab is white and the inactive one grey; both stay at size 16, so only the
            // color marks the selection.
            mTabHistory.setTextColor(0xFFFFFFFF);
            mTabHistory.setTextSize(16);
            mTabFavorite.setTextColor(0xFF888888);
            mTabFavorite.setTextSize(16);
        } else {
            mTabHistory.setTextColor(0xFF888888);
            mTabHistory.setTextSize(16);
            mTabFavorite.setTextColor(0xFFFFFFFF);
            mTabFavorite.setTextSize(16);
        }
    }

    private void updateEmptyView() {
        // The message depends on mCurrentType, so the empty view names the tab that has no rows.
        if (mList == null || mList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            if (mCurrentType == 1) {
                mEmptyText.setText(R.string.drama_no_data_history);
            } else {
                mEmptyText.setText(R.string.drama_no_data_favorite);
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void clearAll() {
        // Empties the adapter and the local list only; no request is sent here.
        mAdapter.clearData();
        mList.clear();
        updateEmptyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.tab_history) {
            // loadData(1) already requests history page 1, and the next call requests page 1
            // again; each answer replaces the list.
            loadData(1);
            loadHistoryPage();
        } else if (id == R.id.tab_favorite) {
            // Only a view other than mTabFavoriteNav switches to favorites; mTabFavoriteNav was
            // looked up by tab_favorite_nav, so its clicks match none of these branches.
            if (v != mTabFavoriteNav) {
                loadData(2);
            }
        } else if (id == R.id.btn_clear_all) {
            clearAll();
        } else if (id == R.id.tab_theater) {
            // Finishing right after the start replaces this screen with the theater screen instead
            // of stacking the theater screen on top of it.
            DramaActivity.forward(this);
            finish();
        }
    }
}
