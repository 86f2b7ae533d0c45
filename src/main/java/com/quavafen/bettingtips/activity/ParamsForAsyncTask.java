package com.quavafen.bettingtips.activity;

import android.content.Context;

/**
 * The parameter handed to the fragments' AsyncTasks.
 */
public class ParamsForAsyncTask {
    public Context ctx;
    public String str;

    public ParamsForAsyncTask(Context ctx, String str) {
        this.ctx = ctx;
        this.str = str;
    }
}
