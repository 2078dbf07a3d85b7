/*
 * Stand-in for the application-server framework's data-space API (com.adventnet.collaboration),
 * which no registry serves; the program's CollaborationBean implements it.
 */
package com.adventnet.collaboration;

public interface Collaboration {

    void reserveDataSpace(String dataSpaceId) throws Exception;

    void reserveDataSpace(String dataSpaceId, String serverID) throws Exception;

    boolean dataSpaceExists(String dataSpaceId) throws Exception;

    void associateDataSpaceName(String dataSpaceName, String serverId, String... dataLink) throws Exception;
}
