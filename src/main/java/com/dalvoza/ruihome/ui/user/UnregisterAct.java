package com.dalvoza.ruihome.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.base.BaseMvpActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Account deregistration screen; the back icon closes it.
 */
public final class UnregisterAct extends BaseMvpActivity {
	/**
	 * Filled lazily by getCachedView and kept for the life of the activity.
	 */
	public Map<Integer, View> viewCache = new LinkedHashMap<>();

	@Override
	public int getLayoutId() {
		return R.layout.act_unregister;
	}

	@Override
	public void initData(Bundle bundle) {
		((ImageView) getCachedView(R.id.backIcon)).setOnClickListener(view -> finish());

	}

	/**
	 * Looks up a view by id and caches it
	 */
	@Override
	public View getCachedView(int id) {
		Map<Integer, View> cache = this.viewCache;
		View view = cache.get(id);
		// Null lookups are not cached, so a missing id is searched again each time.
		if (view == null) {
			view = findViewById(id);
			if (view != null) {
				cache.put(id, view);
			}
		}
		return view;
	}
}
