/*
 * Main screen with two tabs, home at index 0 and mall at index 1, each a view holder built into
 * its own container. main creates and initializes the holders, adds one bottom title per tab and
 * shows tab 0. It then fetches config, sets up push and registers for EventBus login events.
 * showTab switches visibility and title colour and loads a holder's data the first time that
 * holder is shown. Lifecycle, back, result, permission and configuration calls go to the holders
 * or to the mall web view holder, which also receives scan results and reloads after login
 * changes.
 */
package com.pelbelia.main.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.ScanNewActivity;
import com.pelbelia.common.event.LoginInvalidEvent;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.event.SwitchSuccessEvent;
import com.pelbelia.common.interfaces.ActivityResultCallback;
import com.pelbelia.common.utils.ActivityResultUtil;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.im.tpns.ImPushUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.custom.MainHomePagerTitleView;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.views.AbsMainViewHolder;
import com.pelbelia.main.views.MainCityViewHolder;
import com.pelbelia.main.views.MainWebViewViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页：同城、商城两个 tab
 */
public class MainActivity extends AbsActivity {

    private View[] mTabViews;
    private MainHomePagerTitleView[] mTitleViews;
    /**
     * Kept in the same order as mTabViews and mTitleViews, so one index picks a tab's container,
     * title and holder.
     */
    private AbsMainViewHolder[] mViewHolders;
    /**
     * Also the second entry of mViewHolders, held separately for the calls that only the web page
     * needs.
     */
    private MainWebViewViewHolder mWebViewHolder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void main() {
        // This order fixes the tab indexes used everywhere else: 0 is home and 1 is mall.
        mTabViews = new View[]{findViewById(R.id.tab_home), findViewById(R.id.tab_mall)};
        mWebViewHolder = new MainWebViewViewHolder(mContext, (ViewGroup) mTabViews[1]);
        // Each holder is built into its tab container, and init runs before any showTab call.
        mViewHolders = new AbsMainViewHolder[]{new MainCityViewHolder(mContext, (ViewGroup) mTabViews[0]), mWebViewHolder};
        for (AbsMainViewHolder vh : mViewHolders) {
            vh.init();
        }
        String[] titles = {getString(R.string.main_home), getString(R.string.main_mall)};
        LinearLayout bottom = findViewById(R.id.bottom);
        mTitleViews = new MainHomePagerTitleView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            MainHomePagerTitleView titleView = new MainHomePagerTitleView(mContext);
            titleView.setNormalColor(0xFF969696);
            titleView.setSelectedColor(0xFFFF3B5C);
            titleView.setText(titles[i]);
            titleView.setTextSize(16);
            final int position = i;
            titleView.setOnClickListener(v -> showTab(position));
            // Width 0 with weight 1 gives each title an equal share of the bottom bar.
            bottom.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mTitleViews[i] = titleView;
        }
        // Must come after the title loop, because showTab indexes mTitleViews.
        showTab(0);
        CommonHttpUtil.getConfig();
        ImPushUtil.init();
        if (CommonAppConfig.getInstance().isLogin()) {
            // Push is registered now only for a logged-in user; otherwise onLoginSuccessEvent
            // registers it later.
            ImPushUtil.register();
        }
        // Registered last, once mWebViewHolder exists, since the handlers call it.
        EventBus.getDefault().register(this);
    }

    /**
     * 登录失效或网页退出登录：清除登录信息，取消推送，商城页面不带 token 重新加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginInvalidEvent(LoginInvalidEvent e) {
        // An empty uid and token with false clear the stored login before the mall reloads.
        CommonAppConfig.getInstance().setLoginInfo("", "", false);
        ImPushUtil.unRegister();
        mWebViewHolder.forceReload();
    }

    /**
     * 切换账号成功：加载新用户的信息，商城页面带新 token 重新加载
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchSuccessEvent(SwitchSuccessEvent e) {
        MainHttpUtil.getBaseInfo(null);
        mWebViewHolder.forceReload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent e) {
        ImPushUtil.register();
    }

    private void showTab(int position) {
        for (int i = 0; i < mTabViews.length; i++) {
            // INVISIBLE rather than GONE keeps hidden tabs laid out.
            mTabViews[i].setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
            mTitleViews[i].updateColor(i == position);
        }
        for (int i = 0; i < mViewHolders.length; i++) {
            mViewHolders[i].setShowed(i == position);
        }
        // mFirstLoadData is cleared before loadData, so each holder loads only once through here;
        // for example, tapping mall twice loads it on the first tap only.
        if (position < mViewHolders.length && mViewHolders[position].mFirstLoadData) {
            mViewHolders[position].mFirstLoadData = false;
            mViewHolders[position].loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (AbsMainViewHolder vh : mViewHolders) {
            vh.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AbsMainViewHolder vh : mViewHolders) {
            vh.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event reaches holders that are being destroyed.
        EventBus.getDefault().unregister(this);
        for (AbsMainViewHolder vh : mViewHolders) {
            vh.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 网页调用扫码，结果 {"result": 扫到的内容} 发给商城页面
     */
    public void startScan(String callback, String scanType) {
        // runOnUiThread makes the scanner start on the main thread, whichever thread calls this.
        runOnUiThread(() -> ActivityResultUtil.startActivityForResult(this, new Intent(mContext, ScanNewActivity.class).putExtra("scan_type", scanType),
                new ActivityResultCallback() {
                    @Override
                    public void onSuccess(Intent intent) {
                        JSONObject json = new JSONObject();
                        json.put("result", intent.getStringExtra(ScanNewActivity.EXTRA_RESULT));
                        // The JSON goes with a %s template that names the page function to call.
                        mWebViewHolder.sendJsonData(json, "window.receiveJsonDataFromNative(%s)");
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        // Only while the mall tab is visible may the web view take the back press; if it returns
        // true, the activity stays open.
        if (mTabViews[1].getVisibility() == View.VISIBLE && mWebViewHolder.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWebViewHolder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mWebViewHolder.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mWebViewHolder.onConfigurationChanged(newConfig);
    }

    /**
     * 回到同城 tab
     */
    public void tabHomeRecommend() {
        showTab(0);
    }

    /**
     * 同城 tab 的标题显示选择的城市
     */
    public void setChooseCity(String city) {
        // Replaces the home tab's title text, since index 0 is the home tab.
        mTitleViews[0].setText(city);
    }
}
