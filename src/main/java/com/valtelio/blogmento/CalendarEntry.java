package com.valtelio.blogmento;

public class CalendarEntry {
    private String itsDayNumber;
    private boolean itsCurrent ;
    private boolean itHasEntry ;

    public CalendarEntry(String dayNumber, boolean current, boolean hasEntry) {
        itsDayNumber = dayNumber;
        itsCurrent = current;
        itHasEntry = hasEntry;
    }
    /**
     * An empty day number is replaced by &nbsp; on first read, so blank grid cells still render as
     * HTML cells.
     */
    public String getDayNumber() { 
        if ("".equals(itsDayNumber)) {
            itsDayNumber = "&nbsp;";
        }
        return itsDayNumber; 
    }
    public boolean isCurrent() { return itsCurrent; }
    public boolean hasEntry() { return itHasEntry; }
}
