/*
 * Shows the results of a log search in an internal frame, one page at a time, as monospaced styled
 * lines with First, Previous, Next, Last and Close buttons. setResults takes the first batch of
 * messages and the page size, then draws page one. Later pages come from records already held or,
 * once those run out, from a next-search request to the server whose messages are appended to the
 * same list. showPage draws a page and recomputes the page index, button states and page count
 * from totalCount, pageSize and the start offset, and each navigation step that succeeds ends in
 * it. The most recently built frame is kept in a static field that dispose clears.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.StyledTextPane;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.comm.xml.system.LogFormatter;
import com.minobex.sp.comm.xml.system.LogMessage;
import com.minobex.sp.comm.xml.system.NextLogSearchRequest;
import com.minobex.sp.comm.xml.system.NextLogSearchResponse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Loaded records stay in records until the next setResults, so earlier pages are redrawn from
 * memory without asking the server again.
 */
public final class LogSearchResultFrame extends SSEJInternalFrame
{
    /**
     * Cleared at the start of initComponents and set at its end, and cleared again by dispose, so
     * getInstance gives null while no frame is built or open.
     */
    private static LogSearchResultFrame instance;
    private static ImageIcon logsIcon = null;

    private final JPanel contentPanel = new JPanel();
    private final SSEJScrollPane scrollPane = new SSEJScrollPane();
    private final StyledTextPane textPane = new StyledTextPane();
    private final JButton previousButton = new JButton();
    private final JButton nextButton = new JButton();
    private final JButton closeButton = new JButton();
    private final JButton firstButton = new JButton();
    private final JButton lastButton = new JButton();
    private final JLabel pageLabel = new JLabel();
    private final JPanel buttonPanel = new JPanel();

    /**
     * Messages in arrival order; page p starts at index p * pageSize.
     */
    private Vector records;
    /**
     * Zero-based index of the page last passed to showPage, derived there from the start offset
     * rather than counted.
     */
    private int pageIndex;
    /**
     * Match count from the first search response; it bounds the Next and Last buttons and the page
     * count.
     */
    private int totalCount;
    /**
     * How many matches are held in records; fetchNextPage asks the server only once the next page
     * starts at or past this.
     */
    private int loadedCount;
    private int pageCount;
    /**
     * setResults replaces this before any paging, so 25 only holds until then.
     */
    private int pageSize = 25;

    private Component spacerA;
    private Component glueA;
    private Component spacerB;
    private Component spacerC;
    private Component glueB;
    private Component spacerD;
    private Component spacerE;

    /**
     * Builds the widgets and help topic; a failure is only printed, and instance stays null if
     * initComponents itself threw.
     */
    public LogSearchResultFrame()
    {
        try
        {
            initComponents();
            String htmlHelpUrl = "help/start/sysstat/logs/sys/logsearch.htm";
            setHelpTopic(htmlHelpUrl, MainMenu.getInstance());
            logsIcon = loadIcon(logsIcon, "/logsicon_16x16.png");
        }
        catch (Exception generic1)
        {
            generic1.printStackTrace();
        }
    }

    /**
     * Same setup as the no-argument constructor, after handing the given frame to the superclass
     * constructor.
     */
    public LogSearchResultFrame(SSEJInternalFrame generic)
    {
        super(generic);
        try
        {
            initComponents();
            String htmlHelpUrl = "help/start/sysstat/logs/sys/logsearch.htm";
            setHelpTopic(htmlHelpUrl, MainMenu.getInstance());
            logsIcon = loadIcon(logsIcon, "/logsicon_16x16.png");
        }
        catch (Exception generic1)
        {
            generic1.printStackTrace();
        }
    }


    /**
     * count becomes the page size and records is replaced, so an earlier search's results are
     * dropped. Page one holds the smaller of totalCount and the page size, e.g. 10 matches at 25
     * per page shows 10 lines on a single page.
     */
    public final void setResults(com.minobex.sp.comm.xml.system.LogSearchResponse response, int count)
    {
        pageSize = count;
        totalCount = response.totalCount;
        loadedCount = response.getCount();
        records = new Vector();
        for (int i = 0; i < response.getCount(); i++)
        {
            records.add(response.getMessage(i));
        }
        showPage(totalCount < pageSize ? totalCount : pageSize, 0, true);
    }

    /**
     * The static instance is cleared before the superclass releases the frame, so getInstance
     * stops returning it.
     */
    @Override
    public final void dispose()
    {
        setVisible(false);
        instance = null;
        super.dispose();
    }

    /** The close box (X) closes as the Close button does. */
    @Override
    public final void defaultClose()
    {
        dispose();
    }

    /**
     * The pageCount parameter is a number of lines, not the field of that name. With reset false
     * nothing is drawn, yet pageIndex, the buttons and the field pageCount still update, which
     * lets lastPage step forward silently. records must hold startAt + pageCount entries.
     */
    private void showPage(int pageCount, int startAt, boolean reset)
    {
        if (reset)
        {
            textPane.setText("");
            // The header uses the style named "3"; each record line uses the style named by its
            // own severity number.
            appendText(Integer.toString(3), "USER                  DATE-TIME            SEVERITY       TYPE        ACTION    MESSAGE\n");
            for (int i = 0; i < pageCount; i++)
            {
                LogMessage lm = (LogMessage) records.elementAt(i + startAt);
                String sUser = AppContext.getInstance().getUserName(Integer.valueOf(lm.getUserId()));
                appendText(Integer.toString(lm.getSeverity()), LogFormatter.format(lm, sUser));
            }
        }

        // Index from offset: startAt 50 at pageSize 25 gives page index 2.
        pageIndex = startAt / pageSize;
        previousButton.setEnabled(pageIndex > 0);
        firstButton.setEnabled(pageIndex > 0);
        // With totalCount 60 and pageSize 25, page index 1 gives 50 < 60 so Next is enabled; index
        // 2 gives 75 < 60 so it is disabled.
        nextButton.setEnabled((pageIndex + 1) * pageSize < totalCount);
        lastButton.setEnabled((pageIndex + 1) * pageSize < totalCount);
        // Rounds up: 60 matches at 25 per page gives 2 full pages plus 1 for the remaining 10, so
        // 3.
        this.pageCount = (totalCount / pageSize) + (totalCount % pageSize > 0 ? 1 : 0);
        // On silent steps the label keeps its old text, so it changes only when a page is drawn.
        if (reset)
        {
            pageLabel.setText("Page " + (pageIndex + 1) + " of " + this.pageCount);
        }
    }

    public static LogSearchResultFrame getInstance()
    {
        return instance;
    }

    /**
     * Wires each button to its paging method and publishes the frame through instance only as its
     * final step.
     */
    private void initComponents() throws Exception
    {
        instance = null;

        spacerA = Box.createHorizontalStrut(5);
        glueA = Box.createGlue();
        spacerB = Box.createHorizontalStrut(5);
        spacerC = Box.createHorizontalStrut(5);
        spacerD = Box.createHorizontalStrut(5);
        spacerE = Box.createHorizontalStrut(5);
        glueB = Box.createGlue();

        pageLabel.setName("JLabel1");
        pageLabel.setText("Page xx of yy");
        pageLabel.setMaximumSize(new Dimension(80, 14));
        pageLabel.setPreferredSize(new Dimension(80, 14));
        pageLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        pageLabel.setMinimumSize(new Dimension(80, 14));

        previousButton.setName("JButton1");
        previousButton.setMaximumSize(new Dimension(95, 25));
        previousButton.setMinimumSize(new Dimension(95, 25));
        previousButton.setPreferredSize(new Dimension(95, 25));
        previousButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        previousButton.setText("Previous");
        previousButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                previousPage();
            }
        });

        nextButton.setName("JButton2");
        nextButton.setText("Next");
        nextButton.setMaximumSize(new Dimension(95, 25));
        nextButton.setPreferredSize(new Dimension(95, 25));
        nextButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        nextButton.setMinimumSize(new Dimension(95, 25));
        nextButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                nextPage();
            }
        });

        closeButton.setName("JButton3");
        closeButton.setText("Close");
        closeButton.setMaximumSize(new Dimension(95, 25));
        closeButton.setPreferredSize(new Dimension(95, 25));
        closeButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        closeButton.setMinimumSize(new Dimension(95, 25));
        closeButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });

        firstButton.setName("JButton4");
        firstButton.setMaximumSize(new Dimension(95, 25));
        firstButton.setMinimumSize(new Dimension(95, 25));
        firstButton.setPreferredSize(new Dimension(95, 25));
        firstButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        firstButton.setText("First");
        firstButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                firstPage();
            }
        });

        lastButton.setName("JButton5");
        lastButton.setMaximumSize(new Dimension(95, 25));
        lastButton.setMinimumSize(new Dimension(95, 25));
        lastButton.setPreferredSize(new Dimension(95, 25));
        lastButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        lastButton.setText("Last");
        lastButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                lastPage();
            }
        });

        textPane.setFont(new java.awt.Font("Monospaced", Font.PLAIN, 12));
        textPane.setName("JTextPane1");
        textPane.setBackground(new java.awt.Color(0, 0, 0));
        textPane.setBounds(0, 0, 11, 337);
        textPane.setForeground(java.awt.Color.white);
        textPane.setEditable(false);

        scrollPane.setName("JScrollPane1");
        scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBackground(Color.black);
        scrollPane.setViewportView(textPane);

        buttonPanel.setName("JPanel1");
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        buttonPanel.setMaximumSize(new Dimension(620, 40));
        buttonPanel.setPreferredSize(new Dimension(620, 40));
        buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        buttonPanel.setMinimumSize(new Dimension(620, 40));

        // Glue on both sides of the button row splits spare width before First and after Close,
        // with 5-pixel struts between buttons.
        buttonPanel.add(spacerA, null);
        buttonPanel.add(pageLabel, pageLabel.getName());
        buttonPanel.add(glueA, null);
        buttonPanel.add(firstButton, firstButton.getName());
        buttonPanel.add(spacerD, null);
        buttonPanel.add(previousButton, previousButton.getName());
        buttonPanel.add(spacerB, null);
        buttonPanel.add(nextButton, nextButton.getName());
        buttonPanel.add(spacerE, null);
        buttonPanel.add(lastButton, lastButton.getName());
        buttonPanel.add(spacerC, null);
        buttonPanel.add(closeButton, closeButton.getName());
        buttonPanel.add(glueB, null);

        contentPanel.setName("JInternalFrameContentPane");
        contentPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBackground(new java.awt.Color(204, 204, 204));
        contentPanel.add(scrollPane, scrollPane.getName());
        contentPanel.add(buttonPanel, buttonPanel.getName());

        this.setName("Real-Time Logs Search Result");
        this.setTitle("Real-Time Logs Search Result");
        // The default close handling does nothing here: the Close button and the close box
        // (defaultClose) call dispose.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.setIconifiable(true);
        this.setClosable(true);
        this.setSize(726, 292);
        this.setMaximizable(true);
        this.setResizable(true);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
        getContentPane().add(contentPanel);
        // Both panes are handed over once configured; appendText later looks styles up by name on
        // textPane.
        RealTimeLogPanel.setupStyles(textPane, scrollPane);
        instance = this;
    }

    public final void nextPage()
    {
        fetchNextPage(true);
    }

    /**
     * The loop covers pages strictly between the current and the last, e.g. pageCount 4 and
     * pageIndex 0 fetches index 1 and 2 without drawing, each moving pageIndex on through
     * showPage, and the final call draws index 3. Skipped pages still land in records for
     * Previous.
     */
    public final void lastPage()
    {
        // Load the intermediate pages without redrawing, then show the last one
        for (int i = pageIndex + 1; i < pageCount - 1; i++)
        {
            fetchNextPage(false);
        }

        fetchNextPage(true);
    }

    /**
     * A server error or unparsable reply shows a dialog and leaves pageIndex, records and the
     * display as they were.
     */
    private void fetchNextPage(boolean reset)
    {
        if ((pageIndex + 1) * pageSize < loadedCount)
        {
            // Here pageCount is the next page's size, capped at pageSize: loadedCount 60, pageSize
            // 25 and pageIndex 1 give a page starting at 50 holding 10.
            int pageCount = loadedCount - ((pageIndex + 1) * pageSize);
            pageCount = (pageCount > pageSize) ? pageSize : pageCount;
            showPage(pageCount, (pageIndex + 1) * pageSize, reset);
            return;
        }

        NextLogSearchRequest request = new NextLogSearchRequest();
        // The request carries only a count, no offset, so the returned messages are taken as those
        // following the ones loaded. A full page is asked for when page pageIndex + 1 is a full
        // one, else the remainder: totalCount 60, pageSize 25 asks 25 from index 0 (60 / 25 = 2 >
        // 1) and 60 % 25 = 10 from index 1.
        if (totalCount / pageSize > pageIndex + 1)
        {
            request.setCount(pageSize);
        }
        else
        {
            request.setCount(totalCount % pageSize);
        }

        ServerConnection api = ServerConnection.getInstance();
        ServerResponse response;
        response = api.sendRequest(0, 12, null, request.toXml(true), 30000L);
        // Null is reported with the connection's last error, a 200 whose body fails to parse with
        // the parser's message, any other status through showRequestError.
        if (response == null)
        {
            Dialogs.ShowErrorDialog(this, "Error sending next search log request to the server: " + api.getLastError());
            return;
        }
        else if (response.getStatusCode() == 200)
        {
            NextLogSearchResponse logsResponse = new NextLogSearchResponse();
            if (!logsResponse.parse(response.getBody()))
            {
                Dialogs.ShowErrorDialog(this, logsResponse.getErrorMessage());
                return;
            }

            appendLogs(logsResponse, reset);
        }
        else
        {
            showRequestError(response);
        }
    }

    /**
     * Previous is enabled only when pageIndex > 0, so the page before is a full one already in
     * records.
     */
    public final void previousPage()
    {
        pageIndex--;
        showPage(pageSize, pageIndex * pageSize, true);
    }

    /**
     * Redraws page index 0 from records; First is enabled only after the first page.
     */
    public final void firstPage()
    {
        pageIndex = 0;
        showPage(pageSize, pageIndex * pageSize, true);
    }

    /**
     * Inserts at the end of the document in the style named by severity; a BadLocationException is
     * swallowed, so that text simply does not appear.
     */
    private void appendText(String severity, String sText)
    {
        StringBuffer sBuffer = new StringBuffer(sText);
        Document document = textPane.getDocument();

        try
        {
            document.insertString(document.getLength(), sBuffer.toString(), textPane.getStyle(severity));
        }
        catch (BadLocationException exp)
        {
        }
    }

    /**
     * Uses the server's error text when present, otherwise a generic message, in a warning over
     * the parent container.
     */
    private void showRequestError(ServerResponse response)
    {
        if (response != null && response.getErrorMessage() != null)
        {
            Dialogs.ShowWarningDialog(getParent(), response.getErrorMessage());
        }
        else
        {
            Dialogs.ShowWarningDialog(getParent(), "Unable to Process Request");
        }
    }

    /**
     * The fetched messages go after the loaded ones and form a page starting at the old
     * loadedCount: with 50 loaded and 10 fetched, loadedCount becomes 60, the page starts at 50
     * and pageIndex becomes 2 at pageSize 25.
     */
    private void appendLogs(NextLogSearchResponse response, boolean reset)
    {
        loadedCount += response.getCount();
        for (int i = 0; i < response.getCount(); i++)
        {
            records.add(response.getMessage(i));
        }

        showPage(response.getCount(), loadedCount - response.getCount(), reset);
    }
}
