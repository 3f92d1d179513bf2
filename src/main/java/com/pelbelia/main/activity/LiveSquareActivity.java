/*
 * Lists live rooms in two columns and opens the audience room on tap. CommonRefreshView pages
 * through getLiveList, processData turns the returned info strings into LiveBeans, and LiveAdapter
 * binds each thumbnail, title and anchor name. A tap passes the bean to
 * LiveAudienceActivity.forward with fixed values for the other arguments. The lock tip is
 * requested only when getIsLock is 2. On destroy, requests tagged getLiveList are cancelled.
 */
package com.pelbelia.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.bean.LiveBean;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.live.activity.LiveAudienceActivity;
import com.pelbelia.live.http.LiveHttpUtil;
import com.pelbelia.main.R;

import java.util.Arrays;
import java.util.List;

/**
 * 正在直播的直播间，点击进入
 */
public class LiveSquareActivity extends AbsActivity {

    public static void forward(Context context) {
        Intent intent = new Intent(context, LiveSquareActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_square;
    }

    @Override
    protected void main() {
        setTitle(getString(R.string.live_square));
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        LiveAdapter adapter = new LiveAdapter(mContext);
        // The fixed arguments are liveType 0, liveTypeVal 0, an empty key, position 0, liveSdk 1
        // and an empty uid; isShow is true only when getIsLock() equals 2.
        adapter.setOnItemClickListener((bean, position) -> LiveAudienceActivity.forward(mContext, bean, 0, 0, "", 0, 1, "", bean.getIsLock() == 2));
        CommonRefreshView refreshView = findViewById(R.id.refreshView);
        refreshView.setEmptyLayoutId(R.layout.view_empty_live);
        // Two columns, so each row holds two rooms.
        refreshView.setLayoutManager(new GridLayoutManager(mContext, 2));
        refreshView.setDataHelper(new CommonRefreshView.DataHelper<LiveBean>() {
            @Override
            public RefreshAdapter<LiveBean> getAdapter() {
                return adapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                LiveHttpUtil.getLiveList(p, callback);
            }

            @Override
            public List<LiveBean> processData(String[] info) {
                // Arrays.toString joins the strings as [a, b], which is a JSON array when each
                // string is a JSON object; for example, two objects give [{…}, {…}], and an empty
                // info array gives [] and an empty list.
                return JSON.parseArray(Arrays.toString(info), LiveBean.class);
            }

            @Override
            public void onRefreshSuccess(List<LiveBean> list, int listCount) {
            }

            @Override
            public void onRefreshFailure() {
            }

            @Override
            public void onLoadMoreSuccess(List<LiveBean> loadItemList, int loadItemCount) {
            }

            @Override
            public void onLoadMoreFailure() {
            }
        });
        refreshView.initData();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests with the getLiveList tag, which is the tag LiveHttpUtil.getLiveList
        // sets.
        LiveHttpUtil.cancel("getLiveList");
        super.onDestroy();
    }

    /**
     * Static, so it holds no reference to the activity; its click listener comes from
     * setOnItemClickListener.
     */
    private static class LiveAdapter extends RefreshAdapter<LiveBean> {

        LiveAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_live_square, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LiveBean bean = mList.get(position);
            View v = holder.itemView;
            ImgLoader.display(mContext, bean.getThumb(), (ImageView) v.findViewById(R.id.thumb));
            ((TextView) v.findViewById(R.id.title)).setText(bean.getTitle());
            ((TextView) v.findViewById(R.id.name)).setText(bean.getUserNiceName());
            // The position is read at click time, so it reflects the item's current place in the
            // adapter; mOnItemClickListener must be set or the tap throws.
            v.setOnClickListener(view -> mOnItemClickListener.onItemClick(bean, holder.getBindingAdapterPosition()));
        }
    }
}
