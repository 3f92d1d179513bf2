/*
 * Shows a paged list of live hot-up orders filtered by completion, and lets a row start a live
 * broadcast. init wires a CommonRefreshView whose helper creates the adapter once, fetches each
 * page through LiveHttpUtil.getLiveUpHotOrders with the current mType, and parses the returned
 * string array as one JSON array. loadData starts the first fetch, so it has effect only after
 * init has found the refresh view. The status popup changes mType and reloads from the start.
 * onDestroy cancels the order request and any pending live-status check.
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
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.views.AbsCommonViewHolder;
import com.pelbelia.live.http.LiveHttpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.HotUpLiveDetailAdapter;
import com.pelbelia.main.bean.HotUpLiveDetailBean;
import com.pelbelia.main.presenter.CheckMainStartPresenter;

import java.util.Arrays;
import java.util.List;

/**
 * 上热门订单-直播
 */
public class HotUpDetailLiveVh extends AbsCommonViewHolder implements View.OnClickListener {
    private HotUpLiveDetailAdapter mAdapter;
    private CommonRefreshView mRefreshView;
    private View mGroupStatus;
    private TextView mTvStatus;
    /**
     * Sent as the first argument of every page request; only the popup changes it after
     * construction.
     */
    private int mType;//0未完成 1 已完成
    /**
     * Created on the first start attempt by a logged-in user and reused afterwards; kept in a
     * field so onDestroy can cancel it.
     */
    private CheckMainStartPresenter mCheckMainStartPresenter;

    public HotUpDetailLiveVh(Context context, ViewGroup parentView) {
        super(context, parentView);
        mType = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_hot_up_detail_live;
    }

    @Override
    public void init() {
        mGroupStatus = findViewById(R.id.group_status);
        mGroupStatus.setOnClickListener(this);
        mTvStatus = findViewById(R.id.tv_status);
        mRefreshView = findViewById(R.id.refreshView);
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<HotUpLiveDetailBean>() {
            @Override
            public RefreshAdapter<HotUpLiveDetailBean> getAdapter() {
                // The adapter is built once and returned on every call; its Runnable sends each
                // row action to startLive.
                if (mAdapter == null) {
                    mAdapter = new HotUpLiveDetailAdapter(mContext, new Runnable() {
                        @Override
                        public void run() {
                            startLive();
                        }
                    });
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                LiveHttpUtil.getLiveUpHotOrders(mType, p, callback);
            }

            @Override
            public List<HotUpLiveDetailBean> processData(String[] info) {
                // Arrays.toString joins the elements as "[a, b]", so each element must already be
                // a JSON object string; an empty array becomes "[]" and yields an empty list.
                return JSON.parseArray(Arrays.toString(info), HotUpLiveDetailBean.class);
            }

            // Left empty: this holder does nothing extra after a refresh or load-more succeeds or
            // fails.
            @Override
            public void onRefreshSuccess(List<HotUpLiveDetailBean> list, int listCount) {

            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<HotUpLiveDetailBean> loadItemList, int loadItemCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
    }

    @Override
    public void loadData() {
        // Guards against a call that arrives before init has assigned the refresh view.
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
        // The popup is focusable and has a background so that a tap outside dismisses it; older
        // Android versions only dismiss on outside touch when a background is set.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_pop_cash));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any id other than btn_done maps to 0, so btn_done gives 1 and btn_not_done gives
                // 0. Picking the type already shown only closes the popup, with no reload.
                int type = v.getId() == R.id.btn_done ? 1 : 0;
                if (mType != type) {
                    mType = type;
                    if (mTvStatus != null) {
                        mTvStatus.setText(mType == 1 ? R.string.a_091 : R.string.a_093);
                    }
                    if (mRefreshView != null) {
                        // initData restarts from the first page so the list matches the new
                        // filter.
                        mRefreshView.initData();
                    }
                }
                popupWindow.dismiss();
            }
        };
        // Both buttons share one listener. A new popup is built on each tap of the status bar, so
        // nothing carries over between openings.
        contentView.findViewById(R.id.btn_done).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.btn_not_done).setOnClickListener(onClickListener);
        popupWindow.showAsDropDown(mGroupStatus);
    }

    private void startLive() {
        // Teenager mode blocks broadcasting with a toast before login is checked. A logged-out
        // user is sent to login instead of the status check.
        if (CommonAppConfig.getInstance().getTeenagerMode() == 1) {
            ToastUtil.show(R.string.teenager_live_tip);
        } else {
            if (CommonAppConfig.getInstance().isLogin()) {
                if (mCheckMainStartPresenter == null) {
                    mCheckMainStartPresenter = new CheckMainStartPresenter(mContext);
                }
                mCheckMainStartPresenter.checkLiveStatus();
            } else {
                RouteUtil.forwardLoginType(mContext);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels in-flight order requests by tag and any pending status check before the base
        // class tears down.
        LiveHttpUtil.cancel("getLiveUpHotOrders");
        if (mCheckMainStartPresenter != null) {
            mCheckMainStartPresenter.cancel();
        }
        super.onDestroy();
    }
}
