/* Stand-in for the Tuya mesh SDK's client status type (not served); the project names it only as a return type. */
package com.tuya.smart.android.blemesh.bean;

public enum MeshClientStatusEnum {
}
