/*
 * Abstract okhttp3 Callback base that keeps its NewsListActivity; NewsItemsRunnable reads it to
 * fill the news list.
 */
package com.rensavio.Activities;

/**
 * Callback of the news list request, holding its screen.
 */
public abstract class NewsListBackHandler implements okhttp3.Callback {
    public final NewsListActivity activity;

    public NewsListBackHandler(NewsListActivity activity) {
        this.activity = activity;
    }
}
