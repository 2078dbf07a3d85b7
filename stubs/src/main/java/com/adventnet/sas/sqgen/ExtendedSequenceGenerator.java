/*
 * Stand-in for the application-server framework's per-user sequence generator
 * (com.adventnet.sas.sqgen), which no registry serves: it hands out the IDs of one user's block
 * (see SASUserScopingEngine), in order, from the start of the block.
 */
package com.adventnet.sas.sqgen;

import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sas.ds.DSParams;
import com.adventnet.sas.ds.SASUserScopingEngine;

public class ExtendedSequenceGenerator implements SequenceGenerator {

    private String name;
    private long start;
    private long current;

    /**
     * Starts again from the beginning of the user's block.
     */
    public synchronized void init(Long userId) {
        start = SASUserScopingEngine.getStartId(userId);
        current = start - 1;
    }

    public void init(String name) {
        this.name = name;
    }

    public synchronized Object nextValue() {
        if (current + 1 >= start + DSParams.SQ_BLOCK_SIZE) {
            throw new IllegalStateException("The ID block of sequence " + name + " is used up"); //No I18N
        }
        return ++current;
    }

    public synchronized Object currentValue() {
        return current;
    }

    public synchronized Object setValue(Object value) throws DataAccessException {
        current = ((Number) value).longValue();
        return current;
    }

    public void cleanup() {
    }

    public void remove() {
    }

    public void renameTo(String newName) {
        name = newName;
    }
}
