/*
 * One Robolectric test that the help screen shows the game's rule about driving out through the
 * door. It reads the first text view of the content root's first child, so the test depends on
 * that nesting in the layout.
 */
package com.jaldenor.unblockmycar.activity;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void showsTheRules() {
		ShadowChoreographer.setPaused(true);
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertTrue(text.getText().toString().contains("drive out through the door"));
	}
}
