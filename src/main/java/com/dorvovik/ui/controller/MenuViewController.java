package com.dorvovik.ui.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvovik.MidpResource;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.TargetedMenuItem;
import com.dorvovik.ui.TextProperties;
import com.dorvovik.ui.view.AlphabeticalScrollView;
import com.dorvovik.ui.view.MenuItemView;
import com.dorvovik.ui.view.MenuListView;
import com.dorvovik.ui.view.SearchBarView;

import java.util.ArrayList;

/**
 * A list of menu items: the items of a Menu, each running its target when tapped, and the base of
 * the choice lists. The inline title and the search bar, when there are any, are the first rows
 * of the list; an alphabetical index runs beside a list sorted by label.
 */
public class MenuViewController extends Re4ctorViewController implements AbsListView.OnScrollListener {

	/** The rows, null until createItems first ran. */
	protected MenuViewItem[] menuViewItems;
	protected ListView menuListView;
	protected SearchBarView searchBarView;

	/**
	 * The list's scroll state in rows as of the last scroll event: first visible row, visible
	 * rows, all rows. Until the list reports, the range is unknown and no row counts as the last.
	 */
	protected int verticalScrollOffset;
	protected int verticalScrollExtent;
	protected int verticalScrollRange = Integer.MAX_VALUE;

	/** One row view per item, made when the list first asks for it and kept while the items stay. */
	private MenuItemView[] itemViews;
	private MenuAdapter adapter;

	/**
	 * One row of the list: a MenuItem, with the TargetedMenuItem that names its target when it
	 * comes from a Menu.
	 */
	public class MenuViewItem {
		public TargetedMenuItem targetedMenuItem;
		public MenuItem menuItem;
		/** A heading row: no button and no click. No item is one unless a subclass says so. */
		public boolean isSubHeading;

		private int iconWidth = -1;
		private TextProperties labelFont;
		private int backgroundColor;

		public MenuViewItem(TargetedMenuItem targetedMenuItem, MenuItem menuItem) {
			this.targetedMenuItem = targetedMenuItem;
			this.menuItem = menuItem;
		}

		public String getItemId() {
			return menuItem.objectId;
		}

		/** The raw label; callers compile it when they show it. */
		public String getItemLabel() {
			return menuItem.itemLabel;
		}

		/** The item's own style first, then the screen's classes. */
		public String getStyleClass() {
			String screenClass = MenuViewController.this.getStyleClass();
			if (menuItem.itemStyle == null || menuItem.itemStyle.length() == 0) {
				return screenClass;
			}
			return menuItem.itemStyle + " " + screenClass;
		}

		/** Icon width in pixels, -1 for the icon's own width. */
		public int getIconWidth() {
			return iconWidth;
		}

		public void setIconWidth(int iconWidth) {
			this.iconWidth = iconWidth;
		}

		/**
		 * Reads the row styles: "menu-icon-width", the "txt-font" and "txt-clr" of the label and
		 * the "item-bkg-clr" background, which falls back to "bkg-clr".
		 */
		public void revalidate() {
			String cl = getStyleClass();
			iconWidth = getSection().getStylePixels("menu-icon-width", cl, -1);
			labelFont = getSection().getStyleFont("txt-font", cl, new TextProperties());
			labelFont.setTextColor(getSection().getStyleColor("txt-clr", cl, Color.BLACK));
			backgroundColor = getSection().getStyleColor("item-bkg-clr", cl, getSection().getStyleColor("bkg-clr", cl, Color.WHITE));
		}
	}

	/**
	 * Rows for the items of the Menu whose menu item objects are in the section, less the ones
	 * excluded or filtered out by the search bar.
	 */
	public MenuViewItem[] createItems() {
		ArrayList<MenuViewItem> items = new ArrayList<MenuViewItem>();
		for (TargetedMenuItem targetedMenuItem : ((Menu) contentObject).menuItems) {
			ContentObject object = getSection().getObject(targetedMenuItem.getItemId());
			if (!(object instanceof MenuItem)) {
				continue;
			}
			MenuItem menuItem = (MenuItem) object;
			targetedMenuItem.setMenuItem(menuItem);
			if (!menuItem.isExcluded && !searchBarFilteredItem(menuItem)) {
				items.add(new MenuViewItem(targetedMenuItem, menuItem));
			}
		}
		return items.toArray(new MenuViewItem[items.size()]);
	}

	public MenuViewItem[] getMenuViewItems() {
		return menuViewItems;
	}

	public MenuViewItem[] getItems() {
		return menuViewItems;
	}

	public ListView getMenuListView() {
		return menuListView;
	}

	/**
	 * Builds the rows again from the object, for example after a filter or a visibility change.
	 * Before the list exists only the rows are made; the list takes them when it is built.
	 */
	public void recreateItems() {
		menuViewItems = createItems();
		for (MenuViewItem item : menuViewItems) {
			item.revalidate();
		}
		itemViews = new MenuItemView[menuViewItems.length];
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The survey changed the state of menu items; the rows are built again.
	 */
	public void reloadItems() {
		recreateItems();
	}

	// -- views

	@Override
	public View createContentView() {
		if (menuViewItems == null) {
			recreateItems();
		}
		menuListView = createListView();
		if (hasInlineTitle()) {
			menuListView.addHeaderView(createInlineTitleView(), null, false);
		}
		if (hasSearchBar()) {
			menuListView.addHeaderView(createSearchBar(), null, false);
		}
		adapter = new MenuAdapter();
		menuListView.setAdapter(adapter);
		menuListView.setOnScrollListener(this);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMenuItemClick(position - menuListView.getHeaderViewsCount());
			}
		});

		if (!hasAlphabeticalScroll()) {
			return menuListView;
		}
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(menuListView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		layout.addView(new AlphabeticalScrollView(getContext(), getSection(), getStyleClass(), this),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}

	/**
	 * The list with the "enable-list-view-fading-edge" style applied.
	 */
	public ListView createListView() {
		return createListView(getSection().getStyleFlag("enable-list-view-fading-edge", getStyleClass(), true));
	}

	public ListView createListView(boolean fadingEdges) {
		MenuListView listView = new MenuListView(getContext());
		listView.setVerticalFadingEdgeEnabled(fadingEdges);
		listView.setId(getNextUniqueViewId());
		return listView;
	}

	/**
	 * The search field filters the rows on every change; "Done" closes the keyboard.
	 */
	private View createSearchBar() {
		searchBarView = new SearchBarView(getContext());
		searchBarView.getEditTextView().addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				searchBarView.setSearchString(s.toString());
				recreateItems();
			}
		});
		searchBarView.getCancelButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchBarView.getEditTextView().getWindowToken(), 0);
			}
		});
		return searchBarView;
	}

	/** A search bar is shown when the object's "search-bar" property is set. */
	public boolean hasSearchBar() {
		return contentObject.getBooleanProperty("search-bar", false);
	}

	/** The alphabetical index goes with lists sorted by label ("choice-sort" asc or desc). */
	public boolean hasAlphabeticalScroll() {
		String sort = contentObject.getProperty("choice-sort");
		return "asc".equals(sort) || "desc".equals(sort);
	}

	/**
	 * True when the search text is set and the item's label does not contain it, ignoring case.
	 */
	public boolean searchBarFilteredItem(MenuItem item) {
		if (searchBarView == null || searchBarView.getSearchString().trim().length() == 0) {
			return false;
		}
		String label = getCompiledText(item.itemLabel).toString().toLowerCase();
		return !label.contains(searchBarView.getSearchString().trim().toLowerCase());
	}

	@Override
	public boolean currentScreenSupportsInlineTitle() {
		return true;
	}

	// -- rows

	/**
	 * The view for a row; subclasses return their own kind of row.
	 */
	public MenuItemView createItemView(MenuViewItem vi) {
		return new MenuItemView(getContext());
	}

	/**
	 * Puts the item's texts, icon and styles on its row. An icon with several frames animates.
	 */
	public void configureItemView(MenuItemView menuItemView, int position) {
		MenuViewItem vi = menuViewItems[position];
		MenuItem item = vi.menuItem;
		menuItemView.setLabel(getCompiledText(item.itemLabel));
		menuItemView.setText(getCompiledText(item.itemText));

		Bitmap[] icons = getSection().getBitmapImageArray(item.itemImage);
		if (icons != null && icons.length > 1) {
			menuItemView.setIcons(icons, getSection().getBitmapImagesFrameTime(item.itemImage));
		} else {
			menuItemView.setIcon(icons == null ? null : icons[0]);
		}
		if (vi.getIconWidth() >= 0) {
			ViewGroup.LayoutParams iconParams = menuItemView.getIconView().getLayoutParams();
			iconParams.width = vi.getIconWidth();
			menuItemView.getIconView().setLayoutParams(iconParams);
		}

		vi.labelFont.setOnTextView(menuItemView.getLabelView());
		vi.labelFont.setOnTextView(menuItemView.getDetailsLabelView());
		menuItemView.getContainerFrame().setBackgroundColor(vi.backgroundColor);
	}

	/**
	 * The row view of the item at index, or null while the list has not shown that row; callers
	 * also pass indexes of the full choice list, past the rows shown.
	 */
	public MenuItemView getVisibleMenuItemViewAtIndex(int index) {
		return (index < itemViews.length) ? itemViews[index] : null;
	}

	/**
	 * A tapped Menu row runs its item's target.
	 */
	public void onMenuItemClick(int position) {
		TargetedMenuItem targetedMenuItem = menuViewItems[position].targetedMenuItem;
		if (targetedMenuItem != null) {
			invokeTarget(targetedMenuItem.getItemTarget());
		}
	}

	@Override
	public void revalidate() {
		super.revalidate();
		for (MenuViewItem item : menuViewItems) {
			item.revalidate();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void resourceLoaded(MidpResource resource) {
		super.resourceLoaded(resource);
		// A row icon may be the resource that arrived.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	// -- scrolling

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		verticalScrollOffset = firstVisibleItem;
		verticalScrollExtent = visibleItemCount;
		verticalScrollRange = totalItemCount;
	}

	private class MenuAdapter extends BaseAdapter {
		public int getCount() {
			return menuViewItems.length;
		}

		public Object getItem(int position) {
			return menuViewItems[position];
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return !menuViewItems[position].isSubHeading;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are kept per item instead of recycled, so a row keeps what the user typed into
			// it while it scrolls out of sight.
			MenuItemView itemView = itemViews[position];
			if (itemView == null) {
				itemView = createItemView(menuViewItems[position]);
				itemViews[position] = itemView;
			}
			configureItemView(itemView, position);
			return itemView;
		}
	}
}
