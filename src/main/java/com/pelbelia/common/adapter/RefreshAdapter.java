/*
 * Base list adapter that owns the item list: refreshData replaces its contents and redraws every
 * row, insertList appends a page and announces only the added range, and canClick throttles clicks
 * per adapter.
 */
package com.pelbelia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * CommonRefreshView 用的列表适配器，持有列表数据
 */
public abstract class RefreshAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private long mLastClickTime;
    protected List<T> mList = new ArrayList<>();
    protected OnItemClickListener<T> mOnItemClickListener;

    public RefreshAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 防止连续点击，两次点击间隔至少 500 毫秒
     */
    protected boolean canClick() {
        long now = System.currentTimeMillis();
        // A click within 500 ms of the last accepted one is rejected without moving the timestamp,
        // so rapid taps are measured from the last accepted tap.
        if (now - mLastClickTime < 500) {
            return false;
        }
        mLastClickTime = now;
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public List<T> getList() {
        return mList;
    }

    public void refreshData(List<T> list) {
        // Copies into the adapter's own list instead of keeping the caller's reference.
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void insertList(List<T> list) {
        int start = mList.size();
        mList.addAll(list);
        // Example: with 10 rows and a page of 5, rows 10 to 14 are announced as inserted.
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
