/*
 * Stats added to TimeSeriesDispatcher within one minute are drained as a single StatsVO,
 * marshalled to bytes, and unmarshalled again. The test checks that the name, sum, count, minute
 * and space survive the round trip.
 */
package com.zoho.instrument;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;

public class MarshallerTest {

    /** Values of one minute are summed, marshalled with the param name compressed, and read back whole. */
    @Test
    public void aggregatedStatsSurviveMarshalling() throws Exception {
        // Subtracting 120000 ms puts the minute two minutes back, and both values land at +1000
        // and +5000 ms inside it. The drain bound, minute + 60000, is one minute past its start.
        long minute = DateUtil.getRoundOffMinute(System.currentTimeMillis()) - 120000;
        TimeSeriesDispatcher.add("MI_Queue_Full_LINE", minute + 1000, 2, StatsVO.AggregationPolicy.SUM, Stats.Scope.JVM, StatsVO.Space.FRAMEWORK);
        TimeSeriesDispatcher.add("MI_Queue_Full_LINE", minute + 5000, 3, StatsVO.AggregationPolicy.SUM, Stats.Scope.JVM, StatsVO.Space.FRAMEWORK);
        List<StatsVO> drained = TimeSeriesDispatcher.getStatsHolder().drain(minute + 60000);
        assertEquals(1, drained.size());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Marshaller.writeDataToOutputStream(Marshaller.marshall(drained), out);
        List<StatsVO> read = (List<StatsVO>) Marshaller.unmarshall(new ByteArrayInputStream(out.toByteArray()));

        StatsVO vo = read.get(0);
        assertEquals("MI_Queue_Full_LINE", vo.getParamName());
        // The SUM policy adds 2 and 3 to give 5.0, and the two calls give a count of 2. The stored
        // time is the minute's start, not the first value's +1000 ms.
        assertEquals(5.0, vo.getValue(), 0);
        assertEquals(2, vo.getCount());
        assertEquals(minute, vo.getTime());
        assertEquals(StatsVO.Space.FRAMEWORK, vo.getSpace());
    }
}
