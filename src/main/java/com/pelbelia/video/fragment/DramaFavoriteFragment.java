/*
 * Shows the user's drama watch history or favorites in one paged list, switching between the two
 * with tabs. Both adapters are built on a single shared list (mList). loadData picks the adapter,
 * clears the list and requests page 1, and the scroll listener asks for the next page once the
 * last row is visible. Each HttpCallback parses the first info string as JSON, fills mList and
 * refreshes the empty view. mCurrentType, assigned only in loadData, decides which tab a late
 * answer may touch, and the per-tab page, page-count and loading fields gate further paging.
 */
package com.pelbelia.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.video.R;
import com.pelbelia.video.activity.DramaPlayActivity;
import com.pelbelia.video.adapter.DramaFavoriteAdapter;
import com.pelbelia.video.adapter.DramaMyFavoriteAdapter;
import com.pelbelia.video.bean.DramaFavoriteBean;
import com.pelbelia.video.http.VideoHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 短剧收藏与历史Fragment
 */
public class DramaFavoriteFragment extends Fragment implements View.OnClickListener {

    private TextView mTabHistory;
    private TextView mTabFavorite;
    /**
     * Shown only on the history tab; tapping it asks the server to clear all history.
     */
    private View mBtnClearAll;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private TextView mEmptyText;

    private DramaFavoriteAdapter mHistoryAdapter;
    private DramaMyFavoriteAdapter mFavoriteAdapter;
    /**
     * Row list shared by both adapters; the active tab owns its contents, so it is cleared on
     * every tab switch.
     */
    private List<DramaFavoriteBean> mList;

    /**
     * 1 means the history tab and 2 the favorites tab; the screen starts on history.
     */
    private int mCurrentType = 1;
    /**
     * mHistoryPage is the last page that loaded, and mHistoryPageCount is the server's page_count;
     * paging stops once they meet. With both starting at 1, no second page is requested until an
     * answer reports more pages.
     */
    private int mHistoryPage = 1;
    private int mHistoryPageCount = 1;
    /**
     * True while a history request is pending, so scrolling does not send the same page twice.
     */
    private boolean mHistoryLoading = false;
    /**
     * The same three paging fields, kept separately for the favorites tab.
     */
    private int mFavoritePage = 1;
    private int mFavoritePageCount = 1;
    private boolean mFavoriteLoading = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drama_favorite, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: initData ends in loadData, which uses the tab views, the button
        // and the RecyclerView found there.
        initView(view);
        initData();
    }

    private void initView(View view) {
        mTabHistory = view.findViewById(R.id.tab_history);
        mTabFavorite = view.findViewById(R.id.tab_favorite);
        mBtnClearAll = view.findViewById(R.id.btn_clear_all);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyText = mEmptyView.findViewById(R.id.tv_empty_text);

        mTabHistory.setOnClickListener(this);
        mTabFavorite.setOnClickListener(this);
        mBtnClearAll.setOnClickListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Loads the next page of the active tab when the user scrolls down to its last row,
        // provided no request for that tab is pending and page_count reports more pages.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Upward or zero scrolling never triggers paging.
                if (dy <= 0) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = 0;
                
                if (recyclerView.getAdapter() != null) {
                    totalItemCount = recyclerView.getAdapter().getItemCount();
                }

                if (mCurrentType == 1) {
                    // Example: 20 rows are shown and the last visible position is 19, so 19 >= 19
                    // holds; with page 1 of page_count 3 and no load pending, page 2 is requested.
                    if (!mHistoryLoading && mHistoryPage < mHistoryPageCount && lastVisibleItem >= totalItemCount - 1) {
                        loadHistoryPage(mHistoryPage + 1);
                    }
                } else {
                    if (!mFavoriteLoading && mFavoritePage < mFavoritePageCount && lastVisibleItem >= totalItemCount - 1) {
                        loadFavoritePage(mFavoritePage + 1);
                    }
                }
            }
        });
    }

    private void initData() {
        mList = new ArrayList<>();

        // Both adapters wrap the same mList, so whatever the load callbacks put there is what the
        // active adapter shows.
        mHistoryAdapter = new DramaFavoriteAdapter(getContext(), mList);
        // Tapping a history row and tapping its continue control both open the player at the
        // stored episode, which is the server's sort value; rows without an id are ignored.
        mHistoryAdapter.setOnItemClickListener(new DramaFavoriteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DramaFavoriteBean bean) {
                if (bean != null && bean.getId() != null) {
                    DramaPlayActivity.forward(getContext(), bean.getId(), bean.getCurrentEpisode());
                }
            }

            @Override
            public void onContinueClick(int position, DramaFavoriteBean bean) {
                if (bean != null && bean.getId() != null) {
                    DramaPlayActivity.forward(getContext(), bean.getId(), bean.getCurrentEpisode());
                }
            }
        });

        mFavoriteAdapter = new DramaMyFavoriteAdapter(getContext(), mList);
        mFavoriteAdapter.setOnItemClickListener(new DramaMyFavoriteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DramaFavoriteBean bean) {
                if (bean != null && bean.getId() != null) {
                    DramaPlayActivity.forward(getContext(), bean.getId(), bean.getCurrentEpisode());
                }
            }

            @Override
            public void onCancelFavorite(int position, DramaFavoriteBean bean) {
                // The row is removed, by its bean, only when the server answers code 0. Any other
                // code leaves the row and shows the server message.
                VideoHttpUtil.addPlayletEnshrine(
                    bean.getId(),
                    0,
                    new HttpCallback() {
                        @Override
                        public void onSuccess(int code, String msg, String[] info) {
                            if (code == 0) {
                                // The row is found again by its bean: the list may have changed
                                // since the tap.
                                mFavoriteAdapter.removeItem(mList.indexOf(bean));
                                // Shows the empty view if that was the last favorite.
                                updateEmptyView();
                            } else {
                                ToastUtil.show(msg);
                            }
                        }

                        @Override
                        public void onError() {
                            ToastUtil.show("网络出错");
                        }
                    }
                );
            }
        });
        
        // Opens the history tab first, since mCurrentType starts at 1.
        loadData(mCurrentType);
    }

    /**
     * Each resume reloads page 1 of the active tab and replaces its rows; that answer sets the
     * page counter back to 1. On the first start this follows the page 1 request already sent from
     * initData.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCurrentType == 1) {
            loadHistoryPage(1);
        } else if (mCurrentType == 2) {
            loadFavoritePage(1);
        }
    }

    /**
     * Resets the chosen tab's paging state and requests its first page. Tapping the tab that is
     * already active also comes here, so it reloads from the top.
     */
    private void loadData(int type) {
        mCurrentType = type;
        updateTabStyle();
        // The two tabs share one list, so the old tab's rows go before the other adapter shows it.
        mList.clear();

        if (type == 1) {
            mRecyclerView.setAdapter(mHistoryAdapter);
            // Clearing applies to history only, so the button is hidden on the favorites tab.
            mBtnClearAll.setVisibility(View.VISIBLE);
            mHistoryPage = 1;
            mHistoryPageCount = 1;
            mHistoryLoading = false;
            loadHistoryPage(1);
        } else {
            mRecyclerView.setAdapter(mFavoriteAdapter);
            mBtnClearAll.setVisibility(View.GONE);
            mFavoritePage = 1;
            mFavoritePageCount = 1;
            mFavoriteLoading = false;
            loadFavoritePage(1);
        }
    }

    /**
     * Requests one history page. A successful answer maps each list item's playlet_info into a
     * bean and then either replaces mList (page 1) or appends to it (later pages).
     */
    private void loadHistoryPage(int page) {
        // Set before the request and cleared in both callbacks, so a failed request does not block
        // later paging.
        mHistoryLoading = true;
        VideoHttpUtil.getPlayletWatchLists(
            page,
            new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    mHistoryLoading = false;
                    // An answer that lands after a switch to the other tab is dropped.
                    if (mCurrentType != 1) {
                        return;
                    }
                    // A non-zero code or an empty info array for page 1 clears the list and shows
                    // the empty view; for a later page it keeps the rows already shown. onError
                    // instead leaves the current rows in place.
                    if (code == 0 && info != null && info.length > 0) {
                        try {
                            JSONObject json = JSON.parseObject(info[0]);
                            if (json != null) {
                                // page_count bounds the scroll listener; a missing field reads as
                                // 0, which stops further paging.
                                mHistoryPageCount = json.getIntValue("page_count");
                                JSONArray jsonArray = json.getJSONArray("list");
                                List<DramaFavoriteBean> list = new ArrayList<>();
                                
                                if (jsonArray != null) {
                                    for (Object obj : jsonArray) {
                                        JSONObject item = (JSONObject) obj;
                                        // Every field comes from the nested playlet_info object;
                                        // the outer item is used for nothing else.
                                        JSONObject playletInfo = item.getJSONObject("playlet_info");
                                        DramaFavoriteBean bean = new DramaFavoriteBean();
                                        // The numeric playlet_id becomes the string id that the
                                        // click handlers check and pass on.
                                        bean.setId(String.valueOf(playletInfo.getIntValue("playlet_id")));
                                        // Falls back to video_name when playlet_name is absent.
                                        bean.setTitle(playletInfo.getString("playlet_name") != null ? 
                                            playletInfo.getString("playlet_name") : playletInfo.getString("video_name"));
                                        bean.setThumb(playletInfo.getString("video_image"));
                                        bean.setUrl(playletInfo.getString("video_url"));
                                        bean.setCurrentEpisode(playletInfo.getIntValue("sort"));
                                        // The total episode count is not in this answer, so it is
                                        // set to 0; type 1 marks a history row.
                                        bean.setTotalEpisode(0);
                                        bean.setType(1);
                                        bean.setUpdateTime(playletInfo.getLongValue("create_time"));
                                        list.add(bean);
                                    }
                                }
                                
                                // Page 1 replaces the rows and later pages append to them; in both
                                // cases the adapter is handed the shared list again so it redraws.
                                if (page == 1) {
                                    mList.clear();
                                    mList.addAll(list);
                                    mHistoryAdapter.setData(mList);
                                } else {
                                    mList.addAll(list);
                                    mHistoryAdapter.setData(mList);
                                }
                                // Recorded only after a page parses, so a page that failed is
                                // requested again on the next scroll.
                                mHistoryPage = page;
                            }
                        } catch (Exception e) {
                            // A parse failure keeps the existing rows and only shows a message.
                            e.printStackTrace();
                            ToastUtil.show("数据解析异常");
                        }
                    } else if (page == 1) {
                        mList.clear();
                        mHistoryAdapter.setData(mList);
                    }
                    updateEmptyView();
                }

                @Override
                public void onError() {
                    mHistoryLoading = false;
                    ToastUtil.show("网络出错");
                }
            }
        );
    }

    /**
     * Mirrors loadHistoryPage for favorites, with its own paging fields and type 2. The thumbnail
     * comes from playlet_image, and no URL or update time is set.
     */
    private void loadFavoritePage(int page) {
        mFavoriteLoading = true;
        VideoHttpUtil.getPlayletCollectLists(
            page,
            new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    mFavoriteLoading = false;
                    // An answer that arrives after a switch back to history is dropped here as
                    // well.
                    if (mCurrentType != 2) {
                        return;
                    }
                    if (code == 0 && info != null && info.length > 0) {
                        try {
                            JSONObject json = JSON.parseObject(info[0]);
                            if (json != null) {
                                mFavoritePageCount = json.getIntValue("page_count");
                                JSONArray jsonArray = json.getJSONArray("list");
                                List<DramaFavoriteBean> list = new ArrayList<>();
                                
                                if (jsonArray != null) {
                                    for (Object obj : jsonArray) {
                                        JSONObject item = (JSONObject) obj;
                                        JSONObject playletInfo = item.getJSONObject("playlet_info");
                                        DramaFavoriteBean bean = new DramaFavoriteBean();
                                        bean.setId(String.valueOf(playletInfo.getIntValue("playlet_id")));
                                        bean.setTitle(playletInfo.getString("playlet_name") != null ? 
                                            playletInfo.getString("playlet_name") : playletInfo.getString("video_name"));
                                        bean.setThumb(playletInfo.getString("playlet_image"));
                                        bean.setCurrentEpisode(playletInfo.getIntValue("sort"));
                                        bean.setTotalEpisode(0);
                                        bean.setType(2);
                                        list.add(bean);
                                    }
                                }
                                
                                if (page == 1) {
                                    mList.clear();
                                    mList.addAll(list);
                                    mFavoriteAdapter.setData(mList);
                                } else {
                                    mList.addAll(list);
                                    mFavoriteAdapter.setData(mList);
                                }
                                mFavoritePage = page;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show("数据解析异常");
                        }
                    } else if (page == 1) {
                        mList.clear();
                        mFavoriteAdapter.setData(mList);
                    }
                    updateEmptyView();
                }

                @Override
                public void onError() {
                    mFavoriteLoading = false;
                    ToastUtil.show("网络出错");
                }
            }
        );
    }

    /**
     * The active tab's label gets opaque white text and the other label gets grey.
     */
    private void updateTabStyle() {
        if (mCurrentType == 1) {
            mTabHistory.setTextColor(0xFFFFFFFF);
            mTabFavorite.setTextColor(0xFF888888);
        } else {
            mTabHistory.setTextColor(0xFF888888);
            mTabFavorite.setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Asks the server to clear the watch history, sending an empty id and 1 as the second
     * argument. On code 0 the rows are cleared only if the history tab is still shown; any other
     * code shows the server message and keeps the rows.
     */
    private void clearAll() {
        VideoHttpUtil.delPlayletWatch("", 1, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                mFavoriteLoading = false;
                if (code == 0) {
                    if (mCurrentType == 1) {
                        // The adapter and the shared list are both cleared.
                        mHistoryAdapter.clearData();
                        mList.clear();
                    }
                } else {
                    ToastUtil.show(msg);
                }
                // Runs for any code, so the empty view matches whatever mList now holds.
                updateEmptyView();
            }

            @Override
            public void onError() {
                mFavoriteLoading = false;
                ToastUtil.show("网络出错");
            }
        });
    }

    /**
     * Replaces the list with the empty view when mList is null or empty; the message shown depends
     * on the active tab.
     */
    private void updateEmptyView() {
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

    /**
     * Tapping either tab, including the one already shown, goes through loadData and starts again
     * from page 1.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_history) {
            loadData(1);
        } else if (id == R.id.tab_favorite) {
            loadData(2);
        } else if (id == R.id.btn_clear_all) {
            clearAll();
        }
    }
}
