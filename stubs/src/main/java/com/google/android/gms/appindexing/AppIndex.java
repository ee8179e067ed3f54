/*
 * Synchronized shared list; end drops one equal entry; getStartedActions returns a copy.
 */
package com.google.android.gms.appindexing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google's app index, which is not served: instead of reporting to Google it keeps
 * the actions started and not yet ended, and prints each start and end.
 */
public class AppIndex
{
	private static final List<Action> startedActions = new ArrayList<Action>();

	public static synchronized void start(Context context, Action action)
	{
		startedActions.add(action);
		System.out.println("[AppIndex] start " + action);
	}

	public static synchronized void end(Context context, Action action)
	{
		startedActions.remove(action);
		System.out.println("[AppIndex] end " + action);
	}

	public static synchronized List<Action> getStartedActions()
	{
		return new ArrayList<Action>(startedActions);
	}
}
