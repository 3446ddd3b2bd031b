package com.honeywell.tools.ssclient.remoteControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * A folder uploaded to the device as the file explorer's own zipper packs it.
 */
public class FileExplorerHelpersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipKeepsSubfoldersAndExistingFolders() throws Exception {
        File source = tmp.newFolder("source");
        new File(source, "docs/sub").mkdirs();
        Files.write(new File(source, "docs/sub/b.txt").toPath(), "nested".getBytes(StandardCharsets.UTF_8));
        File archive = FileExplorerHelpers.zipFile(source.getPath(), Collections.singletonList("docs"));
        File target = tmp.newFolder("target");
        new File(target, "docs").mkdirs();
        Files.write(new File(target, "docs/keep.txt").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        File upload = new File(target, ".TEST.zip");
        Files.copy(archive.toPath(), upload.toPath());

        FileExplorerHelpers.unzipFile(upload);

        assertEquals("nested", new String(Files.readAllBytes(new File(target, "docs/sub/b.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(target, "docs/keep.txt").isFile());
    }
}
