package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.tcprofile.Command;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** 
* Draws a frame in cartesian coordinates (flipped y-axis), containing a sequence diagram for the given event flow list.
*/
public final class SequenceDiagramFrame extends SSEJInternalFrame
{
	private static final String[] ZOOM_LEVELS = {"25%","50%","75%","100%","125%","150%","175%","200%"};

	// Layout metrics of the diagram, in pixels at 1:1 zoom.
	private static final int CHAR_WIDTH = 7;
	private static final int FIRST_FLOW_X = 50;
	private static final int FIRST_FLOW_Y = 140;
	private static final int FLOW_WIDTH = 320;
	private static final int EVENT_WIDTH = 110;
	private static final int MESSAGE_WIDTH = 60;
	private static final int REPEAT_WIDTH = 40;
	private static final int TRANS_EXIT_X_POS = 200;

	// Inserted flow type that starts a subflow.
	private static final int INSERT_SUBFLOW_INDEX = 1;

	// Kinds of diagram items.
	private static final int N_SEND_NODE = 1;
	private static final int N_WAIT_NODE = 2;
	private static final int N_SUBFLOW_NODE = 3;
	private static final int N_REPEAT_NODE = 4;
	
    // The ArrayList containing the event flow list.
    private final ArrayList<TcProfileInfo> flows;
    
    // Panel containing the sequence diagram, in cartesian coordinates, for the given event flow list.
    // Used to allocate needed space and paint the event flow list.
    private final DiagramPanel diagramPanel = new DiagramPanel();

    // Zoom level of sequence diagram.
    private int zoomIndex = 3;
    
    // Used as a container for the sequence diagram.
    private final JPanel mainPanel = new JPanel();
    private final BorderLayout borderLayout = new BorderLayout();

    // Toolbar button container.
    private final JPanel toolbar = new JPanel();
    private Component gap1;

    // Toolbar button to zoom in.
    private final JButton zoomInButton = new JButton();
    private Component gap2;

    // Toolbar button to zoom out.
    private final JButton zoomOutButton = new JButton();
    private Component gap3;

    // Toolbar combo box to set zoom level.
    private final JComboBox zoomCombo = new JComboBox(ZOOM_LEVELS);
    private Component gap4;

    // Toolbar button to print sequence diagram.
    private final JButton printButton = new JButton();
    private Component gap5;

    // Toolbar button to close this Diagram window.
    private final JButton closeButton = new JButton();

    // Panel is scrolled in both directions.  Used to contain the diagram panel.
    private JPanel diagram = null;
    private JScrollPane scrollPane = null;

    /**
    * Constructor.
    * @param f ArrayList containing event list flows for which to generate sequence diagrams.
    */
    public SequenceDiagramFrame(ArrayList<TcProfileInfo> f, SSEJInternalFrame parent)
    {
		super(parent);
        flows = f;
        try
		{
			this.setTitle("DMF Sequence Diagram");
			
			// Enable interaction.
			Container contentPane = this.getContentPane();
			contentPane.setLayout(new BorderLayout());
			this.setClosable(true);
			this.setMaximizable(true);
			this.setSize(1000,600);
			this.setResizable(true);

			this.addComponentListener(new ComponentListener()
			{
				public final void componentResized(ComponentEvent e)
				{
					// Resizing the frame re-sizes the panel so it still fills the viewport at the
					// current zoom.
					diagramPanel.updateSize(SequenceDiagramFrame.this.getSize());
				}
				public final void componentHidden(ComponentEvent e) {}
				public final void componentMoved(ComponentEvent e) {}
				public final void componentShown(ComponentEvent e) {}
			});
            
            // Set component attributes.
            this.mainPanel.setLayout(this.borderLayout);
            this.mainPanel.setBorder(BorderFactory.createEtchedBorder());
            this.toolbar.setAlignmentX(0.0F);
            this.toolbar.setAlignmentY(0.0F);
            this.toolbar.setMaximumSize(new Dimension(915, 40));
            this.toolbar.setMinimumSize(new Dimension(915, 40));
            this.toolbar.setPreferredSize(new Dimension(915, 40));
            this.toolbar.setSize(new Dimension(915, 40));
            this.toolbar.setToolTipText("");
            this.toolbar.setBorder(BorderFactory.createEtchedBorder());
            this.gap1 = Box.createHorizontalStrut(12);
            this.zoomInButton.setFont(StyleUtil.BOLD_FONT);
            this.zoomInButton.setAlignmentY(0.5F);
            this.zoomInButton.setAlignmentX(0.5F);
            this.zoomInButton.setMaximumSize(new Dimension(45, 25));
            this.zoomInButton.setMinimumSize(new Dimension(45, 25));
            this.zoomInButton.setPreferredSize(new Dimension(45, 25));
            this.zoomInButton.setText("+");
            this.zoomInButton.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent e){ zoomIn(); } });
            this.gap2 = Box.createHorizontalStrut(12);
            this.zoomOutButton.setFont(StyleUtil.BOLD_FONT);
            this.zoomOutButton.setAlignmentY(0.5F);
            this.zoomOutButton.setAlignmentX(0.5F);
            this.zoomOutButton.setMaximumSize(new Dimension(45, 25));
            this.zoomOutButton.setMinimumSize(new Dimension(45, 25));
            this.zoomOutButton.setPreferredSize(new Dimension(45, 25));
            this.zoomOutButton.setText("-");
            this.zoomOutButton.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent e){ zoomOut(); } });
            this.gap3 = Box.createHorizontalStrut(12);
            this.zoomCombo.setBackground(Color.white);
            this.zoomCombo.setFont(StyleUtil.MAIN_FONT);
            this.zoomCombo.setAlignmentX(0.5F);
            this.zoomCombo.setAlignmentY(0.5F);
            this.zoomCombo.setBorder(BorderFactory.createLineBorder(Color.black));
            this.zoomCombo.setMaximumSize(new Dimension(75, 25));
            this.zoomCombo.setMinimumSize(new Dimension(75, 25));
            this.zoomCombo.setPreferredSize(new Dimension(75, 25));
            this.zoomCombo.setEditable(false);
            this.zoomCombo.setSelectedIndex(this.zoomIndex);
            this.zoomCombo.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent e){ onZoomChanged(); } });
            this.gap4 = Box.createHorizontalStrut(12);
            this.printButton.setFont(StyleUtil.BOLD_FONT);
            this.printButton.setAlignmentY(0.5F);
            this.printButton.setAlignmentX(0.5F);
            this.printButton.setMaximumSize(new Dimension(70, 25));
            this.printButton.setMinimumSize(new Dimension(70, 25));
            this.printButton.setPreferredSize(new Dimension(70, 25));
            this.printButton.setText("Print");
            this.printButton.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent e){ printDiagram(); } });
            this.gap5 = Box.createHorizontalStrut(12);
            this.closeButton.setFont(StyleUtil.BOLD_FONT);
            this.closeButton.setAlignmentY(0.5F);
            this.closeButton.setAlignmentX(0.5F);
            this.closeButton.setMaximumSize(new Dimension(70, 25));
            this.closeButton.setMinimumSize(new Dimension(70, 25));
            this.closeButton.setPreferredSize(new Dimension(70, 25));
            this.closeButton.setText("Close");
            this.closeButton.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent e){ SequenceDiagramFrame.this.dispose(); } });

            // Layout toolbar.
            this.toolbar.setLayout(new BoxLayout(this.toolbar, BoxLayout.X_AXIS));
            this.toolbar.add(this.gap1);
            this.toolbar.add(this.zoomInButton);
            this.toolbar.add(this.gap2);
            this.toolbar.add(this.zoomOutButton);
            this.toolbar.add(this.gap3);
            this.toolbar.add(this.zoomCombo);
            this.toolbar.add(this.gap4);
            this.toolbar.add(this.printButton);
            this.toolbar.add(this.gap5);
            this.toolbar.add(this.closeButton);

			// Create sequence diagram panel and add scroll pane.
            Dimension dialogSize = this.getSize();
            this.diagram = this.diagramPanel.build(this.flows, dialogSize);
            this.diagram.setBackground(Color.white);
            this.scrollPane = new JScrollPane(this.diagram);
            this.scrollPane.setBackground(Color.white);
            this.getContentPane().add(this.scrollPane, "Center");

			this.getContentPane().add(this.toolbar, "North");
				
			repaint();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }  // END SequenceDiagramFrame

    /** 
    * Increment zoom level, update controls.
    */
    private void zoomIn()
    {
        this.zoomIndex++;
        // Index 7 is the last entry of ZOOM_LEVELS, 200%; setting the combo selection triggers
        // onZoomChanged, which applies the zoom.
        if( this.zoomIndex == 7 )
        {
            this.zoomInButton.setEnabled(false);
        }
        else
        {
            this.zoomInButton.setEnabled(true);
        }
        this.zoomCombo.setSelectedIndex(this.zoomIndex);
    } // END zoomIn
    
    /** 
    * Decrement zoom level, update controls.
    */
    private void zoomOut()
    {
        this.zoomIndex--;
        // Index 0 is 25%, the first entry of ZOOM_LEVELS.
        if( this.zoomIndex == 0 )
        {
            this.zoomOutButton.setEnabled(false);
        }
        else
        {
            this.zoomOutButton.setEnabled(true);
        }
        this.zoomCombo.setSelectedIndex(this.zoomIndex);
    } // END zoomOut
    
    /** 
    * Change zoom level, update controls.
    */
    private void onZoomChanged()
    {
        this.zoomIndex = this.zoomCombo.getSelectedIndex();
        if( this.zoomIndex == 0 )
        {
            this.zoomOutButton.setEnabled(false);
            this.zoomInButton.setEnabled(true);
        }
        else if( this.zoomIndex == 7 )
        {
            this.zoomInButton.setEnabled(false);
            this.zoomOutButton.setEnabled(true);
        }
        else 
        {
            this.zoomInButton.setEnabled(true);
            this.zoomOutButton.setEnabled(true);
        }
        
        this.diagramPanel.setZoom(this.zoomIndex);
        repaint();
    } // END onZoomChanged
    
    /** 
    * Print the sequence diagram.
    */
    private void printDiagram()
    {
        this.diagramPanel.printDiagram();
    }
    
	/**
	* Panel containing the sequence diagram for the given event flow list, in cartesian coordinates.
	*/
    final class DiagramPanel extends JPanel
    {
		//==============================================
        //Class MessageBox
        //Insert Event Request/Response Message Capture
        //==============================================
		final class MessageBox extends DiagramItem
		{
			String requestData;
			String responseData;
            
			MessageBox(int x_val, int y_val, String req, String resp)
			{
				super(0, x_val, y_val);
                requestData = req;
                responseData = resp;
			}
			
		}
		//=============================================
		//Class Lifeline
		//Event Flow Skeleton Shown Down Sequence Diagram
		//=============================================
		final class Lifeline
		{
			String label; //Label for this Lifeline
			int flowIndex; //Index of the next event of this flow to lay out
			int centerX; //Middle X on Lifeline
			int cursorY; //Where the next Event/MessageBox will be displayed
			int startY; //Top of Lifeline
			boolean loopMarked; //Has a loop been made?
			boolean active; //Is a send from this Lifeline being followed?

			//========================================
			//Class Constructor
			//========================================
			Lifeline(String string, int cent_x, int cur_y)
			{
				label = string;
				centerX = cent_x;
				cursorY = 140; //Where the next object will be displayed
				flowIndex	 = 0; //How far has gone down the flows current Lifeline
				startY = 140; //Where top lifeline starts
				loopMarked = false; //Has a loop been made for this Lifeline?
			}
		}
		//=============================================
		//Class EventBox
		//Store Event Info
		//=============================================
		final class EventBox extends DiagramItem
		{
			String eventName; //Send or Wait - To/From
			private int targetX; //Where line for this event ends
			int arrowY; //Where to draw arrow (matches other event)
			int matchIndex = -1; //Where matching message is displayed in eventBoxList
			String messageText; //Data passed back/forth: eg. (Register Request)
			boolean skipped = false;
			String peerFlow; //Flow on other end of this message:  eg. (Main)

			//========================================
			//Class Constructor
			//========================================
			EventBox(String send_flows, int send, int cen_X, int cur_Y, String send_event, String send_text, int target_X)
			{
				super(send, cen_X, cur_Y);
				eventName = send_event;
				targetX = target_X;
				arrowY = cur_Y;
				peerFlow = send_flows;
				messageText = send_text;
			}

			//========================================
			//Method to Draw EventBox Image
			//========================================
			final void draw(Graphics2D g)
			{
				g.setColor(Color.lightGray);
				g.fillRect(x, y, 150, 80);
				g.setColor(Color.black);
				g.drawRect(x, y, 150, 80);
				if (kind == 1)
				{
					g.drawString("SEND EVENT", x + 30, y + 15);
					g.drawString("to", x + 75, y + 40);
				}
				else
				{
					g.drawString("WAIT for EVENT", x + 25, y + 15);
					g.drawString("from", x + 75, y + 40);
				}

				if(messageText == null)
				{
					g.drawString("MISSING", x+10, y+30);
				}
				else
				{
					g.drawString(messageText, x+10, y+30);
				}

				boolean drawn = false;
				int new_y = y + 50;
				String name = new String(eventName);

				while (!drawn)
				{
					int space = 0;
					int last = 0;
					// Breaks the name at the last space before 140 / CHAR_WIDTH, 20 characters, so
					// the text fits inside the 150-pixel box.
					while (((space * SequenceDiagramFrame.CHAR_WIDTH) < 140.0) && (space != -1))
					{
						last = space;
						space = name.indexOf(" ", last + 1);
					}

					if (space == -1)
					{
						g.drawString(name, x + 10, new_y);
						drawn = true;
					}
					else
					{
						g.drawString(name.substring(0, last), x + 10, new_y);
						new_y += 12;
						name = name.substring(last + 1);
					}

				}

				if (kind == 1)
				{
					if (x < targetX)
					{
						// The arrow leaves from the side of the box facing its target.
						DiagramNode.drawArrow(g,x + 150, y + 40, targetX, arrowY + 40, 1.0f, true);
					}
					else
					{
						DiagramNode.drawArrow(g,x, y + 40, targetX, arrowY + 40, 1.0f, true);
					}
				}
				else if(("<External>".equals(eventName)) || (("<MainFlow>".equals(eventName)) && (x == 50)))
				{
					DiagramNode.drawArrow(g,x - 30, y + 40, x, y + 40, 1.0f, true);
				}
			}
		}
		//=============================================
		//Class SubflowBox
		//Start of a subflow
		//=============================================
		final class SubflowBox extends DiagramItem
		{
			private String subflowName; //Name of flow to start
			private int exitX; //Right most position to draw arrow

			//================================
			//SubflowBox Class Constructor
			//================================
			SubflowBox(int x, int y, String name, int new_X)
			{
				super(N_SUBFLOW_NODE, x, y);
				subflowName = name;
				exitX = new_X;
			}

			//================================
			//Method to Draw SubflowBox image
			//================================
			final void draw(Graphics2D g)
			{
				g.setColor(Color.lightGray);
				g.fillRect(x, y, 150, 60);
				g.setColor(Color.black);
				g.drawRect(x, y, 150, 60);
				g.drawString("Start Subflow:", x + 30, y + 15);

				boolean drawn = false;
				int new_y = y + 30;
				String name = new String(subflowName);

				while (!drawn)
				{
					int space = 0;
					int last = 0;
					while (((space * SequenceDiagramFrame.CHAR_WIDTH) < 140.0) && (space != -1))
					{
						last = space;
						space = name.indexOf(" ", last + 1);
					}

					if (space == -1)
					{
						g.drawString(name, x + 10, new_y);
						drawn = true;
					}
					else
					{
						g.drawString(name.substring(0, last), x + 10, new_y);
						new_y += 12;
						name = name.substring(last + 1);
					}
				}

				DiagramNode.drawArrow(g,x + 150, y + 30, exitX, y + 30, 1.0f, true);
			}
		}
		//=============================================
		//Class RepeatArrow
		//Loop-back arrow with the repeat count of a flow
		//=============================================
		final class RepeatArrow extends DiagramItem
		{
			private int bottomY; //Bottom right-most point to draw arrow
			private int repeatCount = 1; //Number of times to repeat flow eg..(2X)

			//======================================
			//RepeatArrow Class Constructor
			//======================================
			RepeatArrow(int x_val, int y_val, int loop_y, int repeat)
			{
				super(N_REPEAT_NODE, x_val, y_val);
				bottomY = loop_y;
				repeatCount = repeat;
			}
			
			//======================================
			//Method to Draw RepeatArrow Image
			//======================================
			final void draw(Graphics2D g)
			{
				int writeX = REPEAT_WIDTH;

				//top line
				g.drawLine(x + 150, y, x + 150 + writeX, y);
				//side line
				g.drawLine(x + 150 + writeX, y, x + 150 + writeX, bottomY);
				//arrow head
				DiagramNode.drawArrow(g, x + 150 + writeX, bottomY, x + 150, bottomY, 1.0f, false);
				//times to repeat flow
				g.drawString(repeatCount + "X", x + 150 + writeX + 5, bottomY);
			}
		}
		// Element to display on sequence diagram at cartesian (x, y).
		class DiagramItem
        {
			int kind; // Message kind to be used in creating diagram.
			int x, y; // Coordinates at which to display this DiagramItem

			DiagramItem(int type, int x_val, int y_val)
			{
				kind = type;
				x = x_val;
				y = y_val;
			}
		}
        //====================================
        //Class PrintHandler
        //Prints the diagram on one page, scaled down to fit
        //====================================
        final class PrintHandler implements Printable
        {
            private JPanel panel;

            public PrintHandler(JPanel panel)
            {
                this.panel = panel;
            }

            public final int print(Graphics g, PageFormat pf, int pageIndex)
            {
                if (pageIndex != 0)
                    return NO_SUCH_PAGE;
                Graphics2D g2d = (Graphics2D)g;
                g2d.translate(pf.getImageableX(), pf.getImageableY());
                double imgX = pf.getImageableWidth();
                double imgY = pf.getImageableHeight();
                double panelX = panel.getWidth();
                double panelY = panel.getHeight();
                double scalex = 1.0;
                double scaley = 1.0;
                if (panelX > imgX)
                    scalex = imgX / panelX;
                if (panelY > imgY)
                    scaley = imgY / panelY;
                // Scales down to fit one page, never up; the smaller factor keeps the aspect
                // ratio.
                double scale = Math.min(Math.min(scalex, scaley), 1.0);
                if (scale != 1.0)
                    g2d.scale(scale, scale);

                drawDiagram(g2d);

                return PAGE_EXISTS;
            }
        }

        // Parent reference.
        private SequenceDiagramFrame owner = SequenceDiagramFrame.this;
        
		private ArrayList <TcProfileInfo> flows; // Event flow.
		private final ArrayList<Lifeline> lifelines = new ArrayList<Lifeline>(); // Flows (parent, child) along which to draw lines for sequence diagram. Values are cartesian coefficients.
		
		// Local names associated to named subflow and event indices.
		private final HashMap eventNames = new HashMap();
		private final HashMap subflowNames = new HashMap();
		
		// DiagramItems to display in a sequence diagram, relative to (x, y).
		private final ArrayList<DiagramItem> items = new ArrayList<DiagramItem>();
        
		private int contentWidth;  // Pixel-perfect width  to be shown in a 1:1 zoom.
		private int contentHeight; // Pixel-perfect height to be shown in a 1:1 zoom.
		private int scaledWidth = 0;
		private int scaledHeight = 0;
        
        private double scale = 1.0;
		private Dimension preferredSize;
		private Dimension viewportSize;
        
        /**
        * Constructor.
        */
		DiagramPanel()
		{
			super();
		} // END CTOR
   
		/**
		* Lay out the sequence diagram for the given event flow list and size the panel to it,
		* at least as large as the dialog.
		*
		* @param f ArrayList containing event flow logic.
		* @param size Size of this dialog.
		* @return This panel.
		*/
		JPanel build(ArrayList<TcProfileInfo> f, Dimension size)
		{
			flows = f;
			viewportSize = size;
			
			subflowNames.put(Command.TRG_MAINFLOW.getId(), Command.TRG_MAINFLOW.getName());
			subflowNames.put(Command.TRG_EXTERNAL.getId(), Command.TRG_EXTERNAL.getName());
	
			int left = FIRST_FLOW_X;
			lifelines.add(new Lifeline("<MainFlow>", left, FIRST_FLOW_Y));
			// Flow 0 is the main flow and already has its lifeline; every later flow i is
			// registered under subflow index i-1, so event data refers to a flow by its position
			// minus one, and lifelines.get(tag + 1) finds its lifeline.
			for(int i = 1; i < owner.flows.size(); i++)
            {
				TcProfileInfo flow = owner.flows.get(i);
                String name = flow.getCommon().getName();
                IdNamePair s = new IdNamePair(i-1, name);
				subflowNames.put(s.getId(), s.getName());
				// Each further lifeline sits FLOW_WIDTH to the right of the previous one: 50, 370,
				// 690 and so on.
				left += FLOW_WIDTH;
				lifelines.add(new Lifeline(name, left, FIRST_FLOW_Y));
			}

			for(IdNamePair s : Command.EVENTS)
			{
				eventNames.put(s.getId(), s.getName());
			}
			
			eventNames.put(Command.EVT_STOP_SUB.getId(), Command.EVT_STOP_SUB.getName());
			eventNames.put(Command.EVT_TRANS_START.getId(), Command.EVT_TRANS_START.getName());
			eventNames.put(Command.EVT_TRANS_COMPLETE.getId(), Command.EVT_TRANS_COMPLETE.getName());
			eventNames.put(Command.EVT_RESTART_SOCKET.getId(), Command.EVT_RESTART_SOCKET.getName());
			eventNames.put(Command.EVT_USER1.getId(), Command.EVT_USER1.getName());
			eventNames.put(Command.EVT_USER2.getId(), Command.EVT_USER2.getName());
			eventNames.put(Command.EVT_USER3.getId(), Command.EVT_USER3.getName());
			eventNames.put(Command.EVT_USER4.getId(), Command.EVT_USER4.getName());
			eventNames.put(Command.EVT_USER5.getId(), Command.EVT_USER5.getName());
			eventNames.put(Command.EVT_USER6.getId(), Command.EVT_USER6.getName());
			eventNames.put(Command.EVT_USER7.getId(), Command.EVT_USER7.getName());
			eventNames.put(Command.EVT_USER8.getId(), Command.EVT_USER8.getName());
			eventNames.put(Command.EVT_USER9.getId(), Command.EVT_USER9.getName());
			eventNames.put(Command.EVT_USER10.getId(), Command.EVT_USER10.getName());
			eventNames.put(Command.EVT_SOCKET_OPEN.getId(), Command.EVT_SOCKET_OPEN.getName());
			eventNames.put(Command.EVT_GOTO.getId(), Command.EVT_GOTO.getName());
			eventNames.put(Command.EVT_START_IPSEC_1.getId(), Command.EVT_START_IPSEC_1.getName());
			eventNames.put(Command.EVT_START_IPSEC_2.getId(), Command.EVT_START_IPSEC_2.getName());
			eventNames.put(Command.EVT_START_IPSEC_3.getId(), Command.EVT_START_IPSEC_3.getName());
			eventNames.put(Command.EVT_START_IPSEC_4.getId(), Command.EVT_START_IPSEC_4.getName());
			eventNames.put(Command.EVT_STOP_IPSEC_1.getId(), Command.EVT_STOP_IPSEC_1.getName());
			eventNames.put(Command.EVT_STOP_IPSEC_2.getId(), Command.EVT_STOP_IPSEC_2.getName());
			eventNames.put(Command.EVT_STOP_IPSEC_3.getId(), Command.EVT_STOP_IPSEC_3.getName());
			eventNames.put(Command.EVT_STOP_IPSEC_4.getId(), Command.EVT_STOP_IPSEC_4.getName());
			eventNames.put(Command.EVT_EXECUTE_AKA.getId(), Command.EVT_EXECUTE_AKA.getName());
			eventNames.put(Command.EVT_WEBAUTH_LOGOUT.getId(), Command.EVT_WEBAUTH_LOGOUT.getName());
			eventNames.put(Command.EVT_OAUTH_NETWORK_CHALLENGE.getId(), Command.EVT_OAUTH_NETWORK_CHALLENGE.getName());
	
            // Determine the pixel-perfect requirement (1:1) to display the given event flow set.
			contentWidth = scaled(flows.size() * FLOW_WIDTH);
			// The diagram height comes from laying out the main flow only; subflows and send
			// targets are laid out recursively from it, so a flow reached from nowhere gets a
			// lifeline and label but no items. The extra 20 pixels leave a margin below the last
			// item.
			contentHeight = scaled(layoutFlow(flows.get(0), lifelines.get(0)) + 20);

			// Point each send event's arrow at its matching wait event.
			for(int i = 0; i < items.size(); i++)
            {
				DiagramItem item;
				if ((item = items.get(i)) instanceof EventBox)
				{
					if(item.kind == 1 && !((EventBox)item).skipped)
					{
						String sendEvent = ((EventBox)item).eventName;
						String sendMessage = ((EventBox)item).messageText;
						String sendPeerFlow = ((EventBox)item).peerFlow;
						Iterator it = items.iterator();
						while (it.hasNext())
						{
							if ((item = (DiagramItem)it.next()) instanceof EventBox)
							{
								if(item.kind == 2)
								{
									String waitEvent = ((EventBox)item).eventName;
									String waitMessage = ((EventBox)item).messageText;
									String waitPeerFlow = ((EventBox)item).peerFlow;
									// The matchIndex check keeps one wait from answering two
									// sends. sendEvent and sendMessage must not be null here, or
									// equals throws and the rest of the build is abandoned by the
									// constructor's catch.
									if(((EventBox)item).matchIndex == -1 && sendEvent.equals(waitPeerFlow) && sendMessage.equals(waitMessage) && waitEvent.equals(sendPeerFlow))
									{
										((EventBox)item).matchIndex = i;
										((EventBox)this.items.get(i)).arrowY = item.y;
										break;
									}
								}
							}
						}
					}
				}
			}

			// The panel is never smaller than the frame, so the white background fills the whole
			// viewport.
			if(contentHeight < size.height)
			{
				contentHeight = size.height;
			}
			
			if(contentWidth < size.width)
			{
				contentWidth = size.width;
			}
            
            this.scaledWidth = this.contentWidth;
            this.scaledHeight = this.contentHeight;
            
			// Determine pixel-perfect size in cartesian coordinates
			this.preferredSize = new Dimension(contentWidth, contentHeight);
			this.setMinimumSize(this.preferredSize);
			this.setBounds(0, 0, this.contentWidth, this.contentHeight);
			this.setPreferredSize(this.preferredSize);
			this.setSize(this.preferredSize);

            repaint();
            return this;

		} // END build
        
		/**
		* Lay out the diagram items of a flow along its lifeline.
		* @return The y position following the laid-out items.
		*/
		private int layoutFlow(TcProfileInfo flow, Lifeline flowLine)
		{
            Command event;
            boolean rtp = isRtpTransport(flow.getUnderlyingProtocol());
			boolean hitCompleteEvent = false;
			int lastBranchCursor_y = -1;
			
			for (int i = flowLine.flowIndex; i < flow.getCommands().size(); i++)
			{
				event = flow.getCommands().get(i);
				// A flow laid out as a branch or subflow starts at the parent's cursor rather than
				// at the top, so its loop arrow must start from there too.
				if (i==0 && flowLine.cursorY != FIRST_FLOW_Y)
				{
					flowLine.startY = flowLine.cursorY;
				}
				
                // Mark the repeat arrow position.
				if ((i > 0) && (i == flow.getLoopStartsBefore()))
				{
					flowLine.startY = flowLine.cursorY - 5;
				}
				
                // Wait events of this step.
                int subflowTag;
                int eventTag;
				if (event.waits.length > 0)
				{
					// waitEvents is read in triples; only the second and third entries, subflow
					// and event index, are used. A length not divisible by 3 throws at the last
					// partial triple.
					for (int j = 0; j < event.waits.length; j+=3)
					{
                        subflowTag = event.waits[j+1];
                        eventTag   = event.waits[j+2];
                        
						EventBox eventBox = new EventBox(flowLine.label, N_WAIT_NODE, flowLine.centerX, flowLine.cursorY, (String)subflowNames.get(subflowTag), (String)eventNames.get(eventTag), -1);
						this.items.add(eventBox);
						flowLine.cursorY += EVENT_WIDTH;
					}
				}

				// Request and response captures of this step.
				String requestData  = event.client.message;
                String responseData = event.server.message;

				// RTP captures are shown as binary data.
                if (event.client.message.length() == 0)
                    requestData = null;
                else if (rtp)
                    requestData = "";
                if (event.server.message.length() == 0)
                    responseData = null;
                else if (rtp)
                    responseData = "";
                
				// A MessageBox is added for every event even with both captures null; it then
				// takes no height and draws nothing.
				MessageBox messageBox = new MessageBox(flowLine.centerX, flowLine.cursorY, requestData, responseData);
				this.items.add(messageBox);
				
				// If a request or response was found, add its height to (increment) the y-cursor.
				if ((requestData != null) || (responseData != null))
				{
					flowLine.cursorY += MESSAGE_WIDTH;
				}

				// If child flows are inserted here, layout flow of the child on the given flowLine.
				if (event.triggers.length > 0 && (event.triggers.length % 3 == 0))
				{
					for (int j = 0; j < event.triggers.length; j+=3)
					{
                        int flowTag = event.triggers[j+1]; // Child flow number within the event list.
                        int flowType = event.triggers[j+2]; // Type of inserted flow.

                        if( flowType == INSERT_SUBFLOW_INDEX )
                        {
                            // Add SUBFLOW_BOX for t_event's child flow.
                            Lifeline child = lifelines.get(flowTag+1);
                            SubflowBox subflowBox = new SubflowBox(flowLine.centerX, flowLine.cursorY, child.label, child.centerX);
                            this.items.add(subflowBox);
                            
                            // Layout flow on next level on child.
                            child.cursorY = flowLine.cursorY + 60; // Child lifeline starts below the subflow box.
                            // Recursion continues from the child's flowIndex, so a flow started
                            // again later only lays out events not yet laid out.
                            flowLine.cursorY = layoutFlow(flows.get(flowTag+1), child);
                            
                        }
                        else if (flowType == 2 || flowType == Command.EVT_GOTO.getId())
                        {
                            // No diagram item for these types.
                        }
                        else
                        {
                          // Send an event to the target flow.
                            
                          int destination = layoutTargetX(flowTag, flowLine);
                          EventBox eventBox = new EventBox(flowLine.label, N_SEND_NODE, flowLine.centerX, flowLine.cursorY, (String)subflowNames.get(flowTag), (String)eventNames.get(flowType), destination);
                          if ("TRANS_COMPLETE".equals(eventNames.get(flowType)))
                          {
                              hitCompleteEvent = true;
                          }
                          this.items.add(eventBox);
            
                          // Create a branch to follow the Lifeline of the sub-level.
                          if (flowTag >= 0) 
                          {
                              Lifeline branch = lifelines.get(flowTag+1);
                              
                              if (branch.active)
                              {
                                  // The target flow is already being laid out further up; only step past this send.
                                  flowLine.cursorY += EVENT_WIDTH;
                              }
                              else
                              {
                                  // New branch starts where the old y-axis cursor stopped.
                                  branch.cursorY = flowLine.cursorY; 
              
                                  // Layout flow of the new Lifeline.
                                  flowLine.active = true;
                                  flowLine.cursorY = layoutFlow(flows.get(flowTag+1), branch);
                                  flowLine.active = false;
                              }
                          }
                          else if ( (flowTag == Command.TRG_MAINFLOW.getId()) && (!"<MainFlow>".equals(flowLine.label)) )
                          {
                              flowLine.cursorY += 80; // Increment the cursor by less than the normal EVENT_WIDTH of 110.
                              
                              // Skip this event and end the layout of this flow here.
                              flowLine.flowIndex++;
                              // The value returned to the parent is the cursor before the 80-pixel
                              // step, so the parent continues level with this send.
                              lastBranchCursor_y = flowLine.cursorY-80;
                          }
                          else
                          {
                              // Sends to the main flow from the main flow, to the exit flow or
                              // outside are marked skipped and never get a matching wait.
                              eventBox.skipped = true;
                              flowLine.cursorY += EVENT_WIDTH;
                          }
                        }
					}
				}
                // Mark location of loop, if any.
				if (i == flow.getLoopEndsAfter() && (i != flow.getCommands().size()-1) && (flow.getTotalTransactions() > 1))
				{
					RepeatArrow repeatArrow = new RepeatArrow(flowLine.centerX, flowLine.cursorY, flowLine.startY, flow.getTotalTransactions());
					this.items.add(repeatArrow);
					flowLine.loopMarked = true;
					flowLine.cursorY += 30;
				}
				
				// Leaves before flowIndex is advanced again; it was already advanced where the
				// value was set.
				if ((lastBranchCursor_y != -1))
				{
					return lastBranchCursor_y;
				}
				flowLine.flowIndex++;
			}
			
			// loopMarked stays set for the lifeline, so a flow laid out in several passes gets at
			// most one repeat arrow.
			if((flow.getTotalTransactions() > 1) && (!flowLine.loopMarked))
			{
				RepeatArrow repeatArrow = new RepeatArrow(flowLine.centerX, flowLine.cursorY, flowLine.startY, flow.getTotalTransactions());
				this.items.add(repeatArrow);
				flowLine.loopMarked = true;
				flowLine.cursorY += 30;
			}
			
			// Every subflow that never sends TRANS_COMPLETE itself is drawn as ending with one
			// sent back to the main flow.
			if((!hitCompleteEvent) && (!"<MainFlow>".equals(flowLine.label)))
			{
				EventBox eventBox = new EventBox(flowLine.label, N_SEND_NODE, flowLine.centerX, flowLine.cursorY, "<MainFlow>", "TRANS_COMPLETE", TRANS_EXIT_X_POS);
				this.items.add(eventBox);
				flowLine.cursorY += EVENT_WIDTH;
			}

			return flowLine.cursorY;
		} // END layoutFlow
        
        /**
        * Determine the X position of an event target,
        * the target depending on the current (parent) flow and event type (local to parent flow or triggered from child or graphical "external" element).
        */
        private int layoutTargetX(int eventType, Lifeline flowLine)
        {
          int x;
            
          // The exit target is left of the diagram: for a subflow -145, which the shift below
          // turns into 5, the same point the main flow uses.
          if (eventType == Command.TRG_EXTERNAL.getId())
          {
              // Exit target at the left edge of the diagram.
              if( !"<MainFlow>".equals(flowLine.label) )
              {
                  x = -145;
              }
              else
              {
                  x = 5;
              }
          } // END ifThen
          else if (eventType >= 0) 
          {
              // Message ends at child's flow Lifeline. Position is same as event in child flow. 
              Lifeline lifeLine = lifelines.get(eventType + 1);
              x = lifeLine.centerX;
          } // END ifThen
          else if ( (eventType == Command.TRG_MAINFLOW.getId()) && (!"<MainFlow>".equals(flowLine.label)) ) 
          {
              // Index is Event-None for a sub-flow. Draw a dummy.
              x = 50; // Draw dummy
          }
          else // Destination "External"
          {
              // Message ends at the same flow's left.
              x = flowLine.centerX - 30;
          }
          
          // Target left of the source: move it to its right-hand side.
          if ((flowLine.centerX > x) && (flowLine.centerX != FIRST_FLOW_X))
          {
              x = x + 150;
          }
          
          return x;
        }
        
		private static boolean isRtpTransport(String s)
		{
			if("rtp".equals(s))
			{
				return true;
			}
			return false;
		}
        
        /** 
        * Scale the curent zoom level and update the size of the panel.
        */
        private void setZoom(int value)
        {
            switch( value )
            {
                case 0:{ this.scale = 0.25; } break;
                case 1:{ this.scale = 0.50; } break;
                case 2:{ this.scale = 0.75; } break;
                case 3:{ this.scale = 1.00; } break;
                case 4:{ this.scale = 1.25; } break;
                case 5:{ this.scale = 1.50; } break;
                case 6:{ this.scale = 1.75; } break;
                case 7:{ this.scale = 2.00; } break;
            }
            
            // Content sizes stay at 1:1 and are scaled fresh on every change, so zooming in and
            // out never builds up rounding; at 75% a 960-pixel width becomes 720.
            this.scaledHeight = scaled(this.contentHeight);
            this.scaledWidth  = scaled(this.contentWidth);
            
			if(this.scaledHeight < this.viewportSize.height)
			{
				this.scaledHeight = this.viewportSize.height;
			}
			
			if(this.scaledWidth < this.viewportSize.width)
			{
				this.scaledWidth = this.viewportSize.width;
			}

			this.preferredSize = new Dimension(this.scaledWidth, this.scaledHeight);
			this.setMinimumSize(this.preferredSize);
			this.setBounds(this.getBounds().x, this.getBounds().y, this.scaledWidth, this.scaledHeight);
			this.setPreferredSize(this.preferredSize);

            repaint();
        } // END setZoom
        
        /** 
        * Scale the panel to the current zoom level if the dialog size changed.
        *@param size of the current size of the dialog.
        */
        private void updateSize(Dimension size)
        {
            this.viewportSize = size;
            
            // Same sizing as setZoom, but keeping the zoom and taking the new frame size as the
            // minimum.
            this.scaledHeight = scaled(this.contentHeight);
            this.scaledWidth  = scaled(this.contentWidth);
            
			if(this.scaledHeight < this.viewportSize.height)
			{
				this.scaledHeight = this.viewportSize.height;
			}
			
			if(this.scaledWidth < this.viewportSize.width)
			{
				this.scaledWidth = this.viewportSize.width;
			}

			this.preferredSize = new Dimension(this.scaledWidth, this.scaledHeight);
			this.setMinimumSize(this.preferredSize);
			this.setBounds(this.getBounds().x, this.getBounds().y, this.scaledWidth, this.scaledHeight);
			this.setPreferredSize(this.preferredSize);

            repaint();
        } // END updateSize
        
        /** 
        * Return a size scaled by the current zoom percentage.
        *@param sizeValue in pixels.
        */
        private int scaled(int sizeValue)
        {
            return (int)((double)sizeValue * this.scale);
        } // END scaled
        
        /**
        * Paint the sequence diagram.
        */
        public final void paintComponent(Graphics g)
        {
            drawDiagram((Graphics2D)g);
        } // END paintComponent
      
        private void drawDiagram(Graphics2D graphics2D)
        {
            // Fill background.
            graphics2D.setColor(Color.white);
            // The background is filled before scaling, because scaledWidth and scaledHeight are
            // already in zoomed pixels; everything after is drawn in 1:1 coordinates.
            graphics2D.fillRect(0, 0, this.scaledWidth, this.scaledHeight);
            graphics2D.setColor(Color.black);
            graphics2D.scale(this.scale, this.scale);

			// Draw Name of Event Flow file
			graphics2D.setFont(new Font("Bold", Font.PLAIN, 20));
			graphics2D.drawString(flows.get(0).getCommon().getName(), 30, 30);

			// Draw sequence diagram using Lifelines.
			for(Lifeline flowLine : lifelines)
			{
				graphics2D.setFont(new Font("Dialog", Font.PLAIN, 16));
                boolean done = false;
                int new_y = 70;
                int space;
                int last;
                String name = new String(flowLine.label);
                while (!done)
                {
                    space = 0;
                    last = 0;
                    
                    // Determine where to line-break the label.
                    while (((space * CHAR_WIDTH) < 180.0) && (space != -1))
                    {
                        last = space;
                        space = name.indexOf(" ", last + 1);
                    }

                    if (space == -1)
                    {
                        graphics2D.drawString(name, textCenterX(name, flowLine.centerX+75), new_y);
                        done = true;
                    }
                    else
                    { 
                        String s = name.substring(0, last);
                        graphics2D.drawString(s, textCenterX(s, flowLine.centerX+75), new_y);
                        new_y += 17;
                        name = name.substring(last + 1);
                    }
                }
                
				graphics2D.setFont(new Font("Dialog", Font.PLAIN, 14));
                
				String role = "Client";
				int cursorX = flowLine.centerX;
				// Each lifeline has two vertical lines, Client at its center and Server 150 pixels
				// right, spanning the width of an event box.
				for(int j = 0; j < 2; j++)
				{
					graphics2D.drawString(role, cursorX - 20, 120);
					// The lines use the 1:1 content height, so they end 40 pixels above the bottom
					// at any zoom.
					graphics2D.drawLine(cursorX, 140, cursorX, this.contentHeight - 40);
					if(j == 0)
					{
						cursorX += 150;
					}
					role = "Server";
				}
			}

            // Draw sequence diagram items.
			graphics2D.setFont(new Font("Dialog", Font.PLAIN, 10));
            DiagramItem item;
			Iterator it = items.iterator();
			while (it.hasNext())
			{
				if ((item = (DiagramItem)it.next()) instanceof MessageBox)
				{
                    MessageBox message = (MessageBox)item;
                    String captureInfo;
                    int     captureLength;
                    
                    // Draw the request.
					if (message.requestData != null)
					{
						try
						{
							if (message.requestData.length() == 0)
							{
								captureInfo = "Binary Data";
							}
							else
							{
								// Only the first word of a decoded request is shown, at most 20
								// characters.
								captureInfo = new String(Hexadecimal.Decode(message.requestData));
								captureLength = captureInfo.length();
								if (captureLength > 0)
								{
									int index = captureInfo.indexOf(" ");
									if (index != -1)
									{
										captureInfo = captureInfo.substring(0, index);
									}
									if (captureInfo.length() > 20)
									{
										captureInfo = captureInfo.substring(0, 20);
									}
								}
							}
							graphics2D.drawString(captureInfo, message.x + 10, message.y);
							DiagramNode.drawArrow(graphics2D,message.x, message.y + 5, message.x + 150, message.y + 5, 1.0f, false);
						}
						catch(Exception e)
						{
							// An undecodable request is not drawn.
						}
					}
                    
                    // Draw the response.
					if (message.responseData != null)
					{
						try
						{
							if (message.responseData.length() == 0)
							{
								captureInfo = "Binary Data";
							}
							else
							{
								captureInfo = new String(Hexadecimal.Decode(message.responseData));
							}
							captureLength = captureInfo.length();
							if (captureLength > 0)
							{
								int index = captureInfo.indexOf(" ");
								if (index != -1)
								{
									// A response containing a space is cut at its first carriage
									// return, so only its first line is shown.
									int end_RR = captureInfo.indexOf("\r",0);
									if (end_RR != -1)
									{
										captureInfo = captureInfo.substring(0, end_RR);
									}
								}
								if (captureInfo.length() > 20)
								{
									captureInfo = captureInfo.substring(0, 20);
								}
								graphics2D.drawString(captureInfo, message.x + 150 - 100, message.y + 20);
								DiagramNode.drawArrow(graphics2D,message.x + 150, message.y + 25, message.x, message.y + 25, 1.0f, false);
							}
						}
						catch(Exception e)
						{
							// An undecodable response is not drawn.
						}
					}
				}
				else if (item instanceof SubflowBox)
				{
					((SubflowBox)item).draw(graphics2D);
				}
				else if (item instanceof EventBox)
				{
					((EventBox)item).draw(graphics2D);
				}
                else if( item instanceof RepeatArrow )
                {
                    ((RepeatArrow)item).draw(graphics2D);
                }
			}

		} // END drawDiagram
        
        /**
		* The minimum size is the current diagram size.
		*/
        public final Dimension getMinimumSize()
		{
			return this.preferredSize;
		} // END getMinimumSize
        
        private static int textCenterX(String s, int x)
        {
            // Centers by the estimated CHAR_WIDTH of 7 pixels per character, not by measured font
            // metrics.
            return (x - ((s.length()*CHAR_WIDTH)/2));
        }
        
        /**
        * Print the DiagramPanel on one page after the user confirms the print dialog.
        */
        public final void printDiagram()
        {
            PrinterJob printerJob = PrinterJob.getPrinterJob();
              
            printerJob.setPrintable(new PrintHandler(this));
            boolean ok = printerJob.printDialog();
            if (ok)
            {
                try 
                {
                     printerJob.print();
                }
                catch (PrinterException ex) 
                {
                    System.out.println("Printer Error: " + ex.getMessage());
                }
            }
        } // END printDiagram
        
	} // END DiagramPanel
    
	//==================================================
	//Class DiagramNode - Node of a flow, with arrow drawing helpers
	//==================================================
	public static class DiagramNode
	{
		public ActionChoice target;
		private int anchorX = -1;
		public IdNamePair descriptor;
		public String label = "";
		private int repeatDrawn = -1;
		private int parentIndex = -1;
		public int nextIndex = -1;
		private boolean flag = false;
            
		//Draw an arrow from (x, y) to (new_x, new_y), optionally dashed
		static void drawArrow(Graphics2D g, int x, int y, int new_x, int new_y, float thickness, boolean dash)
		{
			// The angle points from the head back to the tail, so the head's side points, at ±0.5
			// radians, fan back along the line.
			double theta = Math.atan2(x-new_x, y-new_y);
			Stroke last_stroke = null;
			if (dash == true)
			{
				last_stroke = g.getStroke();
				//size of dash is 5, spaces between dashes is 5, 10.0 is miter limits
				float[] stroke_float ={5,5,5,5};
				g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, stroke_float, 0));
			}
			//Different heights: draw an elbow
			if (y != new_y)
			{
				int offset = 40;
				//arrow offset
				if (x > new_x)
				{
					offset = -40;
				}

				g.drawLine(x, y, x + offset, y);
				g.drawLine(x + offset, y, x + offset, new_y);
				g.drawLine(x + offset, new_y, new_x, new_y);
				
				theta = Math.atan2(x + offset-new_x, 0);
			}
			else  //Same height: a straight line
			{
				g.drawLine(new_x, new_y, x, y);
			}
			// Restore the default Shapes
			if (last_stroke != null) g.setStroke(last_stroke);
			// The stroke is reset to a plain width-1 line after any restore, so the head is never
			// dashed.
			g.setStroke(new BasicStroke(1));
			
			Polygon a_head = new Polygon();
			a_head.addPoint(new_x, new_y);		
			a_head.addPoint(new_x + sinOffset(14, theta+0.5),  new_y + cosOffset(14, theta+0.5)); 
			a_head.addPoint(new_x + sinOffset(7,  theta),      new_y + cosOffset(7,  theta)); 
			a_head.addPoint(new_x + sinOffset(14, theta-0.5),  new_y + cosOffset(14, theta-0.5));
			g.drawPolygon(a_head);
			g.fillPolygon(a_head);
		}
		
		private static int cosOffset(int len, double th)
		{
			return (int)(len * Math.cos(th));
		}
		
		private static int sinOffset(int len, double th)
		{
			return (int)(len * Math.sin(th));
		}
		
		//Copy Node info
		private DiagramNode(ActionChoice next, IdNamePair d, String l)
		{
			target = next;
			descriptor = d;
			label = l;
		}
		
		public String toString() 
		{
			if (target == null)
			{
				return "NULL";
			}
			else
			{
				return target.toString();
			}
		}
		//=====================
		//Create A Copy of Node
		//=====================
		public DiagramNode copy()
		{
			DiagramNode copy = new DiagramNode(target, descriptor, label);
			copy.anchorX = anchorX;
			copy.repeatDrawn = repeatDrawn;
			copy.parentIndex = parentIndex;
			copy.flag = flag;
			return copy;
		}
		//=====================
		//Create A Copy of Node
		//=====================
		public Object clone() throws CloneNotSupportedException
		{
			return copy();
		}
	}
}
