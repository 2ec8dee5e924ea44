package ca.zenvazo.mobile.tvecore.fragments.liveschedule;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import ca.zenvazo.mobile.tvecore.AppDriver;
import ca.zenvazo.mobile.tvecore.activities.HomeActivity;
import ca.zenvazo.mobile.tvecore.fragments.homepage.LiveDrawerFragment;
import ca.zenvazo.spacego.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J6ExploreTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    static void frags(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG " + f + " id=" + Integer.toHexString(f.getId()) + " tag=" + f.getTag());
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                System.out.println("   CHILD " + c + " view=" + c.getView());
                View v = c.getView();
                if (v == null || !(c instanceof DailyScheduleFragment)) continue;
                android.support.v7.widget.RecyclerView r = v.findViewById(R.id.schedule_recycler);
                System.out.println("     recycler vis=" + r.getVisibility() + " h=" + r.getHeight() + " items=" + (r.getAdapter() == null ? -1 : r.getAdapter().getItemCount()) + " children=" + r.getChildCount()
                    + " err=" + v.findViewById(R.id.error_message).getVisibility() + " prog=" + v.findViewById(R.id.schedule_progress_bar).getVisibility());
                if (r.getAdapter() != null) {
                    ca.zenvazo.mobile.tvecore.adapters.ScheduleRecyclerAdapter ad = (ca.zenvazo.mobile.tvecore.adapters.ScheduleRecyclerAdapter) r.getAdapter();
                    for (int i = 0; i < ad.getItemCount(); i++) System.out.println("       " + ad.getItemViewType(i) + " " + ca.zenvazo.mobile.tvecore.adapters.ScheduleRecyclerAdapter.getTimestamp(ad.getItem(i)) + " " + ad.getItem(i));
                }
            }
        }
    }

    @Test
    public void explore() {
        long t = System.currentTimeMillis();
        HomeActivity home = AppDriver.launchToHome(true);
        AppDriver.pumpUntil(() -> false, 1500);
        System.out.println("HOME in " + (System.currentTimeMillis() - t));
        frags(home);
        View drawer = home.findViewById(R.id.live_drawer_container);
        System.out.println("drawer vis " + drawer.getVisibility());
        EditText et = drawer.findViewById(R.id.postal_code_et);
        View submit = drawer.findViewById(R.id.submit);
        System.out.println("submit enabled initially " + submit.isEnabled());
        et.setText("K1");
        System.out.println("K1 enabled " + submit.isEnabled());
        et.setText("ZZZ");
        submit.performClick();
        System.out.println("after ZZZ error vis " + drawer.findViewById(R.id.error_header).getVisibility());
        et.setText("k1a 0b1");
        submit.performClick();
        AppDriver.pumpUntil(() -> false, 3000);
        frags(home);
        System.out.println(AppDriver.screenTexts(home));
        AppDriver.pumpUntil(() -> false, 5000);
        shadowOf(home).clickMenuItem(R.id.action_live_tv);
        AppDriver.pumpUntil(() -> false, 3000);
        System.out.println("drawer vis " + drawer.getVisibility());
        System.out.println(AppDriver.screenTexts(home));
        View sched = home.findViewById(R.id.live_drawer_schedule_button);
        System.out.println("sched button " + sched);
        sched.performClick();
        Intent next = AppDriver.nextStarted(home, 3000);
        System.out.println("NEXT " + next + " " + (next == null ? "" : next.getExtras()));
        HomeActivity home2 = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        AppDriver.pumpUntil(() -> false, 8000);
        frags(home2);
        System.out.println(AppDriver.screenTexts(home2));
        System.out.println("TOTAL in " + (System.currentTimeMillis() - t));
    }
}
