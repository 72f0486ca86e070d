/*
 * Receives a SpecialAsyncTask's completion call and carries an integer key for telling tasks
 * apart.
 */
package com.ixlavo.android.common;

public abstract class SpecialAsyncTaskListener
{
    private int key;

    public SpecialAsyncTaskListener(int key)
    {
        this.key = key;
    }

    public abstract void onFinally(SpecialAsyncTask task);

    public int getSpecialAsyncTaskKey()
    {
        return key;
    }
}
