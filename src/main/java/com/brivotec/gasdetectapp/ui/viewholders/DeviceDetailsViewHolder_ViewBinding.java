/*
 * Looks up title_text and value_text in the row and assigns them to the holder's fields, throwing
 * if either is missing or is not a TextView; unbind clears them.
 */
package com.brivotec.gasdetectapp.ui.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class DeviceDetailsViewHolder_ViewBinding implements Unbinder {
	private DeviceDetailsViewHolder target;

	@UiThread
	public DeviceDetailsViewHolder_ViewBinding(DeviceDetailsViewHolder target,
			View source) {
		this.target = target;

		target.mTitleText = Utils.findRequiredViewAsType(source,
				R.id.title_text, "field 'mTitleText'", TextView.class);
		target.mValueText = Utils.findRequiredViewAsType(source,
				R.id.value_text, "field 'mValueText'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		DeviceDetailsViewHolder target = this.target;
		// A second unbind throws because target is already null after the first; there is no click
		// listener to remove here.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTitleText = null;
		target.mValueText = null;

	}
}
