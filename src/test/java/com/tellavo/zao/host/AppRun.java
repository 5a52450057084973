package com.tellavo.zao.host;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;

/**
 * The README's start command (start.sh): boots the app from its manifest with the backend stand-in running,
 * launches the launcher activity and follows the steps in the file named by -Dzao.steps, one a line:
 * tap X, type ID TEXT, scroll ID, back, allow / deny (a system permission dialog), wait SECONDS, shot NAME. In a step, {sms} stands for the last SMS code the backend
 * printed to the log (what a person reads there). Not part of the test suite (its name matches no test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("zao.steps", "");
        // Read a line at a time: from a terminal (a pipe that start.sh feeds) steps arrive as the person types them.
        BufferedReader steps = new BufferedReader(file.isEmpty() ? new StringReader("") : new FileReader(file));
        AppHost host = new AppHost();
        host.launch();
        host.print("start");
        host.waitFor(2);
        host.print("wait 2");
        for (String line; (line = steps.readLine()) != null; ) {
            String step = line.trim().replace("{sms}", Backend.lastSmsCode());
            if (step.isEmpty() || step.startsWith("#")) continue;
            String[] p = step.split("\\s+", 3);
            boolean ok = true;
            switch (p[0]) {
                case "tap": ok = host.tap(step.substring(4).trim()); break;
                case "type": ok = p.length == 3 && host.type(p[1], p[2]); break;
                case "back": host.back(); break;
                case "allow": ok = host.answerPermissions(true); break;
                case "deny": ok = host.answerPermissions(false); break;
                case "scroll": ok = p.length > 1 && host.scroll(p[1]); break;
                case "wait": host.waitFor(Double.parseDouble(p[1])); break;
                case "shot": System.out.println("   picture: " + host.shot(p[1]).getAbsolutePath()); break;
                default: ok = false;
            }
            if (!ok) System.out.println("! step not done: " + step);
            host.print(step);
            Activity a = host.current();
            if (a == null) break;
        }
    }
}
