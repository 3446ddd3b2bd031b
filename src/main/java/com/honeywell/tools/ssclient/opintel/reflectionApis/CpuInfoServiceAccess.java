package com.honeywell.tools.ssclient.opintel.reflectionApis;

import android.content.Context;
import android.os.IBinder;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * This object grants access to @hide services
 */
public class CpuInfoServiceAccess implements IConstants {

    /**
     * Filename to store dumpsys results at
     */
    private final static String CPU_INFO_SERVICE_FILENAME = "cpuinfoservice.txt";

    /**
     * Dump CPU information with default filename
     * @param context Context to store output at
     * @return Dumpsys output
     */
    public static String dump(final Context context) {
        return dump(context, CPU_INFO_SERVICE_FILENAME);
    }

    /**
     * Dump output with custom filename
     * @param context Context to output to
     * @param filename File name to dump output to
     * @return Dumpsys output
     */
   public static String dump(final Context context, final String filename) {
        // The path under the app's private files directory is built first, but it is used only if
        // the binder lookup succeeds.
        File file = new File(context.getFilesDir(), filename);
        IBinder cpuInfoService = getCpuInfoServiceAsBinder();
        // An empty string, not null, is returned when the service cannot be reached.
        String cpuInfoStats="";
        if(cpuInfoService == null) {
            Timber.d("getCpuInfoServiceAsBinder failed");
            return cpuInfoStats;
        }
        // The dump output is both written to the file and returned to the caller.
        cpuInfoStats = ServiceDumpAccess.dump(cpuInfoService,file);
       return cpuInfoStats;
    }

    /**
     * This method grabs an instance of CPU Info at hidden api function ServiceManager.getService("cpuinfo")
     * @return IBinder of Cpu Info service, or null
     */
    private static IBinder getCpuInfoServiceAsBinder() {
        IBinder cpuinfoservice=null;
        try  {
            //HiddenApi - static reflection only
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClass.getDeclaredMethod("getService", String.class);
            if (!getService.isAccessible())
                getService.setAccessible(true);
            // getService is static, so the receiver passed to invoke is null.
            cpuinfoservice= (IBinder)getService.invoke(null,"cpuinfo");
        } catch (ClassNotFoundException e) {
            Timber.e(e,"getCpuInfoServiceAsBinder: ClassNotFoundException");
        }  catch (IllegalAccessException e) {
            Timber.e(e,"getCpuInfoServiceAsBinder: IllegalAccessException");
        } catch (InvocationTargetException e) {
            Timber.e(e,"getCpuInfoServiceAsBinder: InvocationTargetException");
            Timber.d("getCause %s", e.getCause().toString());
            Timber.d("getTargetException %s", e.getTargetException().toString());
        } catch (NoSuchMethodException e) {
            Timber.e(e,"getCpuInfoServiceAsBinder: NoSuchMethodException");
        }
        return cpuinfoservice;
    }

}
