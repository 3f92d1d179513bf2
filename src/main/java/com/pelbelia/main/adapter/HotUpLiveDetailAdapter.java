/*
 * Binds live hot-up orders to rows of the shared order layout, showing thumbnail, title, coin text
 * from hot_up_coin and order time. The live button appears only for status 0. It runs the Runnable
 * given to the constructor when canClick() allows it.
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
import com.pelbelia.main.bean.HotUpLiveDetailBean;

/**
 * 上热门订单-直播，未完成的订单可以去开播
 */
public class HotUpLiveDetailAdapter extends RefreshAdapter<HotUpLiveDetailBean> {

    /**
     * One Runnable serves every row; it is not told which order was tapped.
     */
    private final Runnable mStartLive;

    public HotUpLiveDetailAdapter(Context context, Runnable startLive) {
        super(context);
        mStartLive = startLive;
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
        HotUpLiveDetailBean bean = mList.get(position);
        View v = holder.itemView;
        ImgLoader.display(mContext, bean.getThumb(), (ImageView) v.findViewById(R.id.thumb));
        ((TextView) v.findViewById(R.id.title)).setText(bean.getTitle());
        ((TextView) v.findViewById(R.id.coin)).setText(mContext.getString(R.string.hot_up_coin, bean.getCoin()));
        ((TextView) v.findViewById(R.id.time)).setText(bean.getAddTime());
        View btnLive = v.findViewById(R.id.btn_live);
        // Visibility is set both ways because a recycled row may still carry the previous order's
        // state.
        btnLive.setVisibility(bean.getStatus() == 0 ? View.VISIBLE : View.GONE);
        btnLive.setOnClickListener(view -> {
            // The Runnable runs only when the inherited canClick() returns true.
            if (canClick()) {
                mStartLive.run();
            }
        });
    }
}
