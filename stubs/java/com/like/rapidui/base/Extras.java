// Part of the stand-in for the rapidui library's base screens: how jumpTo(Class, Map) puts each
// value into the intent's extras, by the value's type.
package com.like.rapidui.base;

import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

final class Extras {
    private Extras() {
    }

    static void put(Intent intent, Map<String, ?> params) {
        if (params == null) return;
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
    }
}
