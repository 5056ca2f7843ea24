/*
 * Empty listener interface; GarlaTorSDK exposes one fixed instance through its listener property.
 */
package com.garlator.tfsdkui

interface SdkListener {

}
