/*
 * Displays a list of DeviceDetail items, inflating listitem_bump_options for each row and handing
 * the item to BumpTestDetailsViewHolder.bind. The list is held by reference, not copied, so
 * changes the caller makes appear once the adapter is notified.
 */
package com.brivotec.gasdetectapp.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.models.DeviceDetail;
import com.brivotec.gasdetectapp.ui.viewholders.BumpTestDetailsViewHolder;

import java.util.List;

public class BumpTestDetailsListAdapter extends RecyclerView.Adapter<BumpTestDetailsViewHolder> {

    private List<DeviceDetail> mDeviceDetails;
    private Context mContext;

    public BumpTestDetailsListAdapter(Context context, List<DeviceDetail> deviceDetailList) {
        mContext = context;
        mDeviceDetails = deviceDetailList;
    }

    @Override
    public BumpTestDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_bump_options, parent, false);
        return new BumpTestDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BumpTestDetailsViewHolder holder, int position) {
        final DeviceDetail deviceDetail = mDeviceDetails.get(position);
        holder.bind(deviceDetail);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing, and onBindViewHolder is then never
        // called.
        return mDeviceDetails == null ? 0 : mDeviceDetails.size();
    }
}
