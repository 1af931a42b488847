/* Stand-in for the Tuya SDK's group dps event (not served): a group's new dps. */
package com.tuya.smart.interior.event;

public class GroupDpsUpdateEventModel {
    public final String dps;
    public final long groupId;

    public GroupDpsUpdateEventModel(String dps, long groupId) {
        this.dps = dps;
        this.groupId = groupId;
    }
}
