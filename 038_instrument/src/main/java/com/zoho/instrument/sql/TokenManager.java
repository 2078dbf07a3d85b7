/*
 * TokenManager interns strings into Tokens. Each distinct string gets the next id, starting at 0,
 * and every repeat only raises that token's count. tokenList keeps tokens in first-seen order, so
 * a token's list index equals its id.
 */
package com.zoho.instrument.sql;

import java.util.ArrayList;
import java.util.HashMap;

class TokenManager {
    private int                    idGen   = 0;
    private HashMap<String, Token> tokens  = new HashMap<String, Token>();
    ArrayList<Token>               tokenList = new ArrayList<Token>(100);

	/**
	 * For the inputs "ab", "cd", "ab", the ids are 0 and 1, and "ab" ends with a count of 2.
	 */
	Token addToken(String tokStr) {
        Token token = tokens.get(tokStr);
        if (token == null){
            token = new Token(tokStr,idGen++);
            tokens.put(tokStr,token);
            tokenList.add(token);
        }
		
		token.count++;

        return token;
    }

	/**
	 * When the flag is set, strings shorter than 3 characters return null and are neither stored
	 * nor counted.
	 */
	Token addToken(String tokStr,boolean ignoreSmallString) {
	    if (ignoreSmallString) {
            if (tokStr.length() < 3) {
                return null;
            }
        }

		return addToken(tokStr);
	}

    Token addToken(String input, int start, int end){
        String token = input.substring(start, end);

        return addToken(token);
    }

    /**
     * Reports the number of distinct tokens in base 36, so 37 tokens gives "11".
     */
    String getSizeAsString(){
        int size = tokenList.size();
        return Integer.toString(size, 36);
    }
}
