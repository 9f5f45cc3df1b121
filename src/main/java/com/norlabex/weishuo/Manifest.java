/*
 * Holds three permission name strings under the app's package, grouped in a nested constant class
 * for lookup.
 */
package com.norlabex.weishuo;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.norlabex.weishuo.permission.C2D_MESSAGE";

		public static final String MESSAGE = "com.norlabex.weishuo.push.permission.MESSAGE";

		public static final String MIPUSH_RECEIVE = "com.norlabex.weishuo.permission.MIPUSH_RECEIVE";
	}
}
