/*
 * Runs SpecialAsyncTask subclasses under Robolectric to check the order of its callbacks and the
 * dialogs it shows. QueryTask either throws the exception it was given or returns the request's
 * JSON, and every callback appends to the shared calls list. One string comparison then checks
 * both which callbacks ran and their order. The run helper executes a task and sees a
 * ProgressDialog showing at once. It then waits for the background work and idles the main looper
 * so the callbacks after it run, and finally checks that the loading dialog has closed.
 */
package com.ixlavo.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpecialAsyncTaskTest {
	private Activity activity;
	private final List<String> calls = new ArrayList<String>();

	/** A caller's task: sends the query, then answers with its JSON or throws the given exception. */
	private class QueryTask extends SpecialAsyncTask<QueryRequest, Void, String> {
		private final Exception failure;
		private final boolean handled;

		QueryTask(Exception failure, boolean handled) {
			super(activity);
			this.failure = failure;
			this.handled = handled;
			// The key 7 given here comes back from getSpecialAsyncTaskKey, which gives the
			// "onFinally7" entry, and this listener runs after doOnFinally.
			setSpecialAsyncTaskListener(new SpecialAsyncTaskListener(7) {
				public void onFinally(SpecialAsyncTask task) {
					calls.add("onFinally" + getSpecialAsyncTaskKey());
				}
			});
		}

		@Override
		protected String doInBackground(QueryRequest request)
				throws EConnectionException, EInvalidNetworkException, EResponseErrorException {
			// Each exception is cast to its own declared type because doInBackground may throw
			// only these three checked types, and a null failure falls through to the normal
			// result.
			if (failure instanceof EConnectionException) {
				throw (EConnectionException) failure;
			} else if (failure instanceof EInvalidNetworkException) {
				throw (EInvalidNetworkException) failure;
			} else if (failure instanceof EResponseErrorException) {
				throw (EResponseErrorException) failure;
			}
			return request.toJSON();
		}

		@Override
		protected void doOnSuccess(String result) {
			calls.add("success " + result);
		}

		@Override
		protected boolean doOnException(Exception e) {
			calls.add("exception " + e.getClass().getSimpleName());
			// Returning true stops the task from showing its own alert, as
			// handledExceptionShowsNoAlert checks, and false lets the alert appear.
			return handled;
		}

		@Override
		protected void doOnFinally() {
			calls.add("doOnFinally");
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Dialog run(QueryTask task) throws Exception {
		QueryRequest request = new QueryRequest();
		request.setLimit(10);
		task.execute(request);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		assertTrue(loading.isShowing());
		// get only waits for the background work, and the result callbacks are posted to the main
		// looper, which is why it is idled next.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
		return loading;
	}

	@Test
	public void resultGoesToDoOnSuccessWhileLoadingShows() throws Exception {
		Dialog loading = run(new QueryTask(null, false));
		assertEquals("[success {\"limit\":10}, doOnFinally, onFinally7]", calls.toString());
		// No other dialog was shown on success, because the latest dialog is still the loading
		// one.
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void unhandledExceptionsShowTheirAlert() throws Exception {
		// The network and connection failures are shown with fixed texts, while the response error
		// shows the server's own message.
		Exception[] failures = { new EInvalidNetworkException(), new EConnectionException("https://host/q", 503),
				new EResponseErrorException("No such user") };
		String[] messages = { "Network is invalid! Please check your network and try again.",
				"Server is not available! Please connect to server and try again.", "No such user" };
		for (int i = 0; i < failures.length; i++) {
			// calls is shared across the loop, so each round starts empty.
			calls.clear();
			run(new QueryTask(failures[i], false));
			String name = failures[i].getClass().getSimpleName();
			assertEquals("[exception " + name + ", doOnFinally, onFinally7]", calls.toString());
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(alert.isShowing());
			assertEquals(messages[i], shadowOf(alert).getMessage().toString());
		}
	}

	@Test
	public void handledExceptionShowsNoAlert() throws Exception {
		Dialog loading = run(new QueryTask(new EResponseErrorException("No such user"), true));
		assertEquals("[exception EResponseErrorException, doOnFinally, onFinally7]", calls.toString());
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void taskWithoutAContextRunsWithoutALoadingDialog() throws Exception {
		// activity is set to null before the task is built because QueryTask hands it to the
		// superclass constructor, and run is not used because it expects a loading dialog.
		activity = null;
		QueryTask task = new QueryTask(null, false);
		task.execute(new QueryRequest());
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[success {}, doOnFinally, onFinally7]", calls.toString());
	}

	@Test
	public void cancellingClosesTheLoadingDialog() {
		QueryTask task = new QueryTask(null, false);
		List<Runnable> queued = new ArrayList<Runnable>();
		// The executor only stores the queued work, so doInBackground never runs, while the
		// loading dialog is still shown when execution starts.
		task.executeOnExecutor(queued::add, new QueryRequest());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		// Cancelling posts the end of the task to the main looper, and idling it lets the loading
		// dialog close.
		task.cancel(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
	}
}
