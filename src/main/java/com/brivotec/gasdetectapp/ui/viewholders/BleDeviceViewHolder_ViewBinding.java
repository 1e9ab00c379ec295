/*
 * Links a BleDeviceViewHolder to its row views. The constructor finds each view by id, stores it
 * in the holder's fields and sends debounced container taps to notifyClicked; unbind undoes this
 * and can run only once.
 */
package com.brivotec.gasdetectapp.ui.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class BleDeviceViewHolder_ViewBinding implements Unbinder {
	private BleDeviceViewHolder target;

	private View mLayoutView;

	@UiThread
	public BleDeviceViewHolder_ViewBinding(BleDeviceViewHolder target,
			View source) {
		this.target = target;

		View view;
		// findRequiredView throws if the id is missing from source; the quoted text names the
		// field and method in that error.
		view = Utils.findRequiredView(source, R.id.ble_list_item_container,
				"field 'mLayout' and method 'notifyClicked'");
		target.mLayout = Utils.castView(view, R.id.ble_list_item_container,
				"field 'mLayout'", LinearLayout.class);
		// Kept so that unbind can still remove the click listener after the holder's field has
		// been cleared.
		mLayoutView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.notifyClicked();
			}
		});
		target.mTitleText = Utils.findRequiredViewAsType(source, R.id.ble_name,
				"field 'mTitleText'", TextView.class);
		target.mAddressText = Utils.findRequiredViewAsType(source,
				R.id.ble_address, "field 'mAddressText'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		// Clearing this.target first makes a second unbind throw instead of running again.
		BleDeviceViewHolder target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mLayout = null;
		target.mTitleText = null;
		target.mAddressText = null;

		mLayoutView.setOnClickListener(null);
		mLayoutView = null;

	}
}
