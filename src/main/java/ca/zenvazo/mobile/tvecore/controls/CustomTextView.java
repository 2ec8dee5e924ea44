/*
 * Text view that applies a typeface picked from a custom font attribute when it is inflated;
 * setFont switches the typeface later in code.
 */
package ca.zenvazo.mobile.tvecore.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ca.zenvazo.mobile.tvecore.R;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        // Skips font loading in the layout editor preview.
        if(isInEditMode()){
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);

        // Reads the first CustomFont attribute, falling back to the DEFAULT value when it is
        // absent.
        int enumIndex = typedArray == null ? CustomFontEnum.DEFAULT.intValue() : typedArray.getInt(0, CustomFontEnum.DEFAULT.intValue());

        CustomFontEnum customFontEnum = CustomFontEnum.fromEnumIndex(enumIndex);

        setTypeface(customFontEnum.getTypeface(context));

        if (typedArray != null) {
            // The TypedArray is recycled only after its value has been read.
            typedArray.recycle();
        }
    }

    public void setFont(Context context, CustomFontEnum customFontEnum) {
        setTypeface(customFontEnum.getTypeface(context));
    }
}
