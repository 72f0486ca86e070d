/*
 * Exercises EItemUtil's dialog factories under Robolectric on a freshly set-up Activity: plain
 * alerts, alerts with their own texts and listeners, a list dialog, a date picker and a loading
 * dialog. Each listener made by record appends its name plus the `which` value it received to the
 * shared clicks list. One string comparison can then check which listener ran and for which button
 * or item. Clicks go through the real buttons, and the main looper is then idled so that queued
 * dialog messages run before anything is asserted.
 */
package com.ixlavo.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EItemUtilTest {
	private Activity activity;
	private final List<String> clicks = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private OnClickListener record(final String name) {
		return new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// For buttons, which is the DialogInterface constant, so a negative click records
				// "no-2". For list items it is the item index, as in "item1".
				clicks.add(name + which);
			}
		};
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The button click only posts the listener call and the dismiss to the dialog's handler,
		// and idling the main looper runs them before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alertDialogHasDefaultTitleAndConfirmButtonAndIsNotCancelable() {
		AlertDialog dialog = EItemUtil.createDialog(activity, "Saved");
		dialog.show();
		ShadowAlertDialog shadow = shadowOf(dialog);

		// The single-message form supplies the "Alert" title and a "Confirm" positive button by
		// itself.
		assertEquals("Alert", shadow.getTitle().toString());
		assertEquals("Saved", shadow.getMessage().toString());
		assertFalse(shadow.isCancelable());
		assertEquals("Confirm", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// No negative text was given, so the negative button stays hidden.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The positive button has no listener here but still closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void alertDialogButtonsUseTheirOwnTextsAndListeners() {
		// Arguments are title, message, positive text, positive listener, negative text and
		// negative listener.
		AlertDialog dialog = EItemUtil.createDialog(activity, "Delete", "Sure?", "Yes", null, "No", record("no"));
		dialog.show();
		assertEquals("Delete", shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[no" + DialogInterface.BUTTON_NEGATIVE + "]", clicks.toString());

		// a negative button with no positive text, and a positive listener under "Confirm"
		dialog = EItemUtil.createDialog(activity, "Sure?", null, record("ok"), "Cancel", null);
		dialog.show();
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Index 1, because entry 0 still holds the negative click from the first dialog.
		assertEquals("ok" + DialogInterface.BUTTON_POSITIVE, clicks.get(1));

		// no negative text: no negative button, even with a listener
		dialog = EItemUtil.createDialog(activity, "Sure?", "OK", null, null, record("lost"));
		dialog.show();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void listDialogHandsOnTheChosenItem() {
		AlertDialog dialog = EItemUtil.createListDialog(activity, "Pick", new CharSequence[] { "a", "b" },
				record("item"), "Close", record("close"));
		dialog.show();
		ShadowAlertDialog shadow = shadowOf(dialog);

		assertEquals("Pick", shadow.getTitle().toString());
		// The two items are passed as they are, and the item listener gets the clicked index as
		// which.
		assertEquals(2, shadow.getItems().length);
		assertFalse(shadow.isCancelable());
		assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		shadow.clickOnItem(1);
		assertEquals("[item1]", clicks.toString());
	}

	@Test
	public void datePickerOpensOnTheGivenDateElseToday() {
		// The month is zero-based as in Calendar, so 1 is February, and the 29th exists in 2020.
		DatePickerDialog dialog = EItemUtil.createDatePickerDialog(activity, null, 2020, 1, 29);
		DatePicker picker = dialog.getDatePicker();
		assertEquals(2020, picker.getYear());
		assertEquals(1, picker.getMonth());
		assertEquals(29, picker.getDayOfMonth());
		assertFalse(shadowOf(dialog).isCancelable());

		Calendar today = Calendar.getInstance();
		// A year of 0 makes the picker open on today's date, and the given month and day of 5 are
		// ignored.
		picker = EItemUtil.createDatePickerDialog(activity, null, 0, 5, 5).getDatePicker();
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		assertEquals(today.get(Calendar.MONTH), picker.getMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
	}

	@Test
	public void loadingDialogCannotBeCancelledByTheUser() {
		ProgressDialog dialog = EItemUtil.createLoadingDialog(activity);
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("Progress", shadowOf(dialog).getTitle().toString());
		assertEquals("Loading…", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		// The dialog is not cancelable, so a back press leaves it showing.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
	}
}
