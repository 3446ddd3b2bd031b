package com.honeywell.tools.ssclient.dropbox.modules.fota.commonesupdateengine;

import static org.junit.Assert.assertEquals;

import com.honeywell.tools.ssclient.dropbox.modules.fota.updateengine.PayloadSpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CommonESPayloadSpecsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void archiveCountHoldsTheApksOfAnyCaseButNotDirectoriesOrOtherFiles() throws Exception {
        File pkg = folder.newFile("commones.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg))) {
            for (String name : new String[] {"apps/a.apk", "B.APK", "notes.txt", "dir.apk/"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.closeEntry();
            }
        }

        PayloadSpec spec = new CommonESPayloadSpecs().forNonStreaming(pkg);

        assertEquals("2", spec.getProperties().get(CommonESUpdateEngineProperties.PROPERTY_ARCHIVE_COUNT));
        assertEquals("file://" + pkg.getAbsolutePath(), spec.getUrl());
    }
}
