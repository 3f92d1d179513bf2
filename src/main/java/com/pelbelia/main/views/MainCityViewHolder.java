/*
 * Shows a two-column grid of nearby videos for one city and keeps that city in step with location,
 * a city picker and other screens through EventBus. mCityVal is the shared state: every page
 * request sends it to getNearbyVideoList, the title shows it only when it is under three
 * characters, and it changes from the picker result, from the city of the first item after a
 * refresh, or from a LocationCityEvent. Refreshed lists are stored in VideoStorge under
 * "videoHomeCity" so VideoPlayActivity can page through the same list, and its insert and page
 * events come back here to keep the grid aligned. init registers with EventBus; onDestroy
 * unregisters and clears the stored entry.
 */
package com.pelbelia.main.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.custom.ItemDecoration;
import com.pelbelia.common.event.FollowEvent;
import com.pelbelia.common.event.LocationCityEvent;
import com.pelbelia.common.event.LocationEvent;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.ActivityResultCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.ActivityResultUtil;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.LocationUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.ChooseCityActivity;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.main.activity.SearchActivity;
import com.pelbelia.main.adapter.MainHomeNearAdapter;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.video.activity.VideoPlayActivity;
import com.pelbelia.video.event.VideoInsertListEvent;
import com.pelbelia.video.event.VideoScrollPageEvent;
import com.pelbelia.video.interfaces.VideoScrollDataHelper;
import com.pelbelia.video.utils.VideoStorge;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 同城
 */
public class MainCityViewHolder extends AbsVideoMainViewHolder implements OnItemClickListener<VideoBean>, View.OnClickListener {
    /**
     * City sent with every nearby-video request; starts from CommonAppConfig's city and may be
     * null or empty.
     */
    private String mCityVal;
    private CommonRefreshView mRefreshView;
    private MainHomeNearAdapter mAdapter;
    /**
     * Set by onPause so that the next onResume reloads the list; the first resume after creation
     * does not reload.
     */
    private boolean mPaused;
    private VideoScrollDataHelper mVideoScrollDataHelper;
    /**
     * Built on the first tap of the city name and reused for every later picker launch.
     */
    private ActivityResultCallback mChooseCityResultCallback;  //选择城市
    private TextView mCity;
    private TextView mTitleView;

    public MainCityViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_main_city;
    }

    @Override
    public void init() {
        setStatusHeight();
        // Location starts only if coarse-location permission is already granted; no permission is
        // requested here.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationUtil.getInstance().startLocation();
        }
        mTitleView = findViewById(R.id.titleView);
        mCityVal = CommonAppConfig.getInstance().getCity();
        if (mTitleView != null) {
            // A null or empty name, or one of three or more characters, falls back to the generic
            // title. For example, a two-character city is shown, but a four-character one is not.
            if (!TextUtils.isEmpty(mCityVal) && mCityVal.length() < 3) {
                mTitleView.setText(mCityVal);
            } else {
                mTitleView.setText(WordUtil.getString(R.string.main_city));
            }
        }
        //当前城市
        mCity = findViewById(R.id.city_name);

        findViewById(R.id.ll_name).setOnClickListener(this);

        findViewById(R.id.search).setOnClickListener(this);

        mCity.setText(mCityVal);

        // Registration happens at the end of init, after this post, so this holder does not
        // receive its own event.
        EventBus.getDefault().post(new LocationCityEvent(mCityVal));

        mRefreshView = findViewById(R.id.refreshView);
        mRefreshView.setEmptyLayoutId(R.layout.view_empty_near);
        mRefreshView.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
        ItemDecoration decoration = new ItemDecoration(mContext, 0, 2, 0);
        // Items get spacing offsets only; no divider is drawn.
        decoration.setOnlySetItemOffsetsButNoDraw(true);
        mRefreshView.setItemDecoration(decoration);
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<VideoBean>() {
            @Override
            public RefreshAdapter<VideoBean> getAdapter() {
                if (mAdapter == null) {
                    mAdapter = new MainHomeNearAdapter(mContext);
                    // Location is shown on items only while the viewed city equals the configured
                    // city.
                    mAdapter.setShowLocation(!TextUtils.isEmpty(mCityVal) && mCityVal.equals(CommonAppConfig.getInstance().getCity()));
                    mAdapter.setOnItemClickListener(MainCityViewHolder.this);
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                MainHttpUtil.getNearbyVideoList(p, mCityVal, callback);
            }

            @Override
            public List<VideoBean> processData(String[] info) {
                return JSON.parseArray(Arrays.toString(info), VideoBean.class);
            }

            @Override
            public void onRefreshSuccess(List<VideoBean> list, int list_count) {
                // Stores each refreshed first page under the key VideoPlayActivity reads,
                // replacing any earlier list.
                VideoStorge.getInstance().put("videoHomeCity", list);
                if (list != null && list.size() > 0) {
                    // The first item's city takes over: if it differs from mCityVal, updateCity
                    // adopts it and refreshes again. That second refresh repeats only if its first
                    // item names yet another city.
                    String city = list.get(0).getCity();
                    if (!TextUtils.isEmpty(city) && !city.equals(mCityVal)) {
                        updateCity(city);
                    }
                }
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
        // The guard avoids registering twice if init runs more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoInsertListEvent(VideoInsertListEvent e) {
        if ("videoHomeCity".equals(e.getKey())) {
            if (mAdapter != null) {
                // The player appended items to the shared stored list, so the adapter is told
                // about the inserted range rather than reloading.
                mAdapter.notifyItemRangeInserted(e.getStartPosition(), e.getInsertCount());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoScrollPageEvent(VideoScrollPageEvent e) {
        if ("videoHomeCity".equals(e.getKey())) {
            if (mRefreshView != null) {
                // Keeps the grid's page counter in step with the pages the player loaded, so
                // paging here continues from there.
                mRefreshView.setPageCount(e.getPage());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent e) {
        // Only sets the base class's first-load flag; no request is made here.
        mFirstLoadData = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent e) {
        if (mRefreshView != null) {
            mRefreshView.initData();
        }
    }

    @Override
    public void loadData() {
        L.e("开启定位","loadData");
        if (mRefreshView != null) {
            mRefreshView.initData();
        }
    }

    @Override
    public void onItemClick(VideoBean bean, final int position) {
        checkVideo(bean, new CommonCallback<Integer>() {
            @Override
            public void callback(Integer price) {
                // Falls back to page 1 if the refresh view is missing. The page count is handed to
                // the player so it continues loading from there.
                int page = 1;
                if (mRefreshView != null) {
                    page = mRefreshView.getPageCount();
                }
                if (mVideoScrollDataHelper == null) {
                    // The helper reads mCityVal when it runs, so the player's later pages follow
                    // any city change made after the helper was created.
                    mVideoScrollDataHelper = new VideoScrollDataHelper() {
                        @Override
                        public void loadData(int p, HttpCallback callback) {
                            MainHttpUtil.getNearbyVideoList(p, mCityVal, callback);
                        }
                    };
                }
                L.e("---position---" + position);
                VideoStorge.getInstance().putDataHelper("videoHomeCity", mVideoScrollDataHelper);
                VideoPlayActivity.forward(mContext, position, "videoHomeCity", page, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainHttpUtil.cancel("getNearbyVideoList");
        // Unregistering stops events from reaching a destroyed holder. Removing the key drops what
        // VideoStorge holds for this list.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mVideoScrollDataHelper = null;
        VideoStorge.getInstance().remove("videoHomeCity");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when returning from a pause, so fresh data follows after the user comes
        // back from another screen.
        if (mPaused) {
            loadData();

        }
        mPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search) {
            SearchActivity.forward(mContext, 2);
        } else if (id == R.id.ll_name) {
            //打开城市选择页面
            Log.e("MainCityViewHolder", "onClick: ");
            if (mChooseCityResultCallback == null) {
                mChooseCityResultCallback = new ActivityResultCallback() {
                    @Override
                    public void onSuccess(Intent intent) {
                        if (intent != null) {
                            // The picker returns the chosen name in the "toName" extra. An empty
                            // or missing name leaves everything unchanged.
                            String city = intent.getStringExtra("toName");
                            if (!TextUtils.isEmpty(city)) {
                                mCityVal=city;

                                if (mAdapter != null) {
                                    mAdapter.setShowLocation(city.equals(CommonAppConfig.getInstance().getCity()));
                                }

                                if (mCity != null) {
                                    // Other subscribers learn the new city. This holder's own
                                    // onLocationCityEvent ignores it because mCityVal already
                                    // matches.
                                    EventBus.getDefault().post(new LocationCityEvent(city));
                                    mCity.setText(city);
                                }

                                // Here city is reused to hold the title text after mCityVal was
                                // set, so requests still use the full name while the title shows
                                // the generic string.
                                if (city.length() >= 3) {
                                    city = WordUtil.getString(R.string.main_city);
                                }
                                if (mTitleView != null) {
                                    mTitleView.setText(city);
                                }
                                ((MainActivity) mContext).setChooseCity(city);
                                if (mRefreshView != null) {
                                    mRefreshView.initData();
                                }
                            }
                        }
                    }
                };
            }
            // The result comes back through mChooseCityResultCallback and is handled only on
            // success.
            ActivityResultUtil.startActivityForResult((AbsActivity) mContext,
                    new Intent(mContext, ChooseCityActivity.class), mChooseCityResultCallback);
        }
    }

    /**
     * Called after a refresh whose first item names another city. It changes the city, updates the
     * location flag, title and label, broadcasts the change, and restarts the list from page one.
     */
    public void updateCity(String city) {
        mCityVal = city;
        if (mAdapter != null) {
            mAdapter.setShowLocation(!TextUtils.isEmpty(mCityVal) && mCityVal.equals(CommonAppConfig.getInstance().getCity()));
        }
        if (mTitleView != null) {
            if (!TextUtils.isEmpty(mCityVal) && mCityVal.length() < 3) {
                mTitleView.setText(mCityVal);
            } else {
                mTitleView.setText(WordUtil.getString(R.string.main_city));
            }
        }
        //当前城市
        if (mCity != null) {
            // This event loops back to onLocationCityEvent, which ignores it because mCityVal was
            // already updated.
            EventBus.getDefault().post(new LocationCityEvent(city));
            mCity.setText(city);
        }
        if (mRefreshView != null) {
            mRefreshView.initData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationCityEvent(LocationCityEvent e) {
        String city = e.getCity();
        // Unlike updateCity, this neither reloads the list nor updates the adapter's location
        // flag; the next refresh or page request uses the new city.
        if (!TextUtils.isEmpty(city) && !city.equals(mCityVal)) {
            mCityVal = city;
            if (mTitleView != null) {
                if (city.length() < 3) {
                    mTitleView.setText(mCityVal);
                } else {
                    mTitleView.setText(WordUtil.getString(R.string.main_city));
                }
            }
            if (mCity != null) {
                mCity.setText(mCityVal);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent e) {
        Log.e("开启定位", "onLocationEvent: " );
        // Each location event restarts the list from page one with the current mCityVal.
        if (mRefreshView != null) {
            mRefreshView.initData();
        }
    }
}
