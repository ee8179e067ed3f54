/*
 * Keeps at most one app-index view action running for an activity. init ends any running action,
 * then builds a new one from the title, web URL and app URI, and starts it. isIndexing pairs each
 * AppIndex.start with one AppIndex.end.
 */
package com.lorvimex.androidplugin.appindexing;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;

/**
 * Tells Google's app index that the user views the app's page. init makes the view action and
 * starts it; stopIndex ends it, and a second stop does nothing.
 */
public class AppIndexingController {

    private Activity activity;
    private Action viewAction;
    private boolean isIndexing = false;

    public AppIndexingController(Activity activity) {
        this.activity = activity;
    }

    public void init(String title, String appUri, String webUrl) {
        // Ends the old action first, since stopIndex passes viewAction to end and viewAction is
        // replaced on the next line.
        stopIndex();
        viewAction = Action.newAction(Action.TYPE_VIEW, title, Uri.parse(webUrl), Uri.parse(appUri));
        startIndex();
    }

    // Starts the action made by init again; without init, or while it runs, it does nothing.
    public void startIndex() {
        if (viewAction != null && !isIndexing) {
            AppIndex.start(activity, viewAction);
            isIndexing = true;
        }
    }

    public void stopIndex() {
        if (isIndexing) {
            AppIndex.end(activity, viewAction);
            isIndexing = false;
        }
    }
}
