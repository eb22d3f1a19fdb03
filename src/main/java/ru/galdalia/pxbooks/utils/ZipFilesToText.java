/*
 * Reads each non-directory entry of a zip stream into a UTF-8 string, keeping the order in which
 * entries appear in the archive rather than their names' order.
 */
package ru.galdalia.pxbooks.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFilesToText {
    /**
     * @return The UTF-8 text of each file in the archive, in archive order
     */
    public static List<String> of(InputStream stream) throws IOException {
        List<String> texts = new ArrayList<>();
        // Closing the zip stream also closes the caller's stream.
        try (ZipInputStream zip = new ZipInputStream(stream, StandardCharsets.UTF_8)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Here readAllBytes reads only the current entry, up to its end.
                if (!entry.isDirectory()) texts.add(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return texts;
    }
}
