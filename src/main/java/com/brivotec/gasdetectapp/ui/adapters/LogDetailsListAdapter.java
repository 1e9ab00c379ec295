/*
 * Lists log entries and shades the ones marked as selected. Both the full list and the selected
 * list are public and shared by reference. Outside code can therefore add or remove selections and
 * then notify the adapter to repaint the affected rows.
 */
package com.brivotec.gasdetectapp.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.models.LogsList;
import com.brivotec.gasdetectapp.ui.viewholders.LogDetailsViewHolder;

import java.util.List;

public class LogDetailsListAdapter extends RecyclerView.Adapter<LogDetailsViewHolder> {

    public List<LogsList> mLogsDetails;
    public List<LogsList> mSelectedLogsDetails;
    private Context mContext;

    public LogDetailsListAdapter(Context context, List<LogsList> logsLists, List<LogsList> selectedLogs) {
        mContext = context;
        mLogsDetails = logsLists;
        mSelectedLogsDetails = selectedLogs;
    }

    @Override
    public LogDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_log_details, parent, false);
        return new LogDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LogDetailsViewHolder holder, int position) {
        final LogsList logsDetail = mLogsDetails.get(position);
        // Each row gets one of two colours: light gray when the entry is in the selected list, the
        // platform light background otherwise. Membership uses LogsList.equals, so the selected
        // list must hold objects that compare equal to the shown entries.
        final int colorWhite = ContextCompat.getColor(mContext, android.R.color.background_light);
        holder.bind(logsDetail,
                mSelectedLogsDetails.contains(logsDetail) ? ContextCompat.getColor(mContext, R.color.lightgray) : colorWhite);
    }

    @Override
    public int getItemCount() {
        return mLogsDetails == null ? 0 : mLogsDetails.size();
    }

}
