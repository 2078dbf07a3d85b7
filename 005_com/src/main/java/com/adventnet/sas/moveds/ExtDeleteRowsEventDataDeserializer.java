/*
 * Turns the body of a delete-rows event into DeleteRowsEventData. The header reader shared with
 * ExtWriteRowsEventDataDeserilizer gives the table id. The column count and the included-columns
 * bitmap follow, then the row images one after another. The table-map events passed to the
 * constructor go to the superclass, whose deserializeRow decodes each row for that table id.
 */
package com.adventnet.sas.moveds;

import com.github.shyiko.mysql.binlog.event.DeleteRowsEventData;
import com.github.shyiko.mysql.binlog.event.TableMapEventData;
import com.github.shyiko.mysql.binlog.io.ByteArrayInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

/**
 * Reads a delete-rows event (the deleted rows' images) with the temporal cells as text.
 */
public class ExtDeleteRowsEventDataDeserializer extends ExtAbstractRowsEventDataDeserializer<DeleteRowsEventData> {

    /**
     * When true, readHeader skips the extra-data block after the flag bytes; it stays false until
     * the setter is called.
     */
    private boolean mayContainExtraInformation;

    public ExtDeleteRowsEventDataDeserializer(Map<Long, TableMapEventData> tableMapEventByTableId) {
        super(tableMapEventByTableId);
    }

    public ExtDeleteRowsEventDataDeserializer setMayContainExtraInformation(boolean mayContainExtraInformation) {
        this.mayContainExtraInformation = mayContainExtraInformation;
        return this;
    }

    @Override
    public DeleteRowsEventData deserialize(ByteArrayInputStream inputStream) throws IOException {
        DeleteRowsEventData eventData = new DeleteRowsEventData();
        eventData.setTableId(ExtWriteRowsEventDataDeserilizer.readHeader(inputStream, mayContainExtraInformation));
        int numberOfColumns = inputStream.readPackedInteger();
        BitSet includedColumns = inputStream.readBitSet(numberOfColumns, true);
        eventData.setIncludedColumns(includedColumns);
        List<Serializable[]> rows = new ArrayList<>();
        // The event carries no row count, so rows are read back to back until no bytes remain; a
        // body with no rows yields an empty list.
        while (inputStream.available() > 0) {
            rows.add(deserializeRow(eventData.getTableId(), includedColumns, inputStream));
        }
        eventData.setRows(rows);
        return eventData;
    }
}
