package com.adventnet.iam.api;

import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceAPI;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.zoho.accounts.IAMAPIAccessHandler;

import java.util.List;
import java.util.Map;

/**
 * Internal operations shared by app services. K and V carry the service and member types through
 * to AppServiceAPI, and AppAccountVOInternalAPI fixes them to AppAccount and AccountMember. The
 * whole interface is marked InvisibleAPI.
 */
@IAMAPIAccessHandler.InvisibleAPI
public interface AppServiceInternalAPI<K extends AppService, V extends AppServiceMember> extends AppServiceAPI<K, V>{

    /**
     * getResourceZaid
     * @param  appService {@link AppService}
     * @return {@link String}
     */
    public String getResourceZaid(AppService appService)throws IAMException;

    /**
     * <p>summary:get the child service/service_keys of the specified service.</p>
     * @param serviceId {@link Integer} parent serviceID
     * @param serviceKey {@link String} child service_key
     * @return {@link Map<Integer, List<String>>}
     * @throws IAMException
     */
    public Map<Integer, List<String>> getChildAppServices(int serviceId, String serviceKey)throws IAMException;

    /**
     * <p>summary:check the user has r/w access for the given app service api</p>
     * @param service {@link AppService}
     * @param scopeKey {@link String}
     * @throws IAMException
     */
    public void validateUserRoleForAPIAccess(AppService service, String scopeKey) throws IAMException;
}
