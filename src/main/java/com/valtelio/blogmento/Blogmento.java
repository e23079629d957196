/*
 * Builds the Thinlet window from blogmento.xml and handles its events, keeping all shared state in
 * one BlogState: the DAO, prefs, styles, the loaded lists and the current channel, subject and
 * item. The constructor connects the DAO, loads preferences and styles, and fills the lists. The
 * repopulate methods reload a list from the DAO and refill its widgets. The select methods set a
 * current object, and the save methods read the text fields back into it and hand it to the DAO.
 * publish renders the current channel's pages through TemplateEngine into the working directory,
 * collects the relative paths it wrote, and gives them to the channel's Transport.
 */
package com.valtelio.blogmento;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

/**
 * The window and the start. Without arguments it opens the window; given a channel's title it
 * publishes that channel without a window and exits.
 */
public class Blogmento extends Thinlet {
    /**
     * Both the display pattern that newItem and selectItem write into itemWhen and the pattern
     * saveItem parses it back with, so a shown date such as "2026-03-05 00:30" reads back
     * unchanged.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Subfolders that publish creates under the working directory before writing. Each prefix
     * passed to writePages (items/, subjects/, months/, days/, export/) needs its folder here, or
     * FileOutputStream cannot create the page.
     */
    private static final String[] PAGE_FOLDERS = { "days", "export", "items", "months", "subjects" };

    /**
     * The one state object shared by every handler and passed to every template. publish
     * overwrites several of its fields while rendering, including items, subjects, current subject
     * and dir prefix.
     */
    private BlogState itsState = new BlogState();

    public Blogmento() throws Exception {
        Logger.log("Blogmento()");
        DataAccessObject dao = new DataAccessObject(this);
        itsState.setDao(dao);
        // The connection is opened before the fetches below run.
        dao.getConnection();
        // The widgets must be added before any find, setText or fill below, since those look
        // widgets up by name.
        add(parse("blogmento.xml"));
        Prefs prefs = dao.fetchPrefs();
        // Without stored prefs, the prefs BlogState already holds stay in place, and the working
        // directory field keeps its parsed text.
        if (prefs != null) {
            itsState.setPrefs(prefs);
            setText("workingDirectory", prefs.getWorkingDirectory());
        }
        itsState.setStyles(dao.fetchStyles());
        fill(find("channelStyle"), "choice", itsState.getStyles());
        repopulateChannels();
        repopulateAllSubjects();
        // Starts the editor on a blank item.
        newItem();
    }

    public static void main(String[] args) throws Exception {
        Logger.log("Blogmento.main()");
        Blogmento blogmento = new Blogmento();
        // A first argument is taken as a channel title. guiMode is still off at this point, so
        // publish's popups print to standard output. destroy closes the connection before the
        // exit.
        if (args.length > 0) {
            blogmento.publishChannel(args[0]);
            blogmento.destroy();
            System.exit(0);
        }
        // From here on popup opens windows instead of printing.
        blogmento.getState().setGuiMode(true);
        new FrameLauncher("Blogmento", blogmento, 800, 600);
    }

    public BlogState getState() {
        return itsState;
    }

    /** Closing the window closes the connection; true lets FrameLauncher end the program. */
    public boolean destroy() {
        Logger.log("Blogmento.destroy()");
        itsState.getDao().closeConnection();
        return true;
    }

    /** A small window with the message in guiMode, else a line on standard output. */
    public void popup(String message) {
        Logger.log("Blogmento.popup(" + message + ")");
        if (itsState.isGuiMode()) {
            Thinlet content = new Thinlet();
            Object label = create("label");
            content.setString(label, "text", message);
            content.add(label);
            // The width grows at 8 pixels per character and is never below 300. A 50-character
            // message gives max(300, 400) = 400.
            new PopupLauncher("Blogmento", content, Math.max(300, 8 * message.length()), 80);
        } else {
            System.out.println(message);
        }
    }

    // the lists, reloaded from the DAO

    public void repopulateChannels() {
        Logger.log("Blogmento.repopulateChannels()");
        itsState.setChannels(itsState.getDao().fetchChannels());
        fill(find("channelList"), "item", itsState.getChannels());
        fill(find("channelChoice"), "choice", itsState.getChannels());
        // the current channel is read again, so that an edit of it counts at once
        setCurrentChannel((Channel)select(find("channelChoice"), itsState.getCurrentChannel()));
    }

    public void repopulateAllSubjects() {
        Logger.log("Blogmento.repopulateAllSubjects()");
        itsState.setAllSubjects(itsState.getDao().fetchAllSubjects());
        fill(find("allSubjectList"), "item", itsState.getAllSubjects());
    }

    public void repopulateSubjects() {
        Logger.log("Blogmento.repopulateSubjects()");
        itsState.setSubjects(itsState.getDao().fetchSubjects(itsState.getCurrentChannel()));
        fill(find("channelSubjectList"), "item", itsState.getSubjects());
        fill(find("subjectChoice"), "choice", itsState.getSubjects());
        // The current subject becomes the refilled entry with the same id. If the channel's
        // subjects have no such id, the old object is kept, though the combobox shows nothing
        // selected.
        itsState.setCurrentSubject((Subject)select(find("subjectChoice"), itsState.getCurrentSubject()));
    }

    public void repopulateItems() {
        Logger.log("Blogmento.repopulateItems()");
        // Loads only the current channel's items. publish also calls this in its finally block to
        // restore the list that writePages replaced.
        itsState.setItems(itsState.getDao().fetchItems(itsState.getCurrentChannel()));
        fill(find("itemList"), "item", itsState.getItems());
    }

    // items

    public void selectChannel(Object combobox) {
        Logger.log("Blogmento.selectChannel()");
        // Changing channel reloads that channel's subjects and items and clears the editor, so the
        // subject choice and item list match the new channel before anything is edited.
        setCurrentChannel((Channel)getSelectedValue(combobox));
        repopulateSubjects();
        repopulateItems();
        newItem();
    }

    /** The current channel, and the style that its pages are rendered with. */
    private void setCurrentChannel(Channel channel) {
        itsState.setCurrentChannel(channel);
        // The style is fetched again each time the current channel is set, including when
        // repopulateChannels re-reads the channel after an edit.
        itsState.setCurrentStyle(itsState.getDao().fetchStyle(channel));
    }

    public void selectSubject(Object combobox) {
        Logger.log("Blogmento.selectSubject()");
        itsState.setCurrentSubject((Subject)getSelectedValue(combobox));
    }

    /** Shows the item, and picks its subject with it, since saving moves it to the current one. */
    public void selectItem(Object list) {
        Logger.log("Blogmento.selectItem()");
        Item item = (Item)getSelectedValue(list);
        itsState.setCurrentItem(item);
        setText("itemTitle", item.getTitle());
        setText("itemWhen", item.getWhenAs(DATE_FORMAT));
        setText("itemText", item.getDescription());
        // The item's subject is matched by title, not by id. With no match, the previous current
        // subject stays. With several equal titles, the last one wins.
        Iterator itr = itsState.getSubjects().iterator();
        while (itr.hasNext()) {
            Subject subject = (Subject)itr.next();
            if (subject.getTitle().equals(item.getSubject())) {
                itsState.setCurrentSubject(subject);
            }
        }
        // Moves the combobox to the chosen subject. The return value is not needed here.
        select(find("subjectChoice"), itsState.getCurrentSubject());
    }

    public void newItem() {
        Logger.log("Blogmento.newItem()");
        // A fresh Item with id -1, which makes the DAO insert it. Whatever date a new Item carries
        // is shown as the default.
        itsState.setCurrentItem(new Item());
        setText("itemTitle", "");
        setText("itemWhen", itsState.getCurrentItem().getWhenAs(DATE_FORMAT));
        setText("itemText", "");
    }

    public void saveItem() {
        Logger.log("Blogmento.saveItem()");
        Item item = itsState.getCurrentItem();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        // Strict parsing rejects field values that lenient parsing would roll over, such as month
        // 13 or 2026-02-30. Text that does not follow the pattern, like "5 March", throws
        // ParseException, and the item is left unchanged.
        format.setLenient(false);
        try {
            item.setWhen(format.parse(getText("itemWhen")));
        } catch (ParseException e) {
            popup("Not saved: write the date as " + DATE_FORMAT);
            return;
        }
        item.setTitle(getText("itemTitle"));
        item.setDescription(getText("itemText"));
        // lastUpdated records the save time, separately from when, which the user sets.
        item.setLastUpdated(new Date());
        // The item is stored under the current subject, so its subject is whatever subjectChoice
        // shows at save time.
        itsState.getDao().saveItem(itsState.getCurrentSubject(), item);
    }

    // channels

    public void selectManageChannel(Object list) {
        Logger.log("Blogmento.selectManageChannel()");
        // Edits happen on the selected Channel object itself, and saveChannel writes the fields
        // back into that same object.
        itsState.setManageChannel((Channel)getSelectedValue(list));
        showManageChannel();
    }

    public void newChannel() {
        Logger.log("Blogmento.newChannel()");
        // A blank Channel with id -1, so saveChannel inserts it instead of updating.
        itsState.setManageChannel(new Channel());
        showManageChannel();
    }

    private void showManageChannel() {
        Channel channel = itsState.getManageChannel();
        setText("channelTitle", channel.getTitle());
        setText("channelLink", channel.getLink());
        setText("channelDescription", channel.getDescription());
        setText("channelStyle", channel.getStyle());
        setText("channelTransport", channel.getTransportType());
        setText("channelTransportFile", channel.getTransportPropertyFile());
        // The count is shown as text and parsed back by saveChannel.
        setText("channelRecentItemCount", String.valueOf(channel.getRecentItemCount()));
    }

    public void saveChannel() {
        Logger.log("Blogmento.saveChannel()");
        Channel channel = itsState.getManageChannel();
        channel.setTitle(getText("channelTitle"));
        channel.setLink(getText("channelLink"));
        channel.setDescription(getText("channelDescription"));
        channel.setStyle(getText("channelStyle"));
        channel.setTransportType(getText("channelTransport"));
        channel.setTransportPropertyFile(getText("channelTransportFile"));
        // Integer.parseInt throws NumberFormatException on empty or non-numeric text. In that case
        // the DAO call below is not reached.
        channel.setRecentItemCount(Integer.parseInt(getText("channelRecentItemCount")));
        itsState.getDao().saveChannel(channel);
    }

    // subjects and links

    public void selectManageSubject(Object list) {
        Logger.log("Blogmento.selectManageSubject()");
        itsState.setManageSubject((Subject)getSelectedValue(list));
        setText("subjectTitle", itsState.getManageSubject().getTitle());
    }

    public void newSubject() {
        Logger.log("Blogmento.newSubject()");
        itsState.setManageSubject(new Subject());
        setText("subjectTitle", "");
    }

    public void saveSubject() {
        Logger.log("Blogmento.saveSubject()");
        itsState.getManageSubject().setTitle(getText("subjectTitle"));
        // The DAO inserts or updates depending on the subject's id, just as for channels.
        itsState.getDao().saveSubject(itsState.getManageSubject());
    }

    public void associateSubject() {
        Logger.log("Blogmento.associateSubject()");
        // Links the subject under management, not the one in subjectChoice, to the channel chosen
        // in channelChoice.
        itsState.getDao().associateSubjectWithChannel(itsState.getManageSubject(), itsState.getCurrentChannel());
    }

    public void disassociateSubject() {
        Logger.log("Blogmento.disassociateSubject()");
        itsState.getDao().disassociateSubjectFromChannel(itsState.getManageSubject(), itsState.getCurrentChannel());
    }

    // preferences

    public void savePreferences() {
        Logger.log("Blogmento.savePreferences()");
        // Only the working directory of the held prefs is edited here.
        itsState.getPrefs().setWorkingDirectory(getText("workingDirectory"));
        itsState.getDao().savePreferences(itsState.getPrefs());
    }

    // publish

    /** The command-line start: publishes the channel with this title. */
    public void publishChannel(String title) {
        Logger.log("Blogmento.publishChannel(" + title + ")");
        // Titles must match exactly, and the first match wins. The channel list was loaded by the
        // constructor's repopulateChannels.
        Iterator itr = itsState.getChannels().iterator();
        while (itr.hasNext()) {
            Channel channel = (Channel)itr.next();
            if (channel.getTitle().equals(title)) {
                // Sets the channel and its style without the widget reloading that selectChannel
                // does. publish fetches its own subjects and items.
                setCurrentChannel(channel);
                publish();
                return;
            }
        }
        popup("There is no channel called " + title);
    }

    /**
     * Renders the current channel's pages into the working directory, then uploads them with the
     * channel's transport.
     */
    public void publish() {
        Logger.log("Blogmento.publish()");
        DataAccessObject dao = itsState.getDao();
        Channel channel = itsState.getCurrentChannel();
        String workingDirectory = itsState.getPrefs().getWorkingDirectory();
        // A null, empty or blank directory stops publishing before any folder or file is written.
        if (workingDirectory == null || "".equals(workingDirectory.trim())) {
            popup("Nothing published: set the working directory in the preferences first");
            return;
        }
        // Adds a slash so folder and file names can be appended: "/tmp/pages" becomes
        // "/tmp/pages/".
        String directory = Utilities.addTrailingSlashIfNecessary(workingDirectory);
        // Rendering changes the current subject for each page set, so the editor's subject is
        // saved here and restored in the finally block.
        Subject editedSubject = itsState.getCurrentSubject();
        try {
            List files = new ArrayList();
            TemplateEngine engine = new TemplateEngine();
            // Templates and subjects are fetched afresh, so the pages follow the database at
            // publish time rather than the lists last shown.
            itsState.setTemplates(dao.fetchTemplates());
            itsState.setSubjects(dao.fetchSubjects(channel));
            List items = dao.fetchItems(channel);
            // TreeSets keep the keys sorted as strings, which for yyyyMMdd and yyyyMM is also date
            // order. An item dated 2026-03-05 adds "20260305" and "202603", and repeated keys
            // collapse into one.
            Set days = new TreeSet();
            Set months = new TreeSet();
            Date now = new Date();
            // The calendar gets today's date, the earliest item date, and before each page set the
            // date that page is centred on. It is stored in the state that templates receive.
            Cal calendar = new Cal();
            calendar.setToday(now);
            Iterator itr = items.iterator();
            while (itr.hasNext()) {
                Item item = (Item)itr.next();
                days.add(item.getWhenAs("yyyyMMdd"));
                months.add(item.getWhenAs("yyyyMM"));
                // the newest come first, so the last one set is the oldest
                calendar.setEarliestDate(item.getWhen());
            }
            itsState.setEntries(days);
            itsState.setCalendar(calendar);

            for (int i = 0; i < PAGE_FOLDERS.length; i++) {
                new File(directory + PAGE_FOLDERS[i]).mkdirs();
            }
            itr = dao.fetchImages().iterator();
            while (itr.hasNext()) {
                String image = (String)itr.next();
                // Each image is copied from the channel's style folder, under the styles system
                // property, into the output root. Its bare name goes into files so the transport
                // uploads it too.
                Utilities.copyFile(System.getProperty("styles") + File.separator + channel.getStyle()
                        + File.separator + image, directory + image);
                files.add(image);
            }

            // A blank subject stands as current for page sets that are not filtered by subject.
            itsState.setCurrentSubject(new Subject());
            // Root pages get an empty prefix. Every page set written into a subfolder below gets
            // "../", one level up.
            itsState.setDirPrefix("");
            calendar.setCurrentDate(now, itsState);
            // Front pages: the empty path puts each template's output file straight into the root,
            // filled with the channel's recent items.
            writePages(engine, directory, "", dao.fetchRecentItems(channel), files);

            itsState.setDirPrefix("../");
            itr = items.iterator();
            while (itr.hasNext()) {
                Item item = (Item)itr.next();
                List one = new ArrayList();
                one.add(item);
                calendar.setCurrentDate(item.getWhen(), itsState);
                // One page set per item. An item with id 7 and output file index.html gives
                // items/7_index.html.
                writePages(engine, directory, "items/" + item.getId() + "_", one, files);
            }
            itr = itsState.getSubjects().iterator();
            while (itr.hasNext()) {
                Subject subject = (Subject)itr.next();
                itsState.setCurrentSubject(subject);
                calendar.setCurrentDate(now, itsState);
                // Each subject gets a page set of its recent items, for example
                // subjects/3_index.html. A month page set for that subject follows only where the
                // month has items.
                writePages(engine, directory, "subjects/" + subject.getId() + "_",
                        dao.fetchRecentItemsBySubject(channel, subject), files);
                Iterator monthItr = months.iterator();
                while (monthItr.hasNext()) {
                    String month = (String)monthItr.next();
                    List monthItems = dao.fetchRecentItemsByDateAndSubject(channel,
                            Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4)), subject);
                    if (!monthItems.isEmpty()) {
                        // The calendar is centred on the month's first day, "20260301".
                        calendar.setCurrentDate(month + "01", itsState);
                        writePages(engine, directory, "subjects/" + subject.getId() + "_" + month + "_",
                                monthItems, files);
                    }
                }
            }
            // Month and day pages are not per subject, so the blank subject is set again.
            itsState.setCurrentSubject(new Subject());
            itr = months.iterator();
            while (itr.hasNext()) {
                String month = (String)itr.next();
                calendar.setCurrentDate(month + "01", itsState);
                writePages(engine, directory, "months/" + month + "_", dao.fetchRecentItemsByDate(channel,
                        Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4))), files);
            }
            itr = days.iterator();
            while (itr.hasNext()) {
                String day = (String)itr.next();
                calendar.setCurrentDate(day, itsState);
                // One page set per day with posts, such as days/20260305_index.html.
                writePages(engine, directory, "days/" + day + "_", dao.fetchRecentItemsByDate(channel, day), files);
            }
            calendar.setCurrentDate(now, itsState);
            // The export page set gets every item of the channel, not only the recent ones.
            writePages(engine, directory, "export/", items, files);

            Transport transport = TransportFactory.getInstance(channel.getTransportType());
            Properties details = new Properties();
            try {
                // If the settings file is missing or unreadable, the pages stay written but are
                // not uploaded. The popup lists the keys the transport expects.
                FileInputStream in = new FileInputStream(channel.getTransportPropertyFile());
                try {
                    details.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                popup("Pages written but not uploaded: could not read the transport settings file "
                        + channel.getTransportPropertyFile() + ", which holds " + transport.getParameterList());
                // The finally block below still runs on this return.
                return;
            }
            // files holds paths relative to directory in the order written, such as
            // "items/7_index.html" or an image name.
            transport.upload(directory, files, details);
            popup("Published " + channel.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
            popup("Could not publish " + channel.getTitle() + ": " + e);
        } finally {
            // Runs on every exit. The editor gets its subject back, and the item list that
            // writePages replaced is reloaded for the current channel.
            itsState.setCurrentSubject(editedSubject);
            repopulateItems();
        }
    }

    /**
     * Renders every template of the channel's style, showing items, into directory + path + the
     * template's output file, and adds each path written to files.
     */
    private void writePages(TemplateEngine engine, String directory, String path, List items, List files)
            throws Exception {
        // Templates read their items from the state, so the items are set before this page set is
        // rendered.
        itsState.setItems(items);
        Iterator itr = itsState.getTemplates().iterator();
        while (itr.hasNext()) {
            Template template = (Template)itr.next();
            String file = path + template.getOutputFile();
            // An existing file is overwritten. Its folder must already exist, which publish
            // ensures.
            PrintStream out = new PrintStream(new FileOutputStream(directory + file));
            try {
                // The template is addressed as the channel's style name, a slash, and the
                // template's title.
                engine.doTemplate(out, itsState.getCurrentChannel().getStyle() + "/" + template.getTitle(),
                        itsState, template);
            } finally {
                out.close();
            }
            // The path is recorded only after the template has rendered and the stream is closed.
            files.add(file);
        }
    }

    // widgets

    private String getText(String name) {
        return getString(find(name), "text");
    }

    private void setText(String name, String text) {
        setString(find(name), "text", text);
    }

    private Object getSelectedValue(Object widget) {
        // Returns the object that fill attached to the selected entry.
        return getProperty(getSelectedItem(widget), "value");
    }

    /** Refills a list or combobox with one entry a value, showing its title. */
    private void fill(Object widget, String entryKind, List values) {
        // Old entries are removed first, so refilling never duplicates them.
        removeAll(widget);
        Iterator itr = values.iterator();
        while (itr.hasNext()) {
            ValueObject value = (ValueObject)itr.next();
            Object entry = create(entryKind);
            setString(entry, "text", value.getTitle());
            // The object travels with the entry, which lets getSelectedValue and select get it
            // back.
            putProperty(entry, "value", value);
            add(widget, entry);
        }
    }

    /**
     * Selects the combobox entry with the same id as selected, and returns its value, or selected
     * where there is none.
     */
    private ValueObject select(Object combobox, ValueObject selected) {
        ValueObject rv = selected;
        // The selection is cleared first, so with no matching entry the combobox ends with nothing
        // selected.
        setInteger(combobox, "selected", -1);
        setString(combobox, "text", "");
        Object[] entries = getItems(combobox);
        for (int i = 0; i < entries.length; i++) {
            ValueObject value = (ValueObject)getProperty(entries[i], "value");
            // Entries are compared by id rather than by reference, so an object from an earlier
            // fetch still finds its refilled entry.
            if (value.getId() == selected.getId()) {
                setInteger(combobox, "selected", i);
                setString(combobox, "text", value.getTitle());
                rv = value;
            }
        }
        return rv;
    }
}
