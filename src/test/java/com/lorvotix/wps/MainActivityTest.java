/*
 * Walks the navigation drawer. Each of the first five items must put the expected fragment in
 * content_frame, with its position as the "id" argument. It must also set the action bar title
 * from drawer_items and mark only its own item selected. The sixth item signs out: it finishes the
 * activity and starts LoginActivity.
 */
package com.lorvotix.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvotix.wps.model.DrawerItem;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

	@Test
	public void eachDrawerItemShowsItsListAndTheLastSignsOut() {
		MainActivity main = signIn();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		ListAdapter items = drawer.getAdapter();
		String[] titles = main.getResources().getStringArray(R.array.drawer_items);
		assertEquals(6, items.getCount());
		// Positions 0 and 1 share TicketListFragment and positions 2 to 4 share
		// DespesasListFragment, so only the id argument tells them apart.
		Class<?>[] screens = { TicketListFragment.class, TicketListFragment.class,
				DespesasListFragment.class, DespesasListFragment.class, DespesasListFragment.class };
		for (int position = 0; position < screens.length; position++) {
			choose(main, position);
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertEquals(screens[position], shown.getClass());
			assertEquals(position, shown.getArguments().getInt("id"));
			assertEquals(titles[position], main.getSupportActionBar().getTitle());
			for (int i = 0; i < items.getCount(); i++)
				assertEquals(i == position, ((DrawerItem) items.getItem(i)).isSelected());
			assertEquals(titles[position], text(row(drawer, position), R.id.title));
		}
		choose(main, 5);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
