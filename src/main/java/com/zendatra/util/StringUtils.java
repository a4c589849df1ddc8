/*
 * Static helpers for converting between naming styles, joining lists, testing for blank strings,
 * URL-encoding with %20 for spaces, shortening text with an ellipsis and computing edit distance.
 * Of these, trim, upperFirst, join, isBlank, isEmpty and abbreviate accept null input.
 */
package com.zendatra.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class StringUtils 
{
	public static String trim(String string)
	{
		return string == null ? string : string.trim();
	}
	
	public static String toCamelCase(String s) 
	{
		// Each part is proper-cased, so "USER_NAME" becomes "UserName"; every part must be
		// non-empty, since toProperCase reads its first character.
		String[] parts = s.split("_");
		String camelCaseString = ""; 
		for (String part : parts)  
			camelCaseString = camelCaseString + toProperCase(part); 

		return camelCaseString;  
	}

	public static String toCamelCaseLowerFirst(String s)
	{
		return lowerFirst(toCamelCase(s));
	}
	
	public static String toProperCase(String s) 
	{
		return s.substring(0, 1).toUpperCase() +
			   s.substring(1).toLowerCase();
	}
	
	public static String lowerFirst(String input)
	{
		return 
			Character.toLowerCase(new Character(input.charAt(0)))
	        + (input.length() > 1 ? input.substring(1) : "");
	}
	
	@SuppressWarnings("boxing")
    public static String upperFirst(final String input) 
    {
        if (input == null) return null;
        if (input.length() == 0) return "";
        if (input.length() == 1 ) return input.toUpperCase();

        // Unlike toProperCase, the rest is kept as it is: "hELLO" becomes "HELLO".
        return
       		Character.toUpperCase(new Character(input.charAt(0)))
            + (input.length() > 1 ? input.substring(1) : "");
    }
	
    
	/**
     * Joins the list of elements with the given separator. Returns an empty string for a null or empty list.
     */
    @SuppressWarnings("boxing")
    public static String join(List<?> elements, String separator) 
    {
        String text = "";
        if (elements == null || elements.isEmpty())
        	return "";
        
        int i = 0;
        // The loop stops before the last element, leaving i at size - 1 so that element is
        // appended without a separator: [a, b, c] with "&" gives "a&b&c".
        for (i = 0; i < elements.size() - 1; i++)
            text += elements.get(i) + separator;
        
        text += elements.get(i);
        return text;
    }
    
    public static String joinNonEmpty(List<?> elements, String separator) 
    {
    	List<Object> nonEmpty = new ArrayList<Object>();
    	for ( Object object : elements ) 
    	{
    		// Only nulls are dropped and empty strings stay, so [a, null, "", b] with "," gives
    		// "a,,b".
    		if ( object == null )
    			continue;
    		nonEmpty.add( object );
    	}
    	return join( nonEmpty, separator);
    }

	public static String joinNonEmpty(String separator, Object... objects) 
	{
		List<Object> nonEmpty = new ArrayList<Object>();
    	for ( Object object : objects ) 
    	{
    		if ( object != null )
    			nonEmpty.add( object );
    	}
    	return join( nonEmpty, separator);
	}

	public static String toSnakeCase(String camelCase) 
	{
		return splitCamelCase(camelCase, "_");
	}
	
	private static String splitCamelCase(String s, String separator) 
	{
	   // Inserts the separator at three zero-width boundaries: before the last capital of an
	   // acronym that precedes a lowercase letter ("HTMLParser" to "HTML_Parser"), before a
	   // capital that follows a non-capital ("userName" to "user_Name"), and between a letter and
	   // a non-letter ("abc1" to "abc_1"). Case is left unchanged.
	   return s.replaceAll(
	      String.format("%s|%s|%s",
	         "(?<=[A-Z])(?=[A-Z][a-z])",
	         "(?<=[^A-Z])(?=[A-Z])",
	         "(?<=[A-Za-z])(?=[^A-Za-z])"
	      ), separator)
	   ;
	}
    
	public static boolean isBlank(String string) 
	{
		return string == null || string.trim().length() == 0;
	}
	
	public static boolean isEmpty(String string) 
	{
		// Same as isBlank, so a string of spaces also counts as empty.
		return isBlank(string);
	}
	
	public static String encodeUrl20(String input)
    {
    	// Spaces become %20 first because URLEncoder would write them as "+"; encoding then turns
    	// that % into %25, and the last replace restores it: "a b" goes to "a%2520b" and then to
    	// "a%20b".
    	String output = input.replaceAll(" ", "%20");
    	try 
    	{
    		output = URLEncoder.encode(output, "UTF-8");
    	} catch (UnsupportedEncodingException e) { }
    	
    	return output.replaceAll("%2520", "%20");
    }
	
	public static String abbreviate(String str, int maxWidth)
	{
		return abbreviate( str, 0, maxWidth);
	}
	
	public static String abbreviate(String str, int offset, int maxWidth) 
	{
        if (str == null) 
            return null;
        if (maxWidth < 4)
            throw new IllegalArgumentException("Minimum abbreviation width is 4");
        
        if (str.length() <= maxWidth)
        	return str;
        
        if (offset > str.length()) 
        	offset = str.length();
        // Moves the offset back so that at least maxWidth - 3 characters follow it.
        if ((str.length() - offset) < (maxWidth - 3))
        	offset = str.length() - (maxWidth - 3);
        if (offset <= 4)
        	return str.substring(0, maxWidth - 3) + "...";
        
        if (maxWidth < 7)
        	throw new IllegalArgumentException("Minimum abbreviation width with offset is 7");
        
        // With text left after the window, the tail is abbreviated too: ("abcdefghijklmno", 6, 10)
        // gives "..." plus "ghij...", that is "...ghij...", exactly 10 characters.
        if ((offset + (maxWidth - 3)) < str.length())
        	return "..." + abbreviate( str.substring(offset), maxWidth - 3 );
        
        // The window reaches the end: for ("abcdefghijklmno", 12, 10) the offset was moved back to
        // 8, giving "...ijklmno".
        return "..." + str.substring(str.length() - (maxWidth - 3)); 
    }

	public static int levenshtein(String origin, String target) 
	{
		// Di_1 holds the previous row, Di the row being computed
		int[] Di_1 = new int[origin.length() + 1];
		int[] Di = new int[origin.length() + 1];

		// The first row is the distance from each prefix of origin to the empty string.
		for (int j = 0; j < Di_1.length; j++)
			Di_1[j] = j;

		for (int i = 1; i < target.length() + 1; i++) 
		{
			Di[0] = i;
			for (int j = 1; j < origin.length() + 1; j++) 
			{
				int cost = (origin.charAt(j - 1) == target.charAt(i - 1)) ? 0 : 1;
				Di[j] = Math.min(Math.min(Di_1[j] + 1, Di[j - 1] + 1), Di_1[j - 1] + cost);
			}
			// Copied rather than assigned, because Di is overwritten in the next row while Di_1
			// must keep this one.
			Di_1 = Di.clone();
		}
		// An empty target skips the loop and returns the length of origin; "kitten" against
		// "sitting" gives 3.
		return Di_1[origin.length()];
	}

}
