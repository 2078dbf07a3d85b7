/*
 * Masks literal values in a query string. A comparison operator followed by a quoted string or a
 * number becomes the operator plus "...", and a parenthesised list of literals becomes "(...)".
 * The trim method walks the matches from left to right, copies the text between them, and lets
 * appendReplacement choose the replacement from whichever named group matched.
 */
package com.zoho.instrument.sql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryTrimmer {

	public static Pattern pattern;
	static {
		String space = "\\h*?";
		String open_bracket = space+"\\("+space;
		String close_bracket = space+"\\)"+space;
		String criteria = "(?<Crit>[<=>]{1,2})"+space;
		String number = "[-]?[\\d]++[\\.]?[\\d]*+[Ee]?[\\d]*+";
		String varchar1 = "(?<Quot1>['\"])(?:(?!\\k<Quot1>).)*+\\k<Quot1>";
		String varchar2 = "(?<Quot2>['\"])(?:(?!\\k<Quot2>).)*+\\k<Quot2>";

		String _col = criteria+"(?:(?:"+varchar1+")|(?:"+number+"))";
		// A row also takes one trailing comma, which lets a following row start exactly where this
		// match ends.
		String _row = open_bracket + "(?:(?:(?:"+varchar2+")|(?:"+number+"))"+space+",?"+space+")+"+close_bracket+",?";   // (val1, 'val2')
		String regex = "(?<Row>("+_row+"))|(?:"+_col+")";
		pattern = Pattern.compile(regex,Pattern.MULTILINE);
	}
	
	public static StringBuilder trim(String str){
		int previous_match_end = 0;
		
		StringBuilder builder = new StringBuilder();
		Matcher matcher = pattern.matcher(str);
		while(matcher.find()){
			builder.append(str.substring(previous_match_end, matcher.start()));		
			appendReplacement(matcher, previous_match_end, builder);
			previous_match_end = matcher.end();
		}
		builder.append(str.substring(previous_match_end, str.length()));
		
		return builder;
	}

	private static void appendReplacement(Matcher matcher, int prevEnd, StringBuilder builder){
		String criteriaMatch = matcher.group("Crit");
		String rowMatch= matcher.group("Row");
		if(criteriaMatch != null){
			// e.g. "id = 5" matches "= 5" and becomes "id =...".
			builder.append(criteriaMatch).append("...");
		}else if(rowMatch != null){
			// A row that begins exactly where the previous match ended prints nothing, so
			// "(1,'a'),(2,'b')" collapses to one "(...)"; a row at the very start of the string is
			// also dropped.
			if(prevEnd != matcher.start()){
				builder.append("(...)");
			}
		}else{
			throw new RuntimeException(QueryTrimmer.class.getName()+" unexpected code executed!! Matcher:"+matcher);
		}
	}
}
