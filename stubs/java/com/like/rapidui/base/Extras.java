// Part of the stand-in for the rapidui library's base screens: the intent jumpTo(Class, Map) starts,
// each value put into its extras by the value's type.
package com.like.rapidui.base;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

final class Extras {
    private Extras() {
    }

    /** An intent for cls from context with each value of params in the extras (Integer, String, Serializable). */
    static Intent intent(Context context, Class<?> cls, Map<String, ?> params) {
        Intent intent = new Intent(context, cls);
        if (params == null) return intent;
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                intent.putExtra(entry.getKey(), (Integer) value);
            } else if (value instanceof String) {
                intent.putExtra(entry.getKey(), (String) value);
            } else if (value instanceof Serializable) {
                // ArrayList, Long, Boolean, ... (the lists must hold Serializable items)
                intent.putExtra(entry.getKey(), (Serializable) value);
            }
        }
        return intent;
    }
}
