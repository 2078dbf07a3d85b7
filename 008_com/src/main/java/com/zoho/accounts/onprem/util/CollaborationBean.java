/*
 * Implements the Collaboration interface with empty bodies: every reserve, unreserve, associate
 * and rename method returns without acting or throwing, and dataSpaceExists answers true, so
 * callers that check for a data space before reserving it always see it as present.
 */
package com.zoho.accounts.onprem.util;

import com.adventnet.collaboration.Collaboration;
import com.adventnet.persistence.DataObject;

public class CollaborationBean implements Collaboration
{

   public void reserveDataSpace(String dataSpaceId) throws Exception {
   }

   public void reserveDataSpace(String dataSpaceId, String serverID) throws Exception {
   }

   public void reserveDataSpace(String dataSpaceId, String... dataLink) throws Exception {
   }

   public void reserveDataSpace(String dataSpaceId, String serverID, String... dataLink) throws Exception {
   }

   public void reserveDataSpace(String dataSpaceId, DataObject dataObject, String... dataLink) throws Exception {
   }

   public void reserveDataSpace(String dataSpaceId, DataObject dataObject, String serverID, String... dataLink) throws Exception {
   }

   public void unreserveDataSpace(String dataSpaceId) throws Exception {
   }

   /**
    * Returns true for every id, including null, without any lookup.
    */
   public boolean dataSpaceExists(String dataSpaceId) throws Exception {
      return true;
   }

   public void associateDataSpaceName(String dataSpaceName, String serverId, String... dataLink) throws Exception {
   }

   public void associateDataSpaceName(String dataSpaceName, String serverId, DataObject dataObject, String... dataLink) throws Exception {
   }

   public void updateDataSpaceName(String newDataSpaceName, String oldDataSpaceName) throws Exception {
   }
   
}
