/*
 * Imports exported data while keeping each user-space ID at the same position in the importing
 * user's SAS block, so most IDs need no mapping-table lookup. The ID-retaining flow is on unless
 * the request's "use-default-importer" extra info is true. A lazily built IDConverter, sourced
 * from the last exported auto ID, shifts Long IDs of non-common-space tables. Other IDs, and the
 * whole default flow, are handled by DefaultDCImporter. After import, a positive SQGEN_BATCH from
 * the export meta updates the batch and reinitialises the sequence generator.
 */
package com.zoho.accounts.ediscovery.agent.dcmigration;

import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.accounts.ediscovery.agent.EDiscoveryRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class IDRetainingDCImporter extends DefaultDCImporter {

    private static final Logger LOGGER = Logger.getLogger(IDRetainingDCImporter.class.getName());

    private boolean useIDRetainingFlow = true;

    public IDRetainingDCImporter(EDiscoveryRequest request) {
        super(request);
        // A missing value becomes the string "null", which parses as false, so the ID-retaining
        // flow stays on.
        Object useDefaultFlow = request.getExtraInfo("use-default-importer");
        if (Boolean.parseBoolean(String.valueOf(useDefaultFlow))) {
            useIDRetainingFlow =  false;
        }
        LOGGER.log(Level.FINE, "Is IDRetaining Flow used : {0}", useIDRetainingFlow);
    }

    public boolean useIDRetainingFlow() {
        return useIDRetainingFlow;
    }

    protected IDConverter idMapper;

    /**
     * Built on first use and then reused. The source user's SAS ID is derived from the last
     * exported auto ID.
     */
    protected IDConverter getIdMapper() throws Exception {
        if (idMapper == null) {
            long exportAutoID = getLastExportedAutoID();
            long exportUserSasID = SasIDRange.getSasIDFromAutoID(exportAutoID);
            idMapper  = IDConverter.getConverterForCurrentSpace(exportUserSasID);
        }
        return idMapper;
    }

    @Override
    public void importTable(Persistence persistence, String tableName, int startIndex) throws Exception {

        try {
            super.importTable(persistence, tableName, startIndex);
        } catch(Exception e) {
            // The original import exception is rethrown even if reinitialising the sequence
            // generator fails.
            try {
                LOGGER.log(Level.WARNING, "@@@DCM_IMPORT Reinitializing sequence generator on table import failure.");
                reinitSequenceGenerator();
            } catch(Exception e1) {
            }
            throw e;
        }
    }

    @Override
    public void postProcessImport() throws Exception {
        super.postProcessImport();
        if (useIDRetainingFlow() ) {
            updateBatchAndReinitSeqGenerator(request);
        }
    }

    public static void updateBatchAndReinitSeqGenerator(EDiscoveryRequest request) throws Exception {
        // A missing key yields -1, so both the batch update and the generator init are skipped.
        long sqBatch = (long) request.getDcExportMeta().getOrDefault("SQGEN_BATCH", -1L);
        if (sqBatch > 0) {
            DCMigrationUtil.checkAndUpdateBatch(sqBatch);
            DCMigrationUtil.initSeqGenerator();
        }
    }

    @SuppressWarnings("unused")
    protected void reinitSequenceGenerator() throws Exception {

    }

    @Override
    protected String getNewUHV(String tableName, String column, Object oldUHV, Row newRow) throws Exception {
        // Only Long values outside common-space tables are shifted. The new ID is written into
        // newRow and also returned.
        if (useIDRetainingFlow() && !isCommonSpaceTable(tableName) && oldUHV instanceof Long) {
            long newID = getIdMapper().getConvertedId((Long) oldUHV);
            newRow.set(column, newID);
            return String.valueOf(newID);
        }
        return super.getNewUHV(tableName, column, oldUHV, newRow);
    }

    @Override
    public String getEquivalentIDForOldID(String tableName, String columnName, Object oldID) throws Exception {
        // Tables flagged for mapping-table lookup, and common-space tables, go to the superclass
        // lookup. Numeric strings such as "123" are parsed before conversion.
        if (useIDRetainingFlow() && !fetchEquivalentIDFromIdMappingTable(tableName, columnName) && !isCommonSpaceTable(tableName)) {
            Long oldIdLong = checkAndGetLong(oldID);
            if (oldIdLong != null) {
                long newID = getIdMapper().getConvertedId(oldIdLong);
                return String.valueOf(newID);
            }
        }
        return super.getEquivalentIDForOldID(tableName, columnName, oldID);
    }

    /**
     * Returns null instead of throwing for null or non-numeric input, which makes the caller fall
     * back to the superclass.
     */
    private static Long checkAndGetLong(Object val) {
        try {
            return (val instanceof Long) ? (Long) val : Long.parseLong(String.valueOf(val));
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * In the ID-retaining flow, only the first mapping is saved. After that, mappings are skipped
     * unless storeNewIDInIdMappingTable returns true for the table.
     */
    private boolean isSampleIDMappingAdded = false;

    @Override
    protected void saveNewIDForOldID(String tableName, String columnName, String oldID, String newID) throws Exception {
        if (useIDRetainingFlow() && isSampleIDMappingAdded && !storeNewIDInIdMappingTable(tableName)) {
            return;
        }
        isSampleIDMappingAdded = true;
        super.saveNewIDForOldID(tableName, columnName, oldID, newID);
    }

    // To be overriden based on deployment type
    @SuppressWarnings("static-method")
    protected boolean storeNewIDInIdMappingTable(String tableName) {
        return false;
    }

    @SuppressWarnings("static-method")
    protected boolean fetchEquivalentIDFromIdMappingTable(String tableName, String columnName) {
        return false;
    }

    @Override
    public JSONObject processIDMappingRequest(JSONArray inputIDs) throws Exception{
        // Only the first input ID is answered, mapped to the current user's SAS ID. Null input
        // yields null.
        if (useIDRetainingFlow()) {
            if (inputIDs != null) {
                String oldId = (String) inputIDs.optString(0);
                long newUserID = DCMigrationUtil.getCurrentUserSASID();
                return new JSONObject().put(oldId, newUserID);
            }
            return null;
        }
        return super.processIDMappingRequest(inputIDs);
    }

}
