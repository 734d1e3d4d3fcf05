/*
 * Starts the grid applet through TestHost with parameters, data strings and files in a temporary
 * folder, then checks its public fields, its drawn buffer and what it handed to the host. Presses,
 * moves and direct calls to the applet's public setters all run on the AWT event thread through
 * TestHost, so every check runs after the event has been fully handled. Each test gets a fresh
 * host and folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One test for each job of the applet, started as its host starts it. */

public class AdvDataGridAppletTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    TestHost host;

    @Before
    public void setUp()
    {
        host = new TestHost(tmp.getRoot());
    }

    @After
    public void tearDown()
    {
        // Frame.getFrames() returns every frame of the application, so this also closes the grid
        // frames and trial notices that the test opened.
        for (Frame f : Frame.getFrames())
        {
            f.dispose();
        }
    }

    /** Four 60 pixel columns, text, number, date and currency, and no row numbers. */
    TestHost fourColumns()
    {
        // With row numbers off, columns start at the left edge: Name covers x 0 to 60, Qty 60 to
        // 120, Date 120 to 180 and Cost 180 to 240, which the press and pixel coordinates below
        // rely on. The totals test shows field 9 acting as a prefix and field 10 as the number of
        // decimals.
        return host.param("rownumbers", "false")
                .param("dateformat", "dd.MM.yyyy")
                .param("column1", "Name|0|200,200,200|0,0,0|60|left")
                .param("column2", "Qty|1|200,200,200|0,0,0|60|right| | | |1")
                .param("column3", "Date|2|200,200,200|0,0,0|60|center")
                .param("column4", "Cost|3|200,200,200|0,0,0|60|right| | |EUR |2");
    }

    @Test
    public void startsWithColumnsAndRowsFromParameters() throws Exception
    {
        AdvDataGridApplet a = fourColumns().param("data1", "pear,2,01.02.2005,1.5")
                .param("data2", "apple,10,03.01.2005,2000").param("bgcolor", "10,20,30").start(400, 200);
        assertTrue(a.status);
        assertEquals(4, a.mycols);
        assertEquals(2, a.myrows);
        assertArrayEquals(new String[] {"apple", "10", "03.01.2005", "2000"}, a.cellname[1]);
        assertFalse(a.showlines);
        assertEquals(new Color(10, 20, 30), a.bgcolor);
        // x 300 lies right of the last column's end at 240, so this pixel shows the bare applet
        // background.
        assertEquals(new Color(10, 20, 30).getRGB(), ((BufferedImage) a.buffer).getRGB(300, 120));
    }

    @Test
    public void readsGridPropertiesFile() throws Exception
    {
        // The line starting with <!- adds no column, as the expected count of 2 shows; each key is
        // followed by a colon.
        host.write("grid.properties", "<!- the example grid\ncolumn1: Name|0|red|white|70|center| | | |0| |The name\n"
                + "column2: Qty|1\ndisplaytotals: false\ncellbgcolor: 1,2,3\n");
        AdvDataGridApplet a = host.param("gridproperties", "grid.properties").param("data1", "a,1").start(300, 150);
        assertEquals(2, a.mycols);
        assertEquals("Name", a.coldname[0]);
        assertEquals(Color.RED, a.coldbgcolor[0]);
        assertEquals(70, a.coldcwidth[0]);
        assertEquals(1, a.coldalign[0]);
        assertEquals("The name", a.coldtooltip[0]);
        assertEquals(1, a.coldtype[1]);
        assertFalse(a.showsubtotals);
        assertEquals(new Color(1, 2, 3), a.cellbgcolor);
    }

    @Test
    public void readsDelimitedDataFileInItsCharset() throws Exception
    {
        // getBytes("UTF-16") writes a byte-order mark and two bytes per character, so the é only
        // reads back correctly if the charset parameter is used.
        Files.write(new File(tmp.getRoot(), "data.txt").toPath(), "Caf\u00e9;3\nTea;4\n".getBytes("UTF-16"));
        AdvDataGridApplet a = host.param("column1", "Name").param("column2", "Qty|1").param("griddata", "data.txt")
                .param("dataseperator", ";").param("charset", "UTF-16").start(300, 150);
        assertEquals(2, a.myrows);
        assertEquals("Caf\u00e9", a.cellname[0][0]);
        assertEquals("4", a.cellname[1][1]);
    }

    @Test
    public void readsFixedWidthDataFileAndPadsShortRows() throws Exception
    {
        host.write("data.txt", "abc  12 x\nxy\n");
        AdvDataGridApplet a = host.param("column1", "Name").param("column2", "Qty|1").param("column3", "C")
                .param("griddata", "data.txt").param("datafiletype", "1").param("fixedwidths", "5|3|2").start(300, 150);
        assertArrayEquals(new String[] {"abc", "12", "x"}, a.cellname[0]);
        assertArrayEquals(new String[] {"xy", "", ""}, a.cellname[1]);
    }

    @Test
    public void sortsOnHeadingClickAndReversesOnSecond() throws Exception
    {
        AdvDataGridApplet a = fourColumns().param("data1", "pear,2,01.02.2005,30")
                .param("data2", "Apple,10,03.01.2006,2000").param("data3", "fig,9,15.12.2004,100.5").start(400, 200);
        // the host starts the applet again when the page is shown again
        TestHost.edt(() -> a.start());
        // Name ascending gives Apple, fig, pear, that is rows 1, 2, 0; coldrank 1 marks ascending
        // and 2 descending. Every expected order below assumes one toggle per press, even after
        // the extra start().
        host.press(30, 5);
        assertArrayEquals(new int[] {1, 2, 0}, a.sortorder);
        assertEquals(1, a.coldrank[0]);
        host.press(30, 5);
        assertArrayEquals(new int[] {0, 2, 1}, a.sortorder);
        assertEquals(2, a.coldrank[0]);
        // Qty sorts as numbers (2, 9, 10 gives rows 0, 2, 1, whereas as text it would be 10, 2,
        // 9), and sorting another column resets Name's rank to 0.
        host.press(90, 5);
        assertArrayEquals(new int[] {0, 2, 1}, a.sortorder);
        assertEquals(0, a.coldrank[0]);
        // Dates compare by dd.MM.yyyy: 15.12.2004, 01.02.2005, 03.01.2006 gives rows 2, 0, 1.
        host.press(150, 5);
        assertArrayEquals(new int[] {2, 0, 1}, a.sortorder);
        // Cost ascending is 30, 100.5, 2000 (rows 0, 2, 1); the second press reverses it.
        host.press(210, 5);
        assertArrayEquals(new int[] {0, 2, 1}, a.sortorder);
        host.press(210, 5);
        assertArrayEquals(new int[] {1, 2, 0}, a.sortorder);
    }

    @Test
    public void totalsNumberAndCurrencyColumns() throws Exception
    {
        AdvDataGridApplet a = fourColumns().param("data1", "a,1000.25,x,1234.5").param("data2", "b,-0.2,x,1000")
                .start(400, 200);
        // 1000.25 + (-0.2) = 1000.05, shown with Qty's one decimal and a thousands group; Cost
        // sums 1234.5 + 1000 = 2234.5 with prefix and two decimals; a text column gets an empty
        // total.
        assertEquals("1,000.1", a.coldsubtotal[1]);
        assertEquals("EUR 2,234.50", a.coldsubtotal[3]);
        assertEquals("", a.coldsubtotal[0]);
        // the cut currency total stays in its own cell, off the date column's empty total
        BufferedImage grid = (BufferedImage) a.buffer;
        // x 121 to 178 is the inside of the Date column and rowY(2) the row under the two data
        // rows; a red part above 100 everywhere means no dark text pixel lands there.
        for (int x = 121; x < 179; x++)
        {
            for (int y = host.rowY(2) - 5; y < host.rowY(2) + 5; y++)
            {
                assertTrue(new Color(grid.getRGB(x, y)).getRed() > 100);
            }
        }
    }

    @Test
    public void followsCellLinksAndLightsThemUnderTheMouse() throws Exception
    {
        host.param("rownumbers", "false").param("column1", "Name|0| | |60").param("column2", "Web|0| | |60|left|col.htm|frame1")
                .param("data1", "a<URL=page.htm><TARGET=_top>,b").param("data2", "c,d");
        AdvDataGridApplet a = host.start(300, 150);
        host.press(30, host.rowY(0));
        assertEquals(new URL(host.getDocumentBase(), "page.htm"), host.shownUrl);
        assertEquals("_top", host.shownTarget);
        host.press(90, host.rowY(1));
        assertEquals(new URL(host.getDocumentBase(), "col.htm"), host.shownUrl);
        assertEquals("frame1", host.shownTarget);
        // Hovering a linked cell raises its colmoflag; moving onto c, which has no link, clears
        // that flag and leaves c's own flag false.
        host.move(30, host.rowY(0));
        assertTrue(a.colmoflag[0][0]);
        host.move(30, host.rowY(1));
        assertFalse(a.colmoflag[0][0]);
        assertFalse(a.colmoflag[1][0]);
    }

    @Test
    public void javascriptLinkFallsBackToJavascriptUrl() throws Exception
    {
        // the browser knows javascript: URLs; here the host stand-in plays the browser
        URL.setURLStreamHandlerFactory(p -> !p.equals("javascript") ? null : new URLStreamHandler()
        {
            protected URLConnection openConnection(URL u)
            {
                return null;
            }
        });
        host.param("rownumbers", "false").param("column1", "Go|0| | |60").param("data1", "go<URL=alert(1)><TARGET=javascript>");
        host.start(300, 150);
        host.press(30, host.rowY(0));
        // The link text alert(1) with target javascript reaches the host as the URL
        // javascript:alert(1).
        assertEquals("javascript:alert(1)", host.shownUrl.toString());
    }

    @Test
    public void showsHeadingTooltipUnderTheMouse() throws Exception
    {
        // Field 12 of the spec holds the heading tooltip; y 5 below lies in the heading row.
        AdvDataGridApplet a = host.param("rownumbers", "false").param("column1", "Name|0| | |60|left| | | |2| |Tip")
                .param("data1", "a").start(300, 150);
        host.move(30, 5);
        assertTrue(a.colheadmoflag[0]);
        host.move(30, host.rowY(0));
        assertFalse(a.colheadmoflag[0]);
    }

    @Test
    public void readsImagesFromTheCodeBase() throws Exception
    {
        // The image is 8 by 30, so a width of 8 or a height of 30 shows the image arrived.
        ImageIO.write(new BufferedImage(8, 30, BufferedImage.TYPE_INT_RGB), "png", new File(tmp.getRoot(), "dot.png"));
        AdvDataGridApplet a = host.param("column1", "Name|0| | |60|left| | | |2|dot.png").param("data1", "<IMG=dot.png>a")
                .param("titleimage", "dot.png").param("bgimage", "dot.png").start(300, 150);
        // getWidth(null) returns -1 until an image is loaded, so these values need loading to
        // finish during start; the IMG tag is cut from the cell text.
        assertEquals(8, a.coladdimage[0][0].getWidth(null));
        assertEquals("a", a.cellname[0][0]);
        assertEquals(30, a.coldimage[0].getHeight(null));
        assertNotNull(a.lefticon);
        assertNotNull(a.bgimage);
    }

    @Test
    public void scrollsWhenTheGridIsLargerThanTheApplet() throws Exception
    {
        for (int i = 1; i <= 6; i++)
        {
            // Six 100 pixel columns make 600 pixels in a 300 pixel wide applet, and 20 rows
            // overflow 150 pixels, so both scroll bars must appear.
            host.param("column" + i, "C" + i + "|0| | |100");
        }
        for (int i = 1; i <= 20; i++)
        {
            host.param("data" + i, "r" + i);
        }
        AdvDataGridApplet a = host.start(300, 150);
        assertTrue(a.sc_vert.isVisible());
        assertTrue(a.sc_horz.isVisible());
        TestHost.edt(() ->
        {
            a.sc_vert.setValue(5);
            a.sc_horz.setValue(2);
            // One event from the vertical bar must pick up the values of both bars.
            a.handleEvent(new Event(a.sc_vert, Event.SCROLL_ABSOLUTE, null));
        });
        assertEquals(5, a.rowscroll);
        assertEquals(2, a.colscroll);
    }

    @Test
    public void pageScriptCallsChangeCellsAndTotals() throws Exception
    {
        host.write("other.csv", "z,7\ny,9\nx,1\n");
        AdvDataGridApplet a = host.param("column1", "Name").param("column2", "Qty|1| | |50|left| | | |0")
                .param("data1", "a,1").param("data2", "b,2").start(300, 150);
        // The total 7 = 5 + 2 shows that the first argument is the column and the second the row.
        TestHost.edt(() -> a.set_datavalue(1, 0, "5", true));
        assertEquals("7", a.coldsubtotal[1]);
        // Row 1 becomes c,10, so the total is 5 + 10 = 15.
        TestHost.edt(() -> a.set_datarow(1, "c,10", true));
        assertEquals("c", a.cellname[1][0]);
        assertEquals("15", a.coldsubtotal[1]);
        TestHost.edt(() -> a.set_column(0, "Label|0|blue", true));
        assertEquals("Label", a.coldname[0]);
        assertEquals(Color.BLUE, a.coldbgcolor[0]);
        TestHost.edt(() -> a.set_param("cellgrid", "false", true));
        assertFalse(a.showgrid);
        host.press(40, 5);
        assertEquals(1, a.coldrank[0]);
        // The file replaces all rows in file order (total 7 + 9 + 1 = 17), clears the sort rank
        // and gives the vertical bar a maximum of 3 for its three rows.
        TestHost.edt(() -> a.reload_data("other.csv"));
        assertEquals("y", a.cellname[1][0]);
        assertEquals("17", a.coldsubtotal[1]);
        assertEquals(0, a.coldrank[0]);
        assertEquals(3, a.sc_vert.getMaximum());
    }

    @Test
    public void trialNoticeOpensAtStartAndLeadsToTheOrderPage() throws Exception
    {
        host.param("column1", "Name").param("data1", "a").start(300, 150);
        Frame notice = null;
        for (Frame f : Frame.getFrames())
        {
            if (f instanceof Evaluation && f.isShowing())
            {
                notice = f;
            }
        }
        assertTrue(notice.getTitle().contains("Advanced Data Grid Control"));
        Button order = null;
        for (Component c : notice.getComponents())
        {
            if (c instanceof Button)
            {
                order = (Button) c;
            }
        }
        Button b = order;
        // Dispatching an ActionEvent to the button runs its action listeners, as a click would.
        TestHost.edt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "")));
        assertTrue(host.shownUrl.toString().endsWith("/order.htm"));
        assertEquals("_blank", host.shownTarget);
    }
}
