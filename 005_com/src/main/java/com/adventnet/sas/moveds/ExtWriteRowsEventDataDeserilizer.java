package com.adventnet.sas.moveds;

import com.github.shyiko.mysql.binlog.event.TableMapEventData;
import com.github.shyiko.mysql.binlog.event.WriteRowsEventData;
import com.github.shyiko.mysql.binlog.io.ByteArrayInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

/**
 * Reads a write-rows event (inserted rows) with the temporal cells as text.
 */
public class ExtWriteRowsEventDataDeserilizer extends ExtAbstractRowsEventDataDeserializer<WriteRowsEventData> {

    private boolean mayContainExtraInformation;

    public ExtWriteRowsEventDataDeserilizer(Map<Long, TableMapEventData> tableMapEventByTableId) {
        super(tableMapEventByTableId);
    }

    /**
     * Version 2 events carry an extra-data block after the flags.
     */
    public ExtWriteRowsEventDataDeserilizer setMayContainExtraInformation(boolean mayContainExtraInformation) {
        this.mayContainExtraInformation = mayContainExtraInformation;
        return this;
    }

    @Override
    public WriteRowsEventData deserialize(ByteArrayInputStream inputStream) throws IOException {
        WriteRowsEventData eventData = new WriteRowsEventData();
        eventData.setTableId(readHeader(inputStream, mayContainExtraInformation));
        int numberOfColumns = inputStream.readPackedInteger();
        BitSet includedColumns = inputStream.readBitSet(numberOfColumns, true);
        eventData.setIncludedColumns(includedColumns);
        List<Serializable[]> rows = new ArrayList<>();
        while (inputStream.available() > 0) {
            rows.add(deserializeRow(eventData.getTableId(), includedColumns, inputStream));
        }
        eventData.setRows(rows);
        return eventData;
    }

    /**
     * Reads the six-byte table id, the two flag bytes and, for version 2 events, skips the
     * extra data (its two-byte length counts itself).
     */
    static long readHeader(ByteArrayInputStream inputStream, boolean mayContainExtraInformation) throws IOException {
        long tableId = inputStream.readLong(6);
        inputStream.readInteger(2);
        if (mayContainExtraInformation) {
            int extraInfoLength = inputStream.readInteger(2);
            inputStream.skip(extraInfoLength - 2);
        }
        return tableId;
    }
}
