/*
 * Pairs a menu id with a drawer row inflated from view_drawer_item, whose text and icon are filled
 * from the given resource ids.
 */
package ru.syneren.newsstand.view.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.syneren.newsstand.R;

public class MenuItemHolder {

	public final View view;
	public final long id;
	
	@SuppressLint("InflateParams")
	public MenuItemHolder(int text, int icon, long id, Activity activity) {
		this.id = id;
		// Inflated without a parent, so the layout root's own layout params are dropped; the lint
		// warning for this is suppressed above.
		view = activity.getLayoutInflater().inflate(R.layout.view_drawer_item, null);
		TextView tvMenuText = (TextView) view.findViewById(R.id.tvMenuText);
		ImageView ivMenuIcon = (ImageView) view.findViewById(R.id.ivMenuIcon);
		tvMenuText.setText(text);
		ivMenuIcon.setImageResource(icon);
	}

}
