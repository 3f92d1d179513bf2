/*
 * Shows a row of category labels where one index is marked through the label's selected state. A
 * tap on a different row moves that index, redraws every row, then passes the new position and its
 * bean to the listener. A tap on the row that is already selected does nothing.
 * setSelectedPosition moves the selection from outside and redraws, but never calls the listener.
 */
package com.pelbelia.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.video.R;
import com.pelbelia.video.bean.DramaCategoryBean;

import java.util.List;

public class DramaCategoryAdapter extends RecyclerView.Adapter<DramaCategoryAdapter.VH> {

    private Context mContext;
    private List<DramaCategoryBean> mList;
    /**
     * Index into mList of the highlighted category. It starts at the first row and is not checked
     * against the list size.
     */
    private int mSelectedPosition = 0;
    private OnCategoryClickListener mListener;

    public interface OnCategoryClickListener {
        void onCategoryClick(int position, DramaCategoryBean bean);
    }

    public DramaCategoryAdapter(Context context, List<DramaCategoryBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        mListener = listener;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_drama_category, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        DramaCategoryBean bean = mList.get(position);
        holder.mName.setText(bean.getName());
        // Set on every bind, true or false, so a recycled holder that was highlighted before is
        // cleared.
        holder.mName.setSelected(position == mSelectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // Repeat taps on the current category neither redraw nor reach the listener.
            if (mSelectedPosition != position) {
                mSelectedPosition = position;
                // A full redraw is used because two rows change: the old selected one and the new
                // one.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onCategoryClick(position, bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked to read from it.
        return mList != null ? mList.size() : 0;
    }

    static class VH extends RecyclerView.ViewHolder {
        TextView mName;

        VH(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
        }
    }
}
