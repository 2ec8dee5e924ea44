/*
 * Runs with the app's own manifest and resources under Robolectric and checks that the application
 * is a TVEApplication, the launcher intent opens SplashActivity, and the brand's config URLs hold
 * both at start and after LocalConfigManager.init runs again on the same application.
 */
package ca.zenvazo.mobile.tvecore.managers.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.TVEApplication;
import ca.zenvazo.mobile.tvecore.activities.SplashActivity;
import ca.zenvazo.mobile.tvecore.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-up set-up from the app's own manifest and string resources. */
@RunWith(RobolectricTestRunner.class)
public class LocalConfigManagerTest {

    @Test
    public void theStartReadsItsConfigUrlsFromTheResources() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TVEApplication);
        assertEquals(SplashActivity.class.getName(), AppDriver.launcherIntent().getComponent().getClassName());
        // Both URLs point at the local host on port 18080, so config requests reach a server on
        // the test machine.
        assertEquals("http://localhost:18080/config/global.json", Constants.brand.getConfigURL());
        assertEquals("http://localhost:18080/config/navwebtile.json", Constants.brand.getNavWebTileConfigURL());

        // set up again, as a restarted process does
        LocalConfigManager.getInstance().init(app);
        assertEquals("http://localhost:18080/config/global.json", Constants.brand.getConfigURL());
    }
}
