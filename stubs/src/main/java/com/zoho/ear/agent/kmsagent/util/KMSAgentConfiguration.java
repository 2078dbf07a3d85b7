/*
 * Stand-in for the encryption-at-rest library's KMS configuration (com.zoho.ear), which no
 * registry serves: names the KMSAgentMasterInterface class whose master key EncryptAgent uses, and
 * gets that key once.
 */
package com.zoho.ear.agent.kmsagent.util;

import com.zoho.ear.common.util.EARException;

public class KMSAgentConfiguration {

    private static String masterInterfaceClass;
    private static KMSAgentMaster master;

    public static synchronized void setKMSMasterInterfaceClass(String className) {
        masterInterfaceClass = className;
        master = null;
    }

    /**
     * The master key of the named class, made once.
     */
    public static synchronized KMSAgentMaster getMaster() throws EARException {
        if (master == null) {
            if (masterInterfaceClass == null) {
                throw new EARException("No KMS master interface class is set"); //No I18N
            }
            try {
                master = ((KMSAgentMasterInterface) Class.forName(masterInterfaceClass).getDeclaredConstructor().newInstance()).getMasterKey();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new EARException("Can't use the KMS master interface class " + masterInterfaceClass, e); //No I18N
            }
            if (master == null) {
                throw new EARException(masterInterfaceClass + " gave no master key"); //No I18N
            }
        }
        return master;
    }
}
