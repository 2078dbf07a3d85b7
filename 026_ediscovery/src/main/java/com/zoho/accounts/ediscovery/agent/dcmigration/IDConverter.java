/*
 * Translates IDs from one SAS user's ID block to another's by adding the constant gap between the
 * two block starts, with a reverse offset for mapping back. For example, with block size B,
 * converting from user 3 to user 5 gives an offset of 4B - 2B = 2B, so 2B+7 becomes 4B+7.
 */
package com.zoho.accounts.ediscovery.agent.dcmigration;

import com.zoho.accounts.ediscovery.common.EDiscoveryException;

public class IDConverter {

    private SasIDRange from;
    private SasIDRange to;
    private long convertOffset;
    private long reverseConvertOffset;

    public IDConverter(long from, long to) {
        this.from = new SasIDRange(from);
        this.to = new SasIDRange(to);

        convertOffset = this.to.getStart() - this.from.getStart();
        reverseConvertOffset = this.from.getStart() - this.to.getStart();
    }

    public SasIDRange getFromRange() {
        return from;
    }

    public SasIDRange getToRange() {
        return to;
    }

    /**
     * Strict variant: rejects IDs outside the source block instead of passing them through.
     */
    public long checkAndGetConvertedId(Long id) throws Exception {
        if (!from.isIDinRange(id)) {
            throw new EDiscoveryException("Input ID not in source ID range. ID: " + id);
        }
        return id.longValue() + convertOffset;
    }

    /**
     * IDs outside the source block are returned unchanged, so shared or foreign IDs survive
     * conversion.
     */
    public long getConvertedId(Long id) {
        if (!from.isIDinRange(id)) {
            return id;
        }
        return id.longValue() + convertOffset;
    }

    public long getOriginalIDForNewID(Long id) throws EDiscoveryException {
        if (!to.isIDinRange(id)) {
            throw new EDiscoveryException("Input ID not in new ID range. ID: " + id);
        }
        return id.longValue() + reverseConvertOffset;
    }

    @Override
    public String toString() {
        return from + " to " + to;
    }

    public static IDConverter getConverterForCurrentSpace(long sourceUserID) throws Exception {
        long importUserSasID = DCMigrationUtil.getCurrentUserSASID();
        return new IDConverter(sourceUserID, importUserSasID);
    }
}
