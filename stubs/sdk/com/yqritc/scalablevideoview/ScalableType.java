// Stand-in for com.yqritc:android-scalablevideoview (not served): how the video fills its view.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    CENTER_CROP
}
