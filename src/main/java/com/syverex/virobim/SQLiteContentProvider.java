/*
 * Abstract ContentProvider base whose only state is a per-thread Boolean, null until set.
 */
package com.syverex.virobim;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
	// Per-thread flag
	private final ThreadLocal<Boolean> threadFlag = new ThreadLocal<Boolean>();
}
