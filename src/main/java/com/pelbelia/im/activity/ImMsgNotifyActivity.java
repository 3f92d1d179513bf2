/*
 * Shows a paged list of system notices. CommonRefreshView drives paging through the DataHelper and
 * asks loadData for page p. processData parses each info string of the response into a JSONObject,
 * and NoticeAdapter binds each object's title and content into a row. The refresh and load-more
 * success and failure hooks do nothing here. Loading starts with initData, once the empty layout
 * and helper have been set.
 */
package com.pelbelia.im.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统通知，点击推送通知后打开
 */
public class ImMsgNotifyActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_msg_notify;
    }

    @Override
    protected void main() {
        setTitle(getString(R.string.im_msg_notify));
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        NoticeAdapter adapter = new NoticeAdapter();
        CommonRefreshView refreshView = findViewById(R.id.refreshView);
        // Both the empty layout and the data helper are set before initData starts loading.
        refreshView.setEmptyLayoutId(R.layout.view_empty_notice);
        refreshView.setDataHelper(new CommonRefreshView.DataHelper<JSONObject>() {
            @Override
            public RefreshAdapter<JSONObject> getAdapter() {
                return adapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                // Page p is passed straight through; the callback is the one CommonRefreshView
                // supplies.
                CommonHttpUtil.getSystemNotice(p, callback);
            }

            @Override
            public List<JSONObject> processData(String[] info) {
                List<JSONObject> list = new ArrayList<>();
                for (String s : info) {
                    // Each element must be a JSON object string, because text that is not valid
                    // JSON makes parseObject throw.
                    list.add(JSON.parseObject(s));
                }
                return list;
            }

            @Override
            public void onRefreshSuccess(List<JSONObject> list, int listCount) {
            }

            @Override
            public void onRefreshFailure() {
            }

            @Override
            public void onLoadMoreSuccess(List<JSONObject> loadItemList, int loadItemCount) {
            }

            @Override
            public void onLoadMoreFailure() {
            }
        });
        refreshView.initData();
    }

    private class NoticeAdapter extends RefreshAdapter<JSONObject> {

        NoticeAdapter() {
            super(ImMsgNotifyActivity.this);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
            // row's views are looked up again on each bind instead of being cached.
            return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_im_msg_notify, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // getString returns null for a missing key, and setText shows null as empty text.
            JSONObject notice = mList.get(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.title)).setText(notice.getString("title"));
            ((TextView) v.findViewById(R.id.content)).setText(notice.getString("content"));
        }
    }
}
