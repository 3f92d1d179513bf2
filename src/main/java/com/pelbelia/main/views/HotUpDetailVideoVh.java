/*
 * Shows a paged list of short-video hot-up orders filtered by completion. init gives a
 * CommonRefreshView a helper that builds the adapter once, fetches each page with
 * MainHttpUtil.getHotUpDetail using the current mType, and parses the string array as a JSON
 * array. loadData starts the first fetch after init. The status popup switches mType and restarts
 * from page one. onDestroy cancels requests tagged getHotUpDetail and getVideo. Rows have no
 * action callback here.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.views.AbsCommonViewHolder;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.HotUpVideoDetailAdapter;
import com.pelbelia.main.bean.HotUpVideoDetailBean;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 上热门订单-短视频
 */
public class HotUpDetailVideoVh extends AbsCommonViewHolder implements View.OnClickListener {
    private HotUpVideoDetailAdapter mAdapter;
    private CommonRefreshView mRefreshView;
    /**
     * Passed with each page request; the popup is the only place it changes after construction.
     */
    private int mType;//0未完成 1 已完成
    private View mGroupStatus;
    private TextView mTvStatus;

    public HotUpDetailVideoVh(Context context, ViewGroup parentView) {
        super(context, parentView);
        mType = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_hot_up_detail_video;
    }

    @Override
    public void init() {
        mGroupStatus = findViewById(R.id.group_status);
        mGroupStatus.setOnClickListener(this);
        mTvStatus = findViewById(R.id.tv_status);
        mRefreshView = findViewById(R.id.refreshView);
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<HotUpVideoDetailBean>() {
            @Override
            public RefreshAdapter<HotUpVideoDetailBean> getAdapter() {
                // Created on first call and reused, so a refresh after a filter change keeps the
                // same adapter.
                if (mAdapter == null) {
                    mAdapter = new HotUpVideoDetailAdapter(mContext);
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                MainHttpUtil.getHotUpDetail(mType, p, callback);
            }

            @Override
            public List<HotUpVideoDetailBean> processData(String[] info) {
                // The elements are joined into "[a, b]" text, which parses only if each element is
                // a JSON object string; an empty array gives an empty list.
                return JSON.parseArray(Arrays.toString(info), HotUpVideoDetailBean.class);
            }

            // Left empty: refresh and load-more outcomes need no extra handling in this holder.
            @Override
            public void onRefreshSuccess(List<HotUpVideoDetailBean> list, int listCount) {

            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<HotUpVideoDetailBean> loadItemList, int loadItemCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
    }

    @Override
    public void loadData() {
        // Does nothing if init has not yet assigned the refresh view.
        if (mRefreshView != null) {
            mRefreshView.initData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.group_status) {
            chooseType();

        }
    }

    /**
     * 选择类型
     */
    private void chooseType() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_hot_up_detail_type, null);
        // Focusable plus a background drawable lets a tap outside the popup close it, including on
        // older Android versions that need the background for this.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_pop_cash));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_done maps to 1 and every other id to 0. Choosing the current type skips the
                // reload and just dismisses.
                int type = v.getId() == R.id.btn_done ? 1 : 0;
                if (mType != type) {
                    mType = type;
                    if (mTvStatus != null) {
                        mTvStatus.setText(mType == 1 ? R.string.a_091 : R.string.a_093);
                    }
                    if (mRefreshView != null) {
                        // Restarts paging from the first page with the new mType.
                        mRefreshView.initData();
                    }
                }
                popupWindow.dismiss();
            }
        };
        // One listener serves both buttons; the popup is rebuilt on every tap of the status bar.
        contentView.findViewById(R.id.btn_done).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.btn_not_done).setOnClickListener(onClickListener);
        popupWindow.showAsDropDown(mGroupStatus);
    }

    @Override
    public void onDestroy() {
        // Cancels by tag both the order list request and any getVideo request before the base
        // class tears down.
        MainHttpUtil.cancel("getHotUpDetail");
        CommonHttpUtil.cancel("getVideo");
        super.onDestroy();
    }
}
