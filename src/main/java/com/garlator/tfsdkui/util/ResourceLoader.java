package com.garlator.tfsdkui.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Loads a resource by its id into the resources' cache. Numbers that are no resource id (no package byte) are skipped.
 */
public class ResourceLoader {

    public static void load(Context context, int resourceId) {
        if ((resourceId >>> 24) == 0) return;
        TypedValue value = new TypedValue();
        context.getResources().getValue(resourceId, value, true);
    }
}
