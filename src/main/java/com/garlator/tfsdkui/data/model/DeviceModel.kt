/*
 * Class with no members; GarlaTorSDK holds one instance and exposes it as model.
 */
package com.garlator.tfsdkui.data.model

class DeviceModel
