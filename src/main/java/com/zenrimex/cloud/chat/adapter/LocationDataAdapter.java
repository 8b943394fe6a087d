/*
 * Lists map points of interest with single selection: tapping a row records its position and
 * redraws all rows, so only that row shows as selected. setNewData appends results to the list
 * passed to the constructor and clears the selection. getSelectPoiItem reads the chosen item back
 * by that position.
 */
package com.zenrimex.cloud.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.zenrimex.cloud.chat.R;

import java.util.List;
import java.util.Locale;

public class LocationDataAdapter extends RecyclerView.Adapter<LocationDataAdapter.ViewHolder> {
    private List<PoiItem> mDataList;
    /**
     * -1 means no row is selected; otherwise it is an index into mDataList.
     */
    private int mSelectPosition = -1;

    /**
     * The list is used directly and must be non-null, as setNewData and getItemCount call it
     * without checks.
     */
    public LocationDataAdapter(List<PoiItem> data) {
        mDataList = data;
    }

    /**
     * Appends rather than replaces, so earlier results stay in the list, and then clears the
     * selection.
     */
    public void setNewData(List<PoiItem> data) {
        mDataList.addAll(data);
        notifyDataSetChanged();
        mSelectPosition = -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.im_recycle_item_poi, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PoiItem poiItem = mDataList.get(position);
        holder.mNameTv.setText(poiItem.getTitle());
        // City, ad name and snippet are joined with no separator between them.
        holder.mAddressTv.setText(String.format(Locale.getDefault(),"%s%s%s",
                poiItem.getCityName(), poiItem.getAdName(), poiItem.getSnippet()));
        holder.mSelectIv.setSelected(position == mSelectPosition);
        holder.mPoiLl.setOnClickListener(v -> {
            // The position is the one captured when the row was bound; the full redraw unselects
            // the previously chosen row.
            mSelectPosition = position;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public PoiItem getSelectPoiItem() {
        // -1 means nothing is selected
        if (mSelectPosition == -1) {
            return null;
        }
        return mDataList.get(mSelectPosition);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mNameTv;
        TextView mAddressTv;
        ImageView mSelectIv;
        RelativeLayout mPoiLl;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mNameTv = itemView.findViewById(R.id.tv_name);
            mAddressTv = itemView.findViewById(R.id.tv_address);
            mSelectIv = itemView.findViewById(R.id.iv_select);
            mPoiLl = itemView.findViewById(R.id.ll_poi);
        }
    }
}
