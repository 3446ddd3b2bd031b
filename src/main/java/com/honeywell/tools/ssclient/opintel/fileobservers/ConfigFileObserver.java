/*
 * Watches one directory for files that finish being written or are moved in. When the entry named
 * NewSettings.xml arrives, it loads that file as settings through EZConfigAdapterOpIntel.
 */
package com.honeywell.tools.ssclient.opintel.fileobservers;

import android.content.Context;
import android.os.FileObserver;

import com.honeywell.tools.ssclient.opintel.config.EZConfigAdapterOpIntel;

import java.io.File;

import timber.log.Timber;

public class ConfigFileObserver extends FileObserver {

    private final String RECEIVED_XML_FILE = "NewSettings.xml";

    private String mObserverPath;

    private Context mContext;

    public ConfigFileObserver(final Context context, final String path) {
        super(path, FileObserver.CLOSE_WRITE|FileObserver.MOVED_TO);
        mContext = context;
        mObserverPath = path;
    }

    @Override
    public void onEvent(int event, String path) {
        // The event mask may combine flags, so each bit is tested on its own.
        if ((event & FileObserver.CLOSE_WRITE) != 0 || (event & FileObserver.MOVED_TO) != 0) {
            switch (path) {
                case RECEIVED_XML_FILE:
                    Timber.d("RECEIVED_XML_FILE");
                    // path is only the file name; it is resolved under the app's files directory,
                    // not under mObserverPath.
                    new EZConfigAdapterOpIntel(mContext).loadFromFile(new File(mContext.getFilesDir().getAbsolutePath() + File.separator + path));
                    break;
                default:
                    break;
            }
        }
    }
}
