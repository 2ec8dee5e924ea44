package ca.zenvazo.mobile.tvecore.activities;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.spacego.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowPageActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void explore() {
        long t = System.currentTimeMillis();
        HomeActivity home = AppDriver.launchToHome(true);
        System.out.println("HOME in " + (System.currentTimeMillis() - t));
        final ShowPageActivity page = Robolectric.buildActivity(ShowPageActivity.class,
                IntentGenerator.getShowPage(home, 11L)).setup().get();
        boolean ok = AppDriver.pumpUntil(() -> page.findViewById(R.id.sp_progress).getVisibility() != android.view.View.VISIBLE, 15000);
        AppDriver.pumpUntil(() -> false, 3000);
        System.out.println("OK " + ok + "\n" + AppDriver.screenTexts(page));
    }
}
