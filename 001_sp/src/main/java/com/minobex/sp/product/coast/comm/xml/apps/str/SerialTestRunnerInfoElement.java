package com.minobex.sp.product.coast.comm.xml.apps.str;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfosElement;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Composer/Parser for SerialTestRunnerInfo and XML
 */
public class SerialTestRunnerInfoElement
{
	private SerialTestRunnerInfo itemInfo = null; // item record, whose fields are get/set by the parseXXX(), format/create(), and API

	// a delegate Composer/Parser to be used to compose or parse an embedded <repository_item> element
	private final RepositoryItemInfoElement repoElement = new RepositoryItemInfoElement();

	private String errorMessage;

	public final SerialTestRunnerInfo getSessionInfo() { return itemInfo;  }
	public final void setSessionInfo(SerialTestRunnerInfo info)
	{
		if (null == info) throw new NullPointerException("info is null");
		this.itemInfo = info;
	}

	/*******************************************************************************************************************
	 * compose the XML element from the session info
	 * @return String the <serial_test_session> element
	 */
	public final String formatElement()
	{
		if (null == itemInfo) throw new NullPointerException("info is null");

		final StringBuilder msg = new StringBuilder(16*1024);

		RepositoryItemInfo repoItemInfo;
		repoItemInfo = itemInfo.getCommon();

		msg.append("<");msg.append(ELEMENT_ITEM);

		XMLHandler.FormatAttribute(msg, A_RID, this.itemInfo.getRunId());

        // other IDs
        if (itemInfo.isLibraryType())
        {
            // Library Type - Sort Order
            int[] sortOrder = this.itemInfo.getSortInfo();
            // Assumes getSortInfo() holds at least two entries; sort1 and sort2 are written only
            // for the library type, and parsing defaults both to 0 when they are absent.
            XMLHandler.FormatAttribute(msg, SerialTestRunnerInfoElement.A_SORT_1, sortOrder[0]);
            XMLHandler.FormatAttribute(msg, SerialTestRunnerInfoElement.A_SORT_2, sortOrder[1]);
        }

		// Attributes equal to their parse defaults (1 execution, 0 stop, 0 abort) are left out, so
		// the XML stays short and parsing restores the same values.
		if(this.itemInfo.getNumExecutions() != 1){
			XMLHandler.FormatAttribute(msg, A_NUM_EXECS, this.itemInfo.getNumExecutions());
		}
		if(this.itemInfo.getStopDuration() != 0){ // 0 is default value
			XMLHandler.FormatAttribute(msg, A_STOP_DURATION, this.itemInfo.getStopDuration());
		}
		if(this.itemInfo.getAbortDuration() != 0){ // 0 is default value
			XMLHandler.FormatAttribute(msg, A_ABORT_DURATION, this.itemInfo.getAbortDuration());
		}

		// The open tag ends here, so every attribute must be appended before this line.
		msg.append(" >\n");

		if (null !=  repoItemInfo)
		{
			// delegate the embedded repository part to the other formatter
			this.repoElement.setRepositoryItemInfo(repoItemInfo);
			msg.append(this.repoElement.formatElement());
		}

		// The item is written either as one library under <libs> or as a <test_sessions> list,
		// never both, which matches what parseItemElement accepts.
		if (itemInfo.isLibraryType()){

            // library wraps it: it's either a library or a set of test session; no mix
            LibraryInfosElement libInfos = new LibraryInfosElement();
            ArrayList<LibraryInfo> libs = new ArrayList<LibraryInfo>();
            libs.add(itemInfo.getLibrary());
            libInfos.setLibs(libs);
            msg.append(libInfos.formatElement());
		} 
		else {

			msg.append("<").append(E_SESSIONS).append(">\n");
			// One formatter is reused for every session; each pass resets its item before
			// formatting.
			RepositoryItemInfoElement another = new RepositoryItemInfoElement();

			final List<RepositoryItemInfo> sessions = itemInfo.getTestSessions();
			for (final RepositoryItemInfo session : sessions)
			{
				another.setRepositoryItemInfo(session);
				msg.append(another.formatElement());
			}

			// close the "<test_sessions> ... </test_sessions>"
			msg.append("</").append(E_SESSIONS).append(">\n");
		}

		msg.append("</");msg.append(ELEMENT_ITEM);msg.append(">\n");

		return msg.toString();
	}

	/*******************************************************************************************************************
	 * update/populate the session info from the XML element that is passed in
	 * @param node element that is passed in
	 * @return boolean true if completed successfully;  otherwise false
	 */
	public final boolean parseElement(Node node)
	{
		// The node is POSSIBLY a <serial_test_session> element
		if (null == node ) {setErrorMessage("null Element node"); return false;}

		if (node.getNodeName().equals(ELEMENT_ITEM))
		{
			return parseItemElement(node);
		}
		else
		{
			setErrorMessage("Do not recognize element: "+node.getNodeName());
			return false;
		}
	}

	private boolean parseItemElement(Node node)
	{
		// A fresh record is created on every parse, so nothing from an earlier parse or from
		// setSessionInfo remains, even when this parse fails part way.
		this.itemInfo = new SerialTestRunnerInfo();

		boolean result = parseItemAttributes(node);
		// On failure the error message is already set by parseItemAttributes.
		if (!result) return false;

		Node child = node.getFirstChild();
		while (child != null)
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().equals("repository_item"))
				{
					result = repoElement.parseElement(child);
					if (!result)
					{
						setErrorMessage(repoElement.getErrorMessage());
						return false;
					}
					// The repository part is copied into a newly created common record rather than
					// shared with the delegate parser, whose item is replaced on the next parse.
					this.itemInfo.createRepositoryInfo();
					this.itemInfo.getCommon().copyFrom(this.repoElement.getRepositoryItemInfo());
				}
				else if (child.getNodeName().equals("libs")) 
				{					
					if (!parseTestSessionLibrary(child)) return false;
				}
				else if (child.getNodeName().equals(E_SESSIONS))
				{
					// Library type is set only by the child element met; with neither <libs> nor
					// <test_sessions> present, it keeps whatever the new record starts with.
					this.itemInfo.setLibraryType(false); // false means a test session list

					if (!parseTestSessions(child)) return false;
				}

			}

			child = child.getNextSibling();
		}

		return true;
	}

	private boolean parseItemAttributes(final Node node)
	{
		final NamedNodeMap attrs = node.getAttributes();
		try
		{
			// Populate the SerialTestRunnerInfo object
			this.itemInfo.setRunId((int)XMLHandler.GetLongAttribute(attrs, A_RID, -1L)); 
			this.itemInfo.setNumExecutions((int)XMLHandler.GetLongAttribute(attrs, A_NUM_EXECS, 1L));
			this.itemInfo.setStopDuration((int)XMLHandler.GetLongAttribute(attrs, A_STOP_DURATION, 0L)); // 0 is default value
			this.itemInfo.setAbortDuration((int)XMLHandler.GetLongAttribute(attrs, A_ABORT_DURATION, 0L)); // 0 is default value

			// sort order - library
			int[] sort = new int[2] ; // sort order values
			sort[0]= (int)XMLHandler.GetLongAttribute(attrs, SerialTestRunnerInfoElement.A_SORT_1, 0L);
			sort[1]= (int)XMLHandler.GetLongAttribute(attrs, SerialTestRunnerInfoElement.A_SORT_2, 0L);						
			this.itemInfo.setSortInfo(sort);

			return true; 
		}
		catch (final ValidationException e)
		{
			this.setErrorMessage("Invalid attribute: "+e);
			return false;
		}
	}

	private boolean parseTestSessions(final Node node)
	{
		final RepositoryItemInfoElement another = new RepositoryItemInfoElement();

		Node child = node.getFirstChild();
		while (child != null)
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				final String name = child.getNodeName();
				// Only <repository_item> children are allowed here; any other element fails the
				// whole parse, while text and comment nodes are skipped.
				if (!name.equals("repository_item"))
				{
					this.setErrorMessage("Do not recognize element: "+child);
					return false;
				}

				final boolean answer = another.parseElement(child);
				if (!answer)
				{
					this.setErrorMessage(another.getErrorMessage());
					return false;
				}

				// The item from the reused parser is added directly, which assumes parseElement
				// gives each session its own record.
				this.itemInfo.getTestSessions().add(another.getRepositoryItemInfo());
			}

			child = child.getNextSibling();
		}

		return true;
	}

	private boolean parseTestSessionLibrary(final Node node)
	{
        // library wraps it; it's either a library or a set of test session; no mix

        LibraryInfosElement libInfos = new LibraryInfosElement();
        boolean ok = libInfos.parseElement(node);
        if (!ok) {
                this.setErrorMessage("Invalid Library Node: " + libInfos.getErrorMessage());
                return false;
        }

        List<LibraryInfo> libs = libInfos.getLibs(); 
        // An empty <libs> fails the parse; when there is more than one library, all after the
        // first are dropped.
        if (libs.size() > 0) {
                this.itemInfo.setLibraryType(true); // one and single library
                this.itemInfo.setLibrary(libs.get(0)); // only the first library is used

        } 
        else{
                this.setErrorMessage("Invalid Library Node: no library specified");
                return false;
        }
        
        return true;

	}
	
    /**
     * Set the reason/cause of the failure.
     * @param   errorMessage	A message describing the error condition.
     */
    public final void setErrorMessage(final String errorMessage)
    {
    	this.errorMessage = errorMessage;	
    }

    public final String getErrorMessage()
    {
        return this.errorMessage;	
    }

    // Serial Test Runner XML attributes =================================================
    public static final String ELEMENT_ITEM = "serial_test_session";

    public static final String E_SESSIONS = "test_sessions";
    public static final String A_SORT_1 = "sort1";
    public static final String A_SORT_2 = "sort2";
    public static final String A_RID = "rid";
    /**
     * The attribute name for the execution count is "l"; existing XML depends on these names
     * staying fixed.
     */
    public static final String A_NUM_EXECS="l";
    public static final String A_STOP_DURATION="stop";
    public static final String A_ABORT_DURATION="abort";
}
