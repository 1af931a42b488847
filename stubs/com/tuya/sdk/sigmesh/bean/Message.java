/* Stand-in for the Tuya SIG-mesh message (not served); the project names it only as a parameter. */
package com.tuya.sdk.sigmesh.bean;

public class Message {
}
