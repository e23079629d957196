package com.valtelio.blogmento;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The when and lastUpdated dates default to the time of creation, and subject defaults to an empty
 * string.
 */
public class Item extends ValueObject {
    private Date itsWhen = new Date();
    private Date itsLastUpdated = new Date();    
    private String itsSubject = "";

    public Item() {
        // No op
    }

    public Item(int id, String title, Date when, String description, 
                Date lastUpdated, String subject) {
        super(id, title, description);
        itsWhen = when;
        // The subject is held as a plain string, not as a Subject object.
        itsSubject = subject;
        itsLastUpdated = lastUpdated;  
    }
    public Date getWhen() {
        return itsWhen;
    }

    /**
     * Formats when with a SimpleDateFormat pattern. An invalid pattern makes applyPattern throw
     * IllegalArgumentException.
     */
    public String getWhenAs(String format) {		
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern(format);
        dateFormat.setLenient(false);        
        return dateFormat.format(getWhen());
    }

    public void setWhen(Date when) {
        itsWhen = when;
    }
    public Date getLastUpdated() {
        return itsLastUpdated;
    }
    public String getLastUpdatedAs(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern(format);
        dateFormat.setLenient(false);        
        return dateFormat.format(getLastUpdated());
    }
    
    public void setLastUpdated(Date lastUpdated) {
        itsLastUpdated = lastUpdated;
    }
    public String getSubject() {
        return itsSubject;
    }
    public void setSubject(String subject) {
        itsSubject = subject;
    }
}
