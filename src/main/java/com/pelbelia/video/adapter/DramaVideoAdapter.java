/*
 * Shows drama videos as thumbnail-and-title rows and passes a tap on a row to the listener with
 * its position and bean. Thumbnails load through Glide, using one drawable for both the loading
 * and the failed state. setData replaces the whole list and redraws every row.
 */
package com.pelbelia.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelbelia.video.R;
import com.pelbelia.video.bean.DramaVideoBean;

import java.util.List;

public class DramaVideoAdapter extends RecyclerView.Adapter<DramaVideoAdapter.VH> {

    private Context mContext;
    private List<DramaVideoBean> mList;
    private OnVideoClickListener mListener;

    public interface OnVideoClickListener {
        void onVideoClick(int position, DramaVideoBean bean);
    }

    public DramaVideoAdapter(Context context, List<DramaVideoBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        mListener = listener;
    }

    public void setData(List<DramaVideoBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_drama_video, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        DramaVideoBean bean = mList.get(position);
        // The placeholder appears at once and the error drawable replaces it if loading fails. A
        // recycled row therefore shows the default picture, not the previous row's image, while
        // the new one loads.
        Glide.with(mContext)
                .load(bean.getThumb())
                .placeholder(R.drawable.bg_drama_thumb)
                .error(R.drawable.bg_drama_thumb)
                .into(holder.mThumb);
        holder.mTitle.setText(bean.getTitle());

        // The position is captured at bind time. The list only changes through setData, which
        // redraws all rows, so the captured value stays in step with the row.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onVideoClick(position, bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList != null ? mList.size() : 0;
    }

    /**
     * Looks up the thumbnail and title views once per holder, so each bind can reuse them.
     */
    static class VH extends RecyclerView.ViewHolder {
        ImageView mThumb;
        TextView mTitle;

        VH(@NonNull View itemView) {
            super(itemView);
            mThumb = itemView.findViewById(R.id.thumb);
            mTitle = itemView.findViewById(R.id.title);
        }
    }
}
