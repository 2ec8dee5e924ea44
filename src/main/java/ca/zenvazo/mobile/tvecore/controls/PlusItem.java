/*
 * Builds a centered text row in code with 16 dp padding on all sides. Its text is the
 * plus_item_text string formatted with the media's name.
 */
package ca.zenvazo.mobile.tvecore.controls;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;

import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.spacego.R;

/**
 * Last row of a show's episode list, pointing to more of the show in the Plus app.
 */
public class PlusItem extends AppCompatTextView {

    public PlusItem(Context context) {
        super(context);

        final int padding = HelperMethods.convertDpToPixels(context, 16);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
    }

    public void setMedia(Media media) {
        // Media must not be null; its name is the format argument.
        setText(getResources().getString(R.string.plus_item_text, media.getName()));
    }
}
