/*
 * Works like the bump test holder, except the value is written to value_text: the constructor
 * binds the views, and bind copies a DeviceDetail's name and value, throwing if the detail is
 * null.
 */
package com.brivotec.gasdetectapp.ui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.models.DeviceDetail;

public class DeviceDetailsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title_text)
    TextView mTitleText;

    @BindView(R.id.value_text)
    TextView mValueText;

    public DeviceDetailsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(DeviceDetail data) {
        mTitleText.setText(data.getName());
        mValueText.setText(data.getValue());
    }

}
