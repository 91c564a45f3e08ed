/*
 * Callback base class whose onCompletion does nothing unless a subclass overrides it.
 */
package com.lorribex.helpers;

public abstract class CompletionCallback
	{
		public void onCompletion (boolean inSuccess, Object inResult)
			{
			}
	}
