/*
 * Robolectric test of CommentDialog. closed() before show leaves commentDialog null, and show()
 * attaches the caller's view and sets commentDialog to the dialog itself. The constructor flags
 * decide whether the dialog can be cancelled and which theme its context gets. Each theme id is
 * also checked to name a style resource, so the literal fails loudly if the generated resources no
 * longer match.
 */
package com.selravel.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest {

	@Test
	public void showsCallersViewWithFlagsOnPinnedThemesAndClosesOnceCreated() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView view = new TextView(activity);
		CommentDialog dialog = new CommentDialog(activity, view, true, false);
		// Closing a dialog that was never shown must do nothing and leave the field unset.
		dialog.closed();
		assertNull(dialog.commentDialog);

		dialog.show();
		// Idling the main looper lets the window attach the view before the asserts run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertSame(dialog.commentDialog, dialog);
		assertTrue(view.isAttachedToWindow());
		assertTrue(shadowOf(dialog).isCancelable());
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
		assertEquals(2131755402, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
		assertEquals("style", activity.getResources().getResourceTypeName(2131755402));
		dialog.closed();
		assertFalse(dialog.isShowing());

		TextView progress = new TextView(activity);
		// With these five arguments, back presses and outside touches can't cancel the dialog, and
		// its theme differs from the first dialog's.
		CommentDialog second = new CommentDialog(activity, progress, false, false, true);
		second.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(progress.isAttachedToWindow());
		assertFalse(shadowOf(second).isCancelable());
		assertFalse(shadowOf(second).isCancelableOnTouchOutside());
		assertEquals(2131755212, ((ContextThemeWrapper) second.getContext()).getThemeResId());
		assertEquals("style", activity.getResources().getResourceTypeName(2131755212));
	}
}
