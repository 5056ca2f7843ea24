/*
 * Mirrors the R.styleable entries of three attribute sets. Each int[] holds the attribute ids of
 * one declare-styleable. Each int field is an index into that array, used to read a TypedArray
 * returned by obtainStyledAttributes.
 */
package com.garlator.tfsdkui;

/**
 * Styleable resource ids.
 */
public final class StyleableRes {
	    /**
	     * Passed to obtainStyledAttributes; the dotSize, gapSize, scrollSpeed and visibleItems
	     * indexes below then read from the result.
	     */
	    public static final int[] TfsdkuiScrollingPagerIndicator = R.styleable.TfsdkuiScrollingPagerIndicator;

	    public static final int TfsdkuiScrollingPagerIndicator_dotSize = R.styleable.TfsdkuiScrollingPagerIndicator_dotSize;

	    public static final int TfsdkuiScrollingPagerIndicator_gapSize = R.styleable.TfsdkuiScrollingPagerIndicator_gapSize;

	    public static final int TfsdkuiScrollingPagerIndicator_scrollSpeed = R.styleable.TfsdkuiScrollingPagerIndicator_scrollSpeed;

	    public static final int TfsdkuiScrollingPagerIndicator_visibleItems = R.styleable.TfsdkuiScrollingPagerIndicator_visibleItems;

	    /**
	     * Its tfcolor, tftext and tftextcolor indexes only apply to a TypedArray obtained with
	     * this array.
	     */
	    public static final int[] TFCustomButton = R.styleable.TFCustomButton;

	    public static final int TFCustomButton_tfcolor = R.styleable.TFCustomButton_tfcolor;

	    public static final int TFCustomButton_tftext = R.styleable.TFCustomButton_tftext;

	    public static final int TFCustomButton_tftextcolor = R.styleable.TFCustomButton_tftextcolor;

	    /**
	     * Its single layout index reads the attribute from a TypedArray obtained with this array.
	     */
	    public static final int[] TfsdkuiCustomButton = R.styleable.TfsdkuiCustomButton;

	    public static final int TfsdkuiCustomButton_layout = R.styleable.TfsdkuiCustomButton_layout;
}
