/*
 * QueryTrimmer.trim turns literal values into "...": the operand after = or <=, the list of an IN,
 * and all tuples of VALUES, which collapse to one (...). A space before the parenthesis is
 * dropped, and a space after a comma makes no difference.
 */
package com.zoho.instrument.sql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QueryTrimmerTest {

    @Test
    public void literalsBecomePlaceholders() {
        assertEquals("SELECT * FROM t WHERE x IN(...) AND id =... AND name <=...",
                QueryTrimmer.trim("SELECT * FROM t WHERE x IN (1,'a') AND id = 5 AND name <= 'b'").toString());
        assertEquals("SELECT * FROM t WHERE x IN(...)", QueryTrimmer.trim("SELECT * FROM t WHERE x IN (1, 'a')").toString());
        assertEquals("INSERT INTO t VALUES(...)", QueryTrimmer.trim("INSERT INTO t VALUES (1,'x'),(2,'y')").toString());
    }
}
