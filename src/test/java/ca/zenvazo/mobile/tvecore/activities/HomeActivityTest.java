package ca.zenvazo.mobile.tvecore.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void explore() {
        long t0 = System.currentTimeMillis();
        final HomeActivity home = HomeDriver.launch();
        System.out.println("TIME launch " + (System.currentTimeMillis() - t0));
        View root = home.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) HomeDriver.rows(home);
        System.out.println("ITEMS " + list.getAdapter().getItemCount());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            System.out.println(" type " + list.getAdapter().getItemViewType(i));
        }
        // scroll to the bottom
        for (int k = 0; k < 10; k++) {
            list.scrollBy(0, 2000);
            HomeDriver.until(() -> false, 300);
        }
        System.out.println("ITEMS after scroll " + list.getAdapter().getItemCount());
        // network switch
        ViewGroup nets = home.findViewById(R.id.network_container);
        nets.getChildAt(1).performClick();
        HomeDriver.until(() -> false, 3000);
        System.out.println("---- after switch ----");
        System.out.print(AppDriver.screenTexts(home));
        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        HomeDriver.until(() -> false, 3000);
        list = (RecyclerView) HomeDriver.rows(pager.getChildAt(pager.getChildCount() - 1));
        System.out.println("ROWS " + list);
        for (int p = 0; p < pager.getChildCount(); p++) {
            View l = pager.getChildAt(p).findViewById(R.id.home_recycler);
            System.out.println("page " + p + " " + l + " items=" + (((RecyclerView) l).getAdapter() == null ? -1 : ((RecyclerView) l).getAdapter().getItemCount()));
        }
        System.out.print(AppDriver.screenTexts(home));
        // All shows tab
        pager.setCurrentItem(1);
        HomeDriver.until(() -> false, 3000);
        System.out.println("---- all shows ----");
        System.out.print(AppDriver.screenTexts(home));
        HomeActivityTest0.dump(home.findViewById(R.id.viewpager), "");
    }
}
