/*
 * Works out the close and member-removal actions for service orgs during user deletion and sends
 * each one to Util.serviceOrgAPI, ServiceOrgAPIRestProtoImpl or a REST proto PUT. getInstance
 * hands out one shared instance. Before closing an app, the code checks whether another open
 * service org of a different type shares the zid; if one does, only this org's status changes. The
 * two closed-in-IAM updates catch and log every exception, so a caller looping over many apps
 * keeps going.
 */
package com.zoho.accounts.internal.ca;

import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgAPIRestProtoImpl;
import com.zoho.iam2.rest.ServiceOrgUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceOrgAPIInvoker implements AppServiceAPIInvoker {

	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIInvoker.class.getName());
	/**
	 * Created eagerly; with the private constructor, this is the only instance.
	 */
	private static final ServiceOrgAPIInvoker INSTANCE = new ServiceOrgAPIInvoker();

	private ServiceOrgAPIInvoker() {
	}

	public static AppServiceAPIInvoker getInstance() {
		return INSTANCE;
	}

	@Override
	public void removeMember(AppService sorg, String zuid) throws IAMException {
		// Long.parseLong throws NumberFormatException for a null or non-numeric zuid before any
		// API call is made.
		Util.serviceOrgAPI.deleteMember(sorg.getOrgType(), sorg.getZID(), Long.parseLong(zuid));
	}

	@Override
	public void closeMember(AppService sorg, String zuid) throws IAMException {
		// Unlike removeMember, the membership row is kept and only its status is set to 2.
		Util.serviceOrgAPI.updateMemberStatus(sorg.getOrgType(), sorg.getZID(), Long.parseLong(zuid), 2);
	}

	@Override
	public void closeApp(AppService sorg) throws IAMException {
		closeServiceOrg(sorg);
	}

	public static void closeServiceOrg (AppService sorg) throws IAMException  {


		/*  If another open service org of a different type shares this zsoid, the zsoid is not closed;
		 *  only the status of this service org is changed.
		 */

		boolean closeSorg = true;
		List<ServiceOrg> allSorgs = Util.serviceOrgAPI.getAllServiceOrgsForSoid(sorg.getOrgType(), sorg.getZID());
		// If the list is null or has a single entry, the loop is skipped and closeSorg stays true,
		// so the full close runs.
		if(allSorgs != null && allSorgs.size() > 1 ) {
			for(ServiceOrg subOrgs: allSorgs) {
				// Closed orgs and orgs of the same type never block the close; one open org of any
				// other type is enough to keep the zid open.
				if(!subOrgs.isClosed() && subOrgs.getOrgType() != sorg.getOrgType()) {
					closeSorg = false;
					break;
				}
			}
		}

		if(closeSorg) {
			Util.serviceOrgAPI.closeServiceOrg(sorg.getOrgType(), sorg.getZID());
		} else {
			// Only this org's status is set to 2, and the shared zid stays open for the other org
			// types.
			ServiceOrgAPIRestProtoImpl.changeServiceOrgStatus(sorg.getOrgType(), sorg.getZID(), 2);
		}

	}

	@Override
	public void updateAppAsClosedInIAM(AppService accCloseOrg) {
		int orgType = accCloseOrg.getOrgType();
		String zid = accCloseOrg.getZid();
		// Used only in log text; for example, orgType 5 and zid "123" give "5_123".
		String appId = orgType+"_"+zid;
		try {
			LOGGER.log(Level.WARNING, "@@@DeleteUser : Closing Service Org. AppId:{0}", new Object[] {appId});
			// The URI takes the converted org type as the parent and the original type as the
			// sub-service; the body sets account status 4.
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgSubServiceURI(Integer.valueOf(orgOrgType), zid, Integer.valueOf(orgType)),
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setAccountStatus(4).build());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while updating service-org status. AppId:" + appId, e);
		}
	}

	@Override
	public void updateMemberAsClosedInIAM(AppService serviceOrg, User user) {
		int orgType = serviceOrg.getOrgType();
		String zid = serviceOrg.getZid();
		String appId = orgType+"_"+zid;
		try {
			LOGGER.log(Level.INFO, "@@@DeleteUser : Closing Member in Service Org. AppId:{0}, Zuid:{1}", new Object[] {appId, user.getZuid()});
			// The string zid is parsed here, so a non-numeric zid ends in the catch below and is
			// only logged.
			Util.serviceOrgAPI.updateMemberStatus(orgType, Long.parseLong(zid), user.getZUID(), 4);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while updating service-org member status. AppId:" + appId + ", Zuid:" + user.getZuid(), e);
		}
	}

}
