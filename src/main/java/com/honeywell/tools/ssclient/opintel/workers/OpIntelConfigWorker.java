/*
 * Applies a DeviceOpIntel.xml file from the app's files directory through OpIntelConfigHandler,
 * under a lock shared by all instances. If the file is missing, nothing happens. If processing
 * yields false or default, or reading throws IOException, the file is deleted and the run stops.
 * Otherwise runtime permissions are granted for this package and the data-point event service is
 * sent a LoadAppSettings command. Every path reports success.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.opintel.config.OpIntelConfigHandler;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventService;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventServiceCmd;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

import timber.log.Timber;

public class OpIntelConfigWorker extends InjectableWorker {

    private static final Object mSync = new Object();
    static final String TAG = "opintel_config_worker_tag";
    static final String WORK_CALLER_KEY = "workCaller";
    static UUID mId = new UUID(0,0);

    public OpIntelConfigWorker(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        synchronized (mSync) {
            Timber.d("doWork");
            File file = new File(getApplicationContext().getFilesDir(), "DeviceOpIntel.xml");
            if (file.exists()) {
                try  (InputStream is = new FileInputStream(file)) {
                    TriState val = (new OpIntelConfigHandler(getApplicationContext())).process(is);
                    // Only a true result keeps the file and continues. After false or default the
                    // file is removed, so a later run finds no file and does nothing.
                    if (val.isFalse() || val.isDefault()) {
                        file.delete();
                        return Result.success();
                    }
                } catch (IOException e) {
                    Timber.e(e);
                    file.delete();
                    return Result.success();
                }
                try {
                    // Reflection failures from granting permissions are logged and swallowed, so
                    // the LoadAppSettings command below is still sent.
                    com.honeywell.tools.ssclient.opintel.runtimepermissions.GrantRuntimePermissions.grantMyRuntimePermissions(getApplicationContext(), getApplicationContext().getPackageName(), true);
                } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                    Timber.e(e);
                }
                // Reached only when the file existed and processing returned true;
                // try-with-resources has already closed the stream by this point.
                DataPointEventService.getCommandChannel().sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.LoadAppSettings));
            }
            return Result.success();
        }
    }
}
