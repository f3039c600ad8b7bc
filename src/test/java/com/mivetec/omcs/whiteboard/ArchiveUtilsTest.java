/*
 * Tests ArchiveUtils.unZip and unRar on archives built in memory, and provides the zip and rar
 * builders that CoursewareTest reuses for the courseware it serves. Each test writes an archive
 * into a temporary folder, extracts it into an "out" folder, compares the extracted bytes, and
 * then hands over bytes that are not an archive, expecting false rather than an exception.
 */
package com.mivetec.omcs.whiteboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ArchiveUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A zip holding each name (a trailing "/" makes a folder entry) with its bytes. */
    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // A TreeMap sorts the names, so a folder entry such as "lesson/" comes before the
            // files under it and the bytes are the same on every run.
            for (Map.Entry<String, byte[]> e : new TreeMap<>(entries).entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue());
            }
        }
        return bytes.toByteArray();
    }

    /**
     * A RAR 4 archive with one stored file, as a Windows packer writes it (name parts split by
     * "\"): marker block, main header, file header with the data, end block. Each header starts
     * with the low 16 bits of the CRC32 of its remaining bytes.
     */
    static byte[] rar(String name, byte[] data) {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        // Sizes traced from the puts below: marker 7 bytes, main header 2+1+2+2+2+4 = 13, file
        // header 2+1+2+2+4+4+1+4+4+1+1+2+4 = 32 plus the name, then the data, then the 7-byte end
        // block.
        ByteBuffer b = ByteBuffer.allocate(7 + 13 + 32 + n.length + data.length + 7).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
        // Each header's two CRC bytes are written as 0 here and filled in by headerCrc once every
        // byte is in place; main and file mark where each header begins.
        int main = b.position();
        b.putShort((short) 0).put((byte) 0x73).putShort((short) 0).putShort((short) 13).putShort((short) 0).putInt(0);
        int file = b.position();
        CRC32 crc = new CRC32();
        crc.update(data);
        // flags: data follows; size packed, size, host Win32, file CRC, time, version 2.0, stored
        b.putShort((short) 0).put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + n.length))
                .putInt(data.length).putInt(data.length).put((byte) 2).putInt((int) crc.getValue()).putInt(0)
                .put((byte) 20).put((byte) 0x30).putShort((short) n.length).putInt(0x20).put(n);
        // end is taken before the data goes in, so the file header's CRC covers only the header
        // and not the stored bytes.
        int end = b.position();
        b.put(data).put(new byte[]{(byte) 0xC4, 0x3D, 0x7B, 0x00, 0x40, 0x07, 0x00});
        byte[] a = b.array();
        headerCrc(a, main, file);
        headerCrc(a, file, end);
        return a;
    }

    private static void headerCrc(byte[] a, int from, int to) {
        CRC32 crc = new CRC32();
        // Skips the two CRC bytes themselves; for the main header from = 7 and to = 20, so bytes 9
        // to 19 (11 bytes) are hashed.
        crc.update(a, from + 2, to - from - 2);
        // Low byte first, matching the little-endian order of the rest of the archive.
        a[from] = (byte) crc.getValue();
        a[from + 1] = (byte) (crc.getValue() >> 8);
    }

    private File write(String name, byte[] bytes) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static byte[] read(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void unZipKeepsRelativePathsAndRefusesBadArchives() throws IOException {
        byte[] one = {1, 2, 3};
        byte[] two = "two".getBytes(StandardCharsets.UTF_8);
        // "lesson/" with no bytes is a folder entry; the two files sit one and two levels beneath
        // it.
        File archive = write("lesson.zip", zip(Map.of("lesson/", new byte[0], "lesson/1.png", one, "lesson/sub/2.txt", two)));
        File out = new File(tmp.getRoot(), "out");

        assertTrue(ArchiveUtils.unZip(archive.getPath(), out.getPath(), false));
        assertArrayEquals(one, read(new File(out, "lesson/1.png")));
        assertArrayEquals(two, read(new File(out, "lesson/sub/2.txt")));
        // Extraction with false as the last argument must leave the source archive in place.
        assertTrue(archive.exists());

        // not a zip at all
        assertFalse(ArchiveUtils.unZip(write("junk.zip", two).getPath(), out.getPath(), false));
    }

    @Test
    public void unRarKeepsRelativePathsAndRefusesBadArchives() throws IOException {
        byte[] data = "page one".getBytes(StandardCharsets.UTF_8);
        File out = new File(tmp.getRoot(), "out");

        // The stored name uses "\" as a Windows packer would, and extraction must turn it into the
        // nested path lesson/1.png.
        assertTrue(ArchiveUtils.unRar(write("lesson.rar", rar("lesson\\1.png", data)).getPath(), out.getPath()));
        assertArrayEquals(data, read(new File(out, "lesson/1.png")));

        // Plain text saved under a .rar name must be refused with false.
        assertFalse(ArchiveUtils.unRar(write("junk.rar", data).getPath(), out.getPath()));
    }
}
