/*
 * City picker screen that loads the city list from the server, shows it grouped by letter and
 * returns the chosen city. main() connects the side index bar and the sticky-header decoration: a
 * tap on the bar scrolls the layout manager, and a header change while scrolling highlights the
 * bar. The getCityList callback builds three things from one response: the bar's letters, the flat
 * ChooseCityBean list shared by the adapter and the decoration, and mSparseArray, which maps bar
 * positions to adapter positions. Picking a city saves it globally and finishes with RESULT_OK and
 * the extra "toName".
 */
package com.pelbelia.main.activity;

import android.content.Intent;
import android.util.SparseIntArray;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.custom.SideIndexBar;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.LocationUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.ChooseCityAdapter;
import com.pelbelia.main.bean.ChooseCityBean;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.utils.suspension.SuspensionDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends AbsActivity {

    private SideIndexBar mIndexBar;
    private RecyclerView mRecyclerView;
    private SuspensionDecoration mDecoration;
    private LinearLayoutManager mLayoutManager;
    private ChooseCityAdapter mAdapter;
    /**
     * Maps a side-bar position to the adapter position of that group's first row. It is filled
     * only in the network callback, and SparseIntArray.get returns 0 for a missing key, so taps
     * made before data arrives scroll to the top.
     */
    private SparseIntArray mSparseArray;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_city;
    }

    @Override
    protected boolean isStatusBarWhite() {
        return false;
    }

    @Override
    protected void main() {
        mSparseArray = new SparseIntArray();
        mIndexBar = findViewById(R.id.index_bar);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mIndexBar.setActionListener(new SideIndexBar.ActionListener() {
            @Override
            public void onSelectionPosition(int position) {
                position = mSparseArray.get(position);
                if (mLayoutManager != null) {
                    // Offset 0 puts the group's first row at the top edge of the list.
                    mLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        mDecoration = new SuspensionDecoration(mContext);
        mDecoration.setActionListener(new SuspensionDecoration.ActionListener() {
            @Override
            public void onTagChanged(String tag) {
                if (mIndexBar != null) {
                    // As the sticky header's tag changes during scrolling, the bar highlights the
                    // matching letter, which keeps the two views in step.
                    mIndexBar.setSelectionIndex(tag);
                }
            }
        });
        // The decoration is told about one leading header view. The +1 in the adapter positions
        // below matches this count.
        mDecoration.setHeaderViewCount(1);
        mRecyclerView.addItemDecoration(mDecoration);
        MainHttpUtil.getCityList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // 触发逆地址解析
                L.e("ChooseCity", "进入城市选择页，主动触发逆地址解析获取最新城市，经纬度 lng=" + CommonAppConfig.getInstance().getLng() + " lat=" + CommonAppConfig.getInstance().getLat());
                // The reverse-geocode request fires on every response, before code is checked, so
                // it runs even when the city list fails.
                LocationUtil.getInstance().requestReverseGeocode();
                if (code == 0 && info != null && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    if (obj == null) {
                        return;
                    }
                    JSONArray citys = obj.getJSONArray("city");
                    if (citys == null) {
                        return;
                    }
                    List<String> indexList = new ArrayList<>();
                    // Bar position 0 is an empty label that maps to adapter position 0, the
                    // leading row.
                    mSparseArray.put(0, 0);
                    indexList.add("");
                    List<ChooseCityBean> dataList = new ArrayList<>();
                    // With groups "A" (2 cities) and "B" (3 cities): at i=0 the map gets (1,1) and
                    // dataList grows to 2, and at i=1 it gets (2, 2+1=3). Tapping "B" then scrolls
                    // to adapter position 3, just past the leading row and both A cities. For i=0
                    // the dedicated branch gives the same value as the general one, because
                    // dataList is still empty.
                    for (int i = 0, size = citys.size(); i < size; i++) {
                        if (i == 0) {
                            mSparseArray.put(1, 1);//当前位置
                        } else {
                            mSparseArray.put(i + 1, dataList.size() + 1);//adapter的position
                        }
                        JSONObject item = citys.getJSONObject(i);
                        if (item != null) {
                            String letter = item.getString("title");
                            indexList.add(letter);
                            JSONArray lists = item.getJSONArray("lists");
                            if (lists != null) {
                                for (int j = 0, len = lists.size(); j < len; j++) {
                                    // Each city bean stores its group's title, so every row
                                    // carries the letter it was listed under.
                                    ChooseCityBean bean = new ChooseCityBean(lists.getString(j), letter);
                                    dataList.add(bean);
                                }
                            }
                        }
                    }
                    if (mIndexBar != null) {
                        mIndexBar.setData(indexList);
                    }
                    if (mDecoration != null) {
                        mDecoration.setmDatas(dataList);
                    }
                    if (mRecyclerView != null) {
                        // A new adapter is built for each successful response. Its click callback
                        // is the only way this screen finishes with a result.
                        mAdapter = new ChooseCityAdapter(mContext, dataList);
                        mAdapter.setOnItemClickCallback(new CommonCallback<String>() {
                            @Override
                            public void callback(String city) {
                                // The city is saved to global config first, then returned to the
                                // caller as "toName" before the screen closes.
                                CommonAppConfig.getInstance().setCity(city);
                                Intent intent = new Intent();
                                intent.putExtra("toName", city);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                        mRecyclerView.setAdapter(mAdapter);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The outstanding getCityList request is cancelled before the base teardown runs.
        MainHttpUtil.cancel("getCityList");
        super.onDestroy();
    }
}
