package com.garlator.tfsdkui;

/**
 * Color resource ids.
 */
public final class ColorRes {
	    public static final int tfsdkui_red = R.color.tfsdkui_red;
}
