/* Stand-in for the Ayla SDK (not served): a value written to a property, with the time the cloud took it. */
package com.aylanetworks.aylasdk;

import java.util.Date;

public class AylaDatapoint<T> {
    private final Date createdAt;

    AylaDatapoint(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
