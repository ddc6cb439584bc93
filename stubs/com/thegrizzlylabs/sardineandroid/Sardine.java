// Stand-in for the sardine-android library's (com.thegrizzlylabs.sardineandroid) Sardine, as this
// app calls it; written from the app's callers (service/SimpleSyncService.java).
package com.thegrizzlylabs.sardineandroid;

import java.io.IOException;
import java.io.InputStream;

/**
 * A WebDAV client. Every url is the full address of a resource.
 */
public interface Sardine {

    /**
     * The user name and password sent with every following request (HTTP basic authentication).
     */
    void setCredentials(String username, String password);

    /**
     * Whether the resource is there.
     */
    boolean exists(String url) throws IOException;

    /**
     * The content of the resource.
     */
    InputStream get(String url) throws IOException;

    /**
     * Stores the data as the resource, creating or replacing it.
     */
    void put(String url, byte[] data) throws IOException;
}
