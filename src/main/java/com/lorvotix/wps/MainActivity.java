/*
 * Hosts a navigation drawer and the content_frame fragment area. onCreate builds six DrawerItem
 * entries from R.array.drawer_items, binds them through a DrawerListAdapter and wires an
 * ActionBarDrawerToggle. A drawer tap marks the chosen item selected and calls selectItem, which
 * swaps in a ticket list or expense list fragment or, for the last entry, returns to
 * LoginActivity. mTitle tracks the current section's title so the drawer callbacks can switch
 * between it and mDrawerTitle.
 */
package com.lorvotix.wps;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvotix.wps.adapter.DrawerListAdapter;
import com.lorvotix.wps.model.DrawerItem;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainActivity extends AnimatedActivity {
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle, mTitle;
	private String[] mListItemTitles;
	private ArrayList<DrawerItem> mDrawerItems = new ArrayList<DrawerItem>();
	private DrawerListAdapter mDrawerListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// This is called early in onCreate, before the action bar builds its menu.
		getOverflowMenu();

		// Both titles start as the activity title. mTitle then follows the selected section, while
		// mDrawerTitle stays fixed and is shown whenever the drawer is open.
		mTitle = mDrawerTitle = getTitle();
		mListItemTitles = getResources().getStringArray(R.array.drawer_items);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		getDrawerItemArray();
		mDrawerListAdapter = new DrawerListAdapter(MainActivity.this,
				mDrawerItems);
		mDrawerList.setAdapter(mDrawerListAdapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
			}

			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Only a fresh start opens the first section, because after recreation the fragment
		// manager restores the fragment that was showing.
		if (savedInstanceState == null)
			selectItem(0);
	}

	/*
	 * Get the drawer data model
	 */
	private void getDrawerItemArray() {
		// Reads indices 0 to 5, so drawer_items needs at least six entries, and their order must
		// match the position cases in selectItem. The first item starts selected because onCreate
		// opens position 0.
		DrawerItem drawarItem = new DrawerItem();
		drawarItem.setSelected(true);
		drawarItem.setTitle(mListItemTitles[0]);
		drawarItem.setDrawableHover(R.drawable.open_h);
		drawarItem.setDrawableNormal(R.drawable.open_n);
		mDrawerItems.add(drawarItem);

		drawarItem = new DrawerItem();
		drawarItem.setSelected(false);
		drawarItem.setTitle(mListItemTitles[1]);
		drawarItem.setDrawableHover(R.drawable.closed_h);
		drawarItem.setDrawableNormal(R.drawable.closed_n);
		mDrawerItems.add(drawarItem);

		drawarItem = new DrawerItem();
		drawarItem.setSelected(false);
		drawarItem.setTitle(mListItemTitles[2]);
		drawarItem.setDrawableHover(R.drawable.expenses_h);
		drawarItem.setDrawableNormal(R.drawable.expenses_n);
		mDrawerItems.add(drawarItem);

		drawarItem = new DrawerItem();
		drawarItem.setSelected(false);
		drawarItem.setTitle(mListItemTitles[3]);
		drawarItem.setDrawableHover(R.drawable.km_h3);
		drawarItem.setDrawableNormal(R.drawable.km_n3);
		mDrawerItems.add(drawarItem);

		drawarItem = new DrawerItem();
		drawarItem.setSelected(false);
		drawarItem.setTitle(mListItemTitles[4]);
		drawarItem.setDrawableHover(R.drawable.timesheet_h);
		drawarItem.setDrawableNormal(R.drawable.timesheet_n);
		mDrawerItems.add(drawarItem);

		drawarItem = new DrawerItem();
		drawarItem.setSelected(false);
		drawarItem.setTitle(mListItemTitles[5]);
		drawarItem.setDrawableHover(R.drawable.logout_h);
		drawarItem.setDrawableNormal(R.drawable.logout_n);
		mDrawerItems.add(drawarItem);
	}

	/*
	 * Force the overflow menu button on the action bar by clearing the
	 * permanent menu key flag
	 */
	private void getOverflowMenu() {
		// Uses reflection on the private static ViewConfiguration field sHasPermanentMenuKey. If
		// the field is absent or inaccessible, the exception is printed and the activity continues
		// with the default menu behaviour.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button press to open or close the drawer, and other items
		// fall through to the superclass.
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;
		switch (item.getItemId()) {
		}
		return super.onOptionsItemSelected(item);
	}

	/* The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
			// Only the tapped item ends up selected, and notifyDataSetChanged makes the adapter
			// redraw the highlight before the content changes.
			for (int i = 0; i < mDrawerItems.size(); i++) {
				if (position == i)
					mDrawerItems.get(i).setSelected(true);
				else
					mDrawerItems.get(i).setSelected(false);
			}
			mDrawerListAdapter.notifyDataSetChanged();
			selectItem(position);
		}
	}

	private void selectItem(int position) {
		// update the main content by replacing fragments
		Fragment fragment = null;
		Bundle args = new Bundle();
		// Each fragment gets the drawer position under the key "id". Positions 0 and 1 share
		// TicketListFragment and positions 2 to 4 share DespesasListFragment, differing only in
		// this argument.
		args.putInt("id", position);
		switch (position) {
		case 0:
		case 1:
			fragment = new TicketListFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
			break;

		case 2:
		case 3:
		case 4:
			fragment = new DespesasListFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
			break;

		case 5:
			// Position 5 starts LoginActivity and finishes this activity instead of showing a
			// fragment.
			Intent loginIntent = new Intent(MainActivity.this,
					LoginActivity.class);
			startAnimatedActivity(loginIntent, 0);
			finish();
			break;
		}
		// These steps run for every position, including 5, so position must be a valid index into
		// mListItemTitles.
		mDrawerList.setItemChecked(position, true);
		setTitle(mListItemTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Storing mTitle here lets onDrawerClosed restore the section title after the drawer has
		// shown mDrawerTitle.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Calling syncState after restoration matches the drawer indicator to whether the drawer
		// is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes configuration changes on so the toggle can reload its resources.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
}
