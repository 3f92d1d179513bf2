/*
 * Shows stores as a single-choice list. setStoreList swaps in a new list and clears the choice. A
 * row tap records that row's adapter position in mSelected and rebinds every row, so only the
 * matching row shows the checked icon. getSelectedStore maps mSelected back to its StoreBean and
 * returns null when no row is chosen.
 */
package com.pelbelia.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 归属店铺选择，单选
 */
public class SelectStoreAdapter extends RecyclerView.Adapter<SelectStoreAdapter.Vh> {

    /**
     * Fields are final and set once by the constructor.
     */
    public static class StoreBean {
        public final String name;
        public final String address;
        public final String categoryName;
        public final String logo;
        public final String code;

        public StoreBean(String name, String address, String categoryName, String logo, String code) {
            this.name = name;
            this.address = address;
            this.categoryName = categoryName;
            this.logo = logo;
            this.code = code;
        }
    }

    /**
     * Starts as an empty list, so the adapter shows no rows before setStoreList.
     */
    private List<StoreBean> mStoreList = new ArrayList<>();
    /**
     * NO_POSITION (-1) means no store is chosen.
     */
    private int mSelected = RecyclerView.NO_POSITION;

    public void setStoreList(List<StoreBean> storeList) {
        mStoreList = storeList;
        // The old index could point at a different store or past the end of the new list, so the
        // choice is cleared.
        mSelected = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public StoreBean getSelectedStore() {
        // Example: mSelected 2 returns the third store.
        return mSelected == RecyclerView.NO_POSITION ? null : mStoreList.get(mSelected);
    }

    @NonNull
    @Override
    public Vh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Vh(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_store, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Vh holder, int position) {
        StoreBean bean = mStoreList.get(position);
        holder.mName.setText(bean.name);
        holder.mAddress.setText(bean.address);
        holder.mCategory.setText(bean.categoryName);
        ImgLoader.display(holder.itemView.getContext(), bean.logo, holder.mLogo);
        // The checked and unchecked icons are both set because holders are recycled.
        holder.mCheck.setImageResource(position == mSelected ? R.mipmap.bg_login_check_1 : R.mipmap.bg_login_check_0);
    }

    @Override
    public int getItemCount() {
        return mStoreList.size();
    }

    /**
     * Not static, so the click handler can write the adapter's mSelected and call
     * notifyDataSetChanged.
     */
    class Vh extends RecyclerView.ViewHolder {
        final ImageView mLogo;
        final TextView mName;
        final TextView mAddress;
        final TextView mCategory;
        final ImageView mCheck;

        Vh(@NonNull View itemView) {
            super(itemView);
            mLogo = itemView.findViewById(R.id.logo);
            mName = itemView.findViewById(R.id.name);
            mAddress = itemView.findViewById(R.id.address);
            mCategory = itemView.findViewById(R.id.category);
            mCheck = itemView.findViewById(R.id.check);
            itemView.setOnClickListener(v -> {
                // Tapping the chosen row again keeps it chosen; there is no way to clear the
                // choice by tapping.
                mSelected = getBindingAdapterPosition();
                // Rebinding every row clears the check mark from the previously chosen row.
                notifyDataSetChanged();
            });
        }
    }
}
