/*
 * Provides static helpers shared across the client. A process-wide Context stored by SetContext()
 * is used by GetPackageName(), Reboot() and the two folder-path methods, so SetContext() must be
 * called before any of them. The other helpers take their input directly: starting the client
 * service with an optional command parameter, reading text or an integer from files, escaping text
 * as numeric character references, formatting an int as a dotted IP address, checking features and
 * permissions, reading system properties by reflection, formatting timestamps and fetching the
 * device serial number. Most helpers log failures and return a fallback value instead of throwing.
 */
package com.honeywell.tools.ssclient;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    private static final String TAG = "Utils";

    public static final int INFO = 0;
    public static final int ERROR = 1;

    private static Context gContext;

    private static String _MANUFACTURER = "Honeywell";
    private static String _PLATFORM_NAME = "ANDROID";
    private static String _UNIQUE_ID = "";


    public static void SetContext(Context context)
    {
        gContext = context;
    }
    public static Context getContext()
    {
        return gContext;
    }

    public static void log(String val)
    {
    }

    public static String GetPackageName()
    {
        return getContext().getPackageName();
    }

    /**
     * Type values other than INFO and ERROR are ignored and nothing is logged.
     */
    public static void LogIt(int iType, String inTag, String val)
    {
        if (iType == INFO)
        {
            Logger.i(inTag,val);
        }
        else if (iType == ERROR)
        {
            Logger.e(inTag,val);
        }

    }

    /**
     * Only the name "SSClientService" maps to a service class; any other name is logged as an
     * error. The command is added as the "CmdLineParam" extra only when it is non-empty, and all
     * exceptions, including a null serviceName, are logged rather than thrown.
     */
    public static void StartService(Context ctx, String serviceName, String cmdName)
    {
        try {

            Logger.i(TAG,"StartService - " + serviceName);

            Intent mIntent = null;
            if (serviceName.equals("SSClientService")) {
                mIntent = new Intent(ctx, SSClientService.class);
            }

            if (mIntent != null) {

                if (cmdName != null && cmdName.length() > 0)
                {
                    mIntent.putExtra("CmdLineParam", cmdName);
                }

                if (ctx != null) {
                    Logger.i(TAG,"StartService - starting SSClientService service");
                    ctx.startService(mIntent);
                } else {
                    Logger.e(TAG,"StartService, bad context");
                }
            } else {
                Logger.e(TAG,"StartService, bad service name to start, " + serviceName);
            }

        } catch (Exception e) {
            Logger.e(TAG,"StartService exception - " + e.toString());
        }
    }

    public static String convertStreamToString(InputStream is)
    {
        /*
         * To convert the InputStream to String we use the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */
        BufferedReader reader = null;
        StringBuilder sb = null;

        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            sb = new StringBuilder();

            while ((line = reader.readLine()) != null)
            {
                // Every line, the last one included, gets a "\n" appended, so "\r\n" endings come
                // back as "\n" and the result always ends with a newline unless the input was
                // empty.
                sb.append(line).append("\n");
            }

            reader.close();

        } catch (Exception e) {

            Logger.e(TAG,"SSClient Exception" + e.toString());
        }
        return sb.toString();
    }

    /**
     * Returns "" when the file cannot be opened.
     */
    public static String getStringFromFile(String filePath) {
        File fl = new File(filePath);
        FileInputStream fin = null;
        String text = "";

        try {
            fin = new FileInputStream(fl);
            text = convertStreamToString(fin);

            //Make sure you close all streams.
            fin.close();

        } catch (Exception e) {

            Logger.e(TAG,"SSClient Exception" + e.toString());
        }



        return text;
    }

    /**
     * Returns the same String instance when nothing needed escaping, and a new string only
     * otherwise. Characters below 0x20 are escaped, including tab and newline, as are those above
     * 0x7E.
     */
    public static String protectSpecialCharacters(String originalUnprotectedString) {
        if (originalUnprotectedString == null) {
            return null;
        }
        boolean anyCharactersProtected = false;

        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0; i < originalUnprotectedString.length(); i++) {
            // Kept as an int so that "&#" + c appends the decimal code and not the character
            // itself.
            int c = originalUnprotectedString.charAt(i);
            boolean hasSpecialChars = false;

            switch (c) {
                case '<':
                case '>':
                case '&':
                    hasSpecialChars = true;
                    break;
                default:
                    break;
            }

            boolean controlChar = c < 0x20;
            boolean outOfRange = c > 0x7E;

            if (hasSpecialChars || outOfRange || controlChar) {

                // Each escaped UTF-16 unit becomes a decimal reference. For example, '<' gives
                // "&#60;" and 'é' gives "&#233;". A character outside the BMP gives two
                // references, one per surrogate.
                stringBuffer.append("&#" + c + ";");
                anyCharactersProtected = true;

            } else {
                stringBuffer.append((char) c);
            }
        }
        if (anyCharactersProtected == false) {
            return originalUnprotectedString;
        }

        return stringBuffer.toString();
    }

    /**
     * Uses the Context set by SetContext(). Any exception is logged rather than thrown, including
     * the SecurityException raised when the app lacks the reboot permission.
     */
    public static void Reboot() {
        try {

            PowerManager pPowerManager;

            //invoke reboot
            pPowerManager = (PowerManager) gContext.getSystemService(Context.POWER_SERVICE);
            if (pPowerManager != null) {
                pPowerManager.reboot("Reboot requested by SSClientService");
            }

            return;

        } catch (Exception e) {
            Logger.e(TAG,  e.toString());
        }
    }

    public static String getAppInternalFilesFolderPath ()
    {
        String rc = null;

        try{

            rc = gContext.getFilesDir().getAbsolutePath();

        } catch (Exception e) {
            Logger.e(TAG,  e.toString());
        }

        return rc;
    }

    public static String getAppExternalFilesFolderPath ()
    {
        String rc = null;

        try{

            // getExternalFilesDir() returns null when shared storage is unavailable; the resulting
            // exception is logged and null is returned.
            rc = gContext.getExternalFilesDir(null).getAbsolutePath();

        } catch (Exception e) {
            Logger.e(TAG,  e.toString());
        }

        return rc;
    }

    /**
     * Parses the trimmed first line of the file. It returns 0 when the file is missing, empty or
     * not numeric, so that result cannot be told apart from a file that really holds 0.
     */
    public static int getIntFromFile(String path)
    {
        int iRC = 0;

        try {
            String text;

            try (BufferedReader br = new BufferedReader(new FileReader(path))) {

                text = br.readLine();
                text = text.trim();
                iRC = Integer.parseInt(text);

                br.close();

            }
        } catch (Exception e) {
            Logger.e(TAG,"SSClient Exception" + e.toString());
        }

        return iRC;
    }

    /**
     * Returns "" if the package info cannot be read.
     */
    public static String getVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            Logger.e(TAG,"SSClient Exception" + e.toString());
        }
        return version;
    }

    public static String intToIp(int i) {

        return ( i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                ( i >> 24 & 0xFF) ;
    }

    public static boolean hasFeatureAvailable(Context context, String featureType) {
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(featureType)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkPermissionGranted(Context context, String perm) {

        if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * Calls the static SystemProperties.get(String) through reflection. The receiver passed to
     * invoke is ignored for a static method, and null is returned when the reflective lookup or
     * call fails.
     */
    public static String getSystemProperty(String propName) {

        String line = null;

        try
        {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            line = (String) get.invoke(c, propName);

        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {

            Logger.e(TAG,"SSClient Exception" + ex.toString());
        }

        return line;
    }

    /**
     * Formats the instant in the device's default time zone, using English month and day names.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);

        Calendar calendar = null;
        try {

            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
        }catch(Exception ex)
        {
            Logger.e(TAG,"SSClient Exception" + ex.toString());
        }

        return formatter.format(calendar.getTime());

    }

    /**
     * On API 26 and later, Build.getSerial() throws SecurityException without phone-state
     * permission, and "Unknown" is returned instead; older releases read the ro.serialno property,
     * which can yield null.
     */
    public static  String getSerialNumber() {
        String sn = null;

        // From API 26, you have to use the android.os.Build.getSerial()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {
                sn = Build.getSerial();
            } catch (SecurityException ex) {

                sn = "Unknown";
            }
        }
        else {

            sn = getSystemProperty("ro.serialno");
        }

        return sn;
    }
}
