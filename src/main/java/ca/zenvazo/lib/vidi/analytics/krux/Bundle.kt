/*
 * Returns a copy of the Bundle with every non-empty String value rewritten by applyConstraints.
 * The receiver itself is left unchanged.
 */
package ca.zenvazo.lib.vidi.analytics.krux

import android.os.Bundle

internal fun Bundle.updateAttributes(): Bundle {
    return (clone() as Bundle).apply {
        this@updateAttributes.keySet().forEach {
            // Non-String values, and keys whose read throws, keep their cloned value.
            try {
                val value = this@updateAttributes.get(it)
                if (value is String && value.isNotEmpty()) {
                    putString(it, value.applyConstraints())
                }
            } catch (e: Exception) {
                // values that can't be read are left unchanged
            }
        }
    }
}
