/*
 * Checks ZipUtil.unzip against archives built on the fly in a temporary folder. Normal entries are
 * written under the destination. An entry whose path climbs out of it and a __MACOSX entry are
 * skipped without failing the call. A missing archive returns false, and an entry that cannot be
 * written also makes the call return false, while entries already written stay on disk.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelbelia.common.utils.ZipUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unpacksEntriesAndSkipsOnesLeavingTheFolder() throws Exception {
        File zip = tmp.newFile("h5.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The names cover a nested path, one escaping the destination with "../", and a
            // __MACOSX folder; each entry holds its own name, so the reads below can tell the
            // entries apart.
            for (String name : new String[]{"index.html", "static/app.js", "../evil.txt", "__MACOSX/x"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("content of " + name).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File dest = new File(tmp.getRoot(), "out/webapp");

        assertTrue(ZipUtil.unzip(zip, dest));

        assertEquals("content of index.html", new String(Files.readAllBytes(new File(dest, "index.html").toPath()), StandardCharsets.UTF_8));
        assertEquals("content of static/app.js", new String(Files.readAllBytes(new File(dest, "static/app.js").toPath()), StandardCharsets.UTF_8));
        // The escaping entry would land beside webapp, in out/, so that is where its absence is
        // checked.
        assertFalse(new File(dest.getParentFile(), "evil.txt").exists());
        assertFalse(new File(dest, "__MACOSX").exists());
        assertFalse(ZipUtil.unzip(new File(tmp.getRoot(), "missing.zip"), dest));

        // 一个条目写不出来（中文长名超过文件系统的 255 字节）时，解压不算成功
        File partly = tmp.newFile("partly.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(partly))) {
            // The long name is 6 characters × 3 UTF-8 bytes × 15 = 270 bytes, plus ".png" for 274,
            // which is over 255; index.html comes first, so the last check shows that earlier
            // entries are kept.
            for (String name : new String[]{"index.html", "static/" + "很长的文件名".repeat(15) + ".png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
                out.closeEntry();
            }
        }
        assertFalse(ZipUtil.unzip(partly, new File(tmp.getRoot(), "partly")));
        assertTrue(new File(tmp.getRoot(), "partly/index.html").isFile());
    }
}
