/*
 * Token pairs a string with a sequential id, that id in base 36 (id 40 gives "14"), and a use
 * count.
 */
package com.zoho.instrument.sql;

class Token {
    String value;
    int count;
    int id;
    String idStr;
	
	public Token(String val, int id) {
		 this.value = val;
		 this.id = id;
		 idStr = Integer.toString(id, 36);
    }

    public String toString() {
	     return "[val=" + value + ", id=" + idStr + "]";
    }
}
