/*
 * Stand-in for the application-server framework's repository of sequence generators
 * (com.adventnet.sas.sqgen), which no registry serves: one ExtendedSequenceGenerator a user, for the
 * user that the thread works for.
 */
package com.adventnet.sas.sqgen;

import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.sas.ds.SASThreadLocal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExtendedSequenceGeneratorRepository {

    private static final Map<Long, ExtendedSequenceGenerator> GENERATORS = new ConcurrentHashMap<Long, ExtendedSequenceGenerator>();

    public static SequenceGenerator getSequenceGenerator() {
        Long userId = SASThreadLocal.getUserId();
        if (userId == null) {
            throw new IllegalStateException("The thread works for no user"); //No I18N
        }
        return GENERATORS.computeIfAbsent(userId, id -> {
            ExtendedSequenceGenerator generator = new ExtendedSequenceGenerator();
            generator.init("SQGen_" + id); //No I18N
            generator.init(id);
            return generator;
        });
    }
}
