/*
 * Unchecked exception PersianDate throws for any month outside 1 to 12.
 */
package com.gallarex.delifood.calendar;

public final class InvalidMonthException
    extends RuntimeException
{
    public InvalidMonthException()
    {
		super();
	}

    public InvalidMonthException(String message)
    {
		super(message);
	}

}
