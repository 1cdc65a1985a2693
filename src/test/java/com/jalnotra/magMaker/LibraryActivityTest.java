package com.jalnotra.magMaker;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

	@Rule
	public ServerRule serverRule = new ServerRule();

	private static ListView findList(LibraryActivity activity) {
		return (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
	}

	@Test
	public void startShowsTheIssueList() throws Exception {
		final LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		ServerRule.waitFor(() -> findList(activity).getCount() > 0);
		for (int i = 0; i < findList(activity).getCount(); i++) System.out.println(findList(activity).getItemAtPosition(i));
		assertEquals(5, findList(activity).getCount());
	}
}
