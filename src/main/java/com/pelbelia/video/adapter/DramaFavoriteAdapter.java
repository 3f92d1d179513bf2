/*
 * Lists favorited dramas with a thumbnail, a title and a watched-up-to-episode line. The continue
 * button and the rest of the row go to separate listener callbacks, each given the bound position
 * and bean. The adapter keeps the caller's list object. setData swaps in a new one, while
 * removeItem and clearData change the held list in place, so the caller's list changes too.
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

import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.video.R;
import com.pelbelia.video.bean.DramaFavoriteBean;

import java.util.List;

/**
 * 短剧收藏/继续观看 列表适配器
 */
public class DramaFavoriteAdapter extends RecyclerView.Adapter<DramaFavoriteAdapter.VH> {

    private Context mContext;
    private List<DramaFavoriteBean> mList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onContinueClick(int position, DramaFavoriteBean bean);
        void onItemClick(int position, DramaFavoriteBean bean);
    }

    public DramaFavoriteAdapter(Context context, List<DramaFavoriteBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setData(List<DramaFavoriteBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Does nothing for a null list or an out-of-range index. Later rows shift up by one and are
     * rebound so their click handlers capture new positions. For example, removing index 2 of 5
     * leaves 4 rows and rebinds indexes 2 and 3.
     */
    public void removeItem(int position) {
        if (mList != null && position >= 0 && position < mList.size()) {
            mList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mList.size() - position);
        }
    }

    /**
     * Empties the held list object instead of replacing it. Does nothing if no list was ever set.
     */
    public void clearData() {
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_drama_favorite, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        DramaFavoriteBean bean = mList.get(position);
        ImgLoader.display(mContext, bean.getThumb(), holder.mThumb);
        holder.mTitle.setText(bean.getTitle());
        // For example, a current episode of 3 gives 观看至第3集.
        String progress = "观看至第" + bean.getCurrentEpisode() + "集";
        holder.mProgress.setText(progress);

        // Both handlers are set again on every bind, so a recycled holder reports this row's
        // position and bean, not the last row's.
        holder.mBtnContinue.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onContinueClick(position, bean);
            }
        });

        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(position, bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows, so binding never runs against it.
        return mList != null ? mList.size() : 0;
    }

    static class VH extends RecyclerView.ViewHolder {
        ImageView mThumb;
        TextView mTitle;
        TextView mProgress;
        TextView mBtnContinue;

        VH(@NonNull View itemView) {
            super(itemView);
            mThumb = itemView.findViewById(R.id.thumb);
            mTitle = itemView.findViewById(R.id.title);
            mProgress = itemView.findViewById(R.id.progress);
            mBtnContinue = itemView.findViewById(R.id.btn_continue);
        }
    }
}
