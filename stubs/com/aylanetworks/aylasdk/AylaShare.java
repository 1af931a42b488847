/* Stand-in for the Ayla SDK (not served): a device shared by its owner with another account. */
package com.aylanetworks.aylasdk;

public class AylaShare {
    private final String resourceId;
    private final String userEmail;
    String id;
    String owner;

    AylaShare(String resourceId, String userEmail) {
        this.resourceId = resourceId;
        this.userEmail = userEmail;
    }

    public String getId() {
        return id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
