/*
 * Binds videos to the two-column grid cells, showing cover, title, city, author name and avatar.
 * setShowLocation switches the city label for all cells by rebinding the whole list. A cell tap
 * reports the bean and the holder's position at tap time to the listener inherited from
 * RefreshAdapter.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.bean.VideoBean;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;

/**
 * 同城视频，两列
 */
public class MainHomeNearAdapter extends RefreshAdapter<VideoBean> {

    /**
     * False until setShowLocation is called, so the city label starts hidden.
     */
    private boolean mShowLocation;

    public MainHomeNearAdapter(Context context) {
        super(context);
    }

    /**
     * 是否在封面上显示城市
     */
    public void setShowLocation(boolean showLocation) {
        mShowLocation = showLocation;
        // Rebinding every row applies the new setting to cells already on screen.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_main_home_near, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoBean bean = mList.get(position);
        View v = holder.itemView;
        ImgLoader.display(mContext, bean.getThumb(), (ImageView) v.findViewById(R.id.thumb));
        ((TextView) v.findViewById(R.id.title)).setText(bean.getTitle());
        TextView city = v.findViewById(R.id.city);
        city.setText(bean.getCity());
        // The city text is set even when hidden, so switching the label on needs only a rebind.
        city.setVisibility(mShowLocation ? View.VISIBLE : View.GONE);
        // With no user object, the name and avatar views are not touched.
        if (bean.getUserBean() != null) {
            ((TextView) v.findViewById(R.id.name)).setText(bean.getUserBean().getUserNiceName());
            ImgLoader.displayAvatar(mContext, bean.getUserBean().getAvatar(), (ImageView) v.findViewById(R.id.avatar));
        }
        v.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                // The position is read when tapped, not captured at bind time.
                mOnItemClickListener.onItemClick(bean, holder.getBindingAdapterPosition());
            }
        });
    }
}
