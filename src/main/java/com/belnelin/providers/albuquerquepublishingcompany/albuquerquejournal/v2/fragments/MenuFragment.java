package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.CapitalizedTextView;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ShareManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.NavigationActivity;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.SideMenuAdapter;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.capi.DisplayBlock;

import java.util.Locale;
import java.util.Stack;

/**
 * These fragments handle the menu pagination They have an adapter
 * (SideMenuAdapter) in order to display the views they listen to click listeners
 * on each item in the list to open the next screen
 */
public class MenuFragment extends VerveFragment {
	private MenuPageAdapter menuPagerAdapter;
	private NavigationActivity navigationActivity;
	private ViewPager menuPager;

	private CssImageButton settingsButton;

	private SearchCallback searchCallback;

	public void setSearchCallback(SearchCallback calback) {
		this.searchCallback = calback;
	}

	/**
	 * Creates fragments view, and sets view pager reference in order to
	 * manipulate it on click
	 */
	@Override
	public View onVCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The casts to NavigationActivity below and in the page adapter depend on this check, so a
		// wrong host fails here at view creation.
		if (!(getActivity() instanceof NavigationActivity)) {
			throw new IllegalStateException(
					"This fragment is made for NavigationActivity only");
		}

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.side_menu, null);

		navigationActivity = ((NavigationActivity) getActivity());

		menuPager = (ViewPager) view.findViewById(R.id.menu_pager);

		settingsButton = (CssImageButton) view
				.findViewById(R.id.button_settings);

		applyMenuCss(view);

		return view;
	}

	@Override
	public void onVActivityCreated(Bundle savedInstanceState) {
		super.onVActivityCreated(savedInstanceState);

		// Page index equals menu depth, so starting at the parent stack size opens the deepest,
		// active level. With two parents the pager opens on page 2.
		int position = navigationActivity.getMenuActiveParentBlockStack()
				.size();
		
		// Keeps up to four pages on each side attached, so refreshMenuLists can reach their lists.
		menuPager.setOffscreenPageLimit(4);
		
		menuPagerAdapter = new MenuPageAdapter();

		menuPager.setAdapter(menuPagerAdapter);
		menuPager.setCurrentItem(position);

		menuPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Logger.logDebug("menuPager - onPageSelected - position:"
						+ position);

				// A page below the parent stack size means the user moved up one level. Only one
				// parent is popped per selection, so each step back must select the page just
				// above the current depth.
				if (navigationActivity.getMenuActiveParentBlockStack().size() > position) {
					// selection a previous menu screen
					// button was hit, we cut the parent stack
					Logger.logDebug("menuPager - parent pop");
					DisplayBlock prevBlock = navigationActivity
							.getMenuActiveParentBlockStack().pop();

					navigationActivity.setMenuActiveBlock(prevBlock);

					// The count shrinks by one here, and getItemPosition drops the deeper page by
					// its tag.
					menuPagerAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationActivity.showSettings();
			}
		});

	}

	/**
	 * Verifies if the passed in DisplayBlock is a static link whose url ends
	 * with the external browser suffix, so it would open the block link url in
	 * an external browser
	 * 
	 * @param nextBlock
	 * @return
	 */
	private String getExternalBrowserUri(DisplayBlock nextBlock) {
		// Returns null unless this is a static link with a non-empty url ending in the suffix that
		// is still a valid url once the suffix is stripped.
		if (nextBlock.getType().contains("staticLink")) {
			String url = nextBlock.getXmlUrl();
			if (!TextUtils.isEmpty(url)) {
				String externalBrowserSuffix = getString(R.string.static_link_url_open_browser_suffix);

				// Only the url is lowercased, so the suffix string must be lowercase to ever
				// match.
				if (url.toLowerCase(Locale.getDefault()).endsWith(
						externalBrowserSuffix)) {

					url = VerveUtils.removeStaticLinkSuffix(url,
							externalBrowserSuffix).trim();
					Logger.logDebug("getExternalBrowserUrl: " + url);

					if (URLUtil.isValidUrl(url)) {
						return url;
					} else {
						Logger.logDebug("Url not valid: " + url);
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * If block has type static link and has either tel: or sms: prefix we will
	 * open the corresponding app (dialer, sms) and return true indicating to
	 * that we have handled this appropriately, else we will return false
	 * allowing to continue the processing
	 * 
	 * @param block
	 * @return
	 */
	private boolean handleTelOrSmsLink(DisplayBlock block) {

		if (block.getType().contains("staticLink")) {

			String url = block.getXmlUrl();

			// Prefix checks are case-sensitive; "sms:" and "smsto:" both go to the SMS app.
			if (url.startsWith("tel:")) {

				ShareManager.getInstance().openDialer(url, getActivity());
				return true;

			} else if (url.startsWith("sms:")
					|| url.startsWith("smsto:")) {

				ShareManager.getInstance().openSMSApp(url, getActivity());
				return true;
			}
		}
		return false;
	}

	/**
	 * Navigates menu back, by removing one page from the menu, and animating
	 * screen left
	 */
	private void goBack() {
		// One level above the active page. On the top page the stack is empty and this gives -1,
		// which ViewPager clamps to page 0.
		int prevPos = navigationActivity.getMenuActiveParentBlockStack().size() - 1;
		menuPager.setCurrentItem(prevPos);
	}

	public void refreshMenuLists() {
		// Only pages the pager currently holds as children are refreshed.
		for (int i = 0; i < menuPager.getChildCount(); i++) {
			try {
				ListView list = (ListView) menuPager.getChildAt(i)
						.findViewById(R.id.side_menu_list);
				SideMenuAdapter adapter = (SideMenuAdapter) list.getAdapter();
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * This method is called when a list item is clicked. In case we have a sub
	 * menu it will animate to that page, can also open a browser in case of
	 * static link, or open content in the main fragment
	 * 
	 * @param nextBlock
	 */
	public void handleItemClick(DisplayBlock nextBlock) {

		DisplayBlock activeBlock = navigationActivity.getMenuActiveBlock();

		// A block with children opens a sub-menu instead of content.
		if (nextBlock.getDisplayBlocks().size() > 0) {
			// If subitem has more items to display, create new menu page
			// and navigate to that

			Logger.logDebug("menuPager - parent push");
			// The parent must be pushed before the count is read, so the new page exists. With one
			// parent, the stack becomes 2 and the pager moves to page 2.
			navigationActivity.getMenuActiveParentBlockStack().push(
					activeBlock);

			navigationActivity.setMenuActiveBlock(nextBlock);

			menuPagerAdapter.notifyDataSetChanged();

			int nextPos = navigationActivity
					.getMenuActiveParentBlockStack().size();
			menuPager.setCurrentItem(nextPos);

						
		} else if (navigationActivity.getMenuSelectedBlock().equals(nextBlock) &&
				VerveApplication.getInstance().getCAPI()
				.getSearchDisplayBlock() == null) {
			((NavigationActivity) getActivity()).getSlideMenuHelper()
					.hideMenu();
		} else if (handleTelOrSmsLink(nextBlock)) {
			// if it handled telephone or sms, we don't need to further
			// processing
			return;
		} else {
			// Menu item is having url so we should open content
			// get possible external browser url
			String externalBrowserUrl = getExternalBrowserUri(nextBlock);

			if (externalBrowserUrl != null) {
				VerveApplication.getInstance().getCAPI()
						.reportStaticLinking(nextBlock, null,
								externalBrowserUrl, null);

				ShareManager.getInstance().openBrowser(externalBrowserUrl,
						getActivity());
				// no selection made
			} else {
				// A copy, so later menu navigation that pushes or pops the active stack leaves the
				// selected path untouched.
				navigationActivity
						.setMenuSelectedParentBlockStack((Stack<DisplayBlock>) navigationActivity
								.getMenuActiveParentBlockStack().clone());

				// when we click on content all parents will bubble up so let's
				// show
				navigationActivity.getMenuSelectedParentBlockStack().push(
						activeBlock);

				navigationActivity.setMenuSelectedBlock(nextBlock);

				refreshMenuLists();

				NavigationActivity activity = (NavigationActivity) getActivity();
				activity.closeSearch(false);

				activity.invalidateContentFragment();

				activity.getSlideMenuHelper().hideMenu();
			}
		}

	}

	/**
	 * This adapter controls the pages for the menu
	 */
	private class MenuPageAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DisplayBlock block;

			// The last page shows the active block; every lower page shows the parent stored at
			// that index in the stack.
			if (position == navigationActivity
					.getMenuActiveParentBlockStack().size()) {
				// we are showing last page
				block = navigationActivity.getMenuActiveBlock();
			} else {
				block = navigationActivity
						.getMenuActiveParentBlockStack().get(position);
			}

			Logger.logDebug("menuPager - instantiateItem - position:"
					+ position);

			View page = getActivity().getLayoutInflater().inflate(
					R.layout.side_menu_page, null);
			// getItemPosition reads this tag to decide whether the page is still in range.
			page.setTag(position);

			page.findViewById(R.id.button_search).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (searchCallback != null) {
								searchCallback.onSearch();
							}
						}
					});

			CapitalizedTextView titleTxt = (CapitalizedTextView) page
					.findViewById(R.id.side_menu_top_title_text);

			CapitalizedTextView subTitleTxt = (CapitalizedTextView) page
					.findViewById(R.id.side_menu_sub_title_text);

			View backButtonView = page.findViewById(R.id.button_menu_view);
			CssImageButton backButton = (CssImageButton) page
					.findViewById(R.id.back_button_menu);

			ImageView subtitleIcon = (ImageView) page
					.findViewById(R.id.side_menu_sub_title_icon);
			LinearLayout sideMenuSubtitle = (LinearLayout) page
					.findViewById(R.id.side_menu_subtitle);

			titleTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});

			// The top page has no back button or subtitle, and its list adapter is told it is the
			// top level.
			if (position == 0) { // depends on menu level
				// we are at top level (HOME) so we show only the menu
				// header, without back button and subtitle
				titleTxt.setText(getActivity().getString(R.string.menu_header));
				backButtonView.setVisibility(View.GONE);
				sideMenuSubtitle.setVisibility(View.GONE);
			} else {
				if (position == 1) { // depends on menu level
					// we are at _second level, so we know that our
					// top level will be the HOME section
					titleTxt.setText(getActivity().getString(
							R.string.menu_header));

					Drawable lightIcon = VerveUtils.getNavLightIcon(block,
							getActivity());

					subtitleIcon.setImageDrawable(lightIcon);

					subtitleIcon.setVisibility(View.VISIBLE);
				} else {
					// any deeper level will be having as top level a section
					titleTxt.setText(navigationActivity
							.getMenuActiveParentBlockStack().get(position - 1).getName());

					subtitleIcon.setVisibility(View.GONE);
				}
				backButtonView.setVisibility(View.VISIBLE);
				sideMenuSubtitle.setVisibility(View.VISIBLE);

				subTitleTxt.setText(block.getName());

				VerveApplication
						.getInstance()
						.getFlexibleUiHandler()
						.applyMenuSubHeader(page, block.getName(),
								block.getType());
			}

			ListView listView = (ListView) page
					.findViewById(R.id.side_menu_list);
			VerveApplication.getInstance().getFlexibleUiHandler()
					.applyMenuSeparator(listView);
			SideMenuAdapter adapter = new SideMenuAdapter(
					navigationActivity, block.getDisplayBlocks(),
					position == 0);

			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> av, View v,
						int position, long id) {

					// get the active menu from sections
					DisplayBlock nextBlock = navigationActivity
							.getMenuActiveBlock().getDisplayBlocks()
							.get(position);

					MenuFragment.this.handleItemClick(nextBlock);
				}
			});

			container.addView(page);

			VerveApplication
					.getInstance()
					.getFlexibleUiHandler()
					.applyMenuHeader(
							getContext().getApplicationContext(),
							page);

			return page;
		}

		/**
		 * Gets total pages from the active parent block stack size
		 */
		@Override
		public int getCount() {
			// pages to draw
			return navigationActivity.getMenuActiveParentBlockStack().size() + 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Logger.logDebug("menuPager - destroyItem - position:" + position);
			container.removeView((View) object);
		}

		/**
		 * Pages whose tag (the position assigned when the page was created)
		 * is beyond the current page count are reported as no longer present.
		 */
		@Override
		public int getItemPosition(Object object) {
			View page = (View) object;

			// With two parents the count is 3, so a page tagged 3 is removed. Lower pages keep
			// their position and are not rebuilt.
			int pos = (Integer) page.getTag();

			if (pos >= getCount()) {
				pos = POSITION_NONE;
			}

			return pos;
		}

		/**
		 * Pager state is not saved; on recreation the pages are rebuilt from the activity's block
		 * stacks.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}
	}

	private void applyMenuCss(View rootView) {
		VerveApplication.getInstance().getFlexibleUiHandler()
				.applyMenuFooter(rootView);

	}

	public static interface SearchCallback {

		public void onSearch();

	}
}
