package ca.zenvazo.mobile.tvecore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.spacego.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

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
        final HomeActivity home = AppDriver.launchToHome(true);
        // Home draws its tabs after delayed posts, which run as the looper's clock moves on
        AppDriver.pumpUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            final View rows = home.findViewById(R.id.home_recycler);
            return rows instanceof ViewGroup && rows.isShown() && ((ViewGroup) rows).getChildCount() > 0
                    && rows.getAlpha() == 1f;
        }, 20000);
        System.out.println("---- on the screen ----");
        System.out.print(AppDriver.screenTexts(home));
        final File shot = AppDriver.screenshot(home, new File("target", "home.png"));
        System.out.println("---- screenshot: " + shot.getAbsolutePath());
    }
}
