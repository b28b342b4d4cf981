/*
 * The start of the app under this stand-in engine: runs the script named by the system property
 * "script" (one command a line) in the Android host that Robolectric provides, and prints every
 * answer. Started by `mvn -q test-compile exec:exec@host -Dscript=FILE` (see README.md).
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        File script = new File(System.getProperty("script")).getAbsoluteFile();
        // The app's log, less the test framework's own lifecycle lines.
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                if (!line.contains("/LifecycleMonitor:")) {
                    super.println(line);
                }
            }
        };
        // Robolectric reports each broadcast's receivers on stderr; the host prints its own line.
        System.setErr(new PrintStream(System.err, true) {
            @Override
            public PrintStream format(String format, Object... args) {
                return format.startsWith("Intent = ") ? this : super.format(format, args);
            }
        });
        Host host = new Host(RuntimeEnvironment.getApplication(), script.getParentFile(), System.out);
        for (String line : Files.readAllLines(script.toPath())) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
            }
            host.run(line);
        }
    }
}
