/*
 * Static helpers for a small script syntax of quoted strings and bracketed argument lists.
 * getParameter walks an expression once, tracking quote state and bracket depth, and returns the
 * raw text of one comma-separated argument at the outer bracket level; the numbered and int
 * variants are built on it. splitWithQuotesAndParentheses splits a statement on a separator only
 * outside quotes and brackets. quoteString and unquoteString convert between plain text and
 * single-quoted escaped literals. No state is shared; each method works only on its arguments.
 */
package com.dorvovik;

import java.util.ArrayList;

public class Script {

	/**
	 * Arguments are counted only at depth 1, the first bracket level; deeper brackets and quoted
	 * text are passed over, and inside quotes an escaped character is jumped. Example: for
	 * "f(a,(b,c),'x,y')" and index 1, the comma at 3 moves the start to 4, the inner comma is at
	 * depth 2, and the comma at 9 returns "(b,c)"; index 2 returns "'x,y'" at the closing bracket.
	 * Returns null if the index is past the last argument or no bracket opens.
	 */
	public static String getParameter(String expr, int paramIndex) {
		if(expr == null) return null;
		int startIndex = -1, depth = 0, parameterIndex = 0;
		char ch;
		boolean inQuotes = false;
		for(int i=0; i<expr.length(); i++) {
			ch = expr.charAt(i);
			if(inQuotes && ch=='\\') { //escaped characters
				i++;
			} else if(ch=='\'') {
				inQuotes = !inQuotes;
			} else if(!inQuotes && (ch=='(' || ch=='[')) { //start depth
				if(++depth==1) startIndex = i+1;
			} else if(!inQuotes && (ch==')' || ch==']')) { //end depth
				if(depth==1 && paramIndex==parameterIndex) return expr.substring(startIndex, i);
				depth--;
			} else if(inQuotes || depth!=1) { //either in quoted string or depth 2> (depth 1 is the indendation level, 0 is the statement)
				continue;
			} else if(ch==',') { //new parameter
				if(paramIndex==parameterIndex) return expr.substring(startIndex, i);
				parameterIndex++;
				startIndex = i+1;
			}
		}
		return null;
	}
	
	public static String getFirstParameter(String expr) {
		return getParameter(expr, 0);
	}
	
	public static String getSecondParameter(String expr) {
		return getParameter(expr, 1);
	}
	
	public static String getThirdParameter(String expr) {
		return getParameter(expr, 2);
	}
	
	/**
	 * Falls back to defaultValue both when the argument is missing and when its trimmed text is
	 * not an int.
	 */
	public static int getIntParameter(String expr, int parameterIndex, int defaultValue) {
		String s = getParameter(expr, parameterIndex);
		if(s==null) return defaultValue;
		
		int i = defaultValue;
		try {
			i = Integer.parseInt(s.trim());
		} catch(Exception e) {}
		return i;
	}
	
	public static boolean parseBoolean(String s) {
		if(s==null) return false;
		// Only "true" in any letter case or the exact text "1" give true; spaces are not trimmed,
		// so " true" gives false.
		return (s.toLowerCase().equals("true") || s.equals("1")); //should catch most syntaxes
	}
	
	/**
	 * Matches "__" plus macroName either as the whole string or followed directly by "(", so
	 * "__set" and "__set(x)" match but "__settle" does not.
	 */
	public static boolean isMacro(String s, String macroName) {
		if(!s.startsWith("__")) return false;
		if(!s.startsWith(macroName, 2)) return false;
		if(s.length()==macroName.length() + 2) return true;
		return (s.charAt(macroName.length()+2)=='(');
	}
	
	/**
	 * startPos is expected at an opening bracket; returns the index of the bracket that brings the
	 * depth back from 1, or -1 if there is none.
	 */
	public static int getMatchingEndParenthesisIndex(String str, int startPos) {
		if(str==null) return -1;
		int depth = 0;
		for(;startPos<str.length(); startPos++) {
			if(str.charAt(startPos)=='(' || str.charAt(startPos)=='[') {
				depth++;
			} else if(str.charAt(startPos)==')' || str.charAt(startPos)==']') {
				if(depth==1) return startPos;
				depth--;
			}
		}
		return -1;
	}
	
	/**
	 * Pieces keep their quotes and brackets, and empty pieces are dropped, so splitting "a,,(b,c)"
	 * on ',' gives "a" and "(b,c)". Unbalanced input only prints a warning, and the pieces are
	 * still returned.
	 */
	public static String[] splitWithQuotesAndParentheses(String str, char splitCharacter) {
		if(str.indexOf(splitCharacter)==-1) return new String[]{str};
		if(splitCharacter==' ' && str.indexOf('\'')==-1 && str.indexOf('(')==-1 && str.indexOf('[')==-1) return str.split("\\s+");
		ArrayList list = new ArrayList();
		StringBuffer currentBlockStrBuffer = new StringBuffer();
		boolean inQuote = false;
		int parenthesisDepth = 0;
		char ch;
		for(int i=0; i<str.length(); i++) {
			ch = str.charAt(i);
			if(inQuote && ch=='\\' && i<str.length()-2) {
				currentBlockStrBuffer.append(ch);
				currentBlockStrBuffer.append(str.charAt(++i));
			} else {
				if(ch=='\'') inQuote = !inQuote;
				else if(!inQuote && (ch=='(' || ch=='[')) parenthesisDepth++;
				else if(!inQuote && (ch==')' || ch==']')) parenthesisDepth--;
				if(ch==splitCharacter && !inQuote && parenthesisDepth==0) {
					if(currentBlockStrBuffer.length() > 0) list.add(currentBlockStrBuffer.toString());
					currentBlockStrBuffer.setLength(0);
				} else currentBlockStrBuffer.append(ch);
			}
		}
		if(currentBlockStrBuffer.length() > 0) list.add(currentBlockStrBuffer.toString());
		if(inQuote) Console.println("Warning: Missing ending quote in " + str);
		if(parenthesisDepth!=0) Console.println("Warning: Parentheses do no match in " + str);
		return (String[])list.toArray(new String[list.size()]);
	}
	
	public static boolean isQuoted(String str) {
		return (str != null && str.startsWith("'") && str.endsWith("'")); 
	}

	public static String quoteString(String str) {
		// Backslashes are doubled first, so the backslashes added for newlines and quotes are not
		// doubled again.
		return "'" + str.replaceAll("\\\\", "\\\\\\\\").replaceAll("\n", "\\\\n").replaceAll("'", "\\\\'") + "'";
	}
	
	public static String unquoteString(String str) {
		str = str.trim();
		if(str.startsWith("'") && str.endsWith("'")) {
			str = str.substring(1, str.length()-1);
			int index = -1;
			// Each escape collapses in place: a backslash before n becomes a newline, any other
			// backslash is dropped and the next character kept, so 'it\'s' becomes it's. The next
			// search starts past the kept character, so an escaped backslash is not read as a new
			// escape.
			do {
				index = str.indexOf('\\', index+1);
				// A backslash as the last character is left as it is.
				if(index==-1 || index>=str.length()-1) break;
				char ch = str.charAt(index+1);
				if(ch=='n') {
					str = str.substring(0, index) + '\n' + str.substring(index+2);
				} else {
					str = str.substring(0, index) + str.substring(index+1);
				}
			} while(true);
		}
		return str;
	}
	
}
