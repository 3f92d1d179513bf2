/*
 * Binds short-video hot-up orders to rows of the same order layout used for live orders, with the
 * same thumbnail, title, coin and time fields. It takes no start action, so the row's button is
 * never used here.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.HotUpVideoDetailBean;

/**
 * 上热门订单-短视频
 */
public class HotUpVideoDetailAdapter extends RefreshAdapter<HotUpVideoDetailBean> {

    public HotUpVideoDetailAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(mInflater.inflate(R.layout.item_hot_up_detail, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HotUpVideoDetailBean bean = mList.get(position);
        View v = holder.itemView;
        ImgLoader.display(mContext, bean.getThumb(), (ImageView) v.findViewById(R.id.thumb));
        ((TextView) v.findViewById(R.id.title)).setText(bean.getTitle());
        ((TextView) v.findViewById(R.id.coin)).setText(mContext.getString(R.string.hot_up_coin, bean.getCoin()));
        ((TextView) v.findViewById(R.id.time)).setText(bean.getAddTime());
        // The shared layout includes the live button, so it is hidden on every row whatever the
        // order's status.
        v.findViewById(R.id.btn_live).setVisibility(View.GONE);
    }
}
