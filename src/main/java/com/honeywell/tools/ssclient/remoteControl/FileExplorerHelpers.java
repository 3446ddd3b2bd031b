/*
 * Static helpers that show device storage as a JSON folder tree, pack chosen files into a hidden
 * zip, unpack an uploaded zip next to itself, and check paths and free space. getFileStructureData
 * and getSDCardPath both read the storage volumes by reflection on StorageManager.
 * isValidPathToAccess uses the SD card path that getSDCardPath finds. getFileStructureData calls
 * itself for each folder and calls getJSONFormatData to build each node. The constants come
 * unqualified from IWebRTCConstants, which the class implements. The static comparator is the only
 * shared state, so the methods can be called in any order.
 */
package com.honeywell.tools.ssclient.remoteControl;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

class FileExplorerHelpers implements IWebRTCConstants {
    /**
     * Puts directories before files, because Boolean.compare places isFile() == false first.
     * Arrays.sort on objects is stable, so each group keeps the order that listFiles or the volume
     * list gave it.
     */
    private static final Comparator FILE_COMPARATOR;

    static {
        FILE_COMPARATOR = new  Comparator<File>() {
            public int compare(File o1, File o2) {
                return Boolean.compare(o1.isFile(), o2.isFile());
            }
        };
    }

    /**
     * Extracts every entry into the folder that holds the zip and overwrites files of the same
     * name. Exceptions in the body, including the empty-archive case below, are caught and logged
     * by the outer handler, so callers do not see them thrown.
     */
    public static void unzipFile(final File zippedFile) throws IOException {
        FileOutputStream fileOutputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            final byte[] buffer = new byte[1024];
            zipInputStream = new ZipInputStream(new FileInputStream(zippedFile));
            final ZipEntry entry = zipInputStream.getNextEntry();
            if (entry == null) {
                // Thrown inside the try, so it stops extraction and is only logged by the outer
                // catch.
                throw new IllegalArgumentException("Zipped filed is empty");
            }
            for (ZipEntry zipEntry = entry; zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
                // Entry names are resolved against the zip's own folder: an entry "a/b.txt" in
                // /x/up.zip becomes /x/a/b.txt.
                final File file = new File(zippedFile.getParent(), zipEntry.getName());
                // Skip entries whose name would place them outside the target folder
                if (!file.getCanonicalPath().startsWith(
                        new File(zippedFile.getAbsoluteFile().getParent()).getCanonicalPath() + File.separator)) {
                    // Example: "../evil" in /x/up.zip resolves to /evil, which lacks the "/x/"
                    // prefix. The appended separator also stops /xy/... from matching /x.
                    Timber.w("Skipping zip entry outside target folder");
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The existing file is deleted first, so the new content replaces it completely.
                if (file.exists()) {
                    FileHelpers.forceDelete(file);
                }
                // Creates the parent folders for entries whose directory entries are missing or
                // come later in the archive.
                file.getAbsoluteFile().getParentFile().mkdirs();
                try {
                    fileOutputStream = new FileOutputStream(file);
                    int length;
                    // read returns -1 at the end of the current entry, so each file receives only
                    // its own bytes.
                    while ((length = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                } catch (Exception e) {
                    Timber.e(e.getMessage());
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException ex) {
                            Timber.e(ex, "Error closing output streams");
                        }
                    }
                }
            }
            // This is the normal close; the finally block closes the stream again for exits by
            // exception.
            zipInputStream.closeEntry();
            zipInputStream.close();
        } catch (Exception e2) {
            Timber.e(e2.getMessage());
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException ex2) {
                    Timber.e(ex2, "Error closing output streams");
                }
            }
        }
    }

    /**
     * Builds a JSON array that describes the children of file and recurses into folders, so each
     * folder node carries a "children" array. For /storage itself, the StorageManager volume list
     * replaces the directory listing. Returns null when there is nothing to list, when reflection
     * fails, or when any node cannot be written as JSON; when a child listing is null, its
     * "children" key is left out. When isOwner is false, the provisioning folders and the
     * INVISIBLE_PATHS folders are dropped.
     */
    public static JSONArray getFileStructureData(final File file, final boolean isOwner, final Context context) {
        File[] listFiles = null;
        // Maps each volume path to its SD-card flag. It is filled only at the /storage level and
        // read when the nodes below are built.
        final Map<String, Boolean> mountedVolume = new HashMap<String, Boolean>();
        try {
            final List<File> fileOnly = new ArrayList<>();
            final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            final Class storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            final Method getVolumeList;
            // These reflective lookups run on every call, so if one fails, listFiles stays null
            // and the method returns null even for an ordinary folder.
            getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            final Method getPath = storageVolumeClazz.getMethod("getPath");
            final Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            // A mounted, removable, non-emulated volume is flagged as the SD card.
            final Method isEmulated = storageVolumeClazz.getMethod("isEmulated");
            final Method getState = storageVolumeClazz.getMethod("getState");

            final Object result = getVolumeList.invoke(storageManager);
            if (result != null && file.getAbsolutePath().equals(DIR_STORAGE)) {
                final int length = Array.getLength(result);
                for (int i = 0; i < length; i++) {
                    final Object storageVolumeElement = Array.get(result, i);

                    final String path = (String) getPath.invoke(storageVolumeElement);
                    final boolean removable = (boolean) isRemovable.invoke(storageVolumeElement);
                    final boolean emulated = (boolean) isEmulated.invoke(storageVolumeElement);
                    final String state = (String) getState.invoke(storageVolumeElement);
                    if (path != null) {
                        // The Android 11 path of the IPSM volume is listed as /storage/IPSM, so
                        // the IPSM card name rule in getJSONFormatData applies to it.
                        if (path.equals(IPSM_CARD_PATH_ANDROID_11)) {
                            fileOnly.add(new File(IPSM_CARD_PATH));
                            mountedVolume.put(path, false);
                        } else if (!emulated && removable && state.equals("mounted")) {
                            fileOnly.add(new File(path));
                            mountedVolume.put(path, true);
                        } else {
                            // Any other volume is listed under its own path with no SD flag.
                            fileOnly.add(new File(path));
                            mountedVolume.put(path, false);
                        }

                        Timber.d("Storage Manager files %s", path);
                    }
                }

                // If no volume has a path, listFiles stays null and the method returns null.
                if (fileOnly.size() > 0) {
                    listFiles = fileOnly.toArray(new File[0]);
                    Timber.d("files array %s", new Gson().toJson(listFiles));
                }
            } else {
                listFiles = file.listFiles();
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException
                | InvocationTargetException e) {

            Timber.e(e);
        }


        if ((listFiles == null) || (listFiles.length == 0)) {
            return null;
        }
        // Folders come first in the output.
        Arrays.sort(listFiles, FILE_COMPARATOR);
        final JSONArray jsonArray = new JSONArray();
        for (final File mFile : listFiles) {
            JSONObject jsonObject;
            try {
                // Hidden entries, whose names start with a dot, are skipped; this includes the
                // archives made by zipFile.
                if (mFile.isHidden()) {
                    continue;
                }

                if (mFile.isDirectory()) {
                    // A folder is marked as the SD card only if its absolute path was flagged true
                    // in mountedVolume.
                    jsonObject = getJSONFormatData(mFile, "folder", mountedVolume.containsKey(mFile.getAbsolutePath()) ? Boolean.TRUE.equals(mountedVolume.get(mFile.getAbsolutePath())) : false);
                    // This check comes before the owner filter, so the emulated folder is expanded
                    // for every caller.
                    if (mFile.getName().equals("emulated")) {
                        // The emulated folder is listed through the external storage directory
                        final JSONArray jsonArray1 = getFileStructureData(Environment.getExternalStorageDirectory(), isOwner, context);
                        if (jsonArray1 != null) {
                            jsonObject.put("children", jsonArray1);
                        }
                    } else if ((!isOwner && Arrays.asList(PROVISIONING_STATE_PATHS).contains(mFile.getAbsolutePath()))
                            || (!isOwner && Arrays.asList(INVISIBLE_PATHS).contains(mFile.getAbsolutePath()))) {
                        continue;
                    } else {
                        final JSONArray jsonArray1 = getFileStructureData(mFile, isOwner, context);
                        if (jsonArray1 != null) {
                            jsonObject.put("children", jsonArray1);
                        }
                    }
                } else {
                    jsonObject = getJSONFormatData(mFile, "file", false);
                }
            } catch (JSONException e2) {
                Timber.e("FileHelper: getFileStructureData Exception");
                // One JSON failure discards the whole listing at this level.
                return null;
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Packs the named children of path into a hidden archive ".<name>.zip", created inside path
     * itself, and returns it, or null on failure. Each item is stored at the archive root under
     * its own name, and folders recurse. Example: path /storage/emulated/0 with [DCIM] gives
     * /storage/emulated/0/.Internal shared storage.zip, holding "DCIM/" and the "DCIM/..."
     * entries.
     */
    public static File zipFile(final String path, final List<String> files) {
        final File folderOrFile = new File(path);
        String name = folderOrFile.getName();
        // Root volumes get their display names, so the archive is not named after "0" or "IPSM".
        if (path.equals(INTERNAL_SDCARD_PATH)) {
            name = INTERNAL_SHARED_STORAGE;
        } else if (path.equals(IPSM_CARD_PATH)) {
            name = IPSM_CARD;
        }
        final File zipFile = new File(folderOrFile, "." + name + ZIP_EXTENSION);
        // An earlier archive of the same name is replaced; if createNewFile still fails, the
        // method returns null.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            if (!zipFile.createNewFile()) {
                Timber.i("Failed to create file");
                return null;
            }
            fileOutputStream = new FileOutputStream(zipFile);
            final ZipOutputStream zipOutputStream = new ZipOutputStream(
                    new BufferedOutputStream(fileOutputStream));
            // The separator is appended so that a sibling such as /data2 is not accepted as being
            // inside /data.
            String basePath = folderOrFile.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            for (final String fileName : files) {
                final File fileToZip = new File(folderOrFile, fileName);
                // Skip names that would place the file outside the requested folder
                if (!fileToZip.getCanonicalPath().startsWith(basePath)) {
                    Timber.w("Skipping file outside requested folder");
                    continue;
                }
                // The archive's leading dot keeps it out of its own contents, because the
                // recursive helper skips hidden files.
                zipFile(fileToZip, fileToZip.getName(), zipOutputStream);
            }
            // Closing writes the zip's central directory and flushes the buffer, so the logged
            // length is the final size.
            zipOutputStream.close();
            Timber.d("WebRtc: File zipping completed and length of compressed file is %d", zipFile.length());
            return zipFile;
        } catch (IOException e) {
            Timber.e(e);
            // A partly written archive is removed before the method returns null.
            zipFile.delete();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex2) {
                }
            }
        }
        return null;
    }

    /**
     * Writes one file or folder tree into the open stream under fileName. A folder gets an entry
     * ending in a slash, so it exists in the archive even when empty, and then each child recurses
     * as fileName/child. A file that cannot be opened is logged and skipped, and the rest of the
     * archive is still written.
     */
    private static void zipFile(final File fileToZip, final String fileName, final ZipOutputStream zipOutputStream) throws IOException {
        if (fileToZip.isHidden()) {
            return;
        }
        if (fileToZip.isDirectory()) {
            if (fileName.endsWith("/")) {
                zipOutputStream.putNextEntry(new ZipEntry(fileName));
            } else {
                zipOutputStream.putNextEntry(new ZipEntry(fileName + "/"));
            }
            zipOutputStream.closeEntry();
            final File[] children;
            // A folder that cannot be listed keeps its entry but adds no children.
            if ((children = fileToZip.listFiles()) == null) {
                return;
            }
            for (final File childFile : children) {
                zipFile(childFile, fileName + "/" + childFile.getName(), zipOutputStream);
            }
            return;
        }
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(fileToZip);
            zipOutputStream.putNextEntry(new ZipEntry(fileName));
            final byte[] buffer = new byte[1024];
            int length;
            while ((length = fileIn.read(buffer)) >= 0) {
                zipOutputStream.write(buffer, 0, length);
            }
            zipOutputStream.flush();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e2) {
                    Timber.e(e2, "Error closing input streams");
                }
            }
        }
    }

    /**
     * Describes one file as JSON: its type, raw and formatted size, modified time in milliseconds
     * and formatted, extension, and a display name with path. Storage roots get display names: the
     * emulated folder and /storage/emulated/0 become internal shared storage, /storage/IPSM
     * becomes the IPSM card, and a folder flagged by isSDcardDir becomes the SD card. Every other
     * file keeps its own name and path.
     */
    protected static JSONObject getJSONFormatData(final File file, final String type, final boolean isSDcardDir) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(FILE_TYPE, type);
        jsonObject.put("sizeInBytes", file.length());
        jsonObject.put("sizeInFormat", BytesConversionHelper.getMemoryUnit(file.length()));
        jsonObject.put("datemodified", file.lastModified());
        jsonObject.put("datemodifiedInFormat", TimestampHelpers.getTimestamp(file.lastModified()));
        jsonObject.put("format", FileHelpers.getExtension(new File(file.getAbsolutePath()).getName()));
        // For the emulated folder, the path is replaced with /storage/emulated/0, so opening that
        // node leads there rather than to /storage/emulated.
        if (file.getName().equals("emulated") || (file.getName().equals("0") && file.getAbsolutePath().equals(INTERNAL_SDCARD_PATH))) {
            jsonObject.put("name", INTERNAL_SHARED_STORAGE);
            jsonObject.put("path", INTERNAL_SDCARD_PATH);
        } else if (file.getName().equals("IPSM") && file.getAbsolutePath().equals(IPSM_CARD_PATH)) {
            jsonObject.put("name", IPSM_CARD);
            jsonObject.put("path", file.getAbsolutePath());
        } else if (type.equals("folder") && isSDcardDir) {
            jsonObject.put("name", SDCARD);
            jsonObject.put("path", file.getAbsolutePath());
        } else {
            jsonObject.put("name", file.getName());
            jsonObject.put("path", file.getAbsolutePath());
        }
        Timber.d("file: %s", file.getName());
        return jsonObject;
    }

    /**
     * Resolves path canonically, which removes ".." parts and links. It then rejects the path if
     * it equals the SD card root or has a parent that starts with it, and does the same for each
     * entry of invisiblePaths. Example: /storage/emulated/0/Android matches by equality, and
     * /storage/emulated/0/Android/data matches through its parent. When no SD card is found,
     * sdPath is empty and that check is skipped.
     */
    public static boolean isValidPathToAccess(final String path, final String[] invisiblePaths, final Context context) {
        final String sdPath = FileExplorerHelpers.getSDCardPath(context);
        final File file;
        try {
            file = new File(path).getCanonicalFile();
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
        // The root has no parent; the empty string lets the prefix checks run without a null.
        final String parent = file.getParent() != null ? file.getParent() : "";
        if (!TextUtils.isEmpty(sdPath) && (parent.startsWith(sdPath) || file.getAbsolutePath().equals(sdPath))) {
            return false;
        }
        for (final String invisiblePath : invisiblePaths) {
            if (parent.startsWith(invisiblePath) || file.getAbsolutePath().equals(invisiblePath)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires 10% headroom over size, rounded: 1,000 bytes needs 1,100 bytes free. Free space is
     * measured on the partition of Environment.getDataDirectory().
     */
    public static boolean checkForAvailableSpace(final long size) {
        final long spaceRequired = size + Math.round(size * 0.1);
        return spaceRequired <= getAvailableBytes();
    }

    /**
     * Returns the bytes available to this app on that filesystem, as StatFs reports them.
     */
    private static long getAvailableBytes() {
        final File path = Environment.getDataDirectory();
        final StatFs stat = new StatFs(path.getAbsolutePath());
        return stat.getAvailableBytes();
    }

    /**
     * Returns the path of a mounted, removable, non-emulated volume, found by reflection over
     * StorageManager's volume list. Returns an empty string if none qualifies or if the lookup
     * fails; if several qualify, the last one in the list wins.
     */
    public static String getSDCardPath(final Context context) {
        String sdCardPath = "";
        final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        final Class storageVolumeClazz;
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            final Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            final Method getPath = storageVolumeClazz.getMethod("getPath");
            final Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            final Method isEmulated = storageVolumeClazz.getMethod("isEmulated");
            final Method getState = storageVolumeClazz.getMethod("getState");
            Object result;
            result = getVolumeList.invoke(storageManager);
            if (result != null) {
                final int length = Array.getLength(result);
                for (int i = 0; i < length; i++) {
                    final Object storageVolumeElement = Array.get(result, i);
                    final String path = (String) getPath.invoke(storageVolumeElement);
                    final boolean removable = (boolean) isRemovable.invoke(storageVolumeElement);
                    final boolean emulated = (boolean) isEmulated.invoke(storageVolumeElement);
                    final String state = (String) getState.invoke(storageVolumeElement);
                    if (!emulated && removable && state.equals("mounted")) {
                        sdCardPath = path;
                    }
                }
            }
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            Timber.e(e);
        }
        return sdCardPath;
    }
}
