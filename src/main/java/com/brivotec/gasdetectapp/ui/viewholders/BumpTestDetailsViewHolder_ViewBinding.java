/*
 * Assigns the two text views of a BumpTestDetailsViewHolder by id, failing with an error that
 * names the field if an id is absent or the view has another type; unbind nulls both fields.
 */
package com.brivotec.gasdetectapp.ui.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class BumpTestDetailsViewHolder_ViewBinding implements Unbinder {
	private BumpTestDetailsViewHolder target;

	@UiThread
	public BumpTestDetailsViewHolder_ViewBinding(
			BumpTestDetailsViewHolder target, View source) {
		this.target = target;

		target.mTitleText = Utils.findRequiredViewAsType(source,
				R.id.title_text, "field 'mTitleText'", TextView.class);
		target.mValueText = Utils.findRequiredViewAsType(source,
				R.id.state_text, "field 'mValueText'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		BumpTestDetailsViewHolder target = this.target;
		// Only the first unbind succeeds; the target is cleared before the fields, so a repeat
		// call throws.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTitleText = null;
		target.mValueText = null;

	}
}
