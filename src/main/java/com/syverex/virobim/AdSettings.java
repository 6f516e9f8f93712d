package com.syverex.virobim;

/**
 * Ad settings of the app.
 */
public final class AdSettings {
	/**
	 * Where on a screen an ad area sits.
	 */
	public enum Placement {
		CONTENT
	}
}
