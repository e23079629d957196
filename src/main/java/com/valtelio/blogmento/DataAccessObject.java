/*
 * Reads and writes blog channels, subjects, items, the links between subjects and channels, and a
 * one-row preferences table by running SQL text built through string concatenation. It also lists
 * style folders, templates and images under the directory named by the styles system property. New
 * rows take their ids from getNextId, which reads and bumps a per-table counter in idseq, so each
 * save method treats a negative id as an insert and any other id as an update. Item reads reach
 * items through the subjects linked to a channel and sort them newest first by the when column.
 * Template and image listings depend on the view's current channel to pick the style folder.
 */
package com.valtelio.blogmento;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Wraps one JDBC connection to the HSQLDB store and the style folders on disk. getConnection must
 * run before any database method, since they all use the connection field it sets. Save methods
 * report success to the view through a popup and a reload. saveItem reports a failure through a
 * popup too, while the other save methods only print failures, so their caller is never told.
 */
public class  DataAccessObject {

    /**
     * Set by getConnection and released by closeConnection; every SQL method below dereferences it
     * directly.
     */
    private Connection connection;
    /**
     * Receives popups and list-reload requests after saves, and supplies the current channel whose
     * style folder fetchTemplates and fetchImages list.
     */
    private Blogmento view;

    public DataAccessObject(Blogmento view) {
        super();
        this.view = view;
    }

    public Connection getConnection() throws ClassNotFoundException,
            SQLException {
        Logger.log("DataAccessObject.getConnection()");
        // Loads the HSQLDB driver class by name so that DriverManager can resolve the URL read
        // next from the dburl system property.
        Class.forName("org.hsqldb.jdbcDriver");
        String dburl = System.getProperty("dburl");

        //back up the hsql file
        try {
            System.out.println("dburl:"+dburl.substring(12));
            // The text from index 12 of the URL is taken as the database file path, and its
            // .script file is copied to a name suffixed with the current date before the
            // connection opens.
            String file = dburl.substring(12) + ".script";
            String currDate = Utilities.getCurrDate();
            Logger.log("trying to backup database at : " + file);
            Utilities.copyFile(file,file + "." + currDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The opened connection is stored in the field for all later calls and also returned.
        connection = DriverManager.getConnection(dburl, "sa", "");
        return connection;
    }

    // save behaviours

    public void saveItem(Subject currentSubject, Item item) {
        Logger.log("DataAccessObject.saveItem(" + item + ")");
        // Items whose title and description are both blank are skipped. For example, a title of "
        // " and an empty description trim to "", so nothing is written and only a log line
        // appears.
        if (item != null
                && !"".equals((item.getTitle() + item.getDescription()).trim())) {

            // a failed insert gives the item back its old id, so saving it again inserts it
            int idBeforeSave = item.getId();
            try {
                // Both timestamps are formatted before any statement opens, so a null date throws
                // here and the catch below restores the id and shows the refusal popup.
                String when = userDateToSqlDate(item.getWhen());
                String lastUpdated = userDateToSqlDate(item.getLastUpdated());
                Statement s = connection.createStatement();
                String sql = "";

                // A subject id of -1 marks a subject that is not stored yet. Because the item row
                // needs a stored subject id for fk_subject_id, the save stops with a popup
                // instead.
                if (currentSubject.getId() > -1) {
                    // A negative item id means the item is not stored yet. The next ITEM id is
                    // taken from idseq and set on the item before the insert runs.
                    if (item.getId() < 0) {
                        // insert new
                        item.setId(getNextId("ITEM"));
                        // Values are positional, so their order (id, title, when, description,
                        // last_updated, subject id) must match the item table's column order.
                        sql = "insert into item values ("
                                + item.getId()
                                + ",'"
                                + Utilities.getSafeForSQL(item.getTitle())
                                + "','"
                                + when
                                + "','"
                                + Utilities.getSafeForSQL(item.getDescription())
                                + "','"
                                + lastUpdated
                                + "',"
                                + currentSubject.getId()
                                + ")";
                    } else {
                        // The update also rewrites fk_subject_id, so saving an existing item while
                        // another subject is current moves it to that subject.
                        sql = "update item set title='"
                                + Utilities.getSafeForSQL(item.getTitle())
                                + "', when='"
                                + when
                                + "', description='"
                                + Utilities.getSafeForSQL(item.getDescription())
                                + "', last_updated='"
                                + lastUpdated
                                + "', fk_subject_id="
                                + currentSubject.getId()
                                + " where item_id = " + item.getId();
                    }

                } else {
                    Logger
                            .log("DataAccessObject.SUBJECT ID IS -1 need to save");
                    // The statement is closed here because the early return skips the normal close
                    // further down.
                    s.close();
                    view.popup("Not saved " + item.getTitle() + ": choose a saved subject first");
                    return;
                }
                Logger.log(sql);
                // The success popup and the item reload only follow a successful executeUpdate;
                // any exception jumps straight to the catch.
                s.executeUpdate(sql);
                s.close();
                view.popup("Saved " + item.getTitle());
                view.repopulateItems();
            } catch (Throwable t) {
                t.printStackTrace();
                item.setId(idBeforeSave);
                view.popup("Not saved " + item.getTitle() + ": the database refused it");
            }
        } else {
            Logger.log("nothing to save");
        }
    }

    public void saveChannel(Channel c) {
        Logger.log("DataAccessObject.saveChannel(" + c + ")");
        // This uses the same blank test as items, so a channel with only a link or a style filled
        // in is not saved.
        if (c != null
                && !"".equals((c.getTitle() + c.getDescription()).trim())) {

            try {

                Statement s = connection.createStatement();

                String sql = "";
                // A negative id picks the insert path, and the id from idseq is stored on the
                // channel before the SQL is built.
                if (c.getId() < 0) {
                    // insert new
                    c.setId(getNextId("CHANNEL"));
                    // Values are positional: id, title, link, description, style, transport type,
                    // transport property file, recent item count.
                    sql = "insert into channel values (" + c.getId() + ",'"
                            + Utilities.getSafeForSQL(c.getTitle()) + "','"
                            + Utilities.getSafeForSQL(c.getLink()) + "','"
                            + Utilities.getSafeForSQL(c.getDescription())
                            + "','" + Utilities.getSafeForSQL(c.getStyle())
                            + "','"
                            + Utilities.getSafeForSQL(c.getTransportType())
                            + "','"
                            + Utilities.getSafeForSQL(c
                                    .getTransportPropertyFile()) + "',"
                            + c.getRecentItemCount() + ")";

                } else {
                    // update existing
                    sql = "update channel set title='"
                            + Utilities.getSafeForSQL(c.getTitle())
                            + "', link='"
                            + Utilities.getSafeForSQL(c.getLink())
                            + "', description='"
                            + Utilities.getSafeForSQL(c.getDescription())
                            + "', style_dir='"
                            + Utilities.getSafeForSQL(c.getStyle())
                            + "', transport_type  ='"
                            + Utilities.getSafeForSQL(c.getTransportType())
                            + "',transport_property_file ='"
                            + Utilities.getSafeForSQL(c
                                    .getTransportPropertyFile())
                            + "',recent_item_count =" + c.getRecentItemCount()
                            + " where channel_id = " + c.getId();
                }

                Logger.log(sql);
                s.executeUpdate(sql);
                s.close();
                view.popup("Saved channel " + c.getTitle());
                view.repopulateChannels();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            Logger.log("nothing to save");
        }

    }

    /**
     * Save changes to a subject. A subject id of -1 means the subject needs to
     * be inserted into the table and not updated.
     * 
     * @param {Subject}
     *            subject
     */
    public void saveSubject(Subject subject) {
        Logger.log("DataAccessObject.saveSubject(" + subject + ")");
        // Only the title decides whether a subject is saved; the description plays no part here.
        if (subject != null && !"".equals((subject.getTitle()).trim())) {

            try {

                Statement s = connection.createStatement();
                String sql = "";

                // A negative id picks an insert with the next SUBJECT id; the stored row holds
                // just the id and the title.
                if (subject.getId() < 0) {
                    // insert new
                    subject.setId(getNextId("SUBJECT"));
                    sql = "insert into subject values (" + subject.getId()
                            + ",'" + Utilities.getSafeForSQL(subject.getTitle())
                            + "')";

                } else {
                    // update existing
                    sql = "update subject set title='"
                            + Utilities.getSafeForSQL(subject.getTitle())
                            + "' where subject_id = " + subject.getId();

                }

                Logger.log(sql);
                s.executeUpdate(sql);
                s.close();
                view.popup("Saved subject " + subject.getTitle());
                // This reloads the full subject list, while association changes call
                // repopulateSubjects instead.
                view.repopulateAllSubjects();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            Logger.log("nothing to save");
        }

    }

    public void associateSubjectWithChannel(Subject subject, Channel channel) {
        Logger.log("DataAccessObject.associateSubjectWithChannel(" + subject
                + "," + channel + ")");
        // Both objects must already be stored, with ids of 0 or more; otherwise only a log line is
        // written and nothing changes.
        if (subject != null && subject.getId() >= 0 && channel != null
                && channel.getId() >= 0) {

            try {
                Statement s = connection.createStatement();
                String sql = "";
                // delete any old one
                sql = "delete from subjectchannel where "
                        + " fk_subject_id=" + subject.getId() + " and "
                        + " fk_channel_id=" + channel.getId();
                Logger.log(sql);
                // Running the delete before the insert means that associating the same pair twice
                // still leaves a single link row.
                s.executeUpdate(sql);
                // insert new
                sql = "insert into subjectchannel values (" + subject.getId()
                        + "," + channel.getId() + ")";
                Logger.log(sql);
                s.executeUpdate(sql);

                s.close();
                view.popup("Saved subject/channel " + subject.getTitle() + "/"
                        + channel.getTitle());
                view.repopulateSubjects();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            Logger.log("Cannot associate as missing parameter(s)");
        }

    }

    /**
     * Formats a date as the timestamp text the SQL statements embed in quotes, with hours 0 to 23
     * and milliseconds padded to three digits, so that the text reads back as the same instant.
     */
    public String userDateToSqlDate(Date when) {
        Logger.log("DataAccessObject.userDateToSqlDate(" + when + ")");
        SimpleDateFormat sqlDf = new SimpleDateFormat();
        // For 9:05 pm and 7 ms the time part comes out as 21:05:00.007: HH yields 21 rather than
        // 9, and SSS pads 7 to 007.
        sqlDf.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
        sqlDf.setLenient(false);
        return sqlDf.format(when);
    }

    /**Currently we use files on disk*/
    public List fetchStyles() {
        Logger.log("DataAccessObject.fetchStyles()");
        List styles = new ArrayList();

        try {
            // If the styles property is missing, new File(null) throws; the catch then prints the
            // error and the empty list is returned.
            String stylePath = System.getProperty("styles");
            File dir = new File(stylePath);

            if (dir.isDirectory()) {
                // File.list returns names in no guaranteed order. The index i becomes the Style id
                // and counts skipped plain files too, so for the names [notes.txt, blue] the style
                // blue gets id 1.
                String[] dirList = dir.list();

                for (int i = 0; i < dirList.length; i++) {
                    File dirItem = new File(stylePath + File.separator
                            + dirList[i]);
                    // Only subfolders count as styles, and each folder name is passed for both
                    // string arguments.
                    if (dirItem.isDirectory()) {
                        styles.add(new Style(i, dirList[i], dirList[i]));
                    }
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return styles;
    }

    public List fetchChannels() {
        Logger.log("DataAccessObject.fetchChannels()");
        List channels = new ArrayList();

        try {
            Statement s = connection.createStatement();
            ResultSet rs = s
                    .executeQuery("select channel_id,title,link,description,transport_type,transport_property_file,recent_item_count,style_dir  from channel order by title");
            while (rs.next()) {
                channels.add(new Channel(rs.getInt(1), rs.getString(2), rs
                        .getString(3), rs.getString(4), rs.getString(5), rs
                        .getString(6), rs.getInt(7), rs.getString(8)));
            }
            Logger.log("DataAccessObject.c:" + channels);
            rs.close();
            s.close();

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return channels;
    }

    private boolean isImage(String fileName) {
        boolean rv = false;
        // Only the last three characters are compared, and the comparison is case-sensitive. So
        // photo.jpg and anim.gif match, PHOTO.JPG and pic.jpeg do not, and a name of exactly three
        // letters fails the length test.
        if (fileName != null && fileName.length() > 3) {
            if ("jpg".equals(fileName.substring(fileName.length() - 3))) {
                rv = true;
            } else if ("gif".equals(fileName.substring(fileName.length() - 3))) {
                rv = true;
            }
        }
        return rv;
    }

    public List fetchTemplates() {
        Logger.log("DataAccessObject.fetchTemplates()");
        List templates = new ArrayList();

        String stylePath = System.getProperty("styles");
        // The folder is the styles property path joined with the current channel's style, so the
        // view must have a current channel when this runs.
        String specificStylePath = stylePath + File.separator
                + view.getState().getCurrentChannel().getStyle();

        Logger.log("specificStylePath:" + specificStylePath);

        File dir = new File(specificStylePath);

        // When the folder does not exist, nothing is listed and an empty list is returned.
        if (dir.isDirectory()) {
            String[] dirList = dir.list();

            for (int i = 0; i < dirList.length; i++) {
                // Every entry that is not an image, including subfolders, becomes a template. Its
                // id is its index in the listing, and the file name fills all three string
                // arguments.
                if (isImage(dirList[i]) == false) {
                    templates.add(new Template(i, dirList[i], dirList[i],
                            dirList[i]));
                }
            }
        }
        Logger.log("file templates:" + templates);
        return templates;
    }

    public List fetchImages() {
        Logger.log("DataAccessObject.fetchImages()");
        List images = new ArrayList();

        String stylePath = System.getProperty("styles");
        String specificStylePath = stylePath + File.separator
                + view.getState().getCurrentChannel().getStyle();

        Logger.log("specificStylePath:" + specificStylePath);

        File dir = new File(specificStylePath);

        if (dir.isDirectory()) {
            String[] dirList = dir.list();

            for (int i = 0; i < dirList.length; i++) {
                // Only the bare file name is added, without the style folder path.
                if (isImage(dirList[i])) {
                    images.add(dirList[i]);
                }
            }
        }
        Logger.log("file images:" + images);
        return images;
    }

    public List fetchAllSubjects() {
        Logger.log("DataAccessObject.fetchAllSubjects()");
        List subjects = new ArrayList();

        try {
            Statement s = connection.createStatement();
            ResultSet rs = s
                    .executeQuery("select s.subject_id,s.title  from subject s  order by 2");
            while (rs.next()) {
                subjects.add(new Subject(rs.getInt(1), rs.getString(2)));
            }
            Logger.log("DataAccessObject.s:" + subjects);
            rs.close();
            s.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return subjects;
    }

    public List fetchSubjects(Channel currentChannel) {
        Logger.log("DataAccessObject.fetchSubjects(" + currentChannel + ")");

        String whereClause = "";
        // With a null channel the channel filter is dropped. The query then returns every subject
        // linked to at least one channel, and a subject linked to two channels appears twice
        // because no distinct is used.
        if (currentChannel != null) {
            whereClause = " c.channel_id = " + currentChannel.getId()
                    + " and ";
        }
        List subjects = new ArrayList();
        try {
            Statement s = connection.createStatement();
            // The join through subjectchannel leaves out any subject that has no link row.
            ResultSet rs = s
                    .executeQuery("select s.subject_id,s.title "
                            + " from channel c, subjectchannel sc, subject s "
                            + " where " + whereClause
                            + " sc.fk_channel_id = c.channel_id and "
                            + " sc.fk_subject_id = s.subject_id " + " order by 2");
            while (rs.next()) {
                subjects.add(new Subject(rs.getInt(1), rs.getString(2)));
            }
            Logger.log("DataAccessObject.s:" + subjects);
            rs.close();
            s.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return subjects;
    }

    public Style fetchStyle(Channel currentChannel) {
        Logger.log("DataAccessObject.fetchStyle(" + currentChannel + ")");
        // No database access happens here. A Style is built with id 1 and the channel's style
        // string in both text arguments, and a null channel throws.
        return new Style(1, currentChannel.getStyle(), currentChannel
                .getStyle());
    }

    public List fetchItems(Channel currentChannel) {
        Logger.log("DataAccessObject.fetchItems(" + currentChannel + ")");
        List items = new ArrayList();

        try {
            Statement s = connection.createStatement();
            // Items are reached through the subjects linked to the channel and ordered by column
            // 3, when, newest first.
            ResultSet rs = s
                    .executeQuery("select i.item_id,i.title,i.when,i.description,i.last_updated,s.title "
                            + "from channel c, subjectchannel sc, item i, subject s "
                            + "where c.channel_id = "
                            + currentChannel.getId()
                            + " and s.subject_id = i.fk_subject_id "
                            + " and sc.fk_channel_id = c.channel_id "
                            + " and sc.fk_subject_id = s.subject_id order by 3 desc");
            while (rs.next()) {
                // The Item constructor receives the id, title, when, description, last_updated and
                // the subject's title, in column order.
                items.add(new Item(rs.getInt(1), rs.getString(2), rs
                        .getTimestamp(3), rs.getString(4), rs.getTimestamp(5),
                        rs.getString(6)));
            }
            Logger.log("DataAccessObject.i:" + items);
            rs.close();
            s.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return items;
    }

    public List fetchRecentItems(Channel currentChannel) {
        Logger.log("DataAccessObject.fetchRecentItems(" + currentChannel + ")");
        List items = new ArrayList();
        // This counts the rows taken. rs.next() runs before the count test, so with a count of 3
        // and ten rows the loop adds rows 1 to 3 and stops after advancing to row 4. A count of 0
        // or less gives an empty list.
        int i = 0;
        try {
            Statement s = connection.createStatement();
            ResultSet rs = s
                    .executeQuery("select i.item_id,i.title,i.when,i.description,i.last_updated,s.title "
                            + "from channel c, "
                            + "subjectchannel sc, "
                            + "item i, "
                            + "subject s "
                            + "where c.channel_id = "
                            + currentChannel.getId()
                            + " and s.subject_id = i.fk_subject_id "
                            + " and sc.fk_channel_id = c.channel_id "
                            + " and sc.fk_subject_id = s.subject_id order by 3 desc");
            // only the channel's recent item count is taken
            while (rs.next() && i < currentChannel.getRecentItemCount()) {
                items.add(new Item(rs.getInt(1), rs.getString(2), rs
                        .getTimestamp(3), rs.getString(4), rs.getTimestamp(5),
                        rs.getString(6)));
                i++;
            }
            Logger.log("DataAccessObject.i:" + items);
            rs.close();
            s.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return items;
    }

    public List fetchRecentItemsBySubject(Channel currentChannel,
            Subject subject) {
        Logger.log("DataAccessObject.fetchRecentItemsBySubject("
                + currentChannel + "," + subject + ")");
        List items = new ArrayList();
        int i = 0;
        try {
            Statement s = connection.createStatement();
            // This query filters by subject alone. The channel only supplies the recent item
            // count, so items of a subject that is not linked to the channel are still returned.
            ResultSet rs = s
                    .executeQuery("select i.item_id,i.title,i.when,i.description,i.last_updated,s.title "
                            + "from item i, "
                            + "subject s "
                            + "where i.fk_subject_id = s.subject_id "
                            + "and s.subject_id = "
                            + subject.getId() + " order by 3 desc");
            // only the channel's recent item count is taken
            while (rs.next() && i < currentChannel.getRecentItemCount()) {
                items.add(new Item(rs.getInt(1), rs.getString(2), rs
                        .getTimestamp(3), rs.getString(4), rs.getTimestamp(5),
                        rs.getString(6)));
                i++;
            }
            Logger.log("DataAccessObject.i:" + items);
            rs.close();
            s.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return items;

    }

    /**
     * year and month are compared with year(i.when) and month(i.when), so month is 1-based, for
     * example 3 for March. There is no count limit here.
     */
    public List fetchRecentItemsByDate(Channel currentChannel, int year,
            int month) {
        Logger.log("DataAccessObject.fetchRecentItemsByDate(" + currentChannel
                + "," + year + "," + month + ")");
        List items = new ArrayList();
        try {
            Statement s = connection.createStatement();
            ResultSet rs = s
                    .executeQuery("select i.item_id,i.title,i.when,i.description,i.last_updated,s.title "
                            + "from channel c, "
                            + "subjectchannel sc, "
                            + "item i, "
                            + "subject s "
                            + "where c.channel_id = "
                            + currentChannel.getId()
                            + " and s.subject_id = i.fk_subject_id "
                            + " and sc.fk_channel_id = c.channel_id "
                            + " and year(i.when) = "
                            + year
                            + " and month(i.when) = "
                            + month
                            + " and sc.fk_subject_id = s.subject_id order by 3 desc");
            while (rs.next()) {
                items.add(new Item(rs.getInt(1), rs.getString(2), rs
                        .getTimestamp(3), rs.getString(4), rs.getTimestamp(5),
                        rs.getString(6)));
            }
            Logger.log("DataAccessObject.i:" + items);
            rs.close();
            s.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return items;
    }

    public List fetchRecentItemsByDateAndSubject(Channel currentChannel,
            int year, int month, Subject subject) {
        Logger.log("DataAccessObject.fetchRecentItemsByDate(" + currentChannel
                + "," + year + "," + month + "," + subject + ")");
        List items = new ArrayList();
        try {
            Statement s = connection.createStatement();
            // This query filters on the subject and the month only; the channel is used solely in
            // the log line, and all matching rows are returned.
            ResultSet rs = s
                    .executeQuery("select i.item_id,i.title,i.when,i.description,i.last_updated,s.title "
                            + "from item i, "
                            + "subject s "
                            + "where s.subject_id = "
                            + subject.getId()
                            + " and s.subject_id = i.fk_subject_id "
                            + " and year(i.when) = "
                            + year
                            + " and month(i.when) = "
                            + month
                            + " order by 3 desc");
            while (rs.next()) {
                items.add(new Item(rs.getInt(1), rs.getString(2), rs
                        .getTimestamp(3), rs.getString(4), rs.getTimestamp(5),
                        rs.getString(6)));
            }
            Logger.log("DataAccessObject.i:" + items);
            rs.close();
            s.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return items;
    }

    /**
     * @param dayAsString
     *            a String in the format yyyyMMdd
     */
    public List fetchRecentItemsByDate(Channel currentChannel,
            String dayAsString) {
        Logger.log("DataAccessObject.fetchRecentItemsByDate(" + currentChannel
                + "," + dayAsString + ")");

        // The formatter is lenient by default, so out-of-range parts roll over; for example, day
        // 32 of a 31-day month becomes the 1st of the next month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // If the text fails to parse, d keeps this current time, so the query then uses today's
        // year, month and day.
        Date d = new Date();
        try {
            d = sdf.parse(dayAsString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar c = new GregorianCalendar();
        c.setTime(d);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so a March day gives 2, and the +1 turns it into 3 to
        // match the SQL month() function.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        List items = new ArrayList();
        try {
            Statement s = connection.createStatement();
            ResultSet rs = s
                    .executeQuery("select i.item_id,i.title,i.when,i.description,i.last_updated,s.title "
                            + "from channel c, "
                            + "subjectchannel sc, "
                            + "item i, "
                            + "subject s "
                            + "where c.channel_id = "
                            + currentChannel.getId()
                            + " and s.subject_id = i.fk_subject_id "
                            + " and sc.fk_channel_id = c.channel_id "
                            + " and year(i.when) = "
                            + year
                            + " and month(i.when) = "
                            + month
                            + " and dayofmonth(i.when) = "
                            + day
                            + " and sc.fk_subject_id = s.subject_id order by 3 desc");
            while (rs.next()) {
                items.add(new Item(rs.getInt(1), rs.getString(2), rs
                        .getTimestamp(3), rs.getString(4), rs.getTimestamp(5),
                        rs.getString(6)));
            }
            Logger.log("DataAccessObject.i:" + items);
            rs.close();
            s.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return items;
    }

    public int getNextId(String table) throws SQLException {
        Logger.log("DataAccessObject.getNextId(" + table + ")");
        // This stays -1 when idseq has no row for the table. If several rows match, the last one
        // read wins.
        int rv = -1;
        Statement s = null;
        ResultSet rs = null;
        try {
            s = connection.createStatement();
            rs = s
                    .executeQuery("select last_index from idseq where table_name = '"
                            + table + "'");
            while (rs.next()) {
                rv = rs.getInt(1);
            }
        } finally {
            rs.close();
        }
        // For example, a last_index of 41 gives 42, which is written back and returned. With no
        // idseq row, rv becomes 0, the update is skipped, and every call returns 0.
        rv++;

        try {
            if (rv > 0)
                s.executeUpdate("update idseq set last_index=" + rv
                        + " where table_name = '" + table + "'");
        } finally {
            // One Statement serves both the query and the update, and it is closed here whether or
            // not the update succeeds.
            s.close();
        }

        return rv;

    }

    public void closeConnection() {
        // A connection that was never opened leaves the field null and is skipped; close errors
        // are only printed.
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void savePreferences(Prefs prefs) {
        Logger.log("DataAccessObject.savePreferences(" + prefs + ")");
        if (prefs == null) {
            Logger.log("nothing to save");
            return;
        }
        try {
            Statement s = connection.createStatement();
            // delete old ones
            String sql = "delete from preferences";
            Logger.log(sql);
            // Deleting every row first keeps the table at a single row, which fetchPrefs then
            // reads back.
            s.executeUpdate(sql);
            // create new one
            sql = "insert into preferences values ('"
                    + Utilities.getSafeForSQL(prefs.getWorkingDirectory()) + "')";
            Logger.log(sql);
            s.executeUpdate(sql);
            s.close();
            view.popup("Saved preferences");
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public Prefs fetchPrefs() {
        Logger.log("DataAccessObject.fetchPrefs()");
        Prefs prefs = null;

        try {
            Statement s = connection.createStatement();
            ResultSet rs = s
                    .executeQuery("select working_directory from preferences");
            // If several rows exist, the last one read wins. With no rows, or after any error,
            // null is returned.
            while (rs.next()) {
                prefs = new Prefs(rs.getString(1));
            }
            Logger.log("DataAccessObject.prefs:" + prefs);
            rs.close();
            s.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return prefs;
    }

    public void disassociateSubjectFromChannel(Subject subject, Channel channel) {
        Logger.log("DataAccessObject.disassociateSubjectFromChannel(" + subject
                + "," + channel + ")");
        if (subject != null && subject.getId() >= 0 && channel != null
                && channel.getId() >= 0) {

            try {
                Statement s = connection.createStatement();
                String sql = "";
                // delete any old one
                sql = "delete from subjectchannel where "
                        + " fk_subject_id=" + subject.getId() + " and "
                        + " fk_channel_id=" + channel.getId();
                Logger.log(sql);
                // Only the link row is removed; the subject and its items stay stored and still
                // show in fetchAllSubjects.
                s.executeUpdate(sql);
                s.close();
                view.popup("Removed subject/channel " + subject.getTitle() + "/"
                        + channel.getTitle());
                view.repopulateSubjects();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            Logger.log("Cannot disassociate as missing parameter(s)");
        }

    }

}
