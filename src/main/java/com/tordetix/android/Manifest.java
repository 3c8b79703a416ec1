/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.tordetix.android;

public final class Manifest {
	public static final class permission {
		public static final String android = "getui.permission.GetuiService.com.tordetix.android";
	}
}
