package com.torrotro.deployit.plugin.remoting.scripts;

import com.google.common.io.CharStreams;
import com.torrotro.overthere.OverthereConnection;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.RuntimeIOException;
import com.torrotro.overthere.util.OverthereUtils;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptUtils {
    public static final String MDC_KEY_SCRIPT_PATH = "scriptPath";
    /**
     * When one of these marks leads a file, the reader uses its charset and the mark is not part
     * of the returned text.
     */
    public static final ByteOrderMark[] detectedBOMs = new ByteOrderMark[]{ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE};
    private static final Logger logger = LoggerFactory.getLogger(ScriptUtils.class);

    /**
     * Scripts are appended in list order, each with its own header line; an empty list leaves the
     * builder unchanged.
     */
    public static void appendScripts(List<String> scriptPaths, StringBuilder b) {
        for (String s : scriptPaths) {
            appendScript(s, b);
        }
    }

    public static void appendScript(String scriptPath, StringBuilder b) {
        b.append(loadScript(scriptPath));
    }


    public static void appendScriptDir(String scriptDirPath, StringBuilder b) {
        b.append(loadScriptDir(scriptDirPath));
    }

    public static String loadScript(String scriptPath) {
        logger.debug("Loading script from [{}]", scriptPath);

        // The path is a resource name resolved by the context class loader, not a filesystem path,
        // so it can point into a jar on the class path.
        URL scriptUrl = Thread.currentThread().getContextClassLoader().getResource(scriptPath);
        if (scriptUrl == null) {
            throw new IllegalArgumentException("Cannot load script from " + scriptPath + ": script does not exist on classpath");
        }

        TFile scriptFile = null;
        try {
            // Building the TFile from the URI is what lets the resource be read from inside an
            // archive.
            scriptFile = new TFile(new URI(scriptUrl.toString()));
            return loadScriptFromFile(scriptFile);
        } catch (URISyntaxException | IOException exc) {
            throw new RuntimeIOException("Cannot load script from " + scriptPath, exc);
        } finally {
            // Runs on success and on failure; scriptFile is still null if the URI could not be
            // built, which umountQuietly ignores.
            umountQuietly(scriptFile);
        }
    }

    public static String loadScriptDir(String scriptDirPath) {
        // A null or empty directory path gives an empty string instead of an error.
        if (scriptDirPath == null || scriptDirPath.length() == 0) {
            return "";
        } else {
            logger.debug("Loading scripts from [{}]", scriptDirPath);

            URL scriptDirUrl = Thread.currentThread().getContextClassLoader().getResource(scriptDirPath);
            if (scriptDirUrl == null) {
                throw new IllegalArgumentException("Cannot load scripts from " + scriptDirPath + ": script directory does not exist on classpath");
            }

            TFile scriptDir = null;
            try {
                scriptDir = new TFile(new URI(scriptDirUrl.toString()));
                TFile[] scriptDirFiles = scriptDir.listFiles();
                // listFiles returns null when the resource exists but is not a directory.
                if (scriptDirFiles == null) {
                    throw new IllegalArgumentException("Cannot load scripts from " + scriptDir + ": not a directory");
                }

                StringBuilder b = new StringBuilder();
                // Files are concatenated in the order listFiles returns them, without sorting.
                for (TFile scriptFile : scriptDirFiles) {
                    b.append(loadScriptFromFile(scriptFile));
                }
                return b.toString();
            } catch (URISyntaxException | IOException exc) {
                throw new RuntimeIOException("Cannot read scripts from " + scriptDirPath, exc);
            } finally {
                umountQuietly(scriptDir);
            }
        }
    }

    public static String loadScriptFromFile(TFile scriptFile) throws IOException {
        // Closing the reader built on this stream also closes the file stream underneath.
        BOMInputStream scriptInputStream = new BOMInputStream(new TFileInputStream(scriptFile), detectedBOMs);
        try {
            try (Reader scriptReader = createScriptReader(scriptFile, scriptInputStream)) {
                // A file holding "echo hi" comes back as "# " plus the file's path, a newline,
                // then "echo hi".
                return "# " + scriptFile + "\n" + CharStreams.toString(scriptReader);
            }

        } catch (IOException exc) {
            // Read failures leave this method as IllegalArgumentException, not IOException.
            throw new IllegalArgumentException("Cannot load script from " + scriptFile, exc);
        }
    }

    private static Reader createScriptReader(TFile scriptFile, BOMInputStream scriptInputStream) throws IOException {
        Reader scriptReader;
        // hasBOM reads ahead only as far as needed to match one of detectedBOMs.
        if (scriptInputStream.hasBOM()) {
            String charsetName = scriptInputStream.getBOMCharsetName();
            logger.debug("Reading script from [{}] with encoding [{}]", scriptFile, charsetName);
            Charset charset = Charset.forName(charsetName);
            scriptReader = new InputStreamReader(scriptInputStream, charset);
        } else {
            logger.debug("Reading script from [{}] with default platform encoding", scriptFile);
            scriptReader = new InputStreamReader(scriptInputStream);
        }
        return scriptReader;
    }

    public static void dumpScript(String scriptTemplateName, String evaluatedScriptContents, Logger logger) {
        // The timestamp and split are only done when trace logging is enabled.
        if (logger.isTraceEnabled()) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            logger.trace(":::: " + df.format(new Date()) + " :::: " + scriptTemplateName + " ::::");
            // Splits on LF or CRLF and numbers from 1, so "a\r\nb" logs "1 : a" and "2 : b";
            // trailing empty lines are dropped by split.
            String[] lines = evaluatedScriptContents.split("\r?\n");
            for (int i = 0; i < lines.length; ++i) {
                logger.trace((i + 1) + " : " + lines[i]);
            }
        }
    }

    /**
     * @return temporary file on the connection holding the uploaded script
     */
    public static OverthereFile uploadScript(OverthereConnection connection, String scriptFileNameTemplate, String scriptContents) {
        // Only the name part of the template is used for the temporary file, and the contents are
        // always written as UTF-8.
        OverthereFile uploadedFile = connection.getTempFile(OverthereUtils.getName(scriptFileNameTemplate));
        OverthereUtils.write(scriptContents, "UTF-8", uploadedFile);
        return uploadedFile;
    }

    static void umountQuietly(TFile file) {
        // Only top-level archives are unmounted; a nested archive has an enclosing archive, and
        // plain files and directories are skipped.
        if (file != null && file.isArchive() && file.getEnclArchive() == null) {
            try {
                TFile.umount(file);
            } catch (Exception e) {
                // The failure is logged and swallowed so it cannot replace the result or exception
                // from the read that came before it.
                logger.error("Couldn't umount [{}], ignoring exception.", file);
                logger.debug("Exception while umounting was: ", e);
            }
        }
    }

}
