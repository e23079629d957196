package com.valtelio.blogmento;

import java.util.List;
import java.util.Set;

/**
 * Holds one session's shared state: the loaded lists, the current and managed selections, and the
 * settings handed to templates and transports.
 */
public class BlogState {
    
    private List channels;
    private List subjects;
    private List allSubjects;
    private List items;
    private List templates;
    private List styles;
    
    public List getChannels() {
        return channels;
    }
    public void setChannels(List channels) {
        this.channels = channels;
    }
    public List getSubjects() {
        return subjects;
    }
    public void setSubjects(List subjects) {
        this.subjects = subjects;
    }
    public List getAllSubjects() {
        return allSubjects;
    }
    public void setAllSubjects(List allSubjects) {
        this.allSubjects = allSubjects;
    }
    public List getItems() {
        return items;
    }
    public void setItems(List items) {
        this.items = items;
    }
    public List getTemplates() {
        return templates;
    }
    public void setTemplates(List templates) {
        this.templates = templates;
    }
    public List getStyles() {
        return styles;
    }
    public void setStyles(List styles) {
        this.styles = styles;
    }
    
    public Item getCurrentItem() {
        return currentItem;
    }
    public void setCurrentItem(Item currentItem) {
        this.currentItem = currentItem;
    }
    public Subject getCurrentSubject() {
        return currentSubject;
    }
    public void setCurrentSubject(Subject currentSubject) {
        this.currentSubject = currentSubject;
    }
    public Channel getCurrentChannel() {
        return currentChannel;
    }
    public void setCurrentChannel(Channel currentChannel) {
        this.currentChannel = currentChannel;
    }
    public Style getCurrentStyle() {
        return currentStyle;
    }
    public void setCurrentStyle(Style currentStyle) {
        this.currentStyle = currentStyle;
    }
    public boolean isGuiMode() {
        return guiMode;
    }
    public void setGuiMode(boolean guiMode) {
        this.guiMode = guiMode;
    }
    public DataAccessObject getDao() {
        return dao;
    }
    public void setDao(DataAccessObject dao) {
        this.dao = dao;
    }    

    public String getDirPrefix() {
        return dirPrefix;
    }
    
    public void setDirPrefix(String value) {
        dirPrefix = value;
    }

    public Cal getCalendar() {
        return calendar;
    }

    public void setCalendar(Cal c) {
        calendar = c;
    }

    public void setEntries(Set s) {
        entries = s;
    }
    
    public Set getEntries() {
        return entries;
    }

    public Channel getManageChannel() {
        return manageChannel;
    }

    public void setManageChannel(Channel c) {
        manageChannel = c;
    }

    public Subject getManageSubject() {
        return manageSubject;
    }

    public void setManageSubject(Subject s) {
        manageSubject = s;
    }

    public Prefs getPrefs() {
        return prefs;
    }

    public void setPrefs(Prefs prefs) {
        this.prefs = prefs;
    }

    /**
     * The current and managed selections start as empty value objects, so callers can read them
     * before anything is chosen.
     */
    private Item currentItem = new Item();
    private Subject currentSubject = new Subject();
    private Channel currentChannel = new Channel();
    private Style currentStyle = new Style();
    private boolean guiMode = false;
    /**
     * There is no default here; this stays null until setDao is called.
     */
    private DataAccessObject dao;
    /**
     * Handed to templates as dirPrefix. It defaults to an empty string rather than null.
     */
    private String dirPrefix = "";
    private Cal calendar = new Cal();
    /**
     * Holds day keys in yyyyMMdd form. Cal.populateDays flags a day when its key is in this set,
     * and null means no day is flagged.
     */
    private Set entries;
    private Channel manageChannel = new Channel();
    private Subject manageSubject = new Subject();
    private Prefs prefs = new Prefs();
}
