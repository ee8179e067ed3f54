/*
 * Stores the four newAction arguments unchanged and prints them from toString.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for an action of Google's app-indexing client, which is not served: what the user does
 * on a page of the app, with the page's title, web url and app uri.
 */
public class Action
{
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";

	public final String type;
	public final String title;
	public final Uri webUrl;
	public final Uri appUri;

	private Action(String type, String title, Uri webUrl, Uri appUri)
	{
		this.type = type;
		this.title = title;
		this.webUrl = webUrl;
		this.appUri = appUri;
	}

	public static Action newAction(String type, String title, Uri webUrl, Uri appUri)
	{
		return new Action(type, title, webUrl, appUri);
	}

	@Override
	public String toString()
	{
		return type + " \"" + title + "\" " + webUrl + " " + appUri;
	}
}
