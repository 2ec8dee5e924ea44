/*
 * Runs the whole start-up in a single test and reports what Home ends with, on stdout and as a PNG
 * file. The NATIVE graphics mode on the class is what lets AppDriver.screenshot draw real pixels.
 */
package ca.zenvazo.mobile.tvecore;

import ca.zenvazo.mobile.tvecore.activities.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): the stand-in servers, then the app from its launcher through the splash and the
 * opt-in terms to Home; prints what Home shows and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void start() throws Exception {
        // Home draws its tabs after delayed posts: HomeDriver runs the looper's clock on until the rows show
        final HomeActivity home = HomeDriver.launch();
        System.out.println("---- on the screen ----");
        System.out.print(AppDriver.screenTexts(home));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        final File shot = AppDriver.screenshot(home, new File("target", "home.png"));
        System.out.println("---- screenshot: " + shot.getAbsolutePath());
    }
}
