/*
 * With only one constant, every device falls into the same kind.
 */
package com.quaberix.flexcoder2.config;

/**
 * The kind of device the app runs on (AppConfig.deviceType).
 */
public enum DeviceType {
    DEVICE_ANDROID
}
