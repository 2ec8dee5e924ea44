/*
 * View helpers. One adds a DialogFragment through a FragmentManager transaction and reports
 * failure through its boolean result instead of throwing. The other gives a view a pressed-state
 * background built from the given color and the app's colorRipple color.
 */
package ca.zenvazo.optinlibrary.common.utils;

import static ca.zenvazo.optinlibrary.common.utils.LogUtils.LOGE;
import static ca.zenvazo.optinlibrary.common.utils.LogUtils.makeLogTag;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.StateSet;
import android.view.View;

import ca.zenvazo.optinlibrary.R;

public final class ViewUtils {

  private static final String TAG = makeLogTag(ViewUtils.class);

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static boolean showDialogFragment(FragmentManager fm, String tag, DialogFragment dialogFragment) {
    try {
      // Create the fragment and show it as a dialog.
      FragmentTransaction ft = fm.beginTransaction();

      ft.add(dialogFragment, tag);
      // commitAllowingStateLoss lets the transaction run even after the host has saved its state,
      // at the risk of losing it on restore; an IllegalStateException from beginTransaction, add
      // or commit returns false.
      ft.commitAllowingStateLoss();

      return true;
    } catch (IllegalStateException ex) {
      LOGE(TAG, "Error occurred while trying to show fragment", ex);
      return false;
    }
  }

  public static void applyPressedState(View view, int color) {
    // The ripple color comes from the app's own colorRipple resource, not from the color argument.
    int rippleColor = view.getResources().getColor(R.color.colorRipple);
    ColorDrawable defaultColorDrawable = new ColorDrawable(color);
    ColorDrawable clickColorDrawable = new ColorDrawable(color);
    if (Build.VERSION.SDK_INT >= 21) {
      // On API 21 and up the ripple is drawn in colorRipple over a plain color content layer, with
      // a null mask.
      view.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor),
          clickColorDrawable, null));
    } else if (Build.VERSION.SDK_INT >= 23) {
      Drawable rippleDrawable = view.getResources().getDrawable(R.drawable.ripple, null);
      view.setForeground(rippleDrawable);
    } else {
      // Below API 21 a StateListDrawable shows the color with colorRipple overlaid while pressed.
      // It falls back to the plain color for any other state because WILD_CARD matches everything,
      // so the pressed entry must be added first, since the first matching state wins.
      ColorDrawable colorDrawable = new ColorDrawable(color);
      colorDrawable.setColorFilter(rippleColor, PorterDuff.Mode.OVERLAY);

      StateListDrawable stateListDrawable = new StateListDrawable();
      stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, colorDrawable);
      stateListDrawable.addState(StateSet.WILD_CARD, defaultColorDrawable);
      view.setBackground(stateListDrawable);
    }

  }
}
