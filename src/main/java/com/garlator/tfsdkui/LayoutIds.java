/*
 * Gives the two button layouts' R.layout ids fields of the same names on one class.
 */
package com.garlator.tfsdkui;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
	    public static final int tfsdkui_layout_btn_tf_custom = R.layout.tfsdkui_layout_btn_tf_custom;

	    public static final int tfsdkui_layout_custom_button = R.layout.tfsdkui_layout_custom_button;
}
