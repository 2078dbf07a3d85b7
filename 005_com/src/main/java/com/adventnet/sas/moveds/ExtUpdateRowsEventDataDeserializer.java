/*
 * Turns the body of an update-rows event into UpdateRowsEventData. After the shared header come
 * the column count and two bitmaps: the columns present in each before-image and those present in
 * each after-image. Rows then follow as before and after pairs until the stream is exhausted, each
 * image decoded by the inherited deserializeRow with its own bitmap.
 */
package com.adventnet.sas.moveds;

import com.github.shyiko.mysql.binlog.event.TableMapEventData;
import com.github.shyiko.mysql.binlog.event.UpdateRowsEventData;
import com.github.shyiko.mysql.binlog.io.ByteArrayInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

/**
 * Reads an update-rows event as pairs of before and after images, the temporal cells as text.
 */
public class ExtUpdateRowsEventDataDeserializer extends ExtAbstractRowsEventDataDeserializer<UpdateRowsEventData> {

    /**
     * When true, readHeader skips the extra-data block after the flag bytes; it stays false until
     * the setter is called.
     */
    private boolean mayContainExtraInformation;

    public ExtUpdateRowsEventDataDeserializer(Map<Long, TableMapEventData> tableMapEventByTableId) {
        super(tableMapEventByTableId);
    }

    public ExtUpdateRowsEventDataDeserializer setMayContainExtraInformation(boolean mayContainExtraInformation) {
        this.mayContainExtraInformation = mayContainExtraInformation;
        return this;
    }

    @Override
    public UpdateRowsEventData deserialize(ByteArrayInputStream inputStream) throws IOException {
        UpdateRowsEventData eventData = new UpdateRowsEventData();
        eventData.setTableId(ExtWriteRowsEventDataDeserilizer.readHeader(inputStream, mayContainExtraInformation));
        int numberOfColumns = inputStream.readPackedInteger();
        // The before bitmap precedes the after bitmap in the stream, and each has numberOfColumns
        // bits, so these two reads must keep this order.
        BitSet before = inputStream.readBitSet(numberOfColumns, true);
        BitSet after = inputStream.readBitSet(numberOfColumns, true);
        eventData.setIncludedColumnsBeforeUpdate(before);
        eventData.setIncludedColumns(after);
        List<Map.Entry<Serializable[], Serializable[]>> rows = new ArrayList<>();
        while (inputStream.available() > 0) {
            // Within a pair the before-image comes first, so swapping these reads would decode
            // each image with the other's bitmap and misalign every later pair. For example, if
            // the before bitmap includes columns 0, 2 and 3 and the after bitmap only column 3,
            // each pair reads cells for three columns and then for one.
            Serializable[] beforeImage = deserializeRow(eventData.getTableId(), before, inputStream);
            Serializable[] afterImage = deserializeRow(eventData.getTableId(), after, inputStream);
            rows.add(new AbstractMap.SimpleEntry<>(beforeImage, afterImage));
        }
        eventData.setRows(rows);
        return eventData;
    }
}
