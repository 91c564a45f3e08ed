package com.dorneRa.custom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.custom.SlideMenuInterface.OnSlideMenuItemClickListener;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;
import java.util.ArrayList;

/***
 * Custom View that creates a slide-menu
 * 
 */
 
public class LeftSlideMenu extends LinearLayout {

	/**
	 * Items are built by parseXml or added by the caller. Only items with isVisible set appear as
	 * rows.
	 */
	public static class SlideMenuItem {
		public int id;
		public Drawable icon;
		public String label;

		public boolean isVisible;
	}

	// KEY FOR SAVING PERSISTANCE INSTANCE STATE
	private static final String KEY_SUPERSTATE = "superState";
	private static final String KEY_MENUSHOWN = "menuWasShown";
	private static final String KEY_STATUSBARHEIGHT = "statusBarHeight";
	
	// THE DRAWABLE THAT WILL GO BEHIND THE TEXT IN THE HEADER OF THE SLIDEMENU
	private Drawable headerImage;
	// THE TEXT THAT WILL APPEAR IN THE MENU HEADER
	private CharSequence headerText;
	// BUTTON SHOULD BE ACCENTED
	private static int accentedSlideMenuItem = -1;

	// SAVE THE MENUITEMS IN AN LIST
	private ArrayList<SlideMenuItem> menuItemList;
	// THE VIEW THAT ACTS AS THE MENU
	private View menu;
	// ANIMATIONS THAT SLIDE THE MENU AND THE CONTENT

	private TranslateAnimation slideContentRightAnim;
	private TranslateAnimation slideRightAnim;
	private TranslateAnimation slideMenuLeftAnim;
	private TranslateAnimation slideContentLeftAnim;

	// THE LAYOUT THAT HOLDS THE ACTIVITY CONTENT
	private ViewGroup content;
	// THE PARENT OF THE CONTENT. THIS WILL BE THE FRAME WHICH
	// CONTAINS THIS MENU AND THE CONTENT.
	private FrameLayout parent;
	// THE ACTIVITY WHO'S CONTENT WILL BE OVERLAYED
	private Activity act;
	// THE CLICKLISTENER ATTACHED TO THIS MENU
	private OnSlideMenuItemClickListener callback;
	// BOOLEAN TO KEEP TRACK OF IF THE MENU IS CURRENTLY SHOWN OR NOT
	public boolean menuIsShown = false;
	// TYPEFACE THAT HANDLES THE LABEL-FONT
	private Typeface font;
	// THE HEIGHT OF THE STATUSBAR WHICH IS USED AS TOP MARGIN OF THE MENU
	private int statusHeight = -1;
	private static final String TAG = LeftSlideMenu.class.getSimpleName();

	public LeftSlideMenu(Context context) {
		super(context);
	}

	public LeftSlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A menuResource of 0 leaves the item list empty, to be filled through addMenuItem.
	 */
	public LeftSlideMenu(Activity context, OnSlideMenuItemClickListener listener, int animationDuration) {
		this(context, 0, listener, animationDuration);
	}

	public LeftSlideMenu(Activity context, int menuResource, OnSlideMenuItemClickListener listener, int animationDuration) {
		super(context);
		init(context, menuResource, listener, animationDuration);
	}

	/**
	 * The menu is 300dp wide in landscape and 250dp in portrait. The closing animations last 1.5
	 * times the duration, so 300 ms becomes 450 ms. fillAfter keeps each view at its end offset.
	 */
	private void initAnimations (Activity context, int animationDuration) {

		int menuWidth;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
					context.getResources().getDisplayMetrics());
		} else {
			menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
					context.getResources().getDisplayMetrics());
		}

		//create new TranslateAnimation objects
		slideContentRightAnim = new TranslateAnimation(0, menuWidth, 0, 0);
		slideContentRightAnim.setDuration(animationDuration);
		slideContentRightAnim.setFillAfter(true);
		slideRightAnim = new TranslateAnimation(-menuWidth, 0, 0, 0);
		slideRightAnim.setDuration(animationDuration);
		slideRightAnim.setFillAfter(true);

		slideMenuLeftAnim = new TranslateAnimation(0, -menuWidth, 0, 0);
		slideMenuLeftAnim.setDuration(animationDuration * 3 / 2);
		slideMenuLeftAnim.setFillAfter(true);
		slideContentLeftAnim = new TranslateAnimation(menuWidth, 0, 0, 0);
		slideContentLeftAnim.setDuration(animationDuration * 3 / 2);
		slideContentLeftAnim.setFillAfter(true);
	}

	/**
	 * This must run before addMenuItem, clearMenuItems or show, because parseXml is what creates
	 * menuItemList.
	 */
	public void init(Activity context, int menuResource, OnSlideMenuItemClickListener listener, int animationDuration) {
		// INITIALIZE VARIABLES
		act = context;
		callback = listener;
		initAnimations(context, animationDuration);

		parseXml(menuResource);
	}

	/*** PUBLIC API ***/

	public void setHeaderImage(Drawable d) {
		headerImage =  AppCompatResources.getDrawable(CobraApplication.getAppContext(), R.drawable.splash_bg);
	}

	public CharSequence getHeaderText() {
		return headerText;
	}

	public void setHeaderText(CharSequence text) {
		headerText = text;
	}

	public void setFont(Typeface f) {
		font = f;
	}

	public void addMenuItem(SlideMenuItem item) {
		menuItemList.add(item);
	}

	/**
	 * The change is seen only on the next show, since the adapter is built there. The loop stops
	 * at the first item with a matching id whose flag actually changes.
	 */
	public void setMenuItemVisibility(int resourceid, boolean isVisible) {
		if (menuItemList != null && menuItemList.size() > 0) {
			for (int i = 0; i < menuItemList.size(); i++) {
				SlideMenuItem item = menuItemList.get(i);
				if (item.id == resourceid) {
					if (item.isVisible != isVisible) {
						item.isVisible = isVisible;
						break;
					}
				}
			}
		}

	}

	public void clearMenuItems() {
		menuItemList.clear();
	}

	public void setAsShown() {
		show(false);
	}

	/**
	 * accentedOption is an index into the full item list, not an item id. It is stored statically,
	 * so all menus share it.
	 */
	public void show(boolean animate, Activity act, int animationDuration, int accentedOption) {
		accentedSlideMenuItem = accentedOption;
		if (animate)
			initAnimations(act, animationDuration);
		show(animate);
	}

	/**
	 * If act has no getSupportActionBar, or it returns null, the catch branch still measures the
	 * status bar. Any failure here returns before anything is attached.
	 */
	private void show(boolean animate) {
		try {
			// CALCULATE THE HEIGHT OF THE STATUSBAR
			try {
				Method getSupportActionBar = act.getClass().getMethod("getSupportActionBar");
				getSupportActionBar.invoke(act).toString();
				if (Build.VERSION.SDK_INT >= 11)
					getStatusbarHeight();

			} catch (Exception e) {
				getStatusbarHeight();
			}
		}catch(Exception e){
			return;
		}

		try {
			// GET THE CONTENT AND THE ROOT LAYOUT
			try {
				// The content is the parent of android.R.id.content when that parent is a
				// LinearLayout. Otherwise it is the content frame itself.
				content = (LinearLayout) act.findViewById(android.R.id.content).getParent();
			} catch (ClassCastException e) {
				content = act.findViewById(android.R.id.content);
			}
			setMapTransparent(content);

			if (animate)
				content.startAnimation(slideContentRightAnim);

			try {
				// If content sits in a LinearLayout, a new FrameLayout takes its place at index 0.
				// Content is removed before being added, because a view can have only one parent.
				// The frame lets the menu lie over the content.
				parent = (FrameLayout) content.getParent();
			} catch (ClassCastException e) {
				// CREATE A FRAME IN WHICH WE WILL PUT THE CONTENT
				LinearLayout linearLayout = (LinearLayout) content.getParent();
				parent = new FrameLayout(act);
				linearLayout.addView(parent, 0);

				linearLayout.removeView(content);
				parent.addView(content);
			}

			// INFLATE THE MENU FROM XML
			LayoutInflater li = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			menu = li.inflate(R.layout.leftslidemenu, null);
			// ADD THE MENU TO THE ROOT LAYOUT
			FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT, Gravity.LEFT);
			// MAKE SURE WE ARE UNDER THE STATUSBAR
			menuParams.setMargins(0, statusHeight, 0, 0);
			menu.setLayoutParams(menuParams);
			// The menu is added after the content, so it is drawn above it.
			parent.addView(menu);

			// INITIALIZE ALL VARIABLES IN LAYOUT
			// MENU HEADER
			try {
				// These lookups go through the activity. They find the menu's views only because
				// the menu was attached to the hierarchy just above.
				ImageView headerImgView = act.findViewById(R.id.menu_header);

				headerImgView.setImageDrawable(headerImage);

			} catch (Exception e) {
			}
			try {
				TextView headerTxtView = act.findViewById(R.id.tvIradConnectState);
				// The header colour reflects the Bluetooth state at the moment show runs.
				if (!BTData.isDeviceConnected()) {
					headerTxtView.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.LightCoral));
					headerTxtView.setText(headerText);

				} else {

					headerTxtView.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.LightBlue));
					headerTxtView.setText(headerText);
				}

			} catch (Exception ignored) {

			}
			((TextView) act.findViewById(R.id.txtflname)).setText(PersistentStoreHelper.getFirstLastName());


			// MENU'S LISTVIEW
			ListView lv = act.findViewById(R.id.menu_listview);
			// FIRST CONVERT THE ARRAYLIST TO A REGULAR ARRAY<...> (WHICH WE WILL
			// USE IN THE ADAPTER)
			SlideMenuItem[] items = menuItemList.toArray(new SlideMenuItem[menuItemList.size()]);
			// Rows and click positions both index visibleItems. The full list is passed only for
			// the accented-item lookup.
			SlideMenuItem[] visibleItems = getVisibleMenuItems();
			lv.setAdapter(new SlideMenuAdapter(act, items, visibleItems, font));

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						if (callback != null)
							callback.onSlideMenuItemClick(visibleItems[position].id);
						hide(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// START RIGHT ANIMATION
			if (animate) {
				menu.startAnimation(slideRightAnim);
			}

			// FINALLY ATTACH OVERLAY EVENTS
			menu.findViewById(R.id.overlay).setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_UP closes the menu and consumes the event. Other actions pass
					// through.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						hide(true);
						return true;
					}
					return false;
				}
			});

			menu.findViewById(R.id.overlay).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hide(true);
				}
			});

			// Focusable views in the content are disabled while the menu is open, and hide
			// re-enables them.
			enableDisableViewGroup((ViewGroup) content, false);

			Button btn_logout = act.findViewById(R.id.item_logout);
			btn_logout.setTypeface(TypefaceManager.typeface_roboto_regular(CobraApplication.getAppContext()));

			btn_logout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null)
						callback.onSlideMenuItemClick(R.id.item_logout);
					hide(true);
				}
			});

			// This is reached only if every step above succeeded. Any exception leaves the flag
			// false.
			menuIsShown = true;
		} catch (Exception e) {
			// THE MENU STAYS HIDDEN IF ANY PART OF THE LAYOUT IS MISSING
		}
	}

	/**
	 * The first pass counts visible items and the second copies them in list order. No visible
	 * items give a zero-length array.
	 */
	public SlideMenuItem[] getVisibleMenuItems() {

		int count = 0;
		// GET THE NUMBER OF ITEMS WHICH VISIBLE
		for (int i = 0; i < menuItemList.size(); i++) {
			if (menuItemList.get(i).isVisible) {
				count++;
			}
		}

		// WE CREATE AN ARRAY THE SIZE OF THE VISIBLE ITEMS
		SlideMenuItem[] items = new SlideMenuItem[count];

		// ADD ALL MENUITEMS THAT ARE VISIBLE
		int n = 0;
		for (int i = 0; i < menuItemList.size(); i++) {
			if (menuItemList.get(i).isVisible) {
				items[n] = menuItemList.get(i);
				n++;
			}
		}
		return items;
	}

	// ANIMATION OUT
	public void hide(boolean animate, Activity act, int animationDuration) {
		if (animate)
			initAnimations(act, animationDuration);
		hide(Boolean.valueOf(animate));
	}

	/**
	 * This needs a prior show, because menu, parent and content are set there. The menu is removed
	 * right after its slide-out animation starts.
	 */
	private void hide(Boolean animate) {
		if (animate)
			menu.startAnimation(slideMenuLeftAnim);

		// REMOVE THE MENU FROM THE ROOT LAYOUT
		parent.removeView(menu);

		if (animate)
			content.startAnimation(slideContentLeftAnim);
		enableDisableViewGroup((ViewGroup) content, true);
		menuIsShown = false;
	}


	/***
	 * PRIVATE API
	 ***/

	// HELPER FUNCTION WHICH MAKES ALL SURFACEVIEWS IN A VIEWGROUP TRANSPARENT
	private void setMapTransparent(ViewGroup group) {
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				setMapTransparent((ViewGroup) child);
			} else if (child instanceof SurfaceView) {
				child.setBackgroundColor(0);
			}
		}
	}

	// HELPER FUNCTION WHICH DETERMINES THE HEIGHT OF THE STATUSBAR
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getStatusbarHeight() {
		try {
			// -1 means not yet measured. The value is measured once, then reused or restored from
			// saved state.
			if (statusHeight != -1) {
				return;
			}

			Rect rectangle = new Rect();
			Window window = act.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			// The top of the visible display frame is the space taken by the status bar.
			statusHeight = rectangle.top;
		} catch (Exception e) {

		}

	}

	// HELPER FUNCTION THAT LOOPS THROUGH ALL VIEWS IN A VIEWGROUP AND SETS
	// ENABLED TO WHAT IS PASSED THROUGH
	private void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
		// Only focusable views are toggled. ViewGroups are handled by recursing into them.
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			if (view.isFocusable())
				view.setEnabled(enabled);
			if (view instanceof ViewGroup) {
				enableDisableViewGroup((ViewGroup) view, enabled);
			} else if (view instanceof ListView) {
				if (view.isFocusable())
					view.setEnabled(enabled);
				ListView lv = (ListView) view;
				int listChildCount = lv.getChildCount();

				for (int j = 0; j < listChildCount; j++) {
					if (view.isFocusable())
						lv.getChildAt(j).setEnabled(false);
				}
			}
		}
	}

	/**
	 * A fresh empty list is always created, even when menuResource is 0.
	 */
	private void parseXml(int menuResource) {
		menuItemList = new ArrayList<LeftSlideMenu.SlideMenuItem>();
		if (menuResource == 0)
			return;

		try {
			XmlResourceParser parser = act.getResources().getXml(menuResource);
			// MOVE TO THE FIRST NODE
			parser.next();
			// ITERATE THROUGH XML, FIND ITEM-NODES
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Compiled XML gives a reference as "@" followed by the decimal resource id, so
				// stripping "@" leaves a parseable id. A missing id or icon throws, which ends
				// parsing but keeps the items read so far.
				if ((eventType == XmlPullParser.START_TAG) && parser.getName().equals("item")) {
					// PARSE ALL THE ITEMS
					String label = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
					String icon = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
					String id = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
					String visiblestr = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "visible");

					SlideMenuItem item = new SlideMenuItem();
					item.id = Integer.valueOf(id.replace("@", ""));
					item.icon = act.getResources().getDrawable(Integer.valueOf(icon.replace("@", "")));

					item.label = resourceIdToString(label);

					// A missing visible attribute parses as false, so the item stays hidden.
					item.isVisible = Boolean.parseBoolean(visiblestr);

					menuItemList.add(item);
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	// THIS FUNCTION CHECKS IF THE SPECIFIED STRING IS A RESOURCE ID
	private String resourceIdToString(String str) {
		// Plain text is returned as is. A "@" value is read as a decimal string-resource id.
		if (!str.contains("@"))
			return str;
		str = str.replace("@", "");
		return act.getResources().getString(Integer.valueOf(str));
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		try {
			if (state instanceof Bundle) {
				Bundle bundle = (Bundle) state;

				// statusHeight is restored before show, so getStatusbarHeight keeps the saved
				// value. An absent key gives 0, which also counts as measured.
				statusHeight = bundle.getInt(KEY_STATUSBARHEIGHT);
				// Reopening the menu needs init to have run. Null-pointer failures are swallowed.
				if (bundle.getBoolean(KEY_MENUSHOWN))
					show(false);

				super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPERSTATE));
				return;
			}
			super.onRestoreInstanceState(state);
		}catch(NullPointerException e){

		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The superclass state is nested under KEY_SUPERSTATE and unwrapped again on restore.
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_SUPERSTATE, super.onSaveInstanceState());

		bundle.putBoolean(KEY_MENUSHOWN, menuIsShown);
		bundle.putInt(KEY_STATUSBARHEIGHT, statusHeight);

		return bundle;
	}

	/***
	 * HELPER CLASSES
	 ***/

	private static class SlideMenuAdapter extends ArrayAdapter<SlideMenuItem> {

		Activity act;
		SlideMenuItem[] items;
		SlideMenuItem[] visibleItems;
		Typeface itemFont;

		public SlideMenuAdapter(Activity act, SlideMenuItem[] items, SlideMenuItem[] visibleItems, Typeface font) {
			// The adapter is backed by visibleItems, so the row count equals the number of visible
			// items.
			super(act, R.id.menu_label, visibleItems);

			this.act = act;
			this.items = items;
			this.visibleItems = visibleItems;
			itemFont = font;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row id stores its position. A recycled row from another position is inflated
			// again, because the accent background and divider are set only at inflation.
			boolean requiresHolderCreation = (convertView == null) || (convertView.getId() != position);
			View row = convertView;
			MenuItemHolder holder;

			// WE REUSE CONVIEW AND SAVE REFERENCES TO
			// THE CHILDVIEWS IN A MENUITEMHOLDER VIEW HOLDER

			if (requiresHolderCreation) {
				LayoutInflater inflater = act.getLayoutInflater();
				row = inflater.inflate(R.layout.slidemenu_listitem, null);
				row.setId(position);
				if (accentedSlideMenuItem != -1) {
					// The accented index points into the full list. It is matched to this visible
					// row by item id.
					SlideMenuItem mnitem = items[accentedSlideMenuItem];
					if (visibleItems[position].id == mnitem.id) {
						Logger.e(TAG,"getView: "+ position);
						Logger.e(TAG,"getView: "+ visibleItems[position].label);
						Logger.e(TAG,"getView: "+ mnitem.label);
						row.setBackgroundColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.transparent));
					}
				}

				// REMOVE THE LINE IF THIS IS THE LAST ITEM

				View ln = row.findViewById(R.id.menu_line);

				// The divider is hidden on the last visible row.
				if ((visibleItems.length - 1) == position)
					ln.setVisibility(View.GONE);
				holder = new MenuItemHolder();
				holder.label = row.findViewById(R.id.menu_label);

				holder.label.setTypeface(TypefaceManager.typeface_sfuitext_regular(act));

				holder.icon = row.findViewById(R.id.menu_icon);
				row.setTag(holder);

			} else {

				holder = (MenuItemHolder) row.getTag();
			}

			SlideMenuItem item = visibleItems[position];
			String label = item.label;

			holder.label.setText(label);
			Drawable icon = item.icon;

			holder.icon.setImageDrawable(icon);

			return row;
		}

		// SIMPLE CLASS THAT HANDLES THE VIEWHOLDER FOR EACH LISTITEM
		class MenuItemHolder {

			public TextView label;
			public ImageView icon;
		}
	}

}
