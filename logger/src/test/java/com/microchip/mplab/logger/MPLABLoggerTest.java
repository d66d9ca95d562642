/*
 * Checks that MPLABLogger.mplog writes XML records to MPLABXLog.xml under user.home, and after
 * setLogFileName to the file named there. user.home points at a fresh temporary directory, so the
 * run touches no real home folder.
 */
package com.microchip.mplab.logger;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;

import org.junit.Test;

public class MPLABLoggerTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void logsIntoTheHomeFileThenIntoTheFileSet() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // This is set before the first log call, because the first message is expected in
        // MPLABXLog.xml under this directory.
        System.setProperty("user.home", home.getPath());
        MPLABLogger.setLogLevel(Level.INFO);
        MPLABLogger.mplog.info("first message");
        assertTrue(read(new File(home, "MPLABXLog.xml")).contains("<message>first message</message>"));

        File other = new File(home, "other.xml");
        // A full path is passed, so the second file lands next to the first one in the temporary
        // directory.
        MPLABLogger.setLogFileName(other.getPath());
        MPLABLogger.mplog.info("second message");
        assertTrue(read(other).contains("<message>second message</message>"));
    }
}
