/*
 * Captures a binder's dump text by reflectively calling its dump(FileDescriptor, String[]) method
 * into a freshly created file, then reading that file back as a string. One static lock serializes
 * every call, so two dumps never write at the same time. Any reflection or I/O failure is logged
 * and turns into an empty string.
 */
package com.honeywell.tools.ssclient.opintel.reflectionApis;

import android.os.IBinder;

import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import timber.log.Timber;

/*
 * obtain the String output of any service via binder
 *
 */

public class ServiceDumpAccess implements IConstants{
	/**
	 * Guards the whole sequence, from deleting the old file to reading it back.
	 */
	private static final Object mLock = new Object();

	/**
	 * @return empty string or the dump output of a service, written to outputFile and read back
	 */
	public static String dump(IBinder _binder, File outputFile) {
		synchronized (mLock) {
			// A null binder or file, or a directory path, yields "" without touching the file
			// system.
			if(_binder == null || outputFile == null || outputFile.isDirectory())
				return "";

			FileOutputStream fos = null;
			try {

				// Deleting first and then requiring createNewFile to succeed means the dump always
				// starts in an empty file; if creation fails, nothing is dumped.
				if(outputFile.exists())
					outputFile.delete();
				if(!outputFile.createNewFile()) {
					Timber.d("createNewFile failed");
					return "";
				}
				fos = new FileOutputStream(outputFile);

				Class<?>[] argTypes = new Class[] { FileDescriptor.class, String[].class };

				// getDeclaredMethod only searches the binder's runtime class itself, not its
				// superclasses, so a class that inherits dump without declaring it ends in
				// NoSuchMethodException and "".
				Method dumpMethod = _binder.getClass().getDeclaredMethod("dump", argTypes);
				if (!dumpMethod.isAccessible()) {
					dumpMethod.setAccessible(true);
				}

				// The empty argument array requests the service's default dump, written straight
				// into the file's descriptor.
				dumpMethod.invoke(_binder, fos.getFD(), new String[] { });
				fos.flush();
				// Flushing and syncing before reading back makes the written bytes visible to
				// loadFileAsString.
				fos.getFD().sync();

				return FileHelpers.loadFileAsString(outputFile.getAbsolutePath());

			} catch (IOException e) {
				Timber.e(e, "dump: IOException");
			} catch (InvocationTargetException e) {
				Timber.e(e ,"dump: InvocationTargetException");
				Timber.d("getCause %s", e.getCause().toString());
				Timber.d("getTargetException %s", e.getTargetException().toString());
			} catch (IllegalAccessException e) {
				Timber.e(e, "dump: IllegalAccessException");
			} catch (NoSuchMethodException e) {
				Timber.e(e, "dump: NoSuchMethodException");
			} finally {
				try {
					if (fos != null)
						fos.close();

				} catch (IOException e) {
					Timber.e(e, "Error closing output streams");
				}
			}
			// Reached only after a caught exception, so every failure returns "".
			return "" ;
		}
	}
}
