/*
 * Image view that holds a checked flag, exposes it as the state_checked drawable state, and flips
 * it on every click.
 */
package ca.zenvazo.lib.vidi.player.control

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

internal class CheckableImageView(context: Context, attributeSet: AttributeSet?): AppCompatImageView(context, attributeSet), Checkable {
    private var isChecked = false
    private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so state_checked can be merged into the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun setOnClickListener(clickListener: View.OnClickListener?) {
        // Toggling runs before the caller's listener, so that listener already sees the new state;
        // a null listener still leaves the view toggling on click.
        super.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                toggle()

                if (null != clickListener) {
                    clickListener.onClick(view)
                }
            }
        })
    }


    override fun isChecked(): Boolean {
        return isChecked
    }

    override fun toggle() {
        setChecked(!isChecked)
    }

    override fun setChecked(checked: Boolean) {
        // Redraws only on an actual change.
        if (isChecked != checked) {
            isChecked = checked
            refreshDrawableState()
        }
    }
}
