/*
 * Drives Blogmento's handlers the way the window would, without opening one; guiMode stays off, so
 * popups print to standard output. Each test starts on a copy of the shipped HSQLDB script in its
 * own temporary folder. It fills fields with type, chooses entries with pick, and calls the
 * handlers. It then checks both the DAO's stored data and the widgets' entries. Helpers save a
 * channel, a subject linked to the current channel, and an item through the same steps a user
 * takes.
 */
package com.valtelio.blogmento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import thinlet.Thinlet;

/** What the window does, through Blogmento's own handlers with guiMode off. */
public class BlogmentoTest {
    /**
     * A new folder for each test, so each test gets its own database.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts Blogmento on a copy of the shipped schema in dir, as the README's start does. */
    static Blogmento start(File dir) throws Exception {
        File script = new File(dir, "blog.script");
        // The script is copied only once, so a second start in the same folder reopens the data
        // the first start saved.
        if (!script.exists()) {
            Files.copy(new File("db/blogmento.script").toPath(), script.toPath());
        }
        // Points dburl at a file database named blog beside the copied script, and styles at the
        // project's styles folder.
        System.setProperty("dburl", "jdbc:hsqldb:" + new File(dir, "blog").getPath());
        System.setProperty("styles", "styles");
        return new Blogmento();
    }

    static void type(Blogmento b, String name, String text) {
        b.setString(b.find(name), "text", text);
    }

    /** Picks entry index of a list or combobox and runs its action handler. */
    static Object pick(Blogmento b, String name, int index) {
        Object widget = b.find(name);
        // Comboboxes are selected by index, and list entries are marked selected so
        // getSelectedItem finds them. No handler runs here; callers pass the returned widget to
        // one.
        if ("combobox".equals(Thinlet.getClass(widget))) {
            b.setInteger(widget, "selected", index);
        } else {
            b.setBoolean(b.getItem(widget, index), "selected", true);
        }
        return widget;
    }

    static Channel saveChannel(Blogmento b, String title, String transportType, String settingsFile) {
        b.newChannel();
        type(b, "channelTitle", title);
        type(b, "channelLink", "http://example.org/blog");
        type(b, "channelDescription", "About " + title);
        type(b, "channelStyle", "default");
        type(b, "channelTransport", transportType);
        type(b, "channelTransportFile", settingsFile);
        type(b, "channelRecentItemCount", "5");
        b.saveChannel();
        return b.getState().getManageChannel();
    }

    static Subject saveLinkedSubject(Blogmento b, String title) {
        b.newSubject();
        type(b, "subjectTitle", title);
        b.saveSubject();
        // Links the subject to whichever channel is current, so callers select a channel first.
        b.associateSubject();
        return b.getState().getManageSubject();
    }

    static void saveItem(Blogmento b, String title, String when, String text) {
        b.newItem();
        type(b, "itemTitle", title);
        type(b, "itemWhen", when);
        type(b, "itemText", text);
        b.saveItem();
    }

    @Test
    public void startBacksUpTheScriptAndLoadsTheLists() throws Exception {
        File dir = folder.getRoot();
        Blogmento first = start(dir);
        saveChannel(first, "Diary", "debug", "");
        first.newSubject();
        type(first, "subjectTitle", "Cats");
        first.saveSubject();
        // Closing the connection lets the second start reopen the data written above.
        first.destroy();

        Blogmento b = start(dir);
        // The test expects the second start to have left a backup of the script suffixed with
        // today's date.
        assertTrue(new File(dir, "blog.script." + Utilities.getCurrDate()).exists());
        assertEquals("Diary", ((Channel)b.getState().getChannels().get(0)).getTitle());
        assertEquals("Cats", ((Subject)b.getState().getAllSubjects().get(0)).getTitle());
        assertEquals(1, b.getItems(b.find("channelChoice")).length);
        assertEquals(1, b.getState().getStyles().size());
    }

    @Test
    public void channelIsCreatedAndEdited() throws Exception {
        Blogmento b = start(folder.getRoot());
        saveChannel(b, "Diary", "ftp", "ftp.properties");
        b.selectManageChannel(pick(b, "channelList", 0));
        type(b, "channelTitle", "Journal");
        type(b, "channelTransport", "scp");
        b.saveChannel();

        List channels = b.getState().getDao().fetchChannels();
        assertEquals(1, channels.size());
        Channel c = (Channel)channels.get(0);
        assertEquals("Journal", c.getTitle());
        // The link was typed without a trailing slash, and the test expects it stored with one.
        assertEquals("http://example.org/blog/", c.getLink());
        assertEquals("About Diary", c.getDescription());
        assertEquals("default", c.getStyle());
        assertEquals("scp", c.getTransportType());
        // The transport file was not retyped and keeps its value, because the same Channel object
        // was edited.
        assertEquals("ftp.properties", c.getTransportPropertyFile());
        assertEquals(5, c.getRecentItemCount());
        assertEquals("Journal", b.getString(b.getItem(b.find("channelList"), 0), "text"));
    }

    @Test
    public void subjectIsCreatedAndRenamed() throws Exception {
        Blogmento b = start(folder.getRoot());
        b.newSubject();
        type(b, "subjectTitle", "Cats");
        b.saveSubject();
        b.selectManageSubject(pick(b, "allSubjectList", 0));
        type(b, "subjectTitle", "Dogs");
        b.saveSubject();

        List subjects = b.getState().getAllSubjects();
        assertEquals(1, subjects.size());
        assertEquals("Dogs", ((Subject)subjects.get(0)).getTitle());
    }

    @Test
    public void subjectIsLinkedToTheCurrentChannelAndUnlinked() throws Exception {
        Blogmento b = start(folder.getRoot());
        saveChannel(b, "Diary", "debug", "");
        saveChannel(b, "Other", "debug", "");
        b.selectChannel(pick(b, "channelChoice", 0));
        saveLinkedSubject(b, "Cats");
        assertEquals(1, b.getItems(b.find("channelSubjectList")).length);
        assertEquals(1, b.getState().getDao().fetchSubjects(b.getState().getCurrentChannel()).size());

        b.selectChannel(pick(b, "channelChoice", 1));
        // The other channel has no linked subjects.
        assertEquals(0, b.getItems(b.find("channelSubjectList")).length);
        b.selectChannel(pick(b, "channelChoice", 0));
        b.selectManageSubject(pick(b, "channelSubjectList", 0));
        b.disassociateSubject();
        assertEquals(0, b.getItems(b.find("channelSubjectList")).length);
    }

    @Test
    public void itemIsWrittenAndEditedUnderTheCurrentChannel() throws Exception {
        Blogmento b = start(folder.getRoot());
        saveChannel(b, "Diary", "debug", "");
        b.selectChannel(pick(b, "channelChoice", 0));
        saveLinkedSubject(b, "Cats");
        saveLinkedSubject(b, "Dogs");
        b.selectSubject(pick(b, "subjectChoice", 0));
        saveItem(b, "First", "2026-03-05 00:30", "Hello");
        b.selectSubject(pick(b, "subjectChoice", 1));
        saveItem(b, "Second", "2026-03-06 10:00", "World");

        // picking the older item picks its subject, so saving it keeps it there
        b.selectItem(pick(b, "itemList", 1));
        assertEquals("Cats", b.getState().getCurrentSubject().getTitle());
        type(b, "itemTitle", "First, edited");
        b.saveItem();

        List items = b.getState().getItems();
        assertEquals(2, items.size());
        // Index 1 is the older item, so the test expects items to be listed newest first.
        Item first = (Item)items.get(1);
        assertEquals("First, edited", first.getTitle());
        assertEquals("2026-03-05 00:30", first.getWhenAs("yyyy-MM-dd HH:mm"));
        assertEquals("Cats", first.getSubject());
        assertEquals("Hello", first.getDescription());
        assertEquals("First, edited", b.getString(b.getItem(b.find("itemList"), 1), "text"));
    }

    @Test
    public void itemWithAnUnreadableDateNoStoredSubjectOrARefusedDateIsNotSaved() throws Exception {
        Blogmento b = start(folder.getRoot());
        saveChannel(b, "Diary", "debug", "");
        b.selectChannel(pick(b, "channelChoice", 0));
        // Saved before any subject exists; the test expects it not to be stored.
        saveItem(b, "No subject", "2026-03-05 10:00", "Hello");
        saveLinkedSubject(b, "Cats");
        b.selectSubject(pick(b, "subjectChoice", 0));
        // Rejected by saveItem's strict date parse.
        saveItem(b, "Bad date", "5 March", "Hello");
        // The test expects an empty title and blank text not to be stored.
        saveItem(b, "", "2026-03-05 10:00", " ");
        assertEquals(0, b.getState().getDao().fetchItems(b.getState().getCurrentChannel()).size());

        // a date the database refuses is reported, and the item is saved once it is corrected
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // This date passes saveItem's parse, and the test expects the database's refusal to be
            // printed, since guiMode is off.
            saveItem(b, "Typo", "20266-03-05 10:00", "Hello");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().startsWith("Not saved Typo"));
        // Only the date is corrected; the same current item is saved again.
        type(b, "itemWhen", "2026-03-05 10:00");
        b.saveItem();
        assertEquals(1, b.getState().getDao().fetchItems(b.getState().getCurrentChannel()).size());
    }

    @Test
    public void workingDirectoryIsReadBackOnTheNextStart() throws Exception {
        Blogmento b = start(folder.getRoot());
        type(b, "workingDirectory", "/tmp/pages");
        b.savePreferences();
        b.destroy();

        b = start(folder.getRoot());
        // Both the prefs and the field are expected to carry the saved directory.
        assertEquals("/tmp/pages", b.getState().getPrefs().getWorkingDirectory());
        assertEquals("/tmp/pages", b.getString(b.find("workingDirectory"), "text"));
    }
}
