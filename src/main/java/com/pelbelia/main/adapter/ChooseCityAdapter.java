/*
 * Lists cities with an extra first row for the current city. Row 0 uses the head layout and reads
 * the city from CommonAppConfig. Row n uses the normal layout and shows mList.get(n - 1), which is
 * why getItemCount adds one. Tapping any row whose city text is non-empty passes that name to the
 * click callback.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.ChooseCityBean;

import java.util.List;

/**
 * 城市列表：第 0 行是当前城市，后面是按字母分组的城市
 */
public class ChooseCityAdapter extends RecyclerView.Adapter<ChooseCityAdapter.Vh> {

    /**
     * View types: HEAD only for position 0, NORMAL for every other row.
     */
    private static final int HEAD = 0;
    private static final int NORMAL = 1;

    private final Context mContext;
    private final List<ChooseCityBean> mList;
    /**
     * May stay null, in which case taps do nothing.
     */
    private CommonCallback<String> mOnItemClickCallback;

    public ChooseCityAdapter(Context context, List<ChooseCityBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickCallback(CommonCallback<String> callback) {
        mOnItemClickCallback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEAD : NORMAL;
    }

    @NonNull
    @Override
    public Vh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == HEAD ? R.layout.item_choose_city_head : R.layout.item_choose_city;
        return new Vh(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Vh holder, int position) {
        // Row positions are one ahead of the list: position 3 shows mList index 2.
        String city = position == 0 ? CommonAppConfig.getInstance().getCity() : mList.get(position - 1).getName();
        // An empty current city shows the "unknown" text, but city itself stays empty, so tapping
        // that row sends nothing.
        holder.mName.setText(position == 0 && TextUtils.isEmpty(city) ? mContext.getString(R.string.choose_city_unknown) : city);
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickCallback != null && !TextUtils.isEmpty(city)) {
                mOnItemClickCallback.callback(city);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list still gives one row, the current-city head.
        return mList.size() + 1;
    }

    static class Vh extends RecyclerView.ViewHolder {
        final TextView mName;

        Vh(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
        }
    }
}
