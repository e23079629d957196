package com.valtelio.blogmento;

/**
 * Publishing target. The no-arg constructor leaves fields as empty strings and the recent item
 * count at 10.
 */
public class Channel extends ValueObject {
    private String itsLink = "";
    private String itsTransportType = "";	
    private String itsTransportPropertyFile = "";
    private int itsRecentItemCount = 10;    
    private String itsStyle = "";

    public Channel() {
        // No op
    }

    public Channel(int id, String title, String link, String description, 
                   String transportType, String transportPropertyFile, 
                   int recentItemCount, String style) {
        super(id,title,description);
        // The constructor stores link as given; only setLink adds the trailing slash.
        itsLink = link;
        itsTransportType = transportType;
        itsTransportPropertyFile = transportPropertyFile;
        itsRecentItemCount = recentItemCount;
        itsStyle = style;
    }

    public String getLink() {
        return itsLink;
    }
    public void setLink(String link) {
        // A trailing slash is ensured so that file names can be appended directly.
        itsLink = Utilities.addTrailingSlashIfNecessary(link);
    }
    public String getTransportType() {
        return itsTransportType;
    }
    public void setTransportType(String transportType) {
        itsTransportType = transportType;
    }
    public String getTransportPropertyFile() {
        return itsTransportPropertyFile;
    }
    public void setTransportPropertyFile(String transportPropertyFile) {
        itsTransportPropertyFile = transportPropertyFile;
    }
    public int getRecentItemCount() {
        return itsRecentItemCount;
    }
    public void setRecentItemCount(int recentItemCount) {
        itsRecentItemCount = recentItemCount;
    }
    public String getStyle() {
        return itsStyle;
    }
    public void setStyle(String style) {
        itsStyle = style;
    }
}
