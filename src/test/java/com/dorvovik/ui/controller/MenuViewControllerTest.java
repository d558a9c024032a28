package com.dorvovik.ui.controller;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dorvovik.ReactorSection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.ClassicScreens;
import testsupport.ClassicScreens.Rec;

@RunWith(RobolectricTestRunner.class)
public class MenuViewControllerTest {

	@Rule
	public final ClassicScreens screens = new ClassicScreens();

	@Test
	public void tappedItemRunsItsTarget() throws Exception {
		ReactorSection section = screens.section("s1",
				new Rec(1, "menu").s(2).utf("1", "__msg(first)", "2", "__msg(second)").utf("Pick one").pairs().utf("", "").pairs(),
				new Rec(4, "1").utf("First", "", "", "", "").pairs().pairs(),
				new Rec(4, "2").utf("Second", "", "", "", "").pairs().pairs());
		MenuViewController menu = screens.show(section, "menu");

		ListView list = menu.getMenuListView();
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);

		assertEquals("__msg(second)", screens.nextMessage());
	}
}
