/*
 * Runs one piece of background work with an optional loading dialog and routes the outcome to
 * subclass callbacks. The varargs doInBackground keeps only the first parameter and hands it to
 * the abstract single-argument form, returning any thrown exception as the result instead of
 * letting it propagate. onPostExecute then sorts by type: a non-exception value goes to
 * doOnSuccess, and an exception goes to doOnException. If that returns false, an exception of one
 * of the three known network error types gets a standard alert. Afterwards doOnFinally runs, the
 * task is marked finished, the dialog closes and the listener is notified.
 */
package com.ixlavo.android.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

/**
 * Subclasses should not override {@code onPostExecute(Object o)};
 * results go to {@code doOnSuccess} and errors to {@code doOnException}.
 * 
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class SpecialAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Object>
{
    private static final String logTag = "SpecialAsyncTask";
    /**
     * Notified from onPostExecute after each completion, whether it succeeded or failed.
     */
    private SpecialAsyncTaskListener listener;
    private boolean showLoadingEnabled = true;
    private Params params;
    private Context context;
    /**
     * Created lazily by showLoading and dropped by closeLoading, so a show after a close builds a
     * fresh dialog.
     */
    private Dialog dialog;
    /**
     * new Handler() needs a Looper on the constructing thread, so tasks must be created on such a
     * thread, normally the main one.
     */
    private Handler handler = new Handler();
    /**
     * Set once results are delivered; it stops showLoading and the runnable from opening a dialog
     * afterwards.
     */
    private boolean finished;
    private boolean retained;
    private Thread thread;

    public SpecialAsyncTask(Context context)
    {
        this(context, true);
    }

    public SpecialAsyncTask(Context context, boolean showLoading)
    {
        this.context = context;
        showLoadingEnabled = showLoading;
    }

    public SpecialAsyncTask(Context context, boolean showLoading, boolean retained)
    {
        this.context = context;
        showLoadingEnabled = showLoading;
    }

    /**
     * Runs off the main thread; any exception thrown here, declared or not, is caught and passed
     * to doOnException.
     */
    protected abstract Result doInBackground(Params param) throws EConnectionException, EInvalidNetworkException,
            EResponseErrorException;

    protected abstract void doOnSuccess(Result result);

    /**
     * Return true to mark the error handled and suppress the default alert.
     */
    protected boolean doOnException(Exception e)
    {
        return false;
    }

    protected void doOnFinally()
    {
    }

    protected Context getContext()
    {
        return context;
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
        Log.i("", "isShowLoading  >>>  " + showLoadingEnabled);
        if (showLoadingEnabled)
        {
            showLoading();
        }
    }

    protected Object doInBackground(Params... params)
    {
        this.params = null;
        // Only the first argument is used; with none, the abstract method receives null.
        if ((params != null) && (params.length > 0))
        {
            this.params = params[0];
        }
        try
        {
            return doInBackground(this.params);
        } catch (Exception e)
        {
            return e;
        }
    }

    protected void onPostExecute(Object o)
    {
        boolean alertFlag = false;
        try
        {
            super.onPostExecute(o);
            if ((o == null) || (!(o instanceof Exception)))
            {
                try
                {
                    // A null result also counts as success; exceptions from doOnSuccess are only
                    // logged.
                    doOnSuccess((Result) o);
                } catch (Exception e)
                {
                    Log.e(logTag, "", e);
                }
                return;
            }
            Exception e = (Exception) o;
            e.printStackTrace();
            alertFlag = doOnException(e);
            if (!alertFlag)
            {
                if ((o instanceof EInvalidNetworkException))
                {
                    AlertDialog alertDialog = EItemUtil.createDialog(context,
                            "Network is invalid! Please check your network and try again.");
                    alertDialog.show();
                } else if ((o instanceof EConnectionException))
                {
                    AlertDialog alertDialog = EItemUtil.createDialog(context,
                            "Server is not available! Please connect to server and try again.");
                    alertDialog.show();
                } else if ((o instanceof EResponseErrorException))
                {
                    // The exception's own message becomes the alert text.
                    AlertDialog alertDialog = EItemUtil.createDialog(context, e.getMessage());
                    alertDialog.show();
                }

            }

            return;
        } catch (Exception e)
        {
            Log.e(logTag, "", e);
        } finally
        {
            // Runs on every path, including the early returns above, so cleanup and the listener
            // call happen once per delivered result.
            doOnFinally();
            finished = true;
            if (showLoadingEnabled)
            {
                closeLoading();
            }
            if (listener != null)
            {
                listener.onFinally(this);
            }
            handler.removeCallbacks(showLoadingRunnable);
        }
    }

    public boolean isShowLoading()
    {
        return showLoadingEnabled;
    }

    public void showLoading()
    {
        if ((dialog == null) && (getContext() != null) && (!finished))
        {
            dialog = EItemUtil.createLoadingDialog(getContext());
        }
        if ((dialog != null) && (!dialog.isShowing()))
        {
            try
            {
                dialog.show();
            } catch (Exception e)
            {
            }
        }
    }

    public void closeLoading()
    {
        if (dialog != null)
        {
            if (dialog.isShowing())
            {
                try
                {
                    dialog.dismiss();
                } catch (Exception e)
                {
                }
            }
            dialog = null;
        }
    }

    public void setSpecialAsyncTaskListener(SpecialAsyncTaskListener listener)
    {
        this.listener = listener;
    }

    /**
     * Shows the dialog only if the task has not yet finished when it runs; onPostExecute removes
     * it from the handler.
     */
    private Runnable showLoadingRunnable = new Runnable()
    {
        public void run()
        {
            if (!SpecialAsyncTask.this.finished)
            {
                SpecialAsyncTask.this.showLoading();
            }
        }
    };

    /**
     * A cancelled task gets this instead of onPostExecute, so the dialog is closed here and the
     * listener is not notified.
     */
    @Override
    protected void onCancelled()
    {
        closeLoading();
        super.onCancelled();
    }

}
