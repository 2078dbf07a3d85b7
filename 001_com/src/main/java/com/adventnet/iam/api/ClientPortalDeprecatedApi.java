package com.adventnet.iam.api;

import com.adventnet.iam.ClientPortalAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;

/**
 * External interface to access  iam related to ClientPortalAPI API
 *
 * */
public interface ClientPortalDeprecatedApi extends ClientPortalAPI {


    /**
     * API for re auth the user using client auth token for a particular user
     *
     * @param portalId  zuid of the portal of the specified user
     * @param userid    zuid of the user
     * @param authtoken client seceret authtoken fetched for the user
     * @param action    service name that needs to be get authenticated
     * @return return the User after authentication
     */
    User validateClientAuthToken(String portalId, String userid, String authtoken, String action, boolean bCommunicate) throws IAMException;


    /**
     * API for creating a client portal for a service
     *
     *
     * @param zuserType Usertype (Zoho User,ZDUser...)
     * @param zuid zuid / zduid of the service (Owner)
     * @param DisplayName Name of the client portal
     * @param email  EmailId, for which the portal needs to be created
     *
     * @return portal Domain name
     *
     */
    String createPortal(int zuserType,String zuid,String DisplayName,String email) throws IAMException;


    /**
     *
     * API for creating a client portal for a service
     *
     * @param zuserType Usertype (Zoho User,ZDUser...)
     * @param zuid zuid / zduid of the service (Owner)
     * @param DisplayName Name of the client portal
     * @param email  EmailId, for which the portal needs to be created
     *
     * @return portal Domain name
     *
     */

    String createPortal(int zuserType,String zuid,String DisplayName,String email,String OrgId) throws IAMException;


    /**
     *
     *  API for fetching the user who in portlet
     *
     * @param portalId  zuid of the portal of the specified user
     * @param emailId  emailId of the user
     * @param portletId service namewhich needs to be used(like crm,support..etc)
     *
     * @return User who's has the emailid registered with the portal
     *
     */

    User getUser(int portalId, String emailId, final String portletId) throws IAMException;
}
