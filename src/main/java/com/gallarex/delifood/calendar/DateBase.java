/*
 * Base date type whose clone delegates to the subclass-supplied copy.
 */
package com.gallarex.delifood.calendar;

public abstract class DateBase
{
    public abstract DateBase copy();

    @Override
    public Object clone()
    {
		return this.copy();
	}

}
