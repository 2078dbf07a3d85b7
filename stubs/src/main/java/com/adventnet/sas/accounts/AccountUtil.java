/*
 * Stand-in for the grid's account utility (com.adventnet.sas.accounts), which no registry serves.
 * Creating data-space accounts provisions database servers, which this host does not have.
 */
package com.adventnet.sas.accounts;

import com.adventnet.sas.provisioning.ExecutionException;

public class AccountUtil {

    /**
     * Commits the data spaces that the account creation under the given status made.
     */
    public static void addAccounts(String accountCreationStatus) throws Exception {
        throw new ExecutionException("The grid's account creation is not available on this host (" + accountCreationStatus + ")"); //No I18N
    }
}
