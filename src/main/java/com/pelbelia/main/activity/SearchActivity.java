/*
 * Searches videos by keyword and lists them in a two-column grid. The back and search buttons and
 * the keyboard's search action are wired in main(); a search stores the trimmed keyword in mKey
 * and calls initData on the refresh view. The view's DataHelper pages through MainHttpUtil.search
 * with mKey and type and parses each reply into VideoBean rows for the adapter. Tapping a row puts
 * the loaded list and a page loader into VideoStorge under VIDEO_KEY before opening the player,
 * and onDestroy cancels requests tagged "search" and removes that entry.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.MainHomeNearAdapter;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.video.activity.VideoPlayActivity;
import com.pelbelia.video.utils.VideoStorge;

import java.util.Arrays;
import java.util.List;

/**
 * 搜索：输入关键词，列出服务器找到的视频，点击播放
 */
public class SearchActivity extends AbsActivity {

    /**
     * The same key is used to store the list and loader, by the player it is passed to, and by the
     * removal in onDestroy, so all of them must stay equal.
     */
    private static final String VIDEO_KEY = "videoSearch";

    private EditText mInput;
    private CommonRefreshView mRefreshView;
    private MainHomeNearAdapter mAdapter;
    /**
     * Holds the keyword of the last non-empty search; both page loaders read it when they run.
     */
    private String mKey = "";

    /**
     * @param type 搜索类型，2 为视频
     */
    public static void forward(Context context, int type) {
        context.startActivity(new Intent(context, SearchActivity.class).putExtra("type", type));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void main() {
        // Falls back to 2 when the caller sent no "type" extra.
        int type = getIntent().getIntExtra("type", 2);
        mInput = findViewById(R.id.input);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_search).setOnClickListener(v -> search());
        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        mInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        mAdapter = new MainHomeNearAdapter(mContext);
        mAdapter.setOnItemClickListener((bean, position) -> {
            VideoStorge.getInstance().put(VIDEO_KEY, mAdapter.getList());
            // The loader reads mKey when it runs, so a newer search changes which pages the player
            // loads next.
            VideoStorge.getInstance().putDataHelper(VIDEO_KEY, (p, callback) -> MainHttpUtil.search(mKey, type, p, callback));
            // Passes the refresh view's current page count so later pages can continue from there.
            VideoPlayActivity.forward(mContext, position, VIDEO_KEY, mRefreshView.getPageCount(), false);
        });
        mRefreshView = findViewById(R.id.refreshView);
        mRefreshView.setEmptyLayoutId(R.layout.view_empty_search);
        mRefreshView.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<VideoBean>() {
            @Override
            public RefreshAdapter<VideoBean> getAdapter() {
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                MainHttpUtil.search(mKey, type, p, callback);
            }

            @Override
            public List<VideoBean> processData(String[] info) {
                // Arrays.toString joins the strings as "[a, b]", which forms one JSON array only
                // if each element is a JSON object string; for example, two object strings become
                // "[{…}, {…}]".
                return JSON.parseArray(Arrays.toString(info), VideoBean.class);
            }

            @Override
            public void onRefreshSuccess(List<VideoBean> list, int listCount) {
            }

            @Override
            public void onRefreshFailure() {
            }

            @Override
            public void onLoadMoreSuccess(List<VideoBean> loadItemList, int loadItemCount) {
            }

            @Override
            public void onLoadMoreFailure() {
            }
        });
    }

    private void search() {
        String key = mInput.getText().toString().trim();
        // An empty keyword is ignored, leaving the previous results and mKey as they are.
        if (!key.isEmpty()) {
            mKey = key;
            mRefreshView.initData();
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the tag that MainHttpUtil.search posts with.
        MainHttpUtil.cancel("search");
        VideoStorge.getInstance().remove(VIDEO_KEY);
        super.onDestroy();
    }
}
