/*
 * Acts as the applet's stub and its context in one object. Parameters come from a map filled by
 * chained param() calls, and the temporary folder serves as both code base and document base.
 * showDocument only records the last URL and target for the tests to check. start() builds the
 * applet, press() and move() feed it mouse events, and rowY() turns a row number into a y
 * coordinate.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Test stand-in for the applet host: it answers the applet's parameters from a map, gives a folder
 * as code base and document base, loads images, and records the documents handed to it.
 */

public class TestHost implements AppletStub, AppletContext
{
    Map<String, String> params = new HashMap<String, String>();
    File folder;
    AdvDataGridApplet applet;
    URL shownUrl;
    String shownTarget;

    TestHost(File folder)
    {
        this.folder = folder;
    }

    /**
     * Returns the host so that calls chain; a repeated name overwrites the earlier value.
     */
    TestHost param(String name, String value)
    {
        params.put(name, value);
        return this;
    }

    void write(String name, String text) throws Exception
    {
        Files.write(new File(folder, name).toPath(), text.getBytes("UTF-8"));
    }

    /** Does what the host does: shows the applet in a frame, calls init() and start(), then paints it. */
    AdvDataGridApplet start(int width, int height) throws Exception
    {
        applet = new AdvDataGridApplet();
        // All steps run in one invokeAndWait, in host order: the visible frame makes the applet
        // displayable, so getGraphics() is not null; the stub is set before init() reads
        // parameters; and paint runs after validate() has laid out the components.
        edt(() ->
        {
            Frame frame = new Frame();
            frame.setLayout(null);
            frame.add(applet);
            applet.setBounds(0, 0, width, height);
            frame.setSize(width + 20, height + 40);
            frame.setVisible(true);
            applet.setStub(this);
            applet.init();
            applet.start();
            applet.validate();
            applet.paint(applet.getGraphics());
        });
        return applet;
    }

    static void edt(Runnable r) throws Exception
    {
        // Blocks until r has run on the event thread. An exception in r comes back wrapped in
        // InvocationTargetException, and calling this from the event thread itself throws an
        // Error.
        EventQueue.invokeAndWait(r);
    }

    void press(int x, int y) throws Exception
    {
        edt(() -> applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false)));
    }

    void move(int x, int y) throws Exception
    {
        edt(() -> applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));
    }

    /** The middle of data row r (on screen) of a grid without title area. */
    int rowY(int r)
    {
        // For example, with a font 15 pixels high a row is 19 pixels, so row 2 is centred at the
        // top inset + 38 + 9.
        int rowheight = applet.getFontMetrics(applet.coldfont).getHeight() + 4;
        return applet.insets().top + r * rowheight + rowheight / 2;
    }

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return getCodeBase();
    }

    public URL getCodeBase()
    {
        try
        {
            // For an existing directory, toURI() ends in a slash, so relative names such as
            // page.htm resolve inside the folder.
            return folder.toURI().toURL();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public String getParameter(String name)
    {
        return params.get(name);
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize(int width, int height)
    {
    }

    public AudioClip getAudioClip(URL url)
    {
        return null;
    }

    public Image getImage(URL url)
    {
        // Toolkit images load lazily, and their width and height read -1 until loading completes.
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name)
    {
        return null;
    }

    public Enumeration<Applet> getApplets()
    {
        return null;
    }

    public void showDocument(URL url)
    {
        showDocument(url, null);
    }

    public void showDocument(URL url, String target)
    {
        shownUrl = url;
        shownTarget = target;
    }

    public void showStatus(String status)
    {
    }

    public void setStream(String key, InputStream stream)
    {
    }

    public InputStream getStream(String key)
    {
        return null;
    }

    public Iterator<String> getStreamKeys()
    {
        return null;
    }
}
