/*
 * Contract for objects that write themselves, with a type-and-version header, to a
 * DataOutputStream.
 */
package com.zoho.instrument;

import java.io.DataOutputStream;

public interface MetricsSerializer
{
     void write(DataOutputStream dataOutputStream) throws Exception;
     void writeObjTypeAndVersion(DataOutputStream dataOutputStream) throws Exception;
}
