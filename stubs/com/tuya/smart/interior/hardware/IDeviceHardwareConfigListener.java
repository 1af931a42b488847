/* Stand-in for the Tuya SDK's hardware config listener type (not served); the project names it only as a parameter. */
package com.tuya.smart.interior.hardware;

public interface IDeviceHardwareConfigListener {
}
