package com.tellavo.zao.host;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;

/**
 * The README's start command (start.sh): boots the app from its manifest with the backend stand-in running,
 * launches the launcher activity and follows the steps in the file named by -Dzao.steps, one a line:
 * tap X, type ID [TEXT], enter ID, hold X, scroll ID [left|right], back, allow / deny (a system permission dialog),
 * photo FILE / video FILE (onto the device's gallery), copy TEXT, away, page METHOD ARGS, link URL, wait SECONDS, shot NAME.
 * In a step, {sms} stands for the last SMS code the backend printed to the log (what a person reads there); a
 * relative FILE is read from the directory start.sh was called in (-Dzao.cwd). Not part of the test suite (its name
 * matches no test). It runs on a phone-sized screen, 360x640dp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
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
        DeviceMediaStore.install();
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
                case "type": ok = p.length > 1 && host.type(p[1], p.length > 2 ? p[2] : ""); break;
                case "back": host.back(); break;
                case "allow": ok = host.answerPermissions(true); break;
                case "deny": ok = host.answerPermissions(false); break;
                case "scroll": ok = p.length > 1 && (p.length == 2 ? host.scroll(p[1]) : host.scrollSideways(p[1], p[2].equals("left"))); break;
                case "enter": ok = p.length > 1 && host.enter(p[1]); break;
                case "hold": ok = host.hold(step.substring(5).trim()); break;
                case "photo":
                case "video": {
                    File f = new File(step.substring(6).trim());
                    if (!f.isAbsolute()) f = new File(System.getProperty("zao.cwd", "."), f.getPath());
                    ok = f.isFile();
                    if (ok) System.out.println("   on the device: " + DeviceMediaStore.put(f, p[0].equals("video")));
                    host.settle();
                    break;
                }
                case "copy": host.copy(step.substring(5)); break;
                case "away": host.away(); break;
                case "link": ok = p.length > 1 && host.link(p[1]); break;
                case "page": ok = p.length > 1 && host.page(p[1], p.length > 2 ? p[2] : ""); break;
                case "wait": host.waitFor(Double.parseDouble(p[1])); break;
                case "shot": System.out.println("   picture: " + host.shot(p[1]).getAbsolutePath()); break;
                default: ok = false;
            }
            if (!ok) System.out.println("! step not done: " + step + host.whyNotDone());
            host.print(step);
            Activity a = host.current();
            if (a == null) break;
        }
    }
}
