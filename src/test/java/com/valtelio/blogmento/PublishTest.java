/*
 * Tests publishing a channel through the Blogmento object, driving it through BlogmentoTest's form
 * helpers and the debug transport, which reports its work on standard output. Each test swaps
 * System.out for an in-memory buffer before it runs and puts the original back afterwards, so
 * assertions search the printed text. startWithChannel gives every publish test a fresh database
 * with one channel whose recent-item count is 1. The calendar test drives Cal directly, with no
 * database.
 */
package com.valtelio.blogmento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Publishing a channel's pages with the debug transport, as the command-line start does. */
public class PublishTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept so release can restore it; otherwise later tests in the same run would print into this
     * test's buffer.
     */
    private PrintStream itsOut = System.out;
    private ByteArrayOutputStream itsPrinted = new ByteArrayOutputStream();

    @Before
    public void capture() {
        // Autoflush is on so that printed lines are already in the buffer when an assertion reads
        // it.
        System.setOut(new PrintStream(itsPrinted, true));
    }

    @After
    public void release() {
        System.setOut(itsOut);
    }

    /**
     * The recent-item count is typed after the helper has saved the channel, so saveChannel runs
     * again to store it. The first channelChoice entry is then selected, and it is the only
     * channel saved.
     */
    private Blogmento startWithChannel(String settingsFile) throws Exception {
        Blogmento b = BlogmentoTest.start(folder.newFolder("db"));
        BlogmentoTest.saveChannel(b, "Diary", "debug", settingsFile);
        BlogmentoTest.type(b, "channelRecentItemCount", "1");
        b.saveChannel();
        b.selectChannel(BlogmentoTest.pick(b, "channelChoice", 0));
        return b;
    }

    /**
     * Reads the whole page as UTF-8 and throws if publishing did not write it.
     */
    private String read(File dir, String path) throws IOException {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
    }

    @Test
    public void publishWritesEveryPageAndHandsThemToTheTransport() throws Exception {
        File settings = folder.newFile("debug.properties");
        FileWriter w = new FileWriter(settings);
        w.write("server=localhost\nusername=blogger\npassword=secret\nremoteDir=blog\n");
        w.close();
        Blogmento b = startWithChannel(settings.getPath());
        Subject cats = BlogmentoTest.saveLinkedSubject(b, "Cats");
        Subject dogs = BlogmentoTest.saveLinkedSubject(b, "Dogs");
        // The subject picked before each item save decides its subject: index 0 takes the first
        // item and index 1 the second, as the per-subject month pages checked below require.
        b.selectSubject(BlogmentoTest.pick(b, "subjectChoice", 0));
        BlogmentoTest.saveItem(b, "March cat", "2026-03-05 10:00", "Purr");
        b.selectSubject(BlogmentoTest.pick(b, "subjectChoice", 1));
        BlogmentoTest.saveItem(b, "April dog", "2026-04-07 09:00", "Woof");
        File pages = folder.newFolder("pages");
        // The working directory is saved as a preference before publishing; the second test shows
        // that publish stops without one.
        BlogmentoTest.type(b, "workingDirectory", pages.getPath());
        b.savePreferences();

        b.publishChannel("Diary");

        // Twelve pages: the index, one page per item, per subject, per subject and month that has
        // an item, per month, per day, and the export. Item ids 1 and 2 hold only because the
        // database is new.
        String[] written = { "index.html", "items/1_index.html", "items/2_index.html",
                "subjects/" + cats.getId() + "_index.html", "subjects/" + dogs.getId() + "_index.html",
                "subjects/" + cats.getId() + "_202603_index.html", "subjects/" + dogs.getId() + "_202604_index.html",
                "months/202603_index.html", "months/202604_index.html",
                "days/20260305_index.html", "days/20260407_index.html", "export/index.html" };
        for (int i = 0; i < written.length; i++) {
            assertTrue(written[i], new File(pages, written[i]).exists());
            // The debug transport prints each page's full local path after two spaces.
            assertTrue(written[i], itsPrinted.toString().contains("  " + pages.getPath() + "/" + written[i]));
        }
        // A subject gets no month page for a month in which it has no items.
        assertFalse(new File(pages, "subjects/" + cats.getId() + "_202604_index.html").exists());
        assertTrue(itsPrinted.toString().contains("remoteDir:blog"));

        // the index shows the recent item count, newest first
        String index = read(pages, "index.html");
        assertTrue(index.contains("April dog"));
        // With a recent-item count of 1, only the newest item reaches the index.
        assertFalse(index.contains("March cat"));
        String march = read(pages, "months/202603_index.html");
        assertTrue(march.contains("March cat"));
        assertFalse(march.contains("April dog"));
        assertTrue(march.contains("href=\"../days/20260305_index.html\""));
        assertTrue(march.contains("href=\"../items/1_index.html\""));
        // The month page links to the second subject even though it has no item in that month.
        assertTrue(march.contains("href=\"../subjects/" + dogs.getId() + "_index.html\""));
        // previous month capped at the oldest item's
        assertTrue(read(pages, "months/202604_index.html").contains("href=\"../months/202603_index.html\""));
        String export = read(pages, "export/index.html");
        assertTrue(export.contains("March cat") && export.contains("April dog"));
        assertTrue(itsPrinted.toString().contains("Published Diary"));
    }

    @Test
    public void publishSaysWhyNothingIsUploaded() throws Exception {
        // The settings path names a file that is never created.
        Blogmento b = startWithChannel(new File(folder.getRoot(), "missing.properties").getPath());
        // The working directory is not set yet, so this publish only prints why it stops.
        b.publish();
        assertTrue(itsPrinted.toString().contains("set the working directory"));

        File pages = folder.newFolder("pages");
        BlogmentoTest.type(b, "workingDirectory", pages.getPath());
        b.savePreferences();
        b.publish();
        // The message names the missing settings file and the keys it must hold; the next line
        // shows that the pages are still written locally.
        assertTrue(itsPrinted.toString().contains("missing.properties, which holds [username, password, server, remoteDir]"));
        assertTrue(new File(pages, "index.html").exists());
    }

    @Test
    public void calendarHasLeadingBlanksAndCapsItsNeighbourMonths() {
        BlogState state = new BlogState();
        // Days that have items, as yyyyMMdd strings.
        java.util.Set entries = new java.util.HashSet();
        entries.add("20260407");
        state.setEntries(entries);
        Cal cal = new Cal();
        // GregorianCalendar counts months from 0, so 3 here is the same month that setCurrentDate
        // receives as 4.
        cal.setToday(new java.util.GregorianCalendar(2026, 3, 10).getTime());
        cal.setEarliestDate(new java.util.GregorianCalendar(2026, 2, 15).getTime());
        cal.setCurrentDate(2026, 4, state);

        // April 2026 starts on a Wednesday
        assertEquals(3 + 30, cal.getDays().size());
        assertEquals("&nbsp;", ((CalendarEntry)cal.getDays().get(2)).getDayNumber());
        assertEquals("1", ((CalendarEntry)cal.getDays().get(3)).getDayNumber());
        // Index 3 + 6 is day 7, the day in the entry set; day 6 has no entry.
        assertTrue(((CalendarEntry)cal.getDays().get(3 + 6)).hasEntry());
        assertFalse(((CalendarEntry)cal.getDays().get(3 + 5)).hasEntry());
        // The previous month's date is the earliest date and the next month's date is today,
        // because each of those falls inside the neighbouring month.
        assertEquals("20260315", cal.getPreviousDateAs("yyyyMMdd"));
        assertEquals("20260410", cal.getNextDateAs("yyyyMMdd"));

        // Only today and the earliest date change, with no new setCurrentDate call, yet the
        // neighbours change, so the getters read the current limits. With both limits far away,
        // each neighbour is the first day of its month.
        cal.setToday(new java.util.GregorianCalendar(2026, 11, 17).getTime());
        cal.setEarliestDate(new java.util.GregorianCalendar(2026, 0, 1).getTime());
        assertEquals("20260301", cal.getPreviousDateAs("yyyyMMdd"));
        assertEquals("20260501", cal.getNextDateAs("yyyyMMdd"));
    }
}
