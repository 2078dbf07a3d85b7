/*
 * Stand-in for the persistence framework's holder of a generated value, which no registry serves:
 * what a row holds in a column whose value the database is to generate, until the row is added
 * (see Row.get(int)); adding the row sets the value.
 */
package com.adventnet.persistence.internal;

public class UniqueValueHolder {

    private Object value;

    /**
     * The generated value, or null before the row is added.
     */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "<to be generated>" : String.valueOf(value); //No I18N
    }
}
