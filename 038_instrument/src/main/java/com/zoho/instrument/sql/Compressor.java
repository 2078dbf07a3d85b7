/*
 * Shrinks a string, such as a SQL query, by splitting it on runs of quotes, semicolons, dots,
 * horizontal whitespace, commas and brackets. Each distinct word and delimiter is stored once in a
 * header, and every occurrence in the payload is replaced by its id. The compress method writes
 * count fields, the word table, the delimiter table and then the payload, and decompress reads the
 * same layout back in that order. Counts and ids are parsed as base-36.
 */
package com.zoho.instrument.sql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Compressor {
	/**
	 * The possessive ++ takes a whole run of delimiter characters as one token, so ", " is a
	 * single delimiter rather than two.
	 */
	private static Pattern querySplitPattern = Pattern.compile("[`;'\"\\.\\h,`)(?]++");

	private static Pattern commaPattern=Pattern.compile("[,]");
	private static Pattern delimSplitPattern=Pattern.compile("[Z]");
	
	/**
	 * Either a run of digits and lowercase letters, which is a token id, or a single X or Y
	 * marker; any text between matches is copied through literally.
	 */
	private static Pattern payloadSplitPattern = Pattern.compile("(?<id>[0-9a-z]++)|(?<sep>[XY])");

	public static String compress(String input) {
		int previous_match_end = 0;
		TokenManager word_mgr = new TokenManager(); // manages tokens seen;
		TokenManager delm_mgr = new TokenManager();

		StringBuilder payload = new StringBuilder();
		Matcher matcher = querySplitPattern.matcher(input);
		while (matcher.find()) {
			// The word is the span between the previous delimiter and this one, and it can be
			// empty, e.g. when the input starts with a delimiter.
			Token wtk = word_mgr.addToken(input, previous_match_end,
					matcher.start());
			payload.append(wtk.idStr).append('X');

			String delimiter = matcher.group(0);
			Token dtk = delm_mgr.addToken(delimiter, true);
			// A null token means the delimiter is written raw; decompress passes it through
			// unchanged because no delimiter character matches payloadSplitPattern.
			String appendStr = ( (dtk == null) ? delimiter:dtk.idStr + 'Y');
			payload.append(appendStr);

			previous_match_end = matcher.end();
		}
		// Adds the trailing word; when the input ends with a delimiter there is nothing left to
		// add.
		if (previous_match_end != input.length()) {
			Token tk = word_mgr.addToken(input, previous_match_end,
					input.length());
			payload.append(tk.idStr).append('X');
		}
		
		StringBuilder out = new StringBuilder();
		
		// layout: 0,<word count>,<delimiter count>,<words ','-separated><delimiters 'Z'-separated><payload>
		
		out.append('0').append(',');
		out.append(word_mgr.getSizeAsString()).append(',');
		out.append(delm_mgr.getSizeAsString()).append(',');
		
		writeHeader(out, word_mgr, ',');
		writeHeader(out, delm_mgr, 'Z');
		out.append(payload);
		return out.toString();
	}

	private static void writeHeader(StringBuilder builder, TokenManager mgr,char separator) {
		// Words never contain ',' because it is a delimiter character, and delimiters never
		// contain 'Z', which is why each table uses that separator.
		for(Token tk : mgr.tokenList){
			builder.append(tk.value);
			builder.append(separator);
		}
	} 	
	
	// payload: base-36 token id followed by X (word) or Y (delimiter); other text is copied as is
	public static String decompress(String input) {
		int previous_match_end = 0;
		StringBuilder out = new StringBuilder();
		//header
		Matcher matcher = commaPattern.matcher(input);
		
		// The leading field is parsed but its value is ignored.
		matcher.find();
		getAsInt(input, previous_match_end, matcher.start());
		previous_match_end = matcher.end();
		
		matcher.find();
		int noOfWordHeaders = getAsInt(input, previous_match_end, matcher.start());
		previous_match_end = matcher.end();
		
		matcher.find();
		int noOfDelimHeaders = getAsInt(input, previous_match_end, matcher.start());
		previous_match_end = matcher.end();
		
		String[] wordHeaders=new String[noOfWordHeaders];
		String[] delimHeaders=new String[noOfDelimHeaders];
		
		for(int i=0;i<noOfWordHeaders;i++){
			matcher.find();
			String word = input.substring(previous_match_end, matcher.start());
			previous_match_end = matcher.end();
			wordHeaders[i]=word;
		}
		
		// usePattern keeps the matcher's current position, so the delimiter scan resumes right
		// after the last word header.
		matcher.usePattern(delimSplitPattern);
		
		for(int i=0;i<noOfDelimHeaders;i++){
			matcher.find();
			String word = input.substring(previous_match_end, matcher.start());
			previous_match_end = matcher.end();
			delimHeaders[i]=word;
		}
		matcher.usePattern(payloadSplitPattern);

		// id holds the most recently parsed id until an X or Y marker chooses which table it
		// indexes.
		int id=-10;
		String[] currentArray = null;
		
		while (matcher.find()) {
			String payloadStr = input.substring(previous_match_end, matcher.start());
			String patternMatched = matcher.group();
			
			out.append(payloadStr);
			
			if(matcher.group("id") != null) {
				// e.g. "aX" sets id to 10 and then appends wordHeaders[10].
				id = Integer.parseInt(patternMatched, 36);// parse base-36 token id
			} else if(matcher.group("sep") != null) {
				currentArray = patternMatched.equals("X") ? wordHeaders : delimHeaders;
				out.append(currentArray[id]);
			}
			previous_match_end = matcher.end();
		}
		// Copies any literal text left after the last match.
		out.append(input.substring(previous_match_end, input.length()));
		return out.toString();
	}
	
	private static int getAsInt(String input,int start,int end){
		String substr=input.substring(start, end);
		return Integer.parseInt(substr, 36);

	}
	
	
}
