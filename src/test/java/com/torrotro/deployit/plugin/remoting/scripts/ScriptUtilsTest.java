/*
 * Tests the script helpers against scripts put on the context class loader once for the whole
 * class. The expected results show each appended script after a "# " line naming where it was
 * found, and text decoded by its byte order mark with the mark dropped. They also show trace dumps
 * with numbered lines, and uploads written as UTF-8 to a file named after the template.
 */
package com.torrotro.deployit.plugin.remoting.scripts;

import com.torrotro.overthere.OverthereConnection;
import com.torrotro.overthere.OverthereFile;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScriptUtilsTest {
    @TempDir
    static Path dir;

    /**
     * Puts a folder holding scripts/lib/a.sh (plain) and scripts/lib/b.sh (UTF-8 BOM) and a jar
     * holding scripts/run.sh (UTF-16LE BOM) on the context class path.
     */
    @BeforeAll
    static void putScriptsOnClassPath() throws Exception {
        Path lib = Files.createDirectories(dir.resolve("folder/scripts/lib"));
        Files.writeString(lib.resolve("a.sh"), "echo a\n");
        Files.writeString(lib.resolve("b.sh"), "\uFEFFecho b\n");
        Path jar = dir.resolve("scripts.jar");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
            zip.putNextEntry(new ZipEntry("scripts/run.sh"));
            // The expected "café" only matches if the mark leads the loader to decode this entry
            // as UTF-16LE.
            zip.write("\uFEFFecho café\n".getBytes(StandardCharsets.UTF_16LE));
        }
        URL[] classPath = {dir.resolve("folder").toUri().toURL(), jar.toUri().toURL()};
        // URLClassLoader asks its parent, the system class loader, first, so only names not found
        // there come from these two entries.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(classPath));
    }

    @Test
    void appendScriptsLoadsFromFolderAndJarDecodedByByteOrderMark() {
        StringBuilder b = new StringBuilder();
        ScriptUtils.appendScripts(List.of("scripts/lib/a.sh", "scripts/run.sh"), b);

        // A jar entry's location is expected as the jar path with the entry name appended. b.sh is
        // not listed, so it must not appear.
        assertEquals("# " + dir.resolve("folder/scripts/lib/a.sh") + "\necho a\n# " + dir.resolve("scripts.jar/scripts/run.sh") + "\necho café\n", b.toString());
    }

    @Test
    void appendScriptDirLoadsEveryScriptOfTheFolder() {
        StringBuilder b = new StringBuilder();
        ScriptUtils.appendScriptDir("scripts/lib", b);

        assertTrue(b.toString().contains("/scripts/lib/a.sh\necho a\n"), b::toString);
        assertTrue(b.toString().contains("/scripts/lib/b.sh\necho b\n"), b::toString);
    }

    @Test
    void dumpScriptTracesNumberedLines() {
        List<String> traced = new ArrayList<>();
        // isTraceEnabled answers true, and every other call records its first argument, the
        // message, returning true from add.
        Logger logger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[]{Logger.class},
                (proxy, method, args) -> method.getName().equals("isTraceEnabled") || traced.add((String) args[0]));
        // Lines end in both \r\n and \n and a blank line trails, yet the expected trace numbers
        // only the two non-empty lines.
        ScriptUtils.dumpScript("run.sh", "# run.sh\r\necho a\n\n", logger);

        assertTrue(traced.get(0).endsWith(" :::: run.sh ::::"), traced::toString);
        assertEquals(List.of("1 : # run.sh", "2 : echo a"), traced.subList(1, traced.size()));
    }

    @Test
    void uploadScriptWritesUtf8TemporaryFileNamedAfterTheTemplate() throws Exception {
        try (OverthereConnection connection = OverthereConnection.getConnection("local", dir.toString())) {
            OverthereFile uploadedFile = ScriptUtils.uploadScript(connection, "scripts/run.sh", "echo café\n");

            assertEquals("run.sh", Path.of(uploadedFile.getPath()).getFileName().toString());
            assertArrayEquals("echo café\n".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(Path.of(uploadedFile.getPath())));
        }
    }

    @Test
    void loadingFailsForMissingScriptsAndNonDirectories() {
        assertEquals("Cannot load script from scripts/missing.sh: script does not exist on classpath",
                assertThrows(IllegalArgumentException.class, () -> ScriptUtils.loadScript("scripts/missing.sh")).getMessage());
        // An empty directory name is expected to yield an empty string, not an error.
        assertEquals("", ScriptUtils.loadScriptDir(""));
        assertEquals("Cannot load scripts from " + dir.resolve("scripts.jar/scripts/run.sh") + ": not a directory",
                assertThrows(IllegalArgumentException.class, () -> ScriptUtils.loadScriptDir("scripts/run.sh")).getMessage());
    }
}
