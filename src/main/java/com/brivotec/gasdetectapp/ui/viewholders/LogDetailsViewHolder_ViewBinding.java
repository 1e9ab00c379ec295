/*
 * Finds the container and both text views of a LogDetailsViewHolder by id and casts each to its
 * declared type, so a layout whose log_list_item_container is not a RelativeLayout fails here with
 * an error naming mLayout.
 */
package com.brivotec.gasdetectapp.ui.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class LogDetailsViewHolder_ViewBinding implements Unbinder {
	private LogDetailsViewHolder target;

	@UiThread
	public LogDetailsViewHolder_ViewBinding(LogDetailsViewHolder target,
			View source) {
		this.target = target;

		// No click listener is attached, unlike the Bluetooth row binding, so unbind only has
		// fields to clear.
		target.mLayout = Utils.findRequiredViewAsType(source,
				R.id.log_list_item_container, "field 'mLayout'",
				RelativeLayout.class);
		target.mTitleText = Utils.findRequiredViewAsType(source,
				R.id.title_text, "field 'mTitleText'", TextView.class);
		target.mValueText = Utils.findRequiredViewAsType(source,
				R.id.value_text, "field 'mValueText'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		LogDetailsViewHolder target = this.target;
		// Guards against a second unbind, since target was nulled by the first.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mLayout = null;
		target.mTitleText = null;
		target.mValueText = null;

	}
}
