/*
 * Calls the applet's static helpers directly with fixed inputs. Only the tag stripping needs a
 * running applet, so that test starts one through TestHost and closes its frames itself.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules that the jobs rest on: number formats, colours, fonts and cell tags. */

public class RulesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void formatsNumbersWithThousandsGroupsAndRounding()
    {
        // Rounding is half up at the last decimal (0.125 gives 0.13, 2.5 gives 3), and a carry can
        // add a group, as 999.999 giving 1,000.00 shows. The third argument is the group
        // separator.
        assertEquals("1,234,567.89", AdvDataGridApplet.DoubleToStr(1234567.891, 2, ","));
        assertEquals("1.000.005", AdvDataGridApplet.DoubleToStr(1000005, 0, "."));
        assertEquals("1,000.00", AdvDataGridApplet.DoubleToStr(999.999, 2, ","));
        assertEquals("0.13", AdvDataGridApplet.DoubleToStr(0.125, 2, ","));
        // The minus sign goes before the first group, and a value above -1 keeps it, as -0.50
        // shows.
        assertEquals("-1,005", AdvDataGridApplet.DoubleToStr(-1005, 0, ","));
        assertEquals("-1,234.50", AdvDataGridApplet.DoubleToStr(-1234.5, 2, ","));
        assertEquals("-0.50", AdvDataGridApplet.DoubleToStr(-0.5, 2, ","));
        assertEquals("3", AdvDataGridApplet.DoubleToStr(2.5, 0, ","));
        assertEquals("1,235", AdvDataGridApplet.DoubleToStr(1234.6, 0, ","));
    }

    @Test
    public void readsColoursAsNumbersHexAndNames()
    {
        // The second argument is the fallback for empty or null input, while unreadable text gives
        // black; #ffc doubles each digit to ff, ff, cc.
        assertEquals(new Color(1, 2, 3), AdvDataGridApplet.verifyclr("1,2,3", "0,0,0", ","));
        assertEquals(new Color(255, 128, 0), AdvDataGridApplet.verifyclr("#FF8000", "0,0,0", ","));
        assertEquals(new Color(255, 255, 204), AdvDataGridApplet.verifyclr("#ffc", "0,0,0", ","));
        assertEquals(new Color(0, 0, 100), AdvDataGridApplet.verifyclr("Dark Blue", "0,0,0", ","));
        assertEquals(new Color(4, 5, 6), AdvDataGridApplet.verifyclr("", "4,5,6", ","));
        assertEquals(new Color(4, 5, 6), AdvDataGridApplet.verifyclr(null, "4,5,6", ","));
        assertEquals(Color.BLACK, AdvDataGridApplet.verifyclr("nonsense", "4,5,6", ","));
    }

    @Test
    public void readsFontStylesForCellsAndHeadings()
    {
        // Style letters are read in either case, and the size is the third field; a size that is
        // not a number yields plain Arial at 10 points, not the default's 12.
        assertEquals(new Font("Serif", Font.BOLD + Font.ITALIC, 14), AdvDataGridApplet.verifyfnt("Serif,BI,14", "Arial,N,12", ","));
        assertEquals(new Font("Serif", Font.ITALIC, 13), AdvDataGridApplet.verifyfnt("Serif,i,13", "Arial,N,12", ","));
        assertEquals(new Font("Dialog", Font.BOLD, 11), AdvDataGridApplet.verifyfnt("", "Dialog,B,11", ","));
        assertEquals(new Font("Arial", Font.PLAIN, 10), AdvDataGridApplet.verifyfnt("Serif,N,big", "Arial,N,12", ","));
        // headings stay bold
        assertEquals(new Font("Serif", Font.BOLD + Font.ITALIC, 13), AdvDataGridApplet.verifycolfnt("Serif,I,13", "Arial,B,12", ","));
        assertEquals(new Font("Serif", Font.BOLD, 13), AdvDataGridApplet.verifycolfnt("Serif,N,13", "Arial,B,12", ","));
    }

    @Test
    public void stripsLinkTagsFromCellValues() throws Exception
    {
        AdvDataGridApplet a = new TestHost(tmp.getRoot()).param("column1", "Name").param("data1", "a").start(300, 150);
        try
        {
            // URL and TARGET tags go into coladdlink and coltarget and the rest stays as text;
            // other tags such as <b> remain, a trailing space is trimmed, and an unclosed tag
            // loses its opening part.
            a.set_datavalue(0, 0, "<URL=a.htm>Go<TARGET=_new>", false);
            assertEquals("Go", a.cellname[0][0]);
            assertEquals("a.htm", a.coladdlink[0][0]);
            assertEquals("_new", a.coltarget[0][0]);
            a.set_datavalue(0, 0, "x<b>y", false);
            assertEquals("x<b>y", a.cellname[0][0]);
            a.set_datavalue(0, 0, "a>b <URL=c.htm>", false);
            assertEquals("a>b", a.cellname[0][0]);
            assertEquals("c.htm", a.coladdlink[0][0]);
            a.set_datavalue(0, 0, "<URL=broken", false);
            assertEquals("broken", a.cellname[0][0]);
        }
        finally
        {
            // With no @After in this class, finally closes the started applet's frames even when
            // an assertion fails.
            for (Frame f : Frame.getFrames())
            {
                f.dispose();
            }
        }
    }
}
