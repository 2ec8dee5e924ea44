package ca.zenvazo.mobile.tvecore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.HomeDriver;
import ca.zenvazo.spacego.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void browsesEachTabOfTheCurrentNetwork() {
        final HomeActivity home = HomeDriver.launch();
        System.out.println("XX tabs " + HomeDriver.tabs(home));
        System.out.println("XX rows " + HomeDriver.rowTexts(HomeDriver.rows(home)));
        RecyclerView shows = HomeDriver.tab(home, "All Shows");
        System.out.println("XX shows " + HomeDriver.rowTexts(shows));
        System.out.println("XX bar " + ((ViewGroup) HomeDriver.page(home).findViewById(R.id.indexable_scrollbar)).getChildCount());
        ((ViewGroup) home.findViewById(R.id.network_container)).getChildAt(1).performClick();
        HomeDriver.until(() -> "Kitchen Nights".equals(""), 3000);
        System.out.println("XX gusto tabs " + HomeDriver.tabs(home) + " rows " + (HomeDriver.rows(home) == null ? null : HomeDriver.rowTexts(HomeDriver.rows(home))));
        RecyclerView clips = HomeDriver.tab(home, "Clips");
        System.out.println("XX clips " + clips.getAdapter().getItemCount());
        System.out.println("XX clip rows " + HomeDriver.rowTexts(clips));
        HomeDriver.until(() -> false, 2000);
        System.out.println("XX clip rows " + HomeDriver.rowTexts(clips));
        StandInServers.setOutage("/collections/203/");
        HomeDriver.text(home.findViewById(R.id.home_sliding_tabs), "Movies").performClick();
        HomeDriver.until(() -> HomeDriver.page(home) != null && HomeDriver.page(home).findViewById(R.id.tv_error).isShown(), 5000);
        System.out.println("XX error " + HomeDriver.page(home).findViewById(R.id.tv_error).isShown());
    }
}
