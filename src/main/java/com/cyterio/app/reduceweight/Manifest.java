/*
 * Holds the app's custom push message permission name as a string constant, nested in a permission
 * class so callers can write Manifest.permission.JPUSH_MESSAGE.
 */
package com.cyterio.app.reduceweight;

/**
 * 新建权限类，并指定包名
 *
 */
public final class Manifest {

	/**
	 * 添加一个 static的final类：permission，它带有一个 String常量：JPUSH_MESSAGE, 它的值是"com.cyterio.app.reduceweight.permission.JPUSH_MESSAGE"，这个自定义权限。
	 *
	 */
    public static final class permission {
        public static final String JPUSH_MESSAGE ="com.cyterio.app.reduceweight.permission.JPUSH_MESSAGE";
    }

}
