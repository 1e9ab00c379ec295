/*
 * Shows one LogsList entry as a title and a value over a background color chosen by the caller;
 * ButterKnife binds the three views in the constructor.
 */
package com.brivotec.gasdetectapp.ui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.models.LogsList;

public class LogDetailsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title_text)
    TextView mTitleText;

    @BindView(R.id.value_text)
    TextView mValueText;

    @BindView(R.id.log_list_item_container)
    RelativeLayout mLayout;

    public LogDetailsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(LogsList data, int color) {
        mTitleText.setText(data.getName());
        mValueText.setText(data.getValue());
        // color must be a packed ARGB int such as 0xFFE0E0E0, not a resource id; passing an
        // R.color id gives the wrong color.
        mLayout.setBackgroundColor(color);
    }

}
