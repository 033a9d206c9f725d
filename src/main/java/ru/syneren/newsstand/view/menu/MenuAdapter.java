/*
 * Builds the navigation drawer's entries once, in the constructor, from AppInfo flags, and serves
 * them to a list widget through the BaseAdapter contract. Each entry's row view is inflated up
 * front by MenuItemHolder, so getView returns that prebuilt view every time and ignores
 * convertView. getItemId returns the entry's fixed menu constant, so click handling can tell
 * entries apart whichever optional ones are present.
 */
package ru.syneren.newsstand.view.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.newsstand.R;

public class MenuAdapter extends BaseAdapter {
	
	/**
	 * Stable ids returned by getItemId; an entry's position varies with which optional entries
	 * were added, but these values do not.
	 */
	public static final long NEWSSTAND_ID = 0;
	public static final long SUBSCRIPTIONS_ID = 1;
    public static final long DELETE_ISSUES_ID = 2;
    public static final long LOGIN_ID = 3;
    public static final long CONTACT_US_ID = 4;
    public static final long PROMOCODE_ID = 5;
    public static final long SEND_DUMP_ID = 6;
	
	private final List<MenuItemHolder> mMenuItemHolders = new ArrayList<>();
	
	public MenuAdapter(Activity activity){
		mMenuItemHolders.add(new MenuItemHolder(R.string.menu_newsstand, R.drawable.mi_home, NEWSSTAND_ID, activity));
		if(AppInfo.hasSubscriptions())
			mMenuItemHolders.add(new MenuItemHolder(R.string.menu_subscription, R.drawable.mi_repeat, SUBSCRIPTIONS_ID, activity));
		if(AppInfo.isViewer)
			mMenuItemHolders.add(new MenuItemHolder(R.string.menu_login, R.drawable.login, LOGIN_ID, activity));
        if(AppInfo.isPromocodesAvailable)
            mMenuItemHolders.add(new MenuItemHolder(R.string.menu_promocode, R.drawable.mi_promocode, PROMOCODE_ID, activity));
        // The contact entry appears only when a contact address is configured as a non-empty
        // string.
        if(!AppInfo.contactUsEmail.equals(""))
			mMenuItemHolders.add(new MenuItemHolder(R.string.menu_contact_us, R.drawable.mi_contact_us, CONTACT_US_ID, activity));
		// Delete-issues is added unconditionally and after the optional entries, so it always
		// follows them; only the debug dump entry can come after it.
		mMenuItemHolders.add(new MenuItemHolder(R.string.menu_delete_issues, R.drawable.mi_delete, DELETE_ISSUES_ID, activity));
		if(AppInfo.debug)
			mMenuItemHolders.add(new MenuItemHolder(R.string.menu_send_dump, R.drawable.mi_send_requests_dump, SEND_DUMP_ID, activity));
	}
	
	@Override
	public int getCount() {
		return mMenuItemHolders.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return mMenuItemHolders.get(pos).id;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		return mMenuItemHolders.get(pos).view;
	}

}
