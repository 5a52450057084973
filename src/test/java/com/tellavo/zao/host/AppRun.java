package com.tellavo.zao.host;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * The README's start command (start.sh): boots the app from its manifest with the backend stand-in running,
 * launches the launcher activity and follows the steps in the file named by -Dzao.steps, one a line:
 * tap X, type ID TEXT, back, wait SECONDS, shot NAME. Not part of the test suite (its name matches no test).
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
        List<String> steps = file.isEmpty() ? Collections.emptyList() : Files.readAllLines(Paths.get(file));
        AppHost host = new AppHost();
        host.launch();
        host.print("start");
        host.waitFor(2);
        host.print("wait 2");
        for (String line : steps) {
            String step = line.trim();
            if (step.isEmpty() || step.startsWith("#")) continue;
            String[] p = step.split("\\s+", 3);
            boolean ok = true;
            switch (p[0]) {
                case "tap": ok = host.tap(step.substring(4).trim()); break;
                case "type": ok = p.length == 3 && host.type(p[1], p[2]); break;
                case "back": host.back(); break;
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
