/* Stand-in for the Tuya SDK's mesh network record (not served); the project names it only as a parameter. */
package com.tuya.smart.sdk.bean;

public class BlueMeshBean {
}
