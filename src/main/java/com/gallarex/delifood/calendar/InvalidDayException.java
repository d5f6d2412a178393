/*
 * Unchecked exception PersianDate throws when a day exceeds its month's range.
 */
package com.gallarex.delifood.calendar;

public final class InvalidDayException
    extends RuntimeException
{
    public InvalidDayException()
    {
		super();
	}

    public InvalidDayException(String message)
    {
		super(message);
	}

}
