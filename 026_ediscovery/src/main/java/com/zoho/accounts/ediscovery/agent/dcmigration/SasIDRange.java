/*
 * Models the ID block owned by a SAS user ID: with block size B, user n owns IDs from (n-1)*B to
 * n*B-1.
 */
package com.zoho.accounts.ediscovery.agent.dcmigration;

import com.adventnet.sas.ds.DSParams;

public class SasIDRange {

    private long start;
    private long end;
    private long userid;

    public SasIDRange(long userId) {
        // User IDs of 1 or less are rejected.
        if (userId <= 1) {
            throw new IllegalArgumentException("Invalid user_id " + userId);
        }
        this.userid = userId;
        this.start = (userId - 1) * DSParams.SQ_BLOCK_SIZE;
        this.end = (userId * DSParams.SQ_BLOCK_SIZE) - 1;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean isIDinRange(Long id) {
        return id.longValue() >= getStart() && id.longValue() <= getEnd();
    }

    @Override
    public String toString() {
        return start + " : " + end;
    }

    public Long getUserId() {
        return userid;
    }

    /**
     * Inverse mapping: an auto ID of 2B+5 gives 2+1 = 3, the user whose block contains it.
     */
    public static long getSasIDFromAutoID(long userAutoID) {
        return (Math.abs(userAutoID / DSParams.SQ_BLOCK_SIZE) + 1);
    }

}
