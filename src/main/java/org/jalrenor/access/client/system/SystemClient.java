package org.jalrenor.access.client.system;

import java.io.IOException;

import org.jalrenor.access.client.AccessClientBase;
import org.jalrenor.access.common.ServiceId;

/**
 * Every call here goes to the server and may throw IOException. getAccessServiceId asks the server
 * rather than deriving the id locally.
 */
public interface SystemClient extends AccessClientBase<SystemClient> {

    /**
     * downloads the System.zip stream to target dir provided from the REST endpoint
     */
    void exportAccessServer() throws IOException;

    /**
     * replaces the old state with the current uploaded System.zip stream
     */
    void importAccessServer() throws IOException;

    /**
     * returns the server name
     */
    String getAccessServerName() throws IOException;

    /**
     * returns the system info section of the system info endpoint
     */
    SystemInfo getInfo() throws IOException;

    /**
     * returns the Access service id, which is derived from this Access server url, so in contrast to the ping message,
     * this is a call made to the server
     */
    ServiceId getAccessServiceId() throws IOException;
}
