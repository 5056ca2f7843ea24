/*
 * Empty callback interface, passed to GarlaTorSDK.initialize and stored as its callback.
 */
package com.garlator.tfsdkui

interface SdkCallback {

}
