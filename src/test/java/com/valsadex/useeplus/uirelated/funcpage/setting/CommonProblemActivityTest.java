/*
 * Drives the common-problem screen under Robolectric. Tapping a question appends a question row,
 * an answer row and a rating row to one RecyclerView, and the test reads those rows back through
 * row. It checks that a rating row stops taking clicks once rated, and that an unresolved rating
 * appends one more answer row.
 */
package com.valsadex.useeplus.uirelated.funcpage.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsadex.supanesok.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonProblemActivityTest {

	/**
	 * Idles the main looper so pending adapter updates land, then scrolls and lays the list out at
	 * a fixed 480x4000 size so a holder exists for the position; a position that is not laid out
	 * has no holder.
	 */
	private static View row(RecyclerView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void questionIsAnsweredAndRatedResolvedOrUnresolved() {
		CommonProblemActivity a = Robolectric.buildActivity(CommonProblemActivity.class).setup().get();
		RecyclerView list = a.findViewById(R.id.recyclerView);

		a.findViewById(R.id.problem3).performClick();
		assertEquals(a.getString(R.string.App_Common_Problem_Q3), ((TextView) row(list, 0).findViewById(R.id.problem)).getText());
		assertEquals(a.getString(R.string.App_Common_Problem_Q3_A), ((TextView) row(list, 1).findViewById(R.id.answer)).getText());
		// Rating a row resolved makes its control unclickable, so each rating row takes only one
		// answer.
		row(list, 2).findViewById(R.id.resolved_vg).performClick();
		assertFalse(row(list, 2).findViewById(R.id.resolved_vg).isClickable());

		// The second question appends after the first three rows: rows 3 to 5 belong to it, which
		// puts its rating row at position 5.
		a.findViewById(R.id.problem1).performClick();
		row(list, 5).findViewById(R.id.unresolved_vg).performClick();
		// Three rows per question give 6; the unresolved rating adds row 6, so the count is 7, and
		// that row holds the contact text.
		assertEquals(7, list.getAdapter().getItemCount());
		assertTrue(((TextView) row(list, 6).findViewById(R.id.answer)).getText().toString().contains("support@contact.example"));
		assertFalse(row(list, 5).findViewById(R.id.unresolved_vg).isClickable());
	}
}
