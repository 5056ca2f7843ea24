/*
 * Declares an empty public interface with no methods or constants, so implementing it adds only
 * the type itself.
 */
package com.garlator.tfsdkui;

public interface TfSdkUiMarkerA {
}
