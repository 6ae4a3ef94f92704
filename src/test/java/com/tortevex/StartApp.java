/*
 * Builds and sets up MainTabActivity, lets pending work finish with settle, then prints the decor
 * view tree depth-first: one line per view, indented two spaces per level.
 */
package com.tortevex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the app's first screen against
 * the stub server and prints what it shows, one view a line.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		settle();
		print(main.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + v.getClass().getSimpleName();
		// A view without an id has View.NO_ID, which is -1, so the resource-name lookup runs only
		// for real ids.
		if (v.getId() > 0) {
			line += " #" + v.getResources().getResourceEntryName(v.getId());
		}
		if (v instanceof TextView) {
			line += " \"" + ((TextView) v).getText() + "\"";
		}
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			line += " [picture]";
		}
		System.out.println(line);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
