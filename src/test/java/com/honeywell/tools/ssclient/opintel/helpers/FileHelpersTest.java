package com.honeywell.tools.ssclient.opintel.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileHelpersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copyReplacesTheWholeDestination() throws IOException {
        final File source = tmp.newFile("DeviceOpIntelTemp.xml");
        FileHelpers.copyToFileOrThrow("<new/>".getBytes(StandardCharsets.UTF_8), source);
        final File destination = tmp.newFile("DeviceOpIntel.xml");
        FileHelpers.copyToFileOrThrow("<a much longer old file/>".getBytes(StandardCharsets.UTF_8), destination);

        FileHelpers.copyFileOrThrow(source, destination);

        assertEquals("<new/>", FileHelpers.loadFileAsString(destination.getAbsolutePath()));
    }

    @Test
    public void copyFromAMissingFileThrowsAndLoadingItGivesNothing() throws IOException {
        final File missing = new File(tmp.getRoot(), "missing.xml");
        try {
            FileHelpers.copyFileOrThrow(missing, tmp.newFile("out.xml"));
            fail();
        } catch (FileNotFoundException expected) {
            // The caller's catch of IOException takes it.
        }
        assertEquals("", FileHelpers.loadFileAsString(missing.getAbsolutePath()));
        assertArrayEquals(new byte[0], FileHelpers.loadFileAsBytes(missing.getAbsolutePath()));
        assertEquals("", FileHelpers.getFirstLineFromFileWithFileReader(missing.getAbsolutePath()));
    }

    @Test
    public void deleteDirectoryRemovesTheWholeTree() throws IOException {
        final File root = tmp.newFolder("com", "example", "app");
        final File nested = new File(root, "sub");
        assertTrue(nested.mkdir());
        FileHelpers.copyToFileOrThrow(new byte[]{1, 2, 3}, new File(nested, "a.bin"));
        FileHelpers.copyToFileOrThrow(new byte[]{4}, new File(root, "b.bin"));
        assertEquals(4, FileHelpers.getFolderSize(root));

        FileHelpers.deleteDirectory(root);

        assertFalse(root.exists());
        // A folder that is already gone is no error.
        FileHelpers.deleteDirectory(root);
    }

    @Test(expected = FileNotFoundException.class)
    public void forceDeleteOfAMissingFileThrows() throws IOException {
        FileHelpers.forceDelete(new File(tmp.getRoot(), "gone.cert"));
    }

    @Test
    public void nameRules() {
        assertEquals("c.tar.gz", FileHelpers.getName("a/b/c.tar.gz"));
        assertEquals("c.tar", FileHelpers.getBaseName("a/b/c.tar.gz"));
        assertEquals("gz", FileHelpers.getExtension("a/b/c.tar.gz"));
        assertEquals("", FileHelpers.getExtension("a.d/readme"));
        assertEquals("a.d/readme", FileHelpers.removeExtension("a.d/readme"));
        assertEquals("image", FileHelpers.removeExtension("image.jpg"));
    }

    @Test
    public void fatNamesRejectReservedCharactersAndDotNames() {
        assertTrue(FileHelpers.isValidFatFilename("report 2024.txt"));
        assertFalse(FileHelpers.isValidFatFilename(""));
        assertFalse(FileHelpers.isValidFatFilename(".."));
        assertFalse(FileHelpers.isValidFatFilename("a:b"));
        assertFalse(FileHelpers.isValidFatFilename("../etc"));
        assertFalse(FileHelpers.isValidFatFilename("tab\there"));
    }

    @Test
    public void generateFolderMakesTheFolderUnderTheBasePath() {
        final File folder = FileHelpers.generateFolder("temp", tmp.getRoot().getAbsolutePath());
        assertTrue(folder.isDirectory());
        assertEquals(tmp.getRoot(), folder.getParentFile());
    }
}
