/*
 * Runs the kernel's main class in a child JVM on conf/server.xml, resolved against the working
 * directory. It waits until the session manager reports that it is starting, then ends the
 * process. The captured output must show the service stopped before it was destroyed, and the
 * reaper stopped.
 */
package com.hp.mw.csf;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KernelProgramTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The start command boots conf/server.xml, stays up, and on SIGTERM stops and destroys. */
    @Test
    public void programStartsStaysUpAndStopsOnTerm() throws Exception {
        File log = dir.newFile("err.log");
        // The child uses the test's own java binary and class path. Standard error is merged into
        // standard output, and both go to the log file that the checks read.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), Kernel.class.getName(), "conf/server.xml").redirectErrorStream(true)
            .redirectOutput(log).start();
        long deadline = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds and never fails on its own. A kernel that does not start
        // shows up in the assertions below, with the log as their message.
        while (!read(log).contains("starting session-manager") && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        // The extra half second lets a kernel that exits right after starting be caught by
        // isAlive.
        Thread.sleep(500);
        assertTrue(read(log), process.isAlive());
        // On Unix-like systems Process.destroy sends SIGTERM, which is the shutdown path under
        // test.
        process.destroy();
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        String printed = read(log);
        assertTrue(printed, printed.contains("stopping session-manager")
            && printed.indexOf("stopping session-manager") < printed.indexOf("destroying session-manager"));
        assertTrue(printed, printed.contains("reaper_stopped"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
