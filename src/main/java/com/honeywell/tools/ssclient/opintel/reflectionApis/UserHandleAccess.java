/*
 * Reads the calling user id and this process's user id by reflectively invoking hidden static
 * methods on the runtime class of this process's UserHandle. Both methods follow the same pattern
 * and fall back to USER_ALL when the method is missing, inaccessible or throws, so a caller cannot
 * tell a failure from a genuine USER_ALL result.
 */
package com.honeywell.tools.ssclient.opintel.reflectionApis;

import android.os.UserHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import timber.log.Timber;

/*
 * UserHandle calls via reflection
 *
 */

public class UserHandleAccess {

	// The user id indicating all users on the device.
	public static final int USER_ALL = -1;

	/**
	 * Passes null as the invoke target, which works because the looked-up method is static.
	 */
	static int getCallingUserId() {
		UserHandle userHandle = android.os.Process.myUserHandle();
		// USER_ALL is the fallback returned if any reflection step below fails.
		int result = USER_ALL;
		try {
			Method method = userHandle.getClass().getDeclaredMethod("getCallingUserId");
			if (!method.isAccessible())
				method.setAccessible(true);
			// The boxed Integer result is unboxed here; a null return would throw at this point.
			result = (Integer) method.invoke(null);
		} catch (InvocationTargetException e) {
			Timber.e(e,"getCallingUserId: InvocationTargetException");
			Timber.e("getCause %s", e.getCause().toString());
			Timber.e(e, "getTargetException %s", e.getTargetException().toString());
		} catch (IllegalAccessException e) {
			Timber.e(e,"getCallingUserId: IllegalAccessException");
		} catch (NoSuchMethodException e) {
			Timber.e(e,"getCallingUserId: NoSuchMethodException");
		}
		return result;
	}

	/**
	 * Same lookup and fallback as getCallingUserId, but for the process's own user id.
	 */
	static int myUserId() {
			UserHandle userHandle = android.os.Process.myUserHandle();
			int result = USER_ALL;
			try {
				Method method = userHandle.getClass().getDeclaredMethod("myUserId");
				if (!method.isAccessible())
					method.setAccessible(true);
				result = (Integer) method.invoke(null);
			} catch (InvocationTargetException e) {
				Timber.e(e,"myUserId: InvocationTargetException");
				Timber.e("getCause %s", e.getCause().toString());
				Timber.e(e, "getTargetException %s", e.getTargetException().toString());
			} catch (IllegalAccessException e) {
				Timber.e(e,"myUserId: IllegalAccessException");
			} catch (NoSuchMethodException e) {
				Timber.e(e,"myUserId: NoSuchMethodException");
			}
			return result;
	}
}
