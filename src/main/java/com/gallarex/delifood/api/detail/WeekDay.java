/*
 * Days an open-days list can contain; isOpenAt maps Calendar weekdays onto them.
 */
package com.gallarex.delifood.api.detail;

public enum WeekDay {
    sat, sun, mon, tue, wed, thu, fri;
}
