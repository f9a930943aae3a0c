/*
 * Converts dp to pixels and sums a view's offsets up to the activity's content view.
 */
package com.qualevel.gamesdk.util;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class Utils {

	public static int dpToPx(float dp, Resources resources) {
		// applyDimension multiplies by the display density and the cast truncates, e.g. 3 dp at
		// density 1.5 gives 4.5 and then 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}

	// Position relative to the activity's content view, summed up the parent chain
	public static int getRelativeTop(View view) {
		if (view.getId() == android.R.id.content)
			return view.getTop();
		else
			return view.getTop() + getRelativeTop((View) view.getParent());
	}

	public static int getRelativeLeft(View view) {
		if (view.getId() == android.R.id.content)
			return view.getLeft();
		else
			return view.getLeft() + getRelativeLeft((View) view.getParent());
	}
}
