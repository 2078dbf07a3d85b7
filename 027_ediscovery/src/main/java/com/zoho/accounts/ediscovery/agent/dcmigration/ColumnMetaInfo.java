/*
 * Collects, per table, which columns hold each kind of IAM identifier and which act as implicit
 * foreign keys, as reported by a DefaultDCImporter. getInstance builds one shared instance on
 * first use, and its constructor calls loadColumnMeta. That method asks the importer for one
 * table-to-columns map per handled IAM_MAPPING_KEYS value and regroups them by table, so lookups
 * need only the table name.
 */
package com.zoho.accounts.ediscovery.agent.dcmigration;

import com.zoho.accounts.ediscovery.common.EDUtil.IAM_MAPPING_KEYS;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ColumnMetaInfo {
    /**
     * Once set, later getInstance calls return this instance and ignore the importer they are
     * given.
     */
    private static ColumnMetaInfo columnMetaData;

    private ColumnMetaInfo () {
    }

    public ColumnMetaInfo (DefaultDCImporter importer) {
        loadColumnMeta(importer);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static ColumnMetaInfo getInstance (DefaultDCImporter importer) {
        if (columnMetaData == null) {
            synchronized (ColumnMetaInfo.class) {
                if (columnMetaData == null) {
                    ColumnMetaInfo metaData = new ColumnMetaInfo(importer);
                    columnMetaData = metaData;
                }
            }
        }
        return columnMetaData;
    }

    private Map<String, List<String>> tableVsImplicitFKColumns = Collections.emptyMap();
    private final Map<String, Map<IAM_MAPPING_KEYS, List<String>>> tableVsIamIDFieldColumns = new HashMap<>();

    /**
     * The implicit-FK map is replaced outright, but IAM entries are only added or overwritten per
     * key, so a repeat call keeps tables the importer no longer reports. Enum values without a
     * case hit the default branch and are skipped.
     */
    public void loadColumnMeta (DefaultDCImporter importer) {
        tableVsImplicitFKColumns = importer.getCustomFKColumns();
        for (IAM_MAPPING_KEYS key : IAM_MAPPING_KEYS.values()) {
            Map<String, List<String>> meta;
            switch (key) {
                case ZOID:
                    meta = importer.getZOIDColumns();
                    break;
                case ZUID:
                    meta = importer.getZuidColumns();
                    break;
                case ZSOID:
                    meta = importer.getZSOIDColumns();
                    break;
                case ZAAID:
                    meta = importer.getZAAIDColumns();
                    break;
                case GROUP:
                    meta = importer.getZGROUPIdColumns();
                    break;
                case CLIENT_ZOID:
                    meta = importer.getClientZOIDColumns();
                    break;
                case CLIENT_ZUID:
                    meta = importer.getClientZUIDColumns();
                    break;
                case CLIENT_ZAAID:
                    meta = importer.getClientZAAIDColumns();
                    break;
                case CLIENT_ACPSECRET:
                    meta = importer.getClientACPSecretColumns();
                    break;
                default:
                    continue;
            }
            addIAMFieldsColumnsMeta(meta, key);
        }
    }

    /**
     * Inverts one key's table→columns map into table→(key→columns). For example, a ZUID map
     * {A:[c1]} and then a ZOID map {A:[c2]} leave A → {ZOID:[c2], ZUID:[c1]}, with the EnumMap
     * ordering keys by declaration.
     */
    private void addIAMFieldsColumnsMeta (Map<String, List<String>> tableVsColumns, IAM_MAPPING_KEYS type) {
        for (String table : tableVsColumns.keySet()) {
            Map<IAM_MAPPING_KEYS, List<String>> typeVsColumns = tableVsIamIDFieldColumns.computeIfAbsent(table, e -> new EnumMap<>(IAM_MAPPING_KEYS.class));
            typeVsColumns.put(type, tableVsColumns.get(table));
        }
    }

    /**
     * Returns null, not an empty map, for a table that no importer map mentioned.
     */
    public Map<IAM_MAPPING_KEYS, List<String>> getIAMIDFieldColumnsMeta (String table) {
        return tableVsIamIDFieldColumns.get(table);
    }

    public List<String> getImplicitFKColumns(String table) {
        // A table with no entry yields the immutable empty list.
        return tableVsImplicitFKColumns.getOrDefault(table, Collections.emptyList());
    }
}
