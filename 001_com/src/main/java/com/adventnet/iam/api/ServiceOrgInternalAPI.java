/*
 * Declares two internal ServiceOrgAPI operations: migrating a user into an org by id with an org
 * name, and adding a list of ServiceOrgMember entries between a target service and a source
 * service.
 */
package com.adventnet.iam.api;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.iam.ServiceOrgMember;

import java.util.List;

public interface ServiceOrgInternalAPI extends  ServiceOrgAPI {
  
  public boolean migrateToOrg(int source_service_id, long to_service_id, long user_id, long org_id, String orgName) throws IAMException;

  public boolean _addMembers(int targetServiceId, long sourceServiceId,List<ServiceOrgMember> memberList) throws IAMException;
}
