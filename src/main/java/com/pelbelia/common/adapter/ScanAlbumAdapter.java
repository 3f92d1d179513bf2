/*
 * Shows scanned album images in a RecyclerView by loading each entry's Uri with Glide,
 * center-cropped, and passes taps to an optional listener. The adapter keeps the caller's list by
 * reference, so the caller must notify the adapter after changing that list. setShowCount limits
 * the row count to the leading entries and refreshes the view at once.
 */
package com.pelbelia.common.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelbelia.common.R;
import com.pelbelia.common.bean.ScanAlbumBean;

import java.util.List;

public class ScanAlbumAdapter extends RecyclerView.Adapter<ScanAlbumAdapter.VH> {

    private final List<ScanAlbumBean> mList;
    private OnItemClickListener mListener;
    /**
     * Upper limit on rows shown; MAX_VALUE means no limit until setShowCount is called.
     */
    private int mShowCount = Integer.MAX_VALUE;

    public ScanAlbumAdapter(List<ScanAlbumBean> list) {
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setShowCount(int count) {
        mShowCount = count;
        // A full refresh is needed because the row count can grow or shrink with any new limit.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scan_album, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        ScanAlbumBean bean = mList.get(position);
        Uri uri = bean.getUri();
        Glide.with(holder.img.getContext())
                .load(uri)
                .centerCrop()
                .into(holder.img);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reads the position at click time instead of capturing position, because
                    // items may have moved since binding; it is NO_POSITION while the holder is
                    // detached from adapter data.
                    int p = holder.getBindingAdapterPosition();
                    if (p != RecyclerView.NO_POSITION) {
                        mListener.onItemClick(mList.get(p), p);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows; otherwise the smaller of size and limit, e.g. 10
        // entries with a limit of 3 shows 3.
        if(mList==null||mList.isEmpty()){
            return 0;
        }
        return Math.min(mList.size(), mShowCount);
    }

    public interface OnItemClickListener {
        void onItemClick(ScanAlbumBean bean, int pos);
    }

    static class VH extends RecyclerView.ViewHolder {
        ImageView img;

        public VH(View itemView) {
            super(itemView);
            // The lookup runs once per holder so binds reuse the ImageView.
            img = itemView.findViewById(R.id.img_album);
        }
    }
}
