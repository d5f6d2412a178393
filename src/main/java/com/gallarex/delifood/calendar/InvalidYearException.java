/*
 * Unchecked exception PersianDate throws when its constructor is given year 0.
 */
package com.gallarex.delifood.calendar;

public final class InvalidYearException
    extends RuntimeException
{
    public InvalidYearException()
    {
		super();
	}

    public InvalidYearException(String message)
    {
		super(message);
	}

}
