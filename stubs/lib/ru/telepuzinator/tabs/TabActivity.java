/*
 * Hosts the tabs, keeping one fragment stack per tab. A running counter gives every screen a tag,
 * and that tag lets a restored activity find each screen again, either in the fragment manager or
 * in its saved bundle. Each tab switch, push or back step is one committed transaction.
 */
package ru.telepuzinator.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AccountChangeListener;

/**
 * Stand-in for the tab library ru.telepuzinator.tabs.TabActivity (not served by any registry).
 * Sets its own content: a content area above a tab bar. Each tab holds a stack of fragments whose
 * root is the fragment given to addTab. Only the screen on top of the current tab is in the
 * fragment manager; a screen leaves it with its state saved and comes back with that state and a
 * fresh view. Tabs, stacks and states are saved with the activity. Transactions are committed,
 * never executed at once, so every operation may be called from a fragment's onActivityCreated.
 * The library's menu has no content in this app, so the tab bar serves as the menu: a tap on a
 * tab shows it, a tap on the current tab goes back to its first screen.
 */
public class TabActivity extends FragmentActivity {

	/** Ids of the host views (outside the framework's and the app's resource ranges). */
	public static final int CONTENT_ID = 0x00ab0001;
	public static final int TAB_BAR_ID = 0x00ab0002;

	private LinearLayout tabBar;
	private final ArrayList<Integer> indicatorLayouts = new ArrayList<Integer>();
	private final ArrayList<ArrayList<Fragment>> stacks = new ArrayList<ArrayList<Fragment>>();
	private final HashMap<Fragment, String> tags = new HashMap<Fragment, String>();
	/** Saved state of each screen that left the fragment manager and is kept for later. */
	private final HashMap<Fragment, Fragment.SavedState> states = new HashMap<Fragment, Fragment.SavedState>();
	private final ArrayList<AccountChangeListener> tabListeners = new ArrayList<AccountChangeListener>();
	private int currentTab = -1;
	private int nextTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout host = new LinearLayout(this);
		host.setOrientation(LinearLayout.VERTICAL);
		FrameLayout content = new FrameLayout(this);
		content.setId(CONTENT_ID);
		host.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		tabBar = new LinearLayout(this);
		tabBar.setId(TAB_BAR_ID);
		tabBar.setOrientation(LinearLayout.HORIZONTAL);
		host.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(host);

		if (savedInstanceState != null && savedInstanceState.containsKey("tabs.layouts")) {
			nextTag = savedInstanceState.getInt("tabs.nextTag");
			int[] layouts = savedInstanceState.getIntArray("tabs.layouts");
			for (int i = 0; i < layouts.length; i++) {
				ArrayList<Fragment> stack = new ArrayList<Fragment>();
				for (String tag : savedInstanceState.getStringArrayList("tabs.stack" + i)) {
					Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
					if (f == null) {
						Bundle saved = savedInstanceState.getBundle(tag);
						f = Fragment.instantiate(this, saved.getString("class"), saved.getBundle("args"));
						Fragment.SavedState state = saved.getParcelable("state");
						if (state != null)
							states.put(f, state);
					}
					tags.put(f, tag);
					stack.add(f);
				}
				stacks.add(stack);
				addIndicator(layouts[i]);
			}
			currentTab = savedInstanceState.getInt("tabs.current");
			updateIndicators();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int[] layouts = new int[indicatorLayouts.size()];
		for (int i = 0; i < layouts.length; i++) {
			layouts[i] = indicatorLayouts.get(i);
			ArrayList<String> stackTags = new ArrayList<String>();
			for (Fragment f : stacks.get(i)) {
				String tag = tags.get(f);
				stackTags.add(tag);
				if (f != getCurrentFragment() || !f.isAdded()) {
					Bundle saved = new Bundle();
					saved.putString("class", f.getClass().getName());
					saved.putBundle("args", f.getArguments());
					saved.putParcelable("state", states.get(f));
					outState.putBundle(tag, saved);
				}
			}
			outState.putStringArrayList("tabs.stack" + i, stackTags);
		}
		outState.putIntArray("tabs.layouts", layouts);
		outState.putInt("tabs.current", currentTab);
		outState.putInt("tabs.nextTag", nextTag);
	}

	/** Adds a tab whose root screen is the fragment; the first tab added is shown. */
	public void addTab(Fragment fragment, int indicatorLayout) {
		ArrayList<Fragment> stack = new ArrayList<Fragment>();
		stacks.add(stack);
		push(stack, fragment);
		addIndicator(indicatorLayout);
		if (currentTab < 0)
			setCurrentTab(0);
	}

	private void addIndicator(int layout) {
		final int index = indicatorLayouts.size();
		indicatorLayouts.add(layout);
		View indicator = getLayoutInflater().inflate(layout, tabBar, false);
		indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == currentTab)
					showTabRoot();
				else
					setCurrentTab(index);
			}
		});
		tabBar.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
	}

	private void updateIndicators() {
		for (int i = 0; i < tabBar.getChildCount(); i++)
			tabBar.getChildAt(i).setSelected(i == currentTab);
	}

	private void push(ArrayList<Fragment> stack, Fragment f) {
		stack.add(f);
		tags.put(f, "tab.f" + (nextTag++));
	}

	/** Takes the screen out of the fragment manager, keeping its state when it is to come back. */
	private void hide(FragmentTransaction ft, Fragment f, boolean keep) {
		if (keep && f.isAdded())
			states.put(f, getSupportFragmentManager().saveFragmentInstanceState(f));
		if (!keep) {
			states.remove(f);
			tags.remove(f);
		}
		ft.remove(f);
	}

	/** Puts the screen into the content area with its saved state: a fresh view either way. */
	private void show(FragmentTransaction ft, Fragment f) {
		Fragment.SavedState state = states.remove(f);
		if (state != null && !f.isAdded())
			f.setInitialSavedState(state);
		ft.add(CONTENT_ID, f, tags.get(f));
	}

	/** The screen on top of the current tab, or null before the first tab. */
	public Fragment getCurrentFragment() {
		if (currentTab < 0)
			return null;
		ArrayList<Fragment> stack = stacks.get(currentTab);
		return stack.get(stack.size() - 1);
	}

	/** Shows the fragment over the current tab; the one below stays for Back. */
	public void showFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		hide(ft, getCurrentFragment(), true);
		push(stacks.get(currentTab), fragment);
		show(ft, fragment);
		ft.commit();
	}

	/** Back one screen on the current tab; on a tab root the activity ends. */
	public void closeFragment() {
		ArrayList<Fragment> stack = stacks.get(currentTab);
		if (stack.size() <= 1) {
			finish();
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		hide(ft, stack.remove(stack.size() - 1), false);
		show(ft, getCurrentFragment());
		ft.commit();
	}

	/** A tap on the current tab's indicator: back to the tab's first screen. */
	private void showTabRoot() {
		ArrayList<Fragment> stack = stacks.get(currentTab);
		if (stack.size() <= 1)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		hide(ft, stack.remove(stack.size() - 1), false);
		while (stack.size() > 1) {
			Fragment f = stack.remove(stack.size() - 1);
			states.remove(f);
			tags.remove(f);
		}
		show(ft, stack.get(0));
		ft.commit();
	}

	public void popFragment() {
		closeFragment();
	}

	public void goBack() {
		closeFragment();
	}

	public void showActivities() {
		closeFragment();
	}

	@Override
	public void onBackPressed() {
		closeFragment();
	}

	/** Shows the top screen of the tab, then tells the tab-change listeners. */
	public void setCurrentTab(int index) {
		if (index == currentTab || index < 0 || index >= stacks.size())
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0)
			hide(ft, getCurrentFragment(), true);
		currentTab = index;
		show(ft, getCurrentFragment());
		ft.commit();
		updateIndicators();
		for (AccountChangeListener listener : new ArrayList<AccountChangeListener>(tabListeners))
			listener.onAccountChanged(index);
	}

	public void selectTab(int index) {
		setCurrentTab(index);
	}

	public void setAccountChangeListener(AccountChangeListener listener) {
		if (!tabListeners.contains(listener))
			tabListeners.add(listener);
	}

	/** Shows the tab's menu: back to the current tab's first screen, as a tap on its indicator. */
	public void showMenu() {
		if (currentTab >= 0)
			showTabRoot();
	}
}
