/*
 * Class with no members; GarlaTorSDK holds one instance and exposes it as navigator.
 */
package com.garlator.tfsdkui.navigation

class Navigator
