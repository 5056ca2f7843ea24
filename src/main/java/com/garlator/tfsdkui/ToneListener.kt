package com.garlator.tfsdkui

interface ToneListener {

}
