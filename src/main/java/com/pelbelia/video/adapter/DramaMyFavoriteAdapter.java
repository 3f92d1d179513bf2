/*
 * Lists favorited dramas with a thumbnail, a title and a watched-up-to-episode line. A tap on the
 * cancel button goes to onCancelFavorite and a tap elsewhere on the row goes to onItemClick, each
 * with the bound position and bean. The adapter holds the caller's list object. setData replaces
 * it, while removeItem deletes from it in place, so a row can be dropped using the position a
 * callback reported.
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

public class DramaMyFavoriteAdapter extends RecyclerView.Adapter<DramaMyFavoriteAdapter.VH> {

    private Context mContext;
    private List<DramaFavoriteBean> mList;
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onCancelFavorite(int position, DramaFavoriteBean bean);
        void onItemClick(int position, DramaFavoriteBean bean);
    }

    public DramaMyFavoriteAdapter(Context context, List<DramaFavoriteBean> list) {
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
     * Ignores a null list or a position outside 0..size-1. After removal, rows from that position
     * onward are rebound so their handlers capture the shifted indexes. For example, removing
     * index 0 of 3 leaves 2 rows and rebinds indexes 0 and 1.
     */
    public void removeItem(int position) {
        if (mList != null && position >= 0 && position < mList.size()) {
            mList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mList.size() - position);
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_drama_my_favorite, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        DramaFavoriteBean bean = mList.get(position);
        ImgLoader.display(mContext, bean.getThumb(), holder.mThumb);
        holder.mTitle.setText(bean.getTitle());
        // The episode number is joined straight into the text. For example, 7 gives 观看至第7集.
        String progress = "观看至第" + bean.getCurrentEpisode() + "集";
        holder.mProgress.setText(progress);

        // Handlers are rebuilt on each bind, so a reused holder never reports an earlier row's
        // bean.
        holder.mBtnCancel.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancelFavorite(position, bean);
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
        // A null list yields zero rows rather than a crash in binding.
        return mList != null ? mList.size() : 0;
    }

    /**
     * Finds the four child views once per holder, so later binds do not search the view tree
     * again.
     */
    static class VH extends RecyclerView.ViewHolder {
        ImageView mThumb;
        TextView mTitle;
        TextView mProgress;
        TextView mBtnCancel;

        VH(@NonNull View itemView) {
            super(itemView);
            mThumb = itemView.findViewById(R.id.thumb);
            mTitle = itemView.findViewById(R.id.title);
            mProgress = itemView.findViewById(R.id.progress);
            mBtnCancel = itemView.findViewById(R.id.btn_cancel);
        }
    }
}
