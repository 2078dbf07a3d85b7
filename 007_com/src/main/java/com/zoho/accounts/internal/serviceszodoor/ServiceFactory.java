/*
 * Maps an org type to the integration that serves it; only TRANSMAILSORG yields an instance.
 */
package com.zoho.accounts.internal.serviceszodoor;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.AccountsConstants;

import java.util.logging.Logger;

public class ServiceFactory {

  static final Logger LOGGER = Logger.getLogger(ServiceFactory.class.getName());

  public static ServicesZodoorIntegration createServiceInstance(AccountsConstants.OrgType orgType) throws IAMException {
    switch (orgType) {
      case TRANSMAILSORG:
        return new TransmailServicesZodoorIntegration();
      // Every other org type ends here with SORG101.
      default:
        throw new IAMException(IAMException.IAMErrorCode.SORG101);
    }
  }
}
