/*
 * Shows a table of text, number, date and currency columns, configured by applet parameters or a
 * properties file and filled from a data file or from numbered data parameters. start loads the
 * column settings first, because allocating columns fixes mycols and the cell arrays copy each
 * column's link and target, so data must be loaded after them. It then computes subtotals, insets
 * and scrollbars, and only then sets status, which switches paint from the loading screen to the
 * grid. paint draws everything into an off-screen buffer and records each visible heading and cell
 * in areaTable, which the mouse handlers hit-test to sort, highlight and follow links. Rows are
 * never moved: sorting permutes sortorder, which maps a display position to a data row. Many
 * methods share the cx, cy, tmpstr and fm fields as scratch, so a call that uses them can
 * overwrite a caller's loop counter.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Applet that displays a sortable data grid. The data is read from a delimited
 * or fixed-width data file, or from a list of data rows given as applet parameters.
 */

public class AdvDataGridApplet extends Applet implements MouseMotionListener, MouseListener
{
    /**
     * False until start has finished loading. While it is false, paint shows only the loading
     * message and the mouse handlers ignore events. Once it is true, start returns early on later
     * calls.
     */
    boolean status   = false;
    /**
     * When set, the next paint resets the scrollbar ranges, visible amounts and colours from
     * myrows, mycols, rsize and csize. start leaves it true, and reload_data sets it again because
     * the row count may have changed.
     */
    boolean needsScrollUpdate = true;
    /**
     * Pixel array filled by the most recent downloadImage call and wrapped by the
     * MemoryImageSource image that call returns.
     */
    int pixels[];
    int target = 0;

    // counters
    int cx, cy;
    /**
     * Data row index, taken from sortorder, of the row paint is drawing now. All per-cell arrays
     * are indexed by this value, not by screen position.
     */
    int datarow;
    int textx;
    int cwidth;

    // scrollbars
    int rowscroll = 0;
    /**
     * Index of the first column drawn, read from the horizontal scrollbar in handleEvent.
     * rowscroll is the matching first display position for rows.
     */
    int colscroll = 0;
    /**
     * Number of rows fully shown by the last paint, one less when the last drawn row is cut off.
     * It becomes the vertical scrollbar's visible amount.
     */
    int rsize;
    /**
     * Number of columns fully shown by the last paint. It is counted only while the heading row is
     * drawn, and the horizontal scrollbar uses it as its visible amount.
     */
    int csize;
    /**
     * Pixels reserved at the bottom for the horizontal scrollbar, either 0 or 15. When paint
     * changes it, paint redraws once so the rows stop above the bar.
     */
    int hscroll_size = 0;
    /**
     * Pixels reserved on the right for the vertical scrollbar, either 0 or 15. It narrows the
     * space in which the heading loop counts a column as fully visible.
     */
    int vscroll_size = 0;

    // miscellaneous
    double tmpd;
    String tmpstr;
    StringTokenizer st;
    private Vector v;
    FontMetrics fm;
    ImageObserver observer;
    /**
     * Hit areas rebuilt on every paint. Headings are added with type 1 and data cells with type 2,
     * which is how mousePressed and mouseMoved tell them apart when testing the pointer.
     */
    private Vector areaTable;
    /**
     * Time at which start began loading. DataSort gives this date to every cell the date format
     * cannot parse, so all such cells sort as one instant.
     */
    Date       loadTime;
    Scrollbar  sc_vert;
    Scrollbar  sc_horz;

    // global settings
    int insetTop;
    int insetLeft;
    int insetBottom;
    int insetRight;

    int width;
    int height;

    int mycols        = 0;
    int myrows        = 0;
    String loadingMessage = "Loading data, please wait....";
    Color startcolor  = new Color(255, 255, 255);
    Color starttext   = new Color(75, 75, 75);

    /**
     * 0 means delimited rows split on seperator, and 1 means fixed-width rows cut by colforce. Any
     * other value leaves the rows unset.
     */
    int fileType      = 0;
    /**
     * Passed straight to StringTokenizer, so every character in this string acts as a delimiter on
     * its own.
     */
    String seperator   = ",";
    /**
     * Character encoding used to read both the properties file and the data file. start reads it
     * once from the charset parameter, with 8859_1 as the default.
     */
    private static String charset;

    Color scrollcolor = new Color(175, 175, 175);
    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

    boolean titleBar        = false;
    boolean showsubtotals   = true;
    boolean showlines       = true;
    boolean showheadlines   = true;
    boolean showgrid        = true;
    boolean showtransparent = false;

    // grid border details
    int borderwidth         = 0;
    Color gridbordercolor   = new Color(255, 255, 255);
    /**
     * 0 draws solid rings, 1 an indented bevel and 2 a raised bevel, each borderwidth pixels deep.
     */
    int gridborderstyle     = 0;

    // title bar
    String lefttext = " ";
    Font leftfont         = new Font("Arial", Font.PLAIN, 12);
    Color leftcolor         = new Color(0,0,0);
    /**
     * Title text alignment: 0 is left, after the icon; 1 is centred on the whole width; 2 is
     * right.
     */
    int leftalign        = 0;
    Color leftbgcolor       = new Color(255, 255, 255);
    Image lefticon     = null;

    Color unusedbgcolor = new Color(255, 255, 255);
    Color unusedtextcolor = new Color(0, 0, 0);
    Font  unusedcellfont      = new Font("Arial", Font.PLAIN, 12);
    Color unusedcellbgcolor      = new Color(255, 255, 255);
    Color unusedcelltextcolor   = new Color(0, 0, 0);

    // vertical and horizontal grid lines
    int gridlinestyle   = 0;
    Color gridlinecolor = new Color(125, 125, 125);

    // standard cell specific
    Font cellfont           = new Font("Arial", Font.PLAIN, 12);
    Color cellcolor         = new Color(0, 0, 0);
    Color cellbgcolor       = new Color(255, 255, 255);
    Color cell_mo_textcolor = new Color(0, 0, 0);
    Color cell_mo_bgcolor   = new Color(255, 255, 255);
    int busheight1      = 18;

    // main grid background specific
    Color bgcolor       = new Color(255, 255, 255);
    Image bgimage     = null;

    // column settings, parallel arrays indexed by column
    Color[] coldbgcolor;
    Image[] coldimage;
    String[] coldname;
    Color[] coldtxtcolor;
    Font coldfont = new Font("Arial", Font.BOLD, 12);
    String[] coldheadlink;
    String[] coldtarget;
    String[] coldtooltip;
    /**
     * Column kind: 0 text, 1 number, 2 date, 3 number shown with the coldheadpre prefix. It
     * selects both the display formatting in paint and the comparison used by DataSort.
     */
    int[] coldtype;
    /**
     * Column width in pixels. Layout, text truncation and hit areas all add these widths from left
     * to right, starting at colscroll.
     */
    int[] coldcwidth;
    /**
     * 0 left, 1 centre, 2 right, as returned by verifyalign.
     */
    int[] coldalign;
    String[] coldheadpre;
    int[] coldheaddp;
    String[] coldsubtotal;
    /**
     * Sort marker: 0 none, 1 ascending, 2 descending. After any heading click, at most one column
     * is non-zero.
     */
    int[] coldrank;
    boolean[] colheadmoflag;
    /**
     * Field widths in characters for fixed-width rows (fileType 1). Each is 10 until the
     * fixedwidths setting replaces it.
     */
    int[] colforce;

    // row heading settings
    Color headbg      = new Color(175, 175, 175);
    Color headtext    = new Color(0, 0, 0);

    // cell settings, parallel arrays indexed by row and column
    String[][] cellname;
    /**
     * Link for each cell. allocateCells seeds it from the column's heading link, and a <URL=...>
     * tag in the cell text replaces it. An empty link or a single space makes the cell not
     * clickable.
     */
    String[][] coladdlink;
    String[][] coltarget;
    Image[][] coladdimage;
    /**
     * Set while the pointer is over a linked cell; paint then draws that cell with the mouse-over
     * colours.
     */
    boolean [][] colmoflag;
    boolean [][] coladditional;

    // sorting order
    int[] sortorder;
    /**
     * Numeric sort keys indexed by data row, filled by DataSort just before Nsort runs. sortdate
     * does the same job for dates.
     */
    double[] sortnum;
    Date[] sortdate;

    /**
     * Off-screen image that holds the whole grid before one drawImage copies it to the screen. Its
     * size is fixed once, in start.
     */
    public Image buffer;
    Graphics bufferGraphics;


    /**
     * Only writes banner lines to standard output. All setup is done in start, which reads the
     * applet's size.
     */
    public final void init()
    {
        String copyright="Copyright (c) 2005 by Example Consultants Ltd - Unauthorized distribution is forbidden.";
        System.out.println("Advanced Data Grid Control - Trial");
        System.out.println("by www.gridvendor.example - v3.6 November 2005");
        System.out.println(copyright);
    }




    public final void start()
    {

        // Built on every call to start, before the status guard below.
        new Evaluation(this, "Advanced Data Grid Control, version 3.6 - by GridVendor.",
                "http://www.gridvendor.example/data_grid_control/order.htm");
        // start can be called again when the page is revisited. Returning here keeps the
        // listeners, data and scrollbars from being added a second time.
        if (status == true)
        {
            return;
        }
        addMouseMotionListener(this);
        addMouseListener(this);

        // The buffer and all later layout use the size read here.
        width   = getSize().width;
        height  = getSize().height;

        charset = verifystr(this.getParameter("charset"), "8859_1");

        // The buffer must exist before paint or calc_insets run, because both draw or measure
        // through bufferGraphics.
        buffer = createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        loadingMessage = verifystr(this.getParameter("LOADINGMESSAGE"), "Loading data, please wait....");
        startcolor  = verifyclr(this.getParameter("STARTUPCOLOR"), "255,255,255",",");
        starttext   = verifyclr(this.getParameter("STEXTCOLOR"), "75,75,75",",");

        // Draws the loading screen directly, because status is still false while the files below
        // are fetched.
        paint(getGraphics());
        try
        {
            // Taken before loading, so every date cell that cannot be parsed gets the same
            // fallback instant.
            loadTime = new Date();
        }
        catch (Exception e)
        {
            loadTime = null;
        }

        // use the properties file if one is given, otherwise the applet parameters
        tmpstr = this.getParameter("gridproperties");
        // A non-empty gridproperties parameter names a file relative to the code base. Only in
        // that case are the individual layout applet parameters ignored.
        if ((tmpstr != null) && (!tmpstr.equals("")))
        {
            loadProperties(tmpstr);
        }
        else
        {
            loadDefaultParams();
        }

        // Data is loaded after columns because allocateCells sizes rows by mycols and copies each
        // column's link and target into every cell.
        tmpstr = this.getParameter("griddata");
        if ((tmpstr != null) && (!tmpstr.equals("")))
        {
            loadData(tmpstr);
        }
        else
        {
            loadDataParams();
        }

        // Subtotals depend on the loaded cells, and insets depend on the row count and column
        // images, so both are computed after loading.
        calc_totals();
        calc_insets();
        setLayout(new BorderLayout());
        // Both scrollbars count whole rows or columns, from 0 to myrows or mycols. The visible
        // amount is set later by paint, through needsScrollUpdate.
        sc_vert = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, myrows);
        sc_vert.setUnitIncrement(1);
        add("East", sc_vert);
        sc_horz = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, mycols);
        sc_horz.setUnitIncrement(1);
        add("South", sc_horz);

        // From here on, paint draws the grid and the mouse handlers respond.
        status = true;
    }



    /**
     * AWT reads these container insets when laying out the scrollbars. calc_insets keeps the
     * values in step with the title, heading and row-number areas that paint draws.
     */
    public final Insets insets()
    {
        return new Insets(insetTop, insetLeft, insetBottom, insetRight);
    }

    /**
     * Overrides update so the component is not cleared to its background before each paint; the
     * buffer image already covers the whole area.
     */
    public final void update(Graphics g)
    {
        paint(g);
    }

    public final void paint(Graphics g)
    {
        // Before start finishes, the buffer holds nothing to show, so the message is drawn
        // directly on g. It is centred horizontally and roughly centred vertically.
        if (status == false)
        {
            g.setColor(startcolor);
            g.fillRect(0, 0, width, height);
            FontMetrics fontmetrics = getFontMetrics(g.getFont());
            g.setColor(starttext);
            g.drawString(loadingMessage, (size().width - fontmetrics.stringWidth(loadingMessage)) / 2,
                    (size().height + fontmetrics.getHeight()) / 2);
        }
        else
        {
            // Everything below is drawn into the buffer; g is used only at the very end.
            bufferGraphics.setColor(bgcolor);
            bufferGraphics.fillRect(0, 0, width, height);

            // x1,y1 to x2,y2 is the area inside the border. y1 moves down as each band is drawn:
            // title, then headings, then rows.
            int x1 = borderwidth;
            int y1 = borderwidth;
            int x2 = width - borderwidth;
            int y2 = height - borderwidth;

            // Stays -50, above the visible area, when headings are off. Heading hover flags come
            // only from heading areas, and none are registered in that case.
            int tiptop = -50;
            // A new list on every paint, so the hit areas always match what was last drawn,
            // including after scrolling or sorting.
            areaTable = new Vector();

            // width of the row number column
            int rownumwidth = 0;
            // The width fits the largest row number plus padding. For example, 250 rows measure "
            // 250 " in the column font. The width stays 0 when row numbers are hidden.
            if (showlines==true)
            {
                bufferGraphics.setFont(coldfont);
                fm = bufferGraphics.getFontMetrics();
                tmpstr = "  "+myrows+" ";
                rownumwidth = fm.stringWidth(tmpstr);
            }

            // The title band is as tall as the icon or as the title font plus 4 pixels, whichever
            // is larger.
            if (titleBar==true)
            {
                int titleimageheight = 0;
                int titleimagewidth = 0;
                if (lefticon!=null)
                {
                    titleimagewidth  = lefticon.getWidth(observer);
                    titleimageheight = lefticon.getHeight(observer);
                }

                bufferGraphics.setFont(leftfont);
                fm = bufferGraphics.getFontMetrics();

                if ((fm.getHeight()+4)>titleimageheight)
                {
                    titleimageheight = (fm.getHeight()+4);
                }
                bufferGraphics.setColor(leftbgcolor);
                bufferGraphics.fillRect(x1, y1, x2-x1, titleimageheight);
                if (lefticon!=null)
                {
                    bufferGraphics.drawImage(lefticon, x1, y1, observer);
                }
                bufferGraphics.setColor(leftcolor);

                int textwidth = fm.stringWidth(lefttext);
                // Centred text uses the full width rather than x1..x2. The icon width shifts only
                // left-aligned text.
                switch(leftalign)
                {
                    case 1:     //CENTER
                        bufferGraphics.drawString(lefttext, ((width-textwidth)/2), y1+2+(fm.getHeight()));
                        break;
                    case 2:     //RIGHT
                        bufferGraphics.drawString(lefttext, (x2-2-textwidth), y1+2+(fm.getHeight()));
                        break;
                    default:    //LEFT
                        bufferGraphics.drawString(lefttext, x1+2+titleimagewidth, y1+2+(fm.getHeight()));
                        break;
                }
                y1 = y1+titleimageheight;
            }

            // draw the column header row
            if (showheadlines==true)
            {
                // Headings start to the right of the row-number column.
                int headx = x1 + rownumwidth;

                int maxheaderimageheight = 0;
                bufferGraphics.setFont(coldfont);
                fm = bufferGraphics.getFontMetrics();

                // first pass - calculate the maximum height of any image in the headings row
                cx = 0;
                // The heading height covers every column's image, including columns scrolled out
                // of view, so the height does not change as columns scroll.
                while (cx < mycols)
                {
                    if ((coldimage[cx] != null) && (coldimage[cx].getHeight(observer)>maxheaderimageheight))
                    {
                        maxheaderimageheight = coldimage[cx].getHeight(observer);
                    }
                    cx++;
                }
                // make sure that maxheaderimageheight takes into account the size of the header text
                if ((fm.getHeight()+3)>maxheaderimageheight)
                {
                    maxheaderimageheight = (fm.getHeight()+3);
                }
                // One extra pixel makes room for the bevel line drawn at y1+headheight.
                int headheight = maxheaderimageheight+1;

                // Blank corner cell above the row numbers, drawn with the same light top-left and
                // dark bottom-right bevel as the headings.
                if (showlines==true)
                {
                    bufferGraphics.setColor(headbg);
                    bufferGraphics.fillRect(x1, y1, rownumwidth-1, headheight);

                    bufferGraphics.setColor(headbg.brighter());
                    bufferGraphics.drawRect(x1, y1, rownumwidth-1, headheight);

                    bufferGraphics.setColor(headbg.darker());
                    bufferGraphics.drawLine(x1+rownumwidth-1, y1, x1+rownumwidth-1, y1+headheight);
                    bufferGraphics.drawLine(x1+1, y1+headheight, x1+rownumwidth-1, y1+headheight);
                }

                // second pass
                cx = colscroll;
                // csize counts the headings drawn in this pass.
                csize = 0;
                // Stops at the first column that starts past the right edge, so the last heading
                // drawn may be cut off.
                while ((cx<mycols)&&(headx<x2))
                {
                    // for each cell, register an entry in the areaTable vector
                    areaTable.addElement(new Areadata(cx, -1, y1, headx, (y1+headheight), (headx+coldcwidth[cx])-1, 1));
                    // draw the filler cell
                    bufferGraphics.setColor(coldbgcolor[cx]);
                    bufferGraphics.fillRect(headx, y1, coldcwidth[cx]-1, headheight);

                    // A brighter outline followed by darker right and bottom lines gives each
                    // heading a raised look.
                    bufferGraphics.setColor(coldbgcolor[cx].brighter());
                    bufferGraphics.drawRect(headx, y1, coldcwidth[cx]-1, headheight);

                    bufferGraphics.setColor(coldbgcolor[cx].darker());
                    bufferGraphics.drawLine((headx)+coldcwidth[cx]-1, y1, (headx)+coldcwidth[cx]-1, y1+headheight);
                    bufferGraphics.drawLine((headx)+1, (y1+headheight), (headx)+coldcwidth[cx]-1, (y1+headheight));

                    // display the icon if available
                    int imagewidth = 0;
                    // A heading image sits at the top-left of its cell. Only left-aligned text is
                    // moved past it.
                    if (coldimage[cx]!=null)
                    {
                        imagewidth = coldimage[cx].getWidth(observer);
                        bufferGraphics.drawImage(coldimage[cx], headx+1, y1+1, observer);
                    }
                    // draw the sort arrows
                    int adjustwidth = 0;
                    // Ascending marker: a triangle with its base at y1+12 and its apex near y1+5,
                    // placed 6 to 13 pixels from the right edge. 15 pixels are then kept free of
                    // text.
                    if (coldrank[cx]==1)
                    {
                        bufferGraphics.setColor(coldbgcolor[cx].brighter());
                        bufferGraphics.drawLine((headx)+coldcwidth[cx]-13, y1+12, (headx)+coldcwidth[cx]-6, y1+12);
                        bufferGraphics.drawLine((headx)+coldcwidth[cx]-9, y1+5, (headx)+coldcwidth[cx]-6, y1+12);
                        bufferGraphics.setColor(coldbgcolor[cx].darker());
                        bufferGraphics.drawLine((headx)+coldcwidth[cx]-13, y1+12, (headx)+coldcwidth[cx]-10, y1+5);
                        adjustwidth = 15;
                    }
                    // Descending marker: the same triangle upside down, with its base at y1+5.
                    if (coldrank[cx]==2)
                    {
                        bufferGraphics.setColor(coldbgcolor[cx].darker());
                        bufferGraphics.drawLine((headx)+coldcwidth[cx]-13, y1+5, (headx)+coldcwidth[cx]-6, y1+5);
                        bufferGraphics.drawLine((headx)+coldcwidth[cx]-13, y1+5, (headx)+coldcwidth[cx]-10, y1+12);
                        bufferGraphics.setColor(coldbgcolor[cx].brighter());
                        bufferGraphics.drawLine((headx)+coldcwidth[cx]-5, y1+5, (headx)+coldcwidth[cx]-9, y1+12);
                        adjustwidth = 15;
                    }
                    // write the heading string
                    tmpstr = coldname[cx];
                    // Drops characters from the end until the heading fits in the column width
                    // minus the arrow space. If nothing fits, no text is drawn.
                    while ((tmpstr.length()>0) && (fm.stringWidth(tmpstr)>coldcwidth[cx]-adjustwidth))
                    {
                        tmpstr = tmpstr.substring(0, (tmpstr.length()-1));
                    }

                    bufferGraphics.setColor(coldtxtcolor[cx]);
                    int textwidth = fm.stringWidth(tmpstr);
                    // Left-aligned text starts after the image. Centred and right-aligned text
                    // ignore the image and may overlap it.
                    switch(coldalign[cx])
                    {
                        case 1:     //CENTER
                            bufferGraphics.drawString(tmpstr, (headx)+(((coldcwidth[cx]-textwidth)-adjustwidth)/2), y1+fm.getHeight());
                            break;
                        case 2:     //RIGHT
                            bufferGraphics.drawString(tmpstr, (headx)+(coldcwidth[cx]-3-textwidth-adjustwidth), y1+fm.getHeight());
                            break;
                        default:    //LEFT
                            bufferGraphics.drawString(tmpstr, (headx)+2+imagewidth, y1+fm.getHeight());
                            break;
                    }
                    headx = headx+coldcwidth[cx];
                    cx++;
                    csize++;
                }
                // If the last heading reaches into the vertical scrollbar's strip, it counts as
                // partly hidden and is left out of csize.
                if ((headx)>(width-borderwidth-vscroll_size))
                {
                    csize--;
                }
                // the top of the heading tooltip popups
                tiptop = y1+headheight-3;
                // Leaves a one-pixel gap under the heading bevel.
                y1 = y1+headheight+1;
            }

            // check for, and calculate the height if a subtotal row is being shown
            int bottomborder = 0;
            // The subtotal band's height is reserved here, so the row loop stops above it.
            if (showsubtotals==true)
            {
                bufferGraphics.setFont(coldfont);
                fm = bufferGraphics.getFontMetrics();
                bottomborder = fm.getHeight()+4;
            }

            // first pass, calculate the maximum required cell height
            bufferGraphics.setFont(coldfont);
            fm = bufferGraphics.getFontMetrics();
            // All rows share one height: the tallest image in any cell of any row, or the column
            // font height plus 2, whichever is larger, plus 2 more. It is measured with the column
            // font even though cell text uses cellfont.
            int maxcellimageheight = 0;
            cx = 0;
            while (cx < mycols)
            {
                cy = 0;
                while (cy < myrows)
                {
                    if ((coladdimage[cy][cx] != null) && (coladdimage[cy][cx].getHeight(observer)>maxcellimageheight))
                    {
                        maxcellimageheight = coladdimage[cy][cx].getHeight(observer);
                    }
                    cy++;
                }
                cx++;
            }
            // make sure maxcellimageheight includes the text height plus 2 pixels whitespace
            if ((fm.getHeight()+2)>maxcellimageheight)
            {
                maxcellimageheight = (fm.getHeight()+2);
            }
            int rowheight = maxcellimageheight+2;

            // draw the background image if it has been defined
            if (bgimage!=null)
            {
                // Drawn once at the top-left of the data area, not tiled. The cells are drawn over
                // it and hide it unless transcells is set.
                bufferGraphics.drawImage(bgimage, x1+rownumwidth, y1, observer);
            }

            // second pass, draw the data rows
            cx = rowscroll;
            // rsize counts the rows drawn in this pass. Here cx is a display position, not a data
            // row.
            rsize = 0;
            // Rows are drawn until the next one would start inside the bottom reserve kept for the
            // scrollbar, the subtotals and the border.
            while ((cx < myrows) && (y1 < (height - hscroll_size - bottomborder - borderwidth)))
            {
                int rowx = x1;
                // Maps the display position to a data row, which is why sorting never has to move
                // cell data.
                datarow = sortorder[cx];
                bufferGraphics.setFont(coldfont);
                fm = bufferGraphics.getFontMetrics();

                // row number cell
                bufferGraphics.setColor(headbg);
                bufferGraphics.fillRect(rowx, y1, rownumwidth, rowheight-1);
                bufferGraphics.setColor(headbg.brighter());
                bufferGraphics.drawRect(rowx, y1, rownumwidth-1, rowheight-1);
                bufferGraphics.setColor(headbg.darker());
                bufferGraphics.drawLine(rowx+rownumwidth-1, y1, rowx+rownumwidth-1, y1+rowheight-1);
                bufferGraphics.drawLine(rowx+1, y1+rowheight-1, rowx+rownumwidth-1, y1+rowheight-1);

                // The numbers show display position, so after a sort they still run 1, 2, 3 down
                // the screen.
                tmpstr = (cx+1)+" ";
                int numwidth = fm.stringWidth(tmpstr);
                bufferGraphics.setColor(headtext);
                // Right-aligned inside the row-number column.
                bufferGraphics.drawString(tmpstr, rowx+rownumwidth-1-numwidth, y1+fm.getHeight());

                bufferGraphics.setFont(cellfont);
                fm = bufferGraphics.getFontMetrics();

                int cellx = x1 + rownumwidth;
                cy = colscroll;
                // Cells run out to the full width, past the vertical scrollbar, unlike the heading
                // loop, which stops at x2. Each cell's hit area spans its full width and row
                // height. Mouse tests are strict, so pixels on an area's edge belong to no cell.
                while ((cy<mycols) && (cellx<width))
                {
                    // for each cell, register an entry in the areaTable vector
                    areaTable.addElement(new Areadata(cy, datarow, y1, cellx, (y1+rowheight), cellx + coldcwidth[cy], 2));

                    // With transcells set, the cell background is skipped, so bgcolor or bgimage
                    // shows through.
                    if (!showtransparent)
                    {
                        if (colmoflag[datarow][cy])
                        {
                            bufferGraphics.setColor(cell_mo_bgcolor);
                        }
                        else
                        {
                            bufferGraphics.setColor(cellbgcolor);
                        }
                        bufferGraphics.fillRect(cellx, y1, coldcwidth[cy], rowheight);
                    }

                    // Grid lines are the right and bottom edge of each cell, drawn by drawgridline
                    // in the chosen style.
                    if (showgrid==true)
                    {
                        drawgridline(buffer, cellx+coldcwidth[cy]-1, y1, cellx+coldcwidth[cy]-1, y1+rowheight-1, gridlinecolor, gridlinestyle);
                        drawgridline(buffer, cellx, y1+rowheight-1, cellx+coldcwidth[cy]-1, y1+rowheight-1, gridlinecolor, gridlinestyle);
                    }

                    // draw the cell image
                    int additionaloffset = 0;
                    // A cell image is drawn at the cell's top-left corner and pushes the text
                    // right by the image's width.
                    if (coladdimage[datarow][cy]!=null)
                    {
                        additionaloffset = coladdimage[datarow][cy].getWidth(observer);
                        bufferGraphics.drawImage(coladdimage[datarow][cy], cellx, y1, observer);
                    }

                    // Text and date columns show the raw text. Number and currency columns are
                    // parsed and formatted on every paint. For example, "1234.5" with 2 places and
                    // prefix $ shows as $1,234.50, while text that does not parse shows as $0.00.
                    if ((coldtype[cy]!=1)&&(coldtype[cy]!=3))
                    {
                        tmpstr = cellname[datarow][cy];
                    }
                    else
                    {
                        // number or currency
                        tmpd = verifydbl(cellname[datarow][cy]);
                        tmpstr = DoubleToStr(tmpd, coldheaddp[cy], ",");
                        if (coldtype[cy]==3)
                        {
                            tmpstr = coldheadpre[cy]+tmpstr;
                        }
                    }
                    // Trims characters from the end until the text fits the column width.
                    while (fm.stringWidth(tmpstr)>coldcwidth[cy])
                    {
                        tmpstr = tmpstr.substring(0, (tmpstr.length()-1));
                    }

                    if (colmoflag[datarow][cy])
                    {
                        bufferGraphics.setColor(cell_mo_textcolor);
                    }
                    else
                    {
                        bufferGraphics.setColor(cellcolor);
                    }
                    cwidth = fm.stringWidth(tmpstr);
                    // Centred and right-aligned positions are clamped so the text never starts
                    // left of the image width plus 2 pixels. Right alignment leaves 3 pixels at
                    // the cell's edge.
                    switch(coldalign[cy])
                    {
                        case 1:     //CENTER
                            textx = cellx+((coldcwidth[cy]-cwidth)/2);
                            if (textx<(cellx+2+additionaloffset))
                            {
                                textx = cellx+2+additionaloffset;
                            }
                            bufferGraphics.drawString(tmpstr, textx, (y1+fm.getHeight()));
                            break;
                        case 2:     //RIGHT
                            textx = (cellx+coldcwidth[cy]-3-cwidth);
                            if (textx<(cellx+2+additionaloffset))
                            {
                                textx = cellx+2+additionaloffset;
                            }
                            bufferGraphics.drawString(tmpstr, textx, (y1+fm.getHeight()));
                            break;
                        default:    //LEFT
                            bufferGraphics.drawString(tmpstr, cellx+2+additionaloffset, (y1+fm.getHeight()));
                            break;
                    }
                    cellx = cellx + coldcwidth[cy];
                    cy++;
                }
                y1 = y1 + rowheight;
                cx++;
                rsize++;
            }

            // A last row that reaches into the bottom reserve is partly hidden, so it does not
            // count toward rsize.
            if ((y1)>(height-borderwidth-hscroll_size-bottomborder))
            {
                rsize--;
            }


            // render the subtotal row if it is enabled
            if (showsubtotals==true)
            {
                // Subtotal cells start under the first visible heading, to the right of the row
                // numbers.
                int x1_pixels = x1 + rownumwidth;

                bufferGraphics.setFont(coldfont);
                fm = bufferGraphics.getFontMetrics();
                int subheight = fm.getHeight() + 4;

                int subtotaly;

                // Normally the subtotal band follows the last row. When the rows fill the area,
                // the band is pinned just above the scrollbar and border, and covers the cut-off
                // row.
                if (y1>height-borderwidth-bottomborder-hscroll_size)
                {
                    subtotaly = height-borderwidth-bottomborder-hscroll_size;
                }
                else
                {
                    subtotaly = y1;
                }
                if (showlines==true)
                {
                    bufferGraphics.setColor(headbg);
                    bufferGraphics.fillRect(x1, subtotaly, (rownumwidth-1), subheight);

                    bufferGraphics.setColor(headbg.brighter());
                    bufferGraphics.drawRect(x1, subtotaly, (rownumwidth-1), subheight);

                    bufferGraphics.setColor(headbg.darker());
                    bufferGraphics.drawLine((x1)+rownumwidth-1, subtotaly, (x1)+rownumwidth-1, subtotaly+subheight);
                    bufferGraphics.drawLine((x1)+1, subtotaly+subheight, (x1)+rownumwidth-1, subtotaly+subheight);
                }

                // Subtotal cells use each column's heading colours. Columns that are not number or
                // currency show their empty subtotal string.
                cx = colscroll;
                while ((cx<mycols)&&(x1_pixels<x2))
                {
                    bufferGraphics.setColor(coldbgcolor[cx]);
                    bufferGraphics.fillRect(x1_pixels, subtotaly, coldcwidth[cx]-1, subheight);

                    bufferGraphics.setColor(coldbgcolor[cx].brighter());
                    bufferGraphics.drawRect(x1_pixels, subtotaly, coldcwidth[cx]-1, subheight);

                    bufferGraphics.setColor(coldbgcolor[cx].darker());
                    bufferGraphics.drawLine((x1_pixels)+coldcwidth[cx]-1, subtotaly, (x1_pixels)+coldcwidth[cx]-1, subtotaly+subheight);
                    bufferGraphics.drawLine((x1_pixels)+1, subtotaly+subheight, (x1_pixels)+coldcwidth[cx]-1, subtotaly+subheight);

                    tmpstr = coldsubtotal[cx];
                    // Same end-trimming as the data cells.
                    while (fm.stringWidth(tmpstr)>coldcwidth[cx])
                    {
                        tmpstr = tmpstr.substring(0, (tmpstr.length()-1));
                    }

                    bufferGraphics.setColor(coldtxtcolor[cx]);
                    int textwidth = fm.stringWidth(tmpstr);
                    switch(coldalign[cx])
                    {
                        case 1:     //CENTER
                            bufferGraphics.drawString(tmpstr, (x1_pixels)+((coldcwidth[cx]-textwidth)/2), (subtotaly+fm.getHeight()));
                            break;
                        case 2:     //RIGHT
                            bufferGraphics.drawString(tmpstr, (x1_pixels)+(coldcwidth[cx]-3-textwidth), (subtotaly+fm.getHeight()));
                            break;
                        default:    //LEFT
                            bufferGraphics.drawString(tmpstr, (x1_pixels)+2, (subtotaly+fm.getHeight()));
                            break;
                    }
                    x1_pixels = x1_pixels+coldcwidth[cx];
                    cx++;
                }
            }

            if (borderwidth>0)
            {
                switch(gridborderstyle)
                {
                    // Indent style: each ring is a bright rectangle whose right and bottom edges
                    // are then redrawn dark. There is one ring per pixel of borderwidth, each
                    // inset one pixel further.
                    case 1:     // INDENT
                        cx = 0;
                        while (cx<borderwidth)
                        {
                            bufferGraphics.setColor(gridbordercolor.brighter());
                            bufferGraphics.drawRect(0+cx, 0+cx, width-1-(2*cx), height-1-(2*cx));

                            bufferGraphics.setColor(gridbordercolor.darker());
                            bufferGraphics.drawLine((width-1-cx), 0+cx, (width-1-cx), height-1-cx);
                            bufferGraphics.drawLine((1+cx), (height-1-cx), (width-1), (height-1-cx));
                            cx++;
                        }
                        break;
                    // Outdent style swaps the two shades, giving the opposite bevel.
                    case 2:     // OUTDENT
                        cx = 0;
                        while (cx<borderwidth)
                        {
                            bufferGraphics.setColor(gridbordercolor.darker());
                            bufferGraphics.drawRect(0+cx, 0+cx, width-1-(2*cx), height-1-(2*cx));

                            bufferGraphics.setColor(gridbordercolor.brighter());
                            bufferGraphics.drawLine((width-1-cx), 0+cx, (width-1-cx), height-1-cx);
                            bufferGraphics.drawLine((1+cx), (height-1-cx), (width-1), (height-1-cx));
                            cx++;
                        }
                        break;
                    // Normal style: borderwidth nested rectangles in the plain border colour.
                    default:    // NORMAL
                        bufferGraphics.setColor(gridbordercolor);
                        cx = 0;
                        while (cx<borderwidth)
                        {
                            bufferGraphics.drawRect(0+cx, 0+cx, width-1-(2*cx), height-1-(2*cx));
                            cx++;
                        }
                        break;
                }
            }

            // draw the column heading tooltip popups
            cx = colscroll;
            // Walks the same visible columns as the heading loop so each tooltip lines up with its
            // heading.
            int tipx = x1 + rownumwidth;
            while ((cx<mycols)&&(tipx<x2))
            {
                // A tooltip appears only for the heading under the pointer, and only when that
                // heading has tooltip text.
                if (colheadmoflag[cx] && !coldtooltip[cx].equals(""))
                {
                    bufferGraphics.setFont(cellfont);
                    fm = bufferGraphics.getFontMetrics();
                    // The box is the text size plus 3 pixels of padding on each side, placed just
                    // inside the heading's bottom edge. It is moved left if it would run past the
                    // right border, and it is drawn after the border so it stays on top.
                    int tipwidth = fm.stringWidth(coldtooltip[cx])+6;
                    int tipheight = fm.getHeight()+6;
                    int tipleft = tipx+2;
                    if ((tipleft+tipwidth)>(width-borderwidth))
                    {
                        tipleft = (width-borderwidth - tipwidth);
                    }
                    bufferGraphics.setColor(coldbgcolor[cx].brighter());
                    bufferGraphics.fillRect(tipleft, (tiptop), tipwidth, tipheight);
                    bufferGraphics.setColor(coldtxtcolor[cx]);
                    bufferGraphics.drawRect(tipleft, (tiptop), tipwidth, tipheight);
                    bufferGraphics.setColor(coldtxtcolor[cx]);
                    bufferGraphics.drawString(coldtooltip[cx], (tipleft)+3, tiptop+3+fm.getHeight());
                }
                tipx = tipx+coldcwidth[cx];
                cx++;
            }

            // recalculate the size of the scrollbars if required
            boolean repaint = false;

            // A scrollbar is shown when fewer rows or columns fit than exist. The first time one
            // appears, its 15-pixel strip is reserved and the grid is redrawn so rows and headings
            // stop short of it.
            if (rsize<myrows)
            {
                sc_vert.setVisibleAmount(rsize);     // the portion of the list displayed visible
                sc_vert.setBlockIncrement(rsize/2);  // the movement step when block-increment event occurs
                sc_vert.setVisible(true);
                if (vscroll_size==0)
                {
                    vscroll_size = 15;
                    repaint = true;
                }
            }
            if (csize<mycols)
            {
                sc_horz.setVisibleAmount(csize);
                sc_horz.setBlockIncrement(csize/2);
                sc_horz.setVisible(true);
                if (hscroll_size==0)
                {
                    hscroll_size = 15;
                    repaint = true;
                }
            }

            // Full reset after start or reload_data. It sets both ranges and shows or hides each
            // bar, and it also releases the reserved strip when everything fits.
            if (needsScrollUpdate)
            {
                sc_vert.setMaximum(myrows);
                sc_vert.setVisibleAmount(rsize);     // the portion of the list displayed visible
                sc_vert.setBlockIncrement(rsize/2);  // the movement step when block-increment event occurs
                sc_vert.setBackground(scrollcolor);
                if (rsize<myrows)
                {
                    sc_vert.setVisible(true);
                    vscroll_size = 15;
                }
                else
                {
                    sc_vert.setVisible(false);
                    vscroll_size = 0;
                }
                sc_horz.setMaximum(mycols);
                sc_horz.setVisibleAmount(csize);
                sc_horz.setBlockIncrement(csize/2);
                sc_horz.setBackground(scrollcolor);
                if (csize<mycols)
                {
                    sc_horz.setVisible(true);
                    hscroll_size = 15;
                }
                else
                {
                    sc_horz.setVisible(false);
                    hscroll_size = 0;
                }

                // Cleared before the redraw so the recursive paint does not reset again. That pass
                // finds the reserved sizes already set and ends by copying the buffer to the
                // screen.
                needsScrollUpdate=false;
                repaint = true;
            }
            // The screen is updated only by a pass that did not change the layout.
            if (repaint)
            {
                paint(g);
            }
            else
            {
                g.drawImage(buffer, 0, 0, this);
            }
        }
    }

    /**
     * Reads a properties file of "key: value" lines, located relative to the code base. Column
     * lines look like "column3: Price|3|..." and are numbered from 1; all other keys go to
     * set_param. A bad URL or a read error is printed and leaves the current settings in place.
     */
    private void loadProperties(String gridtemplate)
    {
        URL fileURL = null;
        try
        {
            fileURL = new URL(getCodeBase(), gridtemplate);
        }
        catch(MalformedURLException ie)
        {
            System.out.println("Bad URL for File Location : " + gridtemplate);
            return;
        }

        BufferedReader d = null;
        // Every line is kept so the file can be scanned twice: once to size the column arrays, and
        // once to apply the settings.
        v = new Vector();
        try
        {
            URLConnection con = fileURL.openConnection();
            con.connect();
            d = new BufferedReader(new InputStreamReader(con.getInputStream(),charset));
            while ((tmpstr = d.readLine()) != null)
            {
                v.addElement(tmpstr);
            }
            d.close();

            // first pass - find the highest column number
            mycols = 0;
            Enumeration li = v.elements();
            while (li.hasMoreElements())
            {
                tmpstr = (String)li.nextElement();
                // "column" is 6 characters, so the ": " must sit at index 6 to 13. This also
                // rejects "columnheadings: ...", whose separator is at index 14. For example,
                // "column12: ..." has it at index 8 and yields column 12.
                if (tmpstr.startsWith("column"))
                {
                    cy = tmpstr.indexOf(": ");
                    if ((cy>5) && (cy<14))
                    {
                        int colnum = verifyint(tmpstr.substring(6, cy));
                        // mycols becomes the highest number used, so column1 and column4 alone
                        // still give four columns, with defaults for columns 2 and 3.
                        if (colnum > mycols)
                        {
                            mycols = colnum;
                        }
                    }
                }
            }

            // The arrays must exist before any set_column or fixedwidths line is applied. Because
            // this runs after the first pass, such lines may appear anywhere in the file.
            allocateColumns();
            li = v.elements();
            while (li.hasMoreElements())
            {
                tmpstr = (String)li.nextElement();
                // Lines starting with <!- are treated as comments and skipped.
                if (!tmpstr.startsWith("<!-"))
                {
                    String tmpstr2;
                    String tmpstr3;
                    cy = tmpstr.indexOf(": ");
                    if (cy>0)
                    {
                        tmpstr2 = tmpstr.substring(0, cy).trim();
                        // The value starts after the colon and is trimmed, which removes the
                        // separator's space.
                        tmpstr3 = tmpstr.substring(cy+1).trim();
                    }
                    else
                    {
                        // A line without ": " gets a blank key, which matches no setting and is
                        // ignored.
                        tmpstr2 = " ";
                        tmpstr3 = " ";
                    }

                    if (tmpstr2.startsWith("column") && (cy<14) && (cy>5))
                    {
                        int colnum = verifyint(tmpstr2.substring(6));
                        // File column numbers are 1-based. Numbers out of range are clamped to the
                        // first or last column rather than dropped.
                        colnum--;
                        if (colnum<0)
                        {
                            colnum = 0;
                        }
                        if (colnum>=mycols)
                        {
                            colnum = mycols-1;
                        }
                        set_column(colnum, tmpstr3, false);
                    }
                    else
                    {
                        set_param(tmpstr2, tmpstr3, false);
                    }
                }
            }
        }
        catch (IOException e)
        {
            System.out.println("IO Error:"+e.getMessage());
        }
    }

    /**
     * Used when no properties file is given. It passes each known applet parameter through
     * set_param, where a missing parameter arrives as null and gets that setting's default.
     */
    private void loadDefaultParams()
    {
        tmpstr = this.getParameter("titlearea");
        this.set_param("titlearea", tmpstr, false);
        tmpstr = this.getParameter("displaytotals");
        this.set_param("displaytotals", tmpstr, false);
        tmpstr = this.getParameter("rownumbers");
        this.set_param("rownumbers", tmpstr, false);
        tmpstr = this.getParameter("columnheadings");
        this.set_param("columnheadings", tmpstr, false);
        tmpstr = this.getParameter("cellgrid");
        this.set_param("cellgrid", tmpstr, false);
        tmpstr = this.getParameter("transcells");
        this.set_param("transcells", tmpstr, false);
        tmpstr = this.getParameter("dateformat");
        this.set_param("dateformat", tmpstr, false);
        tmpstr = this.getParameter("scrollbarbgcolor");
        this.set_param("scrollbarbgcolor", tmpstr, false);
        tmpstr = this.getParameter("rownumbgcolor");
        this.set_param("rownumbgcolor", tmpstr, false);
        tmpstr = this.getParameter("rownumtxtcolor");
        this.set_param("rownumtxtcolor", tmpstr, false);
        tmpstr = this.getParameter("borderwidth");
        this.set_param("borderwidth", tmpstr, false);
        tmpstr = this.getParameter("bordercolor");
        this.set_param("bordercolor", tmpstr, false);
        tmpstr = this.getParameter("borderstyle");
        this.set_param("borderstyle", tmpstr, false);
        tmpstr = this.getParameter("titletext");
        this.set_param("titletext", tmpstr, false);
        tmpstr = this.getParameter("titlefont");
        this.set_param("titlefont", tmpstr, false);
        tmpstr = this.getParameter("titlecolor");
        this.set_param("titlecolor", tmpstr, false);
        tmpstr = this.getParameter("titlealign");
        this.set_param("titlealign", tmpstr, false);
        tmpstr = this.getParameter("titlebgcolor");
        this.set_param("titlebgcolor", tmpstr, false);
        tmpstr = this.getParameter("titleimage");
        this.set_param("titleimage", tmpstr, false);
        tmpstr = this.getParameter("cellgridline");
        this.set_param("cellgridline", tmpstr, false);
        tmpstr = this.getParameter("cellgridcolor");
        this.set_param("cellgridcolor", tmpstr, false);
        tmpstr = this.getParameter("cellfont");
        this.set_param("cellfont", tmpstr, false);
        tmpstr = this.getParameter("celltextcolor");
        this.set_param("celltextcolor", tmpstr, false);
        tmpstr = this.getParameter("cellbgcolor");
        this.set_param("cellbgcolor", tmpstr, false);
        tmpstr = this.getParameter("cell_mo_textcolor");
        this.set_param("cell_mo_textcolor", tmpstr, false);
        tmpstr = this.getParameter("cell_mo_bgcolor");
        this.set_param("cell_mo_bgcolor", tmpstr, false);
        tmpstr = this.getParameter("bgcolor");
        this.set_param("bgcolor", tmpstr, false);
        tmpstr = this.getParameter("bgimage");
        this.set_param("bgimage", tmpstr, false);
        // Columns are read as column1, column2, ... and counted up to the first missing one, so a
        // gap ends the list.
        cx = 1;
        mycols = 0;

        tmpstr = this.getParameter("column"+String.valueOf(cx));
        while ((tmpstr != "")&(tmpstr != null))
        {
            cx++;
            mycols++;
            tmpstr = this.getParameter("column"+String.valueOf(cx));
        }

        // The arrays are sized before the loop that fills them.
        allocateColumns();

        for (cx = 0; cx < mycols; cx++)
        {
            tmpstr = this.getParameter("column"+String.valueOf(cx+1));
            set_column(cx, tmpstr, false);
        }
        // These settings are read after allocateColumns because fixedwidths writes into colforce.
        tmpstr = this.getParameter("datafiletype");
        set_param("datafiletype", tmpstr, false);
        tmpstr = this.getParameter("dataseperator");
        set_param("dataseperator", tmpstr, false);
        tmpstr = this.getParameter("fixedwidths");
        set_param("fixedwidths", tmpstr, false);
    }

    /**
     * Applies one named setting. The name is matched ignoring case, and unknown names do nothing.
     * Each value goes through a verify helper, so null or malformed input gives that setting's
     * default. When b is true, the grid is redrawn at once.
     */
    public final void set_param(String a1, String a2, boolean b)
    {
        if (a1.equalsIgnoreCase("titlearea"))
    { titleBar = verifybool(a2, "false");}
        if (a1.equalsIgnoreCase("displaytotals"))
    { showsubtotals = verifybool(a2, "true");}
        if (a1.equalsIgnoreCase("rownumbers"))
    { showlines = verifybool(a2, "true");}
        if (a1.equalsIgnoreCase("columnheadings"))
    { showheadlines = verifybool(a2, "true");}
        if (a1.equalsIgnoreCase("cellgrid"))
    { showgrid = verifybool(a2, "true");}
        if (a1.equalsIgnoreCase("transcells"))
    { showtransparent = verifybool(a2, "false");}
        if (a1.equalsIgnoreCase("datafiletype"))
    { fileType = verifyint(a2);}
        if (a1.equalsIgnoreCase("dataseperator"))
    { seperator = verifystr(a2, ",");}
        // A null pattern keeps the current date format. A non-null pattern is handed to
        // SimpleDateFormat, which throws on an invalid pattern.
        if (a1.equalsIgnoreCase("dateformat"))
        {
            if (a2!=null)
        { df = new SimpleDateFormat(a2);}
        }

        if (a1.equalsIgnoreCase("scrollbarbgcolor"))
    { scrollcolor = verifyclr(a2, "175,175,175", ",");}
        if (a1.equalsIgnoreCase("rownumbgcolor"))
    { headbg = verifyclr(a2, "175,175,175", ",");}
        if (a1.equalsIgnoreCase("rownumtxtcolor"))
    { headtext = verifyclr(a2, "0,0,0", ",");}
        if (a1.equalsIgnoreCase("borderwidth"))
    { borderwidth = verifyint(a2);}
        if (a1.equalsIgnoreCase("bordercolor"))
    { gridbordercolor  = verifyclr(a2, "255,255,255", ",");}
        if (a1.equalsIgnoreCase("borderstyle"))
    { gridborderstyle = verifyint(a2);}
        if (a1.equalsIgnoreCase("titletext"))
    { lefttext = verifystr(a2, " ");}
        if (a1.equalsIgnoreCase("titlefont"))
    { leftfont = verifyfnt(a2, "Arial,N,12", ",");}
        if (a1.equalsIgnoreCase("titlecolor"))
    { leftcolor = verifyclr(a2, "0,0,0", ",");}
        if (a1.equalsIgnoreCase("titlealign"))
    { leftalign = verifyalign(a2);}
        if (a1.equalsIgnoreCase("titlebgcolor"))
    { leftbgcolor = verifyclr(a2, "255,255,255", ",");}
        if (a1.equalsIgnoreCase("titleimage"))
    { lefticon = downloadImage(a2);}
        if (a1.equalsIgnoreCase("cellgridline"))
    { gridlinestyle = verifyint(a2);}
        if (a1.equalsIgnoreCase("cellgridcolor"))
    { gridlinecolor  = verifyclr(a2, "255,255,255", ",");}
        // One setting drives both fonts. Cells use it as given, while headings, row numbers and
        // subtotals use a bold form of it.
        if (a1.equalsIgnoreCase("cellfont"))
        {
            cellfont = verifyfnt(a2, "Arial,N,12", ",");
            coldfont = verifycolfnt(a2, "Arial,B,12", ",");
        }
        if (a1.equalsIgnoreCase("celltextcolor"))
    { cellcolor = verifyclr(a2, "0,0,0", ",");}
        if (a1.equalsIgnoreCase("cellbgcolor"))
    { cellbgcolor = verifyclr(a2, "255,255,255", ",");}
        if (a1.equalsIgnoreCase("cell_mo_textcolor"))
    { cell_mo_textcolor = verifyclr(a2, "0,0,0", ",");}
        if (a1.equalsIgnoreCase("cell_mo_bgcolor"))
    { cell_mo_bgcolor = verifyclr(a2, "255,255,255", ",");}
        if (a1.equalsIgnoreCase("bgcolor"))
    { bgcolor = verifyclr(a2, "255,255,255", ",");}
        if (a1.equalsIgnoreCase("bgimage"))
    { bgimage = downloadImage(a2);}

        // Pipe-separated character widths for fixed-width rows, such as "5|3". Extra values are
        // ignored, and columns without a value keep 10. colforce must already be allocated.
        if (a1.equalsIgnoreCase("fixedwidths"))
        {
            if ((a2!=null)&&(!a2.equals("")))
            {
                st = new StringTokenizer(a2, "|");
                int wtmpcounter = 0;
                while ((st.hasMoreTokens())&&(wtmpcounter<mycols))
                {
                    colforce[wtmpcounter] = verifyint(st.nextToken());
                    wtmpcounter++;
                }
            }
        }

        if (b==true)
        {
            paint(getGraphics());
        }
    }

    /**
     * Parses a pipe-separated column description. The fields, in order, are: name, type,
     * background colour, text colour, width, alignment, heading link, target, currency prefix,
     * decimal places, image and tooltip; missing trailing fields get defaults. StringTokenizer
     * skips empty fields, so "a||b" puts b in the type slot; a single space serves as a
     * placeholder. An out-of-range cnum or a null description changes nothing.
     */
    public final void set_column(int cnum, String prop, boolean b)
    {
        if ((prop!=null)&&(prop!="")&&(cnum<mycols)&&(cnum>=0))
        {
            st = new StringTokenizer(prop, "|");
            if (st.hasMoreTokens())
            {
                coldname[cnum] = st.nextToken();
            }
            else
            {
                coldname[cnum] = "";
            }
            if (st.hasMoreTokens())
            {
                coldtype[cnum] = verifyint(st.nextToken());
            }
            else
            {
                coldtype[cnum] = 0;
            }
            if (st.hasMoreTokens())
            {
                coldbgcolor[cnum] = verifyclr(st.nextToken(), "175,175,175", ",");
            }
            else
            {
                coldbgcolor[cnum] = new Color(175, 175, 175);
            }
            if (st.hasMoreTokens())
            {
                coldtxtcolor[cnum] = verifyclr(st.nextToken(), "0,0,0", ",");
            }
            else
            {
                coldtxtcolor[cnum] = new Color(0, 0, 0);
            }
            if (st.hasMoreTokens())
            {
                coldcwidth[cnum] = verifyint(st.nextToken());
            }
            else
            {
                coldcwidth[cnum] = 50;
            }
            if (st.hasMoreTokens())
            {
                coldalign[cnum] = verifyalign(st.nextToken());
            }
            else
            {
                coldalign[cnum] = 0;
            }
            if (st.hasMoreTokens())
            {
                coldheadlink[cnum] = st.nextToken();
            }
            else
            {
                coldheadlink[cnum] = "";
            }
            if (st.hasMoreTokens())
            {
                coldtarget[cnum] = st.nextToken();
            }
            else
            {
                coldtarget[cnum] = "_self";
            }
            if (st.hasMoreTokens())
            {
                coldheadpre[cnum] = st.nextToken();
            }
            else
            {
                coldheadpre[cnum] = "$";
            }
            if (st.hasMoreTokens())
            {
                coldheaddp[cnum] = verifyint(st.nextToken());
            }
            else
            {
                coldheaddp[cnum] = 2;
            }
            if (st.hasMoreTokens())
            {
                // The image is fetched synchronously here, and the call blocks until it loads or
                // fails.
                coldimage[cnum] = downloadImage(st.nextToken());
            }
            else
            {
                coldimage[cnum] = null;
            }

            if (st.hasMoreTokens())
            {
                coldtooltip[cnum] = st.nextToken();
            }
            else
            {
                coldtooltip[cnum] = "";
            }

            // A single space stands for no prefix and for the default target, since an empty field
            // cannot be written between pipes.
            if (coldheadpre[cnum].equals(" "))
            {
                coldheadpre[cnum] = "";
            }
            if (coldtarget[cnum].equals(" "))
            {
                coldtarget[cnum] = "_self";
            }
        }
        if (b==true)
        {
            paint(getGraphics());
        }
    }

    /**
     * Replaces all rows from a new data file. Sort markers are cleared because allocateCells
     * resets the display order to file order. needsScrollUpdate makes the next paint resize the
     * scrollbars for the new row count.
     */
    public final void reload_data(String datafile)
    {
        loadData(datafile);
        calc_totals();
        for (cx = 0; cx < mycols; cx++)
        {
            coldrank[cx] = 0;
        }
        needsScrollUpdate = true;
        paint(getGraphics());
    }



    /**
     * Sizes every per-column array to mycols and fills in defaults, discarding any earlier column
     * settings. It must run before set_column and before allocateCells.
     */
    private void allocateColumns()
    {
        coldbgcolor = new Color[mycols];
        coldimage = new Image[mycols];
        coldname = new String[mycols];
        coldtxtcolor = new Color[mycols];
        coldheadlink = new String[mycols];
        coldtarget = new String[mycols];
        coldtooltip = new String[mycols];
        coldtype = new int[mycols];
        coldcwidth = new int[mycols];
        coldalign = new int[mycols];
        coldheadpre = new String[mycols];
        coldheaddp = new int[mycols];
        coldsubtotal = new String[mycols];
        coldrank = new int[mycols];
        colheadmoflag = new boolean[mycols];
        colforce = new int[mycols];
        cx = 0;
        while (cx<mycols)
        {
            coldbgcolor[cx] = new Color(175, 175, 175);
            coldimage[cx] = null;
            coldname[cx] = "";
            coldtxtcolor[cx] = new Color(0, 0, 0);
            coldheadlink[cx] = "";
            coldtarget[cx] = "_self";
            coldtooltip[cx] = "";
            coldtype[cx] = 0;
            coldcwidth[cx] = 50;
            coldalign[cx] = 0;
            coldheadpre[cx] = "$";
            coldheaddp[cx] = 2;
            coldsubtotal[cx] = "";
            coldrank[cx] = 0;
            colheadmoflag[cx] = false;
            colforce[cx] = 10;
            cx++;
        }
    }

    /**
     * Each line of the file becomes one row, so myrows is the line count, blank lines included.
     * Rows are parsed with the current fileType, seperator and colforce, which must be set before
     * this runs.
     */
    private void loadData(String dataloc)
    {
        URL fileURL = null;
        try
        {
            fileURL = new URL(getCodeBase(), dataloc);
        }
        catch(MalformedURLException ie)
        {
            System.out.println("Bad URL for File Location : " + dataloc);
            return;
        }

        BufferedReader d = null;
        v = new Vector();

        try
        {
            URLConnection con = fileURL.openConnection();
            con.connect();
            d = new BufferedReader(new InputStreamReader(con.getInputStream(),charset));
            myrows = 0;
            while ((tmpstr = d.readLine()) != null)
            {
                v.addElement(tmpstr);
                myrows++;
            }
            d.close();

            allocateCells();

            int rownum = 0;
            Enumeration li = v.elements();
            while (li.hasMoreElements())
            {
                tmpstr = (String)li.nextElement();
                set_datarow(rownum, tmpstr, false);
                rownum++;
            }
        }
        catch (IOException e)
        {
            System.out.println("IO Error:"+e.getMessage());
        }
    }


    /**
     * Reads rows from the parameters data1, data2, ... up to the first missing one.
     */
    private void loadDataParams()
    {
        myrows = 0;
        cx = 1;
        tmpstr = this.getParameter("data"+String.valueOf(cx));
        while ((tmpstr != "")&(tmpstr != null))
        {
            cx++;
            myrows++;
            tmpstr = this.getParameter("data"+String.valueOf(cx));
        }

        allocateCells();

        for (cx = 0; cx < myrows; cx++)
        {
            tmpstr = this.getParameter("data"+String.valueOf(cx+1));
            set_datarow(cx, tmpstr, false);
        }
    }

    /**
     * Sizes the per-cell arrays to myrows by mycols and resets the display order to file order.
     * Cells start as a single space. Each cell inherits its column's heading link and target, so a
     * column link makes every cell in that column clickable unless a <URL=...> tag overrides it.
     */
    private void allocateCells()
    {
        cellname = new String[myrows][mycols];
        coladdlink = new String[myrows][mycols];
        coltarget = new String[myrows][mycols];
        coladdimage = new Image[myrows][mycols];
        colmoflag = new boolean[myrows][mycols];
        coladditional = new boolean[myrows][mycols];
        sortorder = new int[myrows];
        sortnum = new double[myrows];
        sortdate = new Date[myrows];

        for (cx = 0; cx < myrows; cx++)
        {
            sortorder[cx] = cx;

            for (cy = 0; cy < mycols; cy++)
            {
                cellname[cx][cy] = " ";
                coladdlink[cx][cy] = coldheadlink[cy];
                coltarget[cx][cy] = coldtarget[cy];
                coladdimage[cx][cy] = null;
                colmoflag[cx][cy] = false;
                coladditional[cx][cy] = false;
            }
        }
    }

    /**
     * Splits one row of text into cells. Delimited rows collapse consecutive separators, so "a,,c"
     * puts c in the second column. Extra fields are ignored, and missing fields leave their cells
     * unchanged. When go is true, subtotals are recomputed and the grid is redrawn.
     */
    public final void set_datarow(int rownum, String rowdatastring, boolean go)
    {
        if ((rowdatastring!=null)&&(rowdatastring!="")&&(rownum<myrows)&&(rownum>=0))
        {
            if (fileType==0)
            {
                st = new StringTokenizer(rowdatastring, seperator);
                int col = 0;
                while ((col<mycols))
                {
                    if (st.hasMoreTokens())
                    {
                        set_datavalue(col, rownum, st.nextToken(), false);
                    }
                    col++;
                }
            }

            // Each column takes the next colforce[col] characters. With widths 5|3, "AppleRed"
            // becomes Apple and Red.
            if (fileType==1)
            {
                for (int col = 0; col < mycols; col++)
                {
                    // Padding the rest with spaces keeps substring from running past the end of a
                    // short line.
                    while (rowdatastring.length()<colforce[col])
                    {
                        rowdatastring = rowdatastring+" ";
                    }

                    String fieldtext = rowdatastring.substring(0, colforce[col]);
                    rowdatastring = rowdatastring.substring(colforce[col]);

                    if ((fieldtext!=null)&&(fieldtext!=""))
                    {
                        set_datavalue(col, rownum, fieldtext, false);
                    }
                }


            }
        }
        if (go==true)
        {
            calc_totals();
            paint(getGraphics());
        }
    }

    /**
     * Stores one cell's text after removing <URL=...>, <TARGET=...> and <IMG=...> tags, which set
     * the cell's link, link target and image. Only these exact upper-case tags are recognised; any
     * other '<' text stays. For example, "<URL=a.htm><IMG=i.gif> Total" links to a.htm, shows
     * i.gif and displays Total.
     */
    public final void set_datavalue(int col, int row, String cellvalue, boolean go)
    {
        if ((cellvalue!=null)&&(cellvalue!="")&&(row<myrows)&&(row>=0)&&(col<mycols)&&(col>=0))
        {
            // strip the <URL=...>, <TARGET=...> and <IMG=...> tags from the value
            int btmp = cellvalue.indexOf("<");
            while (btmp>-1)
            {
                int tagstart = btmp;
                // A tag with no closing > loses only its opening marker, and the rest of the text
                // is kept.
                if ((cellvalue.indexOf("<URL=")==btmp)&&(btmp>-1))
                {
                    int atmp = cellvalue.indexOf(">", btmp);
                    if (atmp>btmp)
                    {
                        coladdlink[row][col] = (cellvalue.substring(btmp+5, atmp)).trim();
                        cellvalue = cellvalue.substring(0, btmp)+cellvalue.substring(atmp+1);
                    }
                    else
                    {
                        cellvalue = cellvalue.substring(0, btmp)+cellvalue.substring(btmp+5);
                    }
                    // Setting btmp to -1 skips the remaining tag checks for this round.
                    btmp = -1;
                }
                if ((cellvalue.indexOf("<TARGET=")==btmp)&&(btmp>-1))
                {
                    int atmp = cellvalue.indexOf(">", btmp);
                    if (atmp>btmp)
                    {
                        coltarget[row][col] = (cellvalue.substring(btmp+8, atmp)).trim();
                        cellvalue = cellvalue.substring(0, btmp)+cellvalue.substring(atmp+1);
                    }
                    else
                    {
                        cellvalue = cellvalue.substring(0, btmp)+cellvalue.substring(btmp+8);
                    }
                    btmp = -1;
                }
                if ((cellvalue.indexOf("<IMG=")==btmp)&&(btmp>-1))
                {
                    int atmp = cellvalue.indexOf(">", btmp);
                    if (atmp>btmp)
                    {
                        String imagetemp = (cellvalue.substring(btmp+5, atmp)).trim();
                        if (imagetemp!=null)
                        {
                            coladdimage[row][col] = downloadImage(imagetemp);
                        }
                        cellvalue = cellvalue.substring(0, btmp)+cellvalue.substring(atmp+1);
                    }
                    else
                    {
                        cellvalue = cellvalue.substring(0, btmp)+cellvalue.substring(btmp+5);
                    }
                    btmp = -1;
                }
                // After a recognised tag the text has shifted, so the search restarts from the
                // beginning. An unknown '<' is passed over by searching beyond it, which lets the
                // loop end.
                if (btmp == tagstart)
                {
                    // not a known tag, leave it in the text and look further on
                    btmp = cellvalue.indexOf("<", tagstart+1);
                }
                else
                {
                    btmp = cellvalue.indexOf("<");
                }
            }
            // Trimmed, so a fixed-width field made only of spaces becomes an empty string.
            cellname[row][col] = (cellvalue).trim();
        }
        if (go==true)
        {
            calc_totals();
            paint(getGraphics());
        }
    }

    /**
     * Acts on every hit area that contains the pointer, with edges excluded. A heading click sorts
     * by that column: repeated clicks alternate ascending, descending, ascending, and clicking a
     * different column always starts ascending. A click on a linked cell opens its link. The grid
     * is redrawn after every press, even one outside all areas.
     */
    public final void mousePressed(MouseEvent evt)
    {
        if (status==true)
        {
            int mx = evt.getX();
            int my = evt.getY();

            Enumeration li = areaTable.elements();

            while (li.hasMoreElements())
            {
                Areadata anarea = (Areadata)li.nextElement();
                if ((mx > anarea.getLeftx()) && (mx < anarea.getRightx()) && (my > anarea.getTopy()) && (my < anarea.getBottomy()))
                {
                    switch (anarea.getType())
                    {
                        case 1          :
                            // column heading - toggle the sort order and sort
                            int sortcol = anarea.getDatacol();
                            // The old rank is read before all ranks are cleared.
                            int oldsort = coldrank[sortcol];
                            for (cx = 0; cx < mycols; cx++)
                            {
                                coldrank[cx] = 0;
                            }
                            if (oldsort==1)
                            {
                                coldrank[sortcol] = 2;
                            }
                            else
                            {
                                coldrank[sortcol] = 1;
                            }
                            DataSort(sortcol);
                            break;

                        case 2     :
                            // data cell - follow its link
                            int dcol = anarea.getDatacol();
                            int drow = anarea.getDatarow();
                            if ((!coladdlink[drow][dcol].equals("")) && (!coladdlink[drow][dcol].equals(" ")))
                            {
                                // The target "javascript" runs the link text as script in the page
                                // through JSObject. If that throws anything, the same text is
                                // opened as a javascript: URL instead.
                                if (coltarget[drow][dcol].equalsIgnoreCase("javascript"))
                                {
									try
									{
										JSObject.getWindow(this).eval(coladdlink[drow][dcol]);
									}
									catch(Throwable t)
									{
                                        // fall back to a javascript: URL
                                        try
										{
											URL here = new URL(getDocumentBase(), "javascript:" + coladdlink[drow][dcol]);
											getAppletContext().showDocument(here);
										}
                                        catch (MalformedURLException e)
                                        {
                                            e.printStackTrace();
										}
									}
                                }
                                else
                                {
                                    try
									{
										// Other links resolve against the page's URL and open in
										// the cell's target frame or window name.
										URL here = new URL(getDocumentBase(), coladdlink[drow][dcol]);
										getAppletContext().showDocument(here, coltarget[drow][dcol]);
									}
                                    catch (MalformedURLException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;


                        default:
                            break;
                    }
                }

            }
            paint(getGraphics());
        }
    }

    public final void mouseReleased(MouseEvent evt)
    {
    }

    public final void mouseEntered(MouseEvent evt)
    {
    }

    public final void mouseExited(MouseEvent evt){}
    public final void mouseDragged(MouseEvent evt){}

    public final void mouseClicked(MouseEvent evt)
    {
    }

    /**
     * Recomputes hover state from scratch: it clears every heading and cell flag, then sets the
     * flags of the areas under the pointer. Only cells with a link get a hover flag. Because both
     * clearing and setting mark doUpdate, moving within a hovered heading or linked cell still
     * repaints each time.
     */
    public final void mouseMoved(MouseEvent e)
    {
        if (status==true)
        {
            int mx = e.getX();
            int my = e.getY();

            boolean doUpdate = false;

            // recalculate all mouseovers
            Enumeration li = areaTable.elements();
            // reset column heading mouseovers
            for (int col = 0; col < mycols; col++)
            {
                if (colheadmoflag[col])
                {
                    colheadmoflag[col] = false;
                    doUpdate = true;
                }
            }
            // reset cell mouseovers
            for (int col = 0; col < mycols; col++)
            {
                // Clears flags across all rows, not just the visible ones, so each move costs
                // myrows × mycols checks.
                for (int row = 0; row < myrows; row++)
                {
                    if (colmoflag[row][col])
                    {
                        colmoflag[row][col] = false;
                        doUpdate = true;
                    }

                }
            }

            while (li.hasMoreElements())
            {
                Areadata anarea = (Areadata)li.nextElement();
                if ((mx > anarea.getLeftx()) && (mx < anarea.getRightx()) && (my > anarea.getTopy()) && (my < anarea.getBottomy()))
                {
                    switch (anarea.getType())
                    {
                        case 1          :
                            colheadmoflag[anarea.getDatacol()] = true;
                            doUpdate = true;
                            break;

                        case 2     :
                            int dcol = anarea.getDatacol();
                            int drow = anarea.getDatarow();
                            if ((!coladdlink[drow][dcol].equals("")) && (!coladdlink[drow][dcol].equals(" ")))
                            {
                                colmoflag[drow][dcol] = true;
                                doUpdate = true;
                            }
                            break;


                        default:
                            break;
                    }

                }

            }
            if (doUpdate == true)
            {
                paint(getGraphics());
            }
        }
    }


    /**
     * Handles scrollbars through the older AWT event path, while the mouse uses listeners. Any
     * scrollbar event re-reads both bars. A hidden bar resets its offset to 0, so an earlier
     * scroll cannot leave rows or columns out of view once everything fits.
     */
    public final boolean handleEvent(Event e)
    {
		if (e.target instanceof Scrollbar)
		{
		    if (sc_vert.isVisible())
		    {
		        rowscroll = sc_vert.getValue();
		    }
		    else
		    {
		        rowscroll = 0;
		    }

	        if (sc_horz.isVisible())
	        {
	            colscroll = sc_horz.getValue();
	        }
	        else
	        {
	            colscroll = 0;
	        }
	        paint(getGraphics());
	        return true;
	    }
		else
	    {
	        return super.handleEvent(e);
	    }
    }

    /**
     * Loads an image relative to the code base, waits until it is complete, then copies its pixels
     * into a new in-memory image. A null, empty or single-space name returns null, as do a load
     * exception, an interrupted pixel grab and an aborted fetch. The call blocks, so each
     * configured image slows startup.
     */
    public final Image downloadImage(String ImageFile)
    {
        Image img;
        int iwidth;
        int iheight;

        if ((ImageFile==null)||(ImageFile.equals(" "))||(ImageFile.equals("")))
        {
            return null;
        }
        final MediaTracker mediaTracker = new MediaTracker(this);
        try
        {
            img = getImage(getCodeBase(), ImageFile);
            mediaTracker.addImage(img, 0);
            showStatus("Loading Image..." + ImageFile);
            // Blocks until the image finishes or fails, while the status line shows which file is
            // loading.
            mediaTracker.waitForID(0);
            showStatus("");
        }
        catch (Exception e)
        {
            return null;
        }

        iwidth = img.getWidth(this);
        iheight = img.getHeight(this);
        // The pixel buffer is a field, so each call replaces the previous one.
        pixels = new int[iwidth * iheight];
        final PixelGrabber pg = new PixelGrabber(img, 0, 0, iwidth, iheight,
                pixels, 0, iwidth);
        try
        {
            pg.grabPixels();
        }
        catch (InterruptedException e)
        {
            System.err.println("interrupted waiting for pixels!:" + ImageFile);
            showStatus("Image loading error:" + ImageFile);
            return null;
        }
        if ((pg.status() & ImageObserver.ABORT) != 0)
        {
            System.err.println("image fetch aborted or errored:" + ImageFile);
            showStatus("Image loading error:" + ImageFile);
            return null;
        }
        else
        {
            // The returned image is rebuilt from the grabbed pixels rather than being the fetched
            // image itself.
            img = createImage(new MemoryImageSource(iwidth, iheight, pixels, 0,
                    iwidth));
            target = 0;
            return img;
        }
    }

    /**
     * Formats a number with a fixed count of decimals and the given thousands separator. Rounding
     * happens once, on the scaled value, and digit groups are then built from the right. For
     * example, 1234567.891 with 2 places rounds to 123456789, giving decimals .89 and whole part
     * 1234567, grouped as 1,234,567, so the result is 1,234,567.89. Negative places count as 0.
     */
    public final static  String DoubleToStr(double number,int places,String seperator)
    {
        long val1,val2,val3;
        String sep = "";
        String decimals = "";
        places = Math.max(0,places);
        // Shortcut for small whole results, which need no grouping: 12.6 with 0 places gives 13.
        if ((number < 1000)&&(number > -1000)&&(places == 0))
        {
            return (Math.round(number) + "");
        }
        else
        {
            val2 = (long)Math.pow(10,places);  // divisor for the decimal places
            val1 = Math.round(number * val2);  // rounded value scaled by the decimal places
            // Adding val2 keeps leading zeros. 0.05 with 2 places gives 5 + 100 = 105, and
            // dropping the 1 leaves .05.
            val3 = Math.abs(val1) % val2 + val2;           // decimal digits with a leading 1 to keep the zeros
            if (places > 0)
            {decimals = "." + ((val3) + "").substring(1);} // strip the leading 1
            // Integer division truncates toward zero, so a value between -1 and 1 loses its sign
            // here.
            val1 = val1 / val2; // truncate.

            // zero
            if (val1==0)
            {
                // Restores that lost sign. -0.5 with 2 places scales to -50, whose whole part is
                // 0, so the result is -0.50.
                if (number<0)
                {
                    return("-0" + decimals);
                }
                else
                {
                    return("0" + decimals);
                }
            }
            else if (val1 > 0) // positive number
            {
                while (val1 >= 1)
                {
                    // Adding 1000 pads each group to three digits. For 1005, the group is 5 + 1000
                    // = 1005, and dropping the 1 gives 005. The leftmost group is written without
                    // padding or separator, giving 1,005.
                    val3 = (val1 % 1000) + 1000;
                    if ((val3< 1000) || (val1 < 1000))
                    {
                        sep = val1 % 1000 + sep;
                    }
                    else
                    {
                        sep = seperator + (val3 + "").substring(1) + sep;
                    }
                    val1 = val1 / 1000;
                }
            }
            else if (val1 < 0) // negative
            {
                while (val1 <=-1)
                {
                    // Negative remainders have 1000 subtracted instead. For -1005, the group is -5
                    // - 1000 = -1005, and dropping "-1" leaves 005. The leftmost group keeps its
                    // minus sign, giving -1,005.
                    val3 = (val1 % 1000) - 1000;
                    if ((val3>-1000) || (val1 >-1000))
                    {
                        sep =  val1 % 1000 + sep;
                    }
                    else
                    {
                        sep =  seperator + (val3 + "").substring(2) + sep;
                    }
                    val1 = val1 / 1000;
                }
            }
            return(sep + decimals);
        }
    }


    /**
     * Turns a colour setting into a Color. It accepts "r,g,b" split on token, #rrggbb or #rgb hex,
     * or one of the names below; null or empty uses defcolor. Numbers are made positive and
     * missing ones count as 0, so "255,128" gives 255,128,0. A component over 255, spaces after
     * the commas, or any non-numeric part gives black until the hex and name checks run.
     */
    public final static Color verifyclr(String color, String defcolor, String token)
    {
        int rColor,gColor,bColor;
        rColor = 0;
        gColor = 0;
        bColor = 0;
        if ((color==null)||(color.equals("")))
        {
            color = defcolor;
        }
        try
        {
            color = color.trim();
        }
        catch (Exception e)
        {
            color = "0"+token+"0"+token+"0";
        }

        color = verifystr(color, defcolor);

        Color colorinstance = new Color(0,0,0);

        StringTokenizer st = new StringTokenizer(color, token);
        try
        {

            if (st.hasMoreTokens())
            {
                // Hex and named colours fail this parse too, which leaves black until the checks
                // below replace it.
                rColor = Math.abs(Integer.parseInt(st.nextToken()));
            }
            if (st.hasMoreTokens())
            {
                gColor = Math.abs(Integer.parseInt(st.nextToken()));
            }
            if (st.hasMoreTokens())
            {
                bColor = Math.abs(Integer.parseInt(st.nextToken()));
            }
            colorinstance = new Color(rColor, gColor, bColor);


        }
        catch (Exception e)
        {
            colorinstance = new Color(0,0,0);
        }


        // #rgb is first widened to #rrggbb, then each pair goes through hexconvert.
        if (color.startsWith("#")==true)
        {
            if (color.length()==4)
            {
                // short form #rgb stands for #rrggbb
                color = "#"+color.charAt(1)+color.charAt(1)+color.charAt(2)+color.charAt(2)+color.charAt(3)+color.charAt(3);
            }
            rColor = hexconvert(color.substring(1,3));
            gColor = hexconvert(color.substring(3,5));
            bColor = hexconvert(color.substring(5,7));
            colorinstance = new Color(rColor, gColor, bColor);
        }

        // Names are matched ignoring case and override any earlier result. Text that is none of
        // these stays black.
        if (color.equalsIgnoreCase("red"))
        {colorinstance = new Color(255,0,0);}
        if (color.equalsIgnoreCase("light red"))
        {colorinstance = new Color(255,75,75);}
        if (color.equalsIgnoreCase("dark red"))
        {colorinstance = new Color(100,0,0);}
        if (color.equalsIgnoreCase("green"))
        {colorinstance = new Color(0,255,0);}
        if (color.equalsIgnoreCase("light green"))
        {colorinstance = new Color(75,255,75);}
        if (color.equalsIgnoreCase("dark green"))
        {colorinstance = new Color(0,100,0);}
        if (color.equalsIgnoreCase("blue"))
        {colorinstance = new Color(0,0,255);}
        if (color.equalsIgnoreCase("light blue"))
        {colorinstance = new Color(75,75,255);}
        if (color.equalsIgnoreCase("dark blue"))
        {colorinstance = new Color(0,0,100);}
        if (color.equalsIgnoreCase("orange"))
        {colorinstance = new Color(255,128,0);}
        if (color.equalsIgnoreCase("light orange"))
        {colorinstance = new Color(255,175,100);}
        if (color.equalsIgnoreCase("dark orange"))
        {colorinstance = new Color(208,104,0);}
        if (color.equalsIgnoreCase("yellow"))
        {colorinstance = new Color(255,255,0);}
        if (color.equalsIgnoreCase("light yellow"))
        {colorinstance = new Color(255,255,100);}
        if (color.equalsIgnoreCase("dark yellow"))
        {colorinstance = new Color(200,200,0);}
        if (color.equalsIgnoreCase("pink"))
        {colorinstance = new Color(255,128,128);}
        if (color.equalsIgnoreCase("light pink"))
        {colorinstance = new Color(255,172,172);}
        if (color.equalsIgnoreCase("dark pink"))
        {colorinstance = new Color(255,77,77);}
        if (color.equalsIgnoreCase("purple"))
        {colorinstance = new Color(255,0,255);}
        if (color.equalsIgnoreCase("light purple"))
        {colorinstance = new Color(255,100,255);}
        if (color.equalsIgnoreCase("dark purple"))
        {colorinstance = new Color(140,0,140);}
        if (color.equalsIgnoreCase("grey"))
        {colorinstance = new Color(127,127,127);}
        if (color.equalsIgnoreCase("light grey"))
        {colorinstance = new Color(200,200,200);}
        if (color.equalsIgnoreCase("dark grey"))
        {colorinstance = new Color(50,50,50);}
        if (color.equalsIgnoreCase("black"))
        {colorinstance = new Color(0,0,0);}
        if (color.equalsIgnoreCase("white"))
        {colorinstance = new Color(255,255,255);}

        return(colorinstance);
    }

    /**
     * Converts a two-character hex pair to 0-255. For example, "8C" gives 8 × 16 + 12 = 140. Case
     * is ignored, a non-hex character counts as 0, and null or shorter input is read as 00.
     */
    public final static int hexconvert(String hexvalue)
    {
        int part1,part2;

        part1 = 0;
        part2 = 0;

        String defaultval = "00";
        try
        {
            hexvalue = hexvalue.trim();
        }
        catch (Exception e)
        {
            hexvalue = defaultval;
        }
        if(hexvalue.length()<2)
        {
            hexvalue = defaultval;
        }

        if(hexvalue.substring(0,1).equalsIgnoreCase("0"))
        {
            part1 = 0;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("1"))
        {
            part1 = 1;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("2"))
        {
            part1 = 2;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("3"))
        {
            part1 = 3;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("4"))
        {
            part1 = 4;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("5"))
        {
            part1 = 5;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("6"))
        {
            part1 = 6;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("7"))
        {
            part1 = 7;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("8"))
        {
            part1 = 8;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("9"))
        {
            part1 = 9;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("A"))
        {
            part1 = 10;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("B"))
        {
            part1 = 11;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("C"))
        {
            part1 = 12;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("D"))
        {
            part1 = 13;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("E"))
        {
            part1 = 14;
        }
        if(hexvalue.substring(0,1).equalsIgnoreCase("F"))
        {
            part1 = 15;
        }

        if(hexvalue.substring(1,2).equalsIgnoreCase("0"))
        {
            part2 = 0;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("1"))
        {
            part2 = 1;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("2"))
        {
            part2 = 2;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("3"))
        {
            part2 = 3;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("4"))
        {
            part2 = 4;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("5"))
        {
            part2 = 5;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("6"))
        {
            part2 = 6;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("7"))
        {
            part2 = 7;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("8"))
        {
            part2 = 8;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("9"))
        {
            part2 = 9;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("A"))
        {
            part2 = 10;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("B"))
        {
            part2 = 11;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("C"))
        {
            part2 = 12;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("D"))
        {
            part2 = 13;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("E"))
        {
            part2 = 14;
        }
        if(hexvalue.substring(1,2).equalsIgnoreCase("F"))
        {
            part2 = 15;
        }
        return part2+(16*part1);
    }

    /**
     * Returns value unless it is null or empty, in which case it returns defvalue. A string of
     * spaces is kept as it is.
     */
    public final static String verifystr(String value, String defvalue)
    {
        String returnit = " ";
        if ((value==null)||(value.equals("")))
        {
            returnit = defvalue;
        }
        else
        {
            returnit = value;
        }
        return returnit;
    }

    /**
     * True only when the text starts with t or T, so "true" and "T" are true but "yes" and "1" are
     * false. Null or empty input falls back to defvalue.
     */
    public final static boolean verifybool(String value, String defvalue)
    {
        boolean returnit = false;
        if ((value==null)||(value.length()<1))
        {
            value = defvalue;
        }
        if (value.toLowerCase().substring(0,1).equals("t"))
        {
            returnit = true;
        }
        return returnit;
    }

    /**
     * Parses a trimmed integer. Null, or anything Integer.parseInt rejects such as "12px", gives
     * 0.
     */
    public final static int verifyint(String value)
    {
        int returnit;
        String defvalue = "0";
        try
        {
            value = value.trim();
        }
        catch (Exception e)
        {
            value = defvalue;
        }

        try
        {
            returnit = Integer.parseInt(value);
        }
        catch (Exception e)
        {
            returnit = 0;
        }
        return returnit;
    }

    /**
     * Maps the first letter L, C or R, in any case, to 0, 1 or 2. Null, empty or any other text
     * gives 0, meaning left.
     */
    public final static int verifyalign(String value)
    {
        int returnit = 0;
        try
        {
            value = value.trim();
        }
        catch (Exception e)
        {
            value = "left";
        }

        try
        {
            if(value.substring(0,1).equalsIgnoreCase("L"))
            {returnit = 0;}
            if(value.substring(0,1).equalsIgnoreCase("C"))
            {returnit = 1;}
            if(value.substring(0,1).equalsIgnoreCase("R"))
            {returnit = 2;}
        }
        catch (Exception e)
        {
            returnit = 0;
        }
        return returnit;
    }

    /**
     * Parses "name,style,size", such as "Verdana,BI,14", where style is N, B, I, BI or IB in any
     * case. Empty input uses defstyle, but null becomes Arial plain 10 because the trim fallback
     * is not empty. A non-numeric size also gives Arial plain 10.
     */
    public final static Font verifyfnt(String fontstyle, String defstyle, String token)
    {
        String fontstylename = "Arial";
        String fontstylebold = "N";
        String fontstylesize = "10";
        Font tmpfont = new Font("Arial", Font.PLAIN, 10);
        try
        {
            fontstyle = fontstyle.trim();
        }
        catch (Exception e)
        {
            fontstyle = fontstylename+token+fontstylebold+token+fontstylesize;
        }
        fontstyle = verifystr(fontstyle, defstyle);
        StringTokenizer st = new StringTokenizer(fontstyle, token);
        try
        {
            if (st.hasMoreTokens())
            {
                fontstylename = st.nextToken();
            }
            if (st.hasMoreTokens())
            {
                fontstylebold = ((st.nextToken()).toUpperCase());
            }
            if (st.hasMoreTokens())
            {
                fontstylesize = st.nextToken();
            }

            int fontSize = Integer.parseInt(fontstylesize);
            if(fontstylebold.equals("B"))
            {
                tmpfont = new Font(fontstylename, Font.BOLD, fontSize);
            }

            else if(fontstylebold.equals("I"))
            {
                tmpfont = new Font(fontstylename, Font.ITALIC, fontSize);
            }

            else if((fontstylebold.equals("BI"))||(fontstylebold.equals("IB")))
            {
                tmpfont = new Font(fontstylename, (Font.ITALIC+Font.BOLD), fontSize);
            }
            else
            {
                tmpfont = new Font(fontstylename, Font.PLAIN, fontSize);
            }


        }
        catch (Exception e)
        {
            tmpfont = new Font("Arial", Font.PLAIN, 10);
        }
        if (tmpfont==null)
        {
            tmpfont = new Font("Arial", Font.PLAIN, 10);
        }
        return tmpfont;
    }


    /**
     * Same format as verifyfnt, but the result is always bold: I, BI and IB give bold italic, and
     * anything else gives bold. Null input and parse errors give Arial bold 10.
     */
    public final static Font verifycolfnt(String fontstyle, String defstyle, String token)
    {
        String fontstylename = "Arial";
        String fontstylebold = "B";
        String fontstylesize = "10";
        Font tmpfont = new Font("Arial", Font.BOLD, 10);

        try
        {
            fontstyle = fontstyle.trim();
        }
        catch (Exception e)
        {
            fontstyle = fontstylename+token+fontstylebold+token+fontstylesize;
        }
        fontstyle = verifystr(fontstyle, defstyle);
        StringTokenizer st = new StringTokenizer(fontstyle, token);
        try
        {
            if (st.hasMoreTokens())
            {
                fontstylename = st.nextToken();
            }
            if (st.hasMoreTokens())
            {
                fontstylebold = ((st.nextToken()).toUpperCase());
            }
            if (st.hasMoreTokens())
            {
                fontstylesize = st.nextToken();
            }

            int fontSize = Integer.parseInt(fontstylesize);
            if(fontstylebold.equals("B"))
            {
                tmpfont = new Font(fontstylename, Font.BOLD, fontSize);
            }
            else if(fontstylebold.equals("I"))
            {
                tmpfont = new Font(fontstylename, (Font.ITALIC+Font.BOLD), fontSize);
            }
            else if((fontstylebold.equals("BI"))||(fontstylebold.equals("IB")))
            {
                tmpfont = new Font(fontstylename, (Font.ITALIC+Font.BOLD), fontSize);
            }
            else
            {
                tmpfont = new Font(fontstylename, Font.BOLD, fontSize);
            }
        }
        catch (Exception e)
        {
            tmpfont = new Font("Arial", Font.BOLD, 10);
        }
        if (tmpfont==null)
        {
            tmpfont = new Font("Arial", Font.BOLD, 10);
        }
        return tmpfont;
    }

    /**
     * Parses a trimmed decimal number. Null, or text Double.valueOf rejects, gives 0.0, so values
     * written with thousands separators such as "1,234" count as 0 in totals and on display.
     */
    public final static double verifydbl(String value)
    {
        double returnit;
        String defvalue = "0.0";
        try
        {
            value = value.trim();
        }
        catch (Exception e)
        {
            value = defvalue;
        }

        try
        {
            returnit = (Double.valueOf(value)).doubleValue();
        }
        catch (Exception e)
        {
            returnit = 0.0;
        }
        return returnit;
    }

    /**
     * Draws one horizontal or vertical line on img in a pattern. Style 2 is dotted with every
     * second pixel, 3 has dashes of 2 pixels every 4, 4 has dashes of 4 pixels every 8, and 1 or
     * any other value is solid. Equal x values mean a vertical line; anything else is drawn
     * horizontally along g_y1. It opens and disposes its own Graphics, so bufferGraphics keeps its
     * colour.
     */
    public final void drawgridline(Image img, int g_x1, int g_y1, int g_x2, int g_y2, Color linecolor, int gridlinetype)
    {
        int g_temp;

        Graphics g_2d = img.getGraphics();
        g_2d.setColor(linecolor);
        switch(gridlinetype)
        {
            case 1:     // SOLID LINE
                g_2d.drawLine( g_x1, g_y1, g_x2, g_y2 );
                break;
            case 2:     // DOTTED LINE
                if (g_x1==g_x2)
                {
                    g_temp = g_y1;
                    while (g_temp<g_y2)
                    {
                        g_2d.drawLine( g_x1, g_temp, g_x1, g_temp);
                        g_temp = g_temp + 2;
                    }
                }
                else
                {
                    g_temp = g_x1;
                    while (g_temp<g_x2)
                    {
                        g_2d.drawLine( g_temp, g_y1, g_temp, g_y1);
                        g_temp = g_temp + 2;
                    }
                }
                break;
            case 3:     // DASHED LINE *-
                if (g_x1==g_x2)
                {
                    g_temp = g_y1;
                    while (g_temp<(g_y2-1))
                    {
                        g_2d.drawLine( g_x1, g_temp, g_x1, g_temp+1);
                        g_temp = g_temp + 4;
                    }
                    // The end pixel is set even when the dash pattern stopped short of it.
                    g_2d.drawLine( g_x1, g_y2, g_x1, g_y2);
                }
                else
                {
                    g_temp = g_x1;
                    while (g_temp<(g_x2-1))
                    {
                        g_2d.drawLine( g_temp, g_y1, g_temp+1, g_y1);
                        g_temp = g_temp + 4;
                    }
                    g_2d.drawLine( g_x2, g_y1, g_x2, g_y1);
                }
                break;
            case 4:     // LONG *--
                if (g_x1==g_x2)
                {
                    g_temp = g_y1;
                    while (g_temp<(g_y2-1))
                    {
                        g_2d.drawLine( g_x1, g_temp, g_x1, g_temp+3);
                        g_temp = g_temp + 8;
                    }
                    g_2d.drawLine( g_x1, g_y2, g_x1, g_y2);
                }
                else
                {
                    g_temp = g_x1;
                    while (g_temp<(g_x2-1))
                    {
                        g_2d.drawLine( g_temp, g_y1, g_temp+3, g_y1);
                        g_temp = g_temp + 8;
                    }
                    g_2d.drawLine( g_x2, g_y1, g_x2, g_y1);
                }
                break;
            default:    // SOLID LINE
                g_2d.drawLine( g_x1, g_y1, g_x2, g_y2);
        }
        g_2d.dispose();

    }

    /**
     * Sorts the display order by one column according to the column's type, always ascending
     * first, then reverses the whole order when the column's rank is 2. Keys come from the raw
     * cell text, so numbers written with a separator or a currency sign sort as 0, and dates that
     * do not parse sort as loadTime. The sort starts from the current order and is not stable, so
     * equal keys may change places.
     */
    public final void DataSort(int collumn)
    {
        int i, tempb;

        switch (coldtype[collumn])
        {
            // The text sort ignores case and compares characters one by one, so "10" sorts before
            // "9".
            case 0:
                // String values
                Ssort(0, myrows-1, collumn);
                break;
            case 1:
                // number values
                cx = 0;

                while (cx<myrows)
                {
                    try
                    {
                        sortnum[cx] = (Double.valueOf(cellname[cx][collumn])).doubleValue();
                    }
                    catch (Exception e)
                    {
                        sortnum[cx] = 0;
                    }
                    cx++;
                };
                Nsort(0, myrows-1);
                break;
            case 2:
                // date values
                cx = 0;
                while (cx<myrows)
                {
                    try
                    {

						sortdate[cx] = df.parse(cellname[cx][collumn]);
                    }
                    catch (Exception e)
                    {
						sortdate[cx] = loadTime;
                    }
                    cx++;
                };
                Dsort(0, myrows-1);
                break;
            case 3:
                // number values with currency prefix
                cx = 0;
                while (cx<myrows)
                {
                    try
                    {
                        sortnum[cx] = (Double.valueOf(cellname[cx][collumn])).doubleValue();
                    }
                    catch (Exception e)
                    {
                        sortnum[cx] = 0;
                    }
                    cx++;
                };
                Nsort(0, myrows-1);
                break;
            default:
                // any other type is sorted as strings
                Ssort(0, myrows-1, collumn);
                break;
        }

        // reverse the sort if required
        if (coldrank[collumn]==2)
        {
            // Swaps entries from both ends toward the middle; with an odd count, the middle row
            // stays where it is.
            for (i=0;i<(myrows/2);i++)
            {
                tempb = sortorder[(myrows-i)-1];
                sortorder[(myrows-i)-1] = sortorder[i];
                sortorder[i] = tempb;
            }
        }

    }

    /**
     * Quicksort of sortorder[left..right] by the sortnum of each entry's data row, ascending. A
     * range of two entries is compared and swapped directly. Larger ranges use the middle entry as
     * pivot, park it at right while partitioning, and then place it at j, where the two scans met.
     */
    public final void Nsort(int left, int right)
    {
        double key;
        int temp;
        int pivot;
        int i, j;
        i = left;
        j = right;
        if(left >= right)
        {
            return;
        }
        if (left == (right-1))
        {
            if (sortnum[sortorder[left]] > sortnum[sortorder[right]])
            {
                temp = sortorder[left];
                sortorder[left] = sortorder[right];
                sortorder[right] = temp;
            }
            return;
        }

        // move the middle element to the right end as the pivot
        key = sortnum[sortorder[(left + right) / 2]];
        pivot = sortorder[(left + right) / 2];
        sortorder[(left + right) / 2] = sortorder[(right)];
        sortorder[(right)] = pivot;

        // i moves right over keys not above the pivot, and j moves left over keys not below it; a
        // pair stuck on the wrong sides is swapped. Entries equal to the pivot may end up on
        // either side.
        while(i < j)
        {
            while(sortnum[sortorder[i]] <= key && i < j)
            {
                i++;
            }
            while(key <= sortnum[sortorder[j]] && i < j)
            {
                j--;
            }

            if (i < j)
            {
                temp = sortorder[i];
                sortorder[i] = sortorder[j];
                sortorder[j] = temp;
            }
        }

        sortorder[right] = sortorder[j];
        sortorder[j] = pivot;

        // i equals j here, so the pivot at j is excluded from both halves.
        Nsort(left, i-1);
        Nsort(j+1, right);

    }

    /**
     * The same quicksort as Nsort, run on sortdate with before and after in place of numeric
     * comparison. Every row in the range needs a non-null date.
     */
    public final void Dsort(int left, int right)
    {
        Date key;
        int temp;
        int pivot;
        int i, j;
        i = left;
        j = right;
        if(left >= right)
        {
            return;
        }
        if (left == (right-1))
        {
            if (sortdate[sortorder[left]].after(sortdate[sortorder[right]]))
            {
                temp = sortorder[left];
                sortorder[left] = sortorder[right];
                sortorder[right] = temp;
            }
            return;
        }

        // move the middle element to the right end as the pivot
        key = sortdate[sortorder[(left + right) / 2]];
        pivot = sortorder[(left + right) / 2];
        sortorder[(left + right) / 2] = sortorder[(right)];
        sortorder[(right)] = pivot;

        while(i < j)
        {
            while((sortdate[sortorder[i]].before(key) || sortdate[sortorder[i]].before(key)) && i < j)
            {
                i++;
            }
            while((key.before(sortdate[sortorder[j]]) || key.equals(sortdate[sortorder[j]])) && i < j)
            {
                j--;
            }

            if (i < j)
            {
                temp = sortorder[i];
                sortorder[i] = sortorder[j];
                sortorder[j] = temp;
            }
        }

        sortorder[right] = sortorder[j];
        sortorder[j] = pivot;

        Dsort(left, i-1);
        Dsort(j+1, right);

    }


    /**
     * The same quicksort as Nsort, run on the upper-cased text of the given column and compared
     * character by character.
     */
    public final void Ssort(int left, int right, int collumn)
    {
        String key;
        int temp;
        int pivot;
        int i, j;
        i = left;
        j = right;
        if(left >= right)
        {
            return;
        }
        if (left == (right-1))
        {
            if ((cellname[sortorder[left]][collumn].toUpperCase()).compareTo(cellname[sortorder[right]][collumn].toUpperCase()) > 0)
            {
                temp = sortorder[left];
                sortorder[left] = sortorder[right];
                sortorder[right] = temp;
            }
            return;
        }

        // move the middle element to the right end as the pivot
        key = ((cellname[sortorder[(left + right) / 2]][collumn])).toUpperCase();
        pivot = sortorder[(left + right) / 2];
        sortorder[(left + right) / 2] = sortorder[(right)];
        sortorder[(right)] = pivot;

        while(i < j)
        {
            while(((cellname[sortorder[i]][collumn]).toUpperCase()).compareTo(key) <= 0 && i < j)
            {
                i++;
            }
            while(key.compareTo((cellname[sortorder[j]][collumn]).toUpperCase()) <= 0 && i < j)
            {
                j--;
            }
            if (i < j)
            {
                temp = sortorder[i];
                sortorder[i] = sortorder[j];
                sortorder[j] = temp;
            }
        }

        sortorder[right] = sortorder[j];
        sortorder[j] = pivot;

        Ssort(left, i-1, collumn);
        Ssort(j+1, right, collumn);

    }

    /**
     * Sums each number and currency column over all rows, visible or not, and stores the total
     * formatted with that column's decimal places and prefix. For example, 10.5 and 2 with 2
     * places and prefix $ give $12.50. Cells that do not parse add 0, and other columns keep the
     * subtotal they had, which allocateColumns sets to empty.
     */
    public final void calc_totals()
    {
        cx = 0;
        while (cx<mycols)
        {
            // if numeric or currency, work out the totals
            if ((coldtype[cx]==1)||(coldtype[cx]==3))
            {
                double runningtotal = 0;
                cy = 0;
                while (cy < myrows)
                {
                    runningtotal = runningtotal+verifydbl(cellname[cy][cx]);
                    cy++;
                }
                coldsubtotal[cx] = DoubleToStr(runningtotal, coldheaddp[cx], ",");
                if (coldtype[cx]==3)
                {
                    coldsubtotal[cx] = coldheadpre[cx]+coldsubtotal[cx];
                }
            }
            cx++;
        };
    }

    /**
     * Computes the insets from the same measurements paint uses. The left inset is the border plus
     * the row-number width. The top inset is the border plus the title band plus the heading row
     * and its gap pixels. Bottom and right are just the border. It needs bufferGraphics, and only
     * start calls it.
     */
    public final void calc_insets()
    {
        insetBottom = borderwidth;
        insetRight = borderwidth;
        insetLeft = borderwidth;
        if (showlines==true)
        {
            bufferGraphics.setFont(coldfont);
            fm = bufferGraphics.getFontMetrics();
            tmpstr = "  "+myrows+" ";
            int lines_number_width = fm.stringWidth(tmpstr);
            insetLeft = insetLeft + lines_number_width;
        }
        insetTop = borderwidth;

        if (titleBar==true)
        {
            int titleimageheight = 0;
            if (lefticon!=null)
            {
                titleimageheight = lefticon.getHeight(observer);
            }
            bufferGraphics.setFont(leftfont);
            fm = bufferGraphics.getFontMetrics();
            if ((fm.getHeight()+4)>titleimageheight)
            {
                titleimageheight = (fm.getHeight()+4);
            }
            insetTop = insetTop + titleimageheight;
        }

        if (showheadlines==true)
        {
            int maxheaderimageheight = 0;
            bufferGraphics.setFont(coldfont);
            fm = bufferGraphics.getFontMetrics();

            cx = 0;
            while (cx<mycols)
            {
                if (coldimage[cx]!=null)
                {
                    if (coldimage[cx].getHeight(observer)>maxheaderimageheight)
                    {
                        maxheaderimageheight = coldimage[cx].getHeight(observer);
                    }
                }
                cx++;
            }
            if ((fm.getHeight()+3)>maxheaderimageheight)
            {
                maxheaderimageheight = (fm.getHeight()+3);
            }
            // headheight in paint is the image height plus 1; the extra 1 is the gap paint leaves
            // below the headings.
            insetTop = insetTop + (maxheaderimageheight + 1) + 1;
        }
    }
}
