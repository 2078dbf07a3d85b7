package com.adventnet.iam;

import java.util.List;

/**
 * App services: the service orgs and app accounts that a service keeps for an organisation, with
 * their members, by org type. K is the kind of app service and V its member.
 */
public interface AppServiceAPI<K extends AppService, V extends AppServiceMember> extends AppServiceAPIAgentCache<K, V> {

	public String addAppServiceToPartner(int orgType, String partnerZid, String orgName, String orgDisplayName, String screenName, String domain, final String userEmailId, final String password, final String firstName, final String lastName, final boolean isOnetimePassword, final String zarid) throws IAMException;

	public boolean associateRelation(int orgType, String zid, String parentZid, int relType) throws IAMException;

	public boolean disassociateRelation(int orgType, String zid) throws IAMException;

	public boolean assignAsSuperAccount(int orgType, String zid, int accountType) throws IAMException;

	public boolean removeSuperAccount(int orgType, String zid) throws IAMException;

	public List<K> _getAppServicesFromZid(int orgType, String[] zids) throws IAMException;

	public boolean updateAppServicePreference(int orgType, String zid, AppServicePreference appServicePreference) throws IAMException;

	public boolean updateAppServiceFinancialSettings(int orgType, String zid, AppServiceFinancialSettings appServiceFinancialSettings) throws IAMException;
}
