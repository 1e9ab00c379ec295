/*
 * Fills one row of two text views from a DeviceDetail: the name goes to title_text and the value
 * to the view with id state_text. Views are bound in the constructor, and a null DeviceDetail
 * passed to bind throws because nothing catches it.
 */
package com.brivotec.gasdetectapp.ui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.models.DeviceDetail;

public class BumpTestDetailsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title_text)
    TextView mTitleText;

    @BindView(R.id.state_text)
    TextView mValueText;

    public BumpTestDetailsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(DeviceDetail data) {
        mTitleText.setText(data.getName());
        mValueText.setText(data.getValue());
    }

}
