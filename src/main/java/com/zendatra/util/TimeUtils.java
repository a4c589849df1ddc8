/*
 * Formats and parses dates as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd", tests how old a date is
 * against the current clock, and renders elapsed time as short English phrases. A new formatter is
 * created on each call, so no formatter state is shared between callers.
 */
package com.zendatra.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class TimeUtils 
{
	public static String getTime( Date date )
	{
		if ( date == null )
			return null;
		
		SimpleDateFormat currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		return 	currentDateandTime.format(date);
	}
	
	public static String getDate( Date date )
	{
		if ( date == null )
			return null;
		
		SimpleDateFormat currentDateandTime = new SimpleDateFormat("yyyy-MM-dd");		
		return 	currentDateandTime.format(date);
	}
	
	public static Date getTime( String timeStr )
	{
		if ( timeStr == null )
			return null;
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try 
		{
			Date dateToReturn = formatter.parse( timeStr );
			return dateToReturn;
		} 
		catch (ParseException e) 
		{
			// Unparseable text gives null rather than an exception.
			return null;
		}		
	}
	
	public static Date getDate( String dateStr )
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date dateToReturn = null;
		try 
		{
			dateToReturn = formatter.parse( dateStr );
		} 
		catch (ParseException e) 
		{
			// Prints the failure and leaves the result null.
			e.printStackTrace();
		}
		
		return dateToReturn;
	}
	
	
	public static boolean isDaysOld( Date date, int maxDays )
	{
		Calendar cal = Calendar.getInstance();
		cal.add( Calendar.DAY_OF_YEAR, -maxDays );
		// True when date is earlier than now minus maxDays: with maxDays 7, a date eight days back
		// gives true.
		return cal.getTime().after( date );	
	}

	public static int getDaysDifference( Date dateFrom, Date dateTo ) 
	{
		long difference = dateTo.getTime() - dateFrom.getTime();
		// The conversion truncates toward zero: dates 36 hours apart give 1, and a dateTo before
		// dateFrom gives a negative count.
		return (int) TimeUnit.DAYS.convert( difference, TimeUnit.MILLISECONDS );
	}

	public static boolean isHoursOld( Date dateFrom, int maxHours )
	{
		Calendar cal = Calendar.getInstance();
		cal.add( Calendar.HOUR, -maxHours );
		return cal.getTime().after( dateFrom );		
	}
	
	public static boolean isSameDay(Date date1, Date date2) 
	{
        Calendar calendar1 = new GregorianCalendar();
        Calendar calendar2 = new GregorianCalendar();

        calendar1.setTime(date1);
        calendar2.setTime(date2);
        
        return isSameDay(calendar1, calendar2);
    }
	
    private static boolean isSameDay(Calendar cal1, Calendar cal2) 
    {   
        // Compares year and day of year in the default time zone, so two times an hour apart on
        // either side of midnight fall on different days.
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
    
    public static String ageDay(Date date) 
    {

	    Date now = new Date();
	    @SuppressWarnings("boxing")
        long delta = (now.getTime() - date.getTime())/1000;
	    
	    // Seconds in a 365-day year; the months below use 30 days. A unit is reported only when
	    // its count exceeds 1, so 400 days gives year 1, which falls through to "13 months ago".
	    long year = delta / 31536000;
	    if (year > 1)
	        return interval( "year", year );
	    

	    long month = delta / 2592000;
	    if (month > 1) 
	        return interval( "month", month );
	    
	    
	    long day = delta / 86400;
	    if (day > 1) 
	        return interval( "day", day );
	    
	    // Days count whole 24-hour spans, not calendar days: 30 hours back gives "Yesterday" and
	    // 50 hours back gives "2 days ago".
	    if (day == 1) 
	        return "Yesterday";
	    
	    return "Today";
	}

    public static String age(Date d) 
    {

	    Date now = new Date();
	    @SuppressWarnings("boxing")
        long delta = (now.getTime() - d.getTime())/1000;
	    
	    long year = delta / 31536000;
	    if (year > 1) 
	        return interval( "year", year);
	    
	    long month = delta / 2592000;
	    if (month > 1) 
	    	return interval( "month", month);
	    
	    long day = delta/86400;
	    if (day > 1) 
	    	return interval( "day", day);
	    	    	
	    long hour = delta/3600;
	    if (hour > 1) 
	    	return interval( "hour", hour);
	    
	    long minute = delta/60;
	    if (minute > 1) 
	    	return interval( "minute", minute);
	    
	    // Under 20 seconds reads as "just now"; because minute must exceed 1, 90 seconds gives "90
	    // seconds ago".
	    if (delta < 20L) 
	    	return "just now";
	    
	    return interval( "second", delta );
    }
	
	private static String interval (String unit, long value)
	{
		// Adds the plural "s" only for values above 1.
		if ( value > 1 )
			return value + " " + unit + "s ago";
		else
			return value + " " + unit + " ago";
	}
}
