/*
 * Passes eight resource IDs, in argument order and with the same context, to ResourceLoader.load,
 * all from the constructor.
 */
package com.garlator.tfsdkui.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Loads the given resources through ResourceLoader when constructed.
 */
public class ResourcePreloader {

    public ResourcePreloader(Context context, int resource1, int resource2, int resource3, int resource4,
                             int resource5, int resource6, int resource7, int resource8) {
        new ArrayList<>();
        // Loads run one after another on the calling thread, and if one throws, the later
        // resources are not loaded.
        ResourceLoader.load(context, resource1);
        ResourceLoader.load(context, resource2);
        ResourceLoader.load(context, resource3);
        ResourceLoader.load(context, resource4);
        ResourceLoader.load(context, resource5);
        ResourceLoader.load(context, resource6);
        ResourceLoader.load(context, resource7);
        ResourceLoader.load(context, resource8);
    }

}
