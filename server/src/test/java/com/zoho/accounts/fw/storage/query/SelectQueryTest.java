/*
 * Builds a SelectQuery with columns, paging, criteria, a sort and a group-by function, and
 * compares its query string with a fixed text. It then rebuilds the query from its JSON form and
 * compares again. A second test covers OR-only criteria and inputs the builders reject by
 * throwing.
 */
package com.zoho.accounts.fw.storage.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.accounts.audit.common.VOBase;
import com.zoho.accounts.fw.storage.query.Criteria.CriteriaComparator;

import org.json.JSONObject;
import org.junit.Test;

public class SelectQueryTest {

    @Test
    public void buildsQueryStringAndSurvivesSerialization() {
        SelectQuery query = new SelectQuery(new Table("accounts", "audit", "signin", "zuid_7", 10L, 20L)); //No I18N
        query.includeColumn("ip", "time").from(20).size(100); //No I18N
        // The quote inside the value is doubled in the output, as 'o''neil'.
        query.setCriteria(new Criteria("user", CriteriaComparator.EQUALS, "o'neil").and("time", CriteriaComparator.BETWEEN, 1L, 2L)); //No I18N
        query.sort(new SortColumn("time")).addFunction(new GroupByColumn("byType", "type").subFunction(new CountFunction("count", "id"))); //No I18N
        // The sort has no direction given and comes out as DESC. The group-by function adds
        // nothing to the query string. Paging prints from and size as "SIZE 20,100".
        String expected = "SELECT ip , time FROM accounts.audit.signin.zuid_7 WHERE user = 'o''neil' AND  ( time BETWEEN 1 and 2 ) ORDER BY time DESC SIZE 20,100;"; //No I18N
        assertEquals(expected, query.toQueryString());

        SelectQuery read = VOBase.getInstance(new JSONObject(query.serializeObject()).toString());
        assertEquals(expected, read.toQueryString());
        // Functions are compared by toString because the query string leaves them out.
        assertEquals(query.getFunction().get(0).toString(), read.getFunction().get(0).toString());
    }

    @Test
    public void orWithoutOwnConditionAndRejectedValues() {
        // A Criteria with no condition of its own starts the group at the first or().
        Criteria either = new Criteria().or("a", CriteriaComparator.IN, 1, 2).or("b", CriteriaComparator.IS_NULL); //No I18N
        assertEquals(" ( a IN ( 1 , 2 ) OR b IS NULL  )", either.toQueryString()); //No I18N
        // Mixed value types in IN are refused.
        assertTrue(rejects(() -> new Criteria("a", CriteriaComparator.IN, 1, "2"))); //No I18N
        // EQUALS with no value is refused.
        assertTrue(rejects(() -> new Criteria("a", CriteriaComparator.EQUALS))); //No I18N
        assertTrue(rejects(() -> new CountFunction("c", "id").subFunction(new CountFunction("d", "id")))); //No I18N
    }

    /**
     * Only a RuntimeException counts as a rejection. A Runnable cannot throw checked exceptions.
     */
    private static boolean rejects(Runnable r) {
        try {
            r.run();
            return false;
        } catch (RuntimeException e) {
            return true;
        }
    }
}
