/*
 * Builds a frame that shows the title at the top, the evaluation notice in the middle and an order
 * button below, then sizes and shows it from inside the constructor. Pressing the button asks the
 * given applet's context to open the order page in a new window ("_blank"). Closing the window
 * only disposes this frame.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The trial notice: a small window, opened at each start, that names the
 * product, says this is an evaluation copy and leads to the order page.
 */

public class Evaluation extends Frame implements ActionListener
{
    private Applet applet;
    private String orderpage;

    public Evaluation(Applet applet, String title, String orderpage)
    {
        super(title);
        this.applet = applet;
        this.orderpage = orderpage;

        setLayout(new BorderLayout());
        add("North", new Label(title, Label.CENTER));
        add("Center", new Label("This is an evaluation copy.", Label.CENTER));
        Button order = new Button("Order now");
        order.addActionListener(this);
        add("South", order);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                dispose();
            }
        });
        pack();
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // new URL needs an absolute URL, so a relative or malformed orderpage throws; then
            // only a stack trace is printed and nothing is shown.
            applet.getAppletContext().showDocument(new URL(orderpage), "_blank");
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
        }
    }
}
