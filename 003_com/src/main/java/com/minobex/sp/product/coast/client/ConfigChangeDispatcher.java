/*
 * Receives configuration-change notifications from the client listener hub and routes each one by
 * its integer type code to a matching handler. The first getInstance call creates the single
 * dispatcher and registers it with the hub. Each notification is moved onto the Swing event thread
 * when the session asks for that, then dispatched by type. Most types are parsed by a reused
 * parser field, written to ConfigInfoCache, and then passed to the matching admin frame if one is
 * open. Types without a built-in case go to a handler registered through addHandler, if there is
 * one.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientListenerHub;
import com.minobex.sp.client.framework.ClientSession;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.client.apps.dunodal.SimnovatorAdminFrame;
import com.minobex.sp.product.coast.client.apps.dunodal.VertexAdminFrame;
import com.minobex.sp.product.coast.client.assign.AssignmentManager;
import com.minobex.sp.product.coast.client.sched.ReservationScheduler;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorInfo;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorParser;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.VertexInfo;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.VertexParser;
import com.minobex.sp.product.coast.comm.xml.system.ChangeNotificationElement;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfosElement;
import com.minobex.sp.product.coast.comm.xml.system.SimInfo;
import com.minobex.sp.product.coast.comm.xml.system.SimInformationElement;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutInformationElement;
import com.minobex.sp.product.coast.comm.xml.system.SutPoolInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutPoolParser;

import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.w3c.dom.Node;

public final class ConfigChangeDispatcher implements ClientWindowInterface 
{
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static ConfigChangeDispatcher instance;
    private final HashMap<Integer, ClientWindowInterface> handlers = new HashMap<Integer, ClientWindowInterface>();
	
	/**
	 * On the first call this creates the dispatcher and registers it with ClientListenerHub. Later
	 * calls skip that block, so the hub is given the instance only once.
	 */
	public static ConfigChangeDispatcher getInstance() 
	{
		if (instance == null)
		{
			instance = new ConfigChangeDispatcher();
			ClientListenerHub.getInstance().register(instance);
		}
		return instance;
	}
	
	@Override
    public final void handleNotificationMessage(final int type, final String name, final Node node) 
    {
	    // When the session requires the event thread, dispatch is queued with invokeLater and this
	    // method returns before the change is applied. Otherwise the change is dispatched on the
	    // calling thread before returning. The parameters are final so the anonymous Runnable can
	    // capture them.
	    if (ClientSession.getInstance().requiresEventThread()) {
		    SwingUtilities.invokeLater(new Runnable() { public final void run() { dispatchChange(type, name, node); }});
		} else {
			dispatchChange(type, name, node);
	    }
    }

    /**
     * The map holds one handler per type, so adding a second handler for the same type replaces
     * the first. A handler is only consulted for types with no case in dispatchChange. For
     * example, a handler added for type 2 is never called, because type 2 always goes to
     * handleSutChange.
     */
    public final void addHandler(int type, ClientWindowInterface handler)
    {
        handlers.put(type, handler);
    }

    /**
     * Removing a type that has no handler leaves the map unchanged.
     */
    public final void removeHandler(int type)
    {
        handlers.remove(type);
    }
	
	private void dispatchChange(int type, String name, Node node) 
	{
		// Related codes are grouped so that one method handles add, modify and delete for each
		// kind of item. For example, 25, 26 and 27 all reach handleSutPoolChange, which then
		// branches on the same code again. Types 7/8 and 13/14 have only add and delete codes.
		switch(type) 
		{
			case 7:
			case 8:
				handleCustomLibraryChange(node, type);
				break;
			case 13:
			case 14:
				handleLibraryChange(node, type);
				break;
			case 2:
			case 3:
			case 4:
				handleSutChange(node, type);
				break;
			case 25:
			case 26:
			case 27:
				handleSutPoolChange(node, type);
				break;
			case 15:
			case 16:
			case 17:
				handleSimChange(node, type);
				break;			
			case 19:
			case 20:
			case 21:
				handleElementChange(node, type);
				break;
			case 22:
			case 23:
			case 24:
				handleVertexChange(node, type);
				break;
			case 1: 
				handleInfoChange(node);
				break; 
			// A type with no case here and no registered handler is dropped without any output.
			default:
                // other types go to the handler registered for them, if any
                if (handlers.containsKey(type)) {
                    ClientWindowInterface cwi = handlers.get(type);
                    cwi.handleNotificationMessage(type, name, node);
                }
		}
	}

	private void handleElementChange(Node node, int type) 
	{
		// A fresh SimnovatorInfo is set before each parse, so fields from an earlier notification
		// do not carry into this one.
		elementParser.setInfo(new SimnovatorInfo());
		if(elementParser.parse(node)) 
		{
			// The cache is updated before the frame is told, so the frame sees the new state if it
			// reads the cache. The frame getInstance returns null when no frame is open, and then
			// only the cache changes.
			switch(type) 
			{
				case 19:
					ConfigInfoCache.getInstance().updateSimnovator(elementParser.getInfo());
					if (null != SimnovatorAdminFrame.getInstance())
						SimnovatorAdminFrame.getInstance().addElement(elementParser.getInfo());
					break;
				case 20:
					ConfigInfoCache.getInstance().updateSimnovator(elementParser.getInfo());
					if (null != SimnovatorAdminFrame.getInstance())
						SimnovatorAdminFrame.getInstance().modifyElement(elementParser.getInfo());
					break;
				case 21:
					// A delete removes the cache entry by the parsed id, and passes the whole
					// parsed info to the frame.
					ConfigInfoCache.getInstance().removeSimnovator(elementParser.getInfo().getId());
					if (null != SimnovatorAdminFrame.getInstance())
						SimnovatorAdminFrame.getInstance().deleteElement(elementParser.getInfo());
					break;
			}
		}
		else
		{
			// If parsing fails, neither the cache nor the frame is changed, and the only trace is
			// this line on standard output.
			System.out.println("SimnovatorChange: INVALID UPDATE TYPE"+type+":"+node.getNodeName());
		}
	}
	
	private void handleVertexChange(Node node, int type) 
	{
		// This follows the same pattern as handleElementChange, with vertex types 22 to 24 and
		// VertexAdminFrame.
		vertexParser.setInfo(new VertexInfo());
		if(vertexParser.parse(node)) 
		{
			switch(type) 
			{
				case 22:
					ConfigInfoCache.getInstance().updateVertex(vertexParser.getInfo());
					if (null != VertexAdminFrame.getInstance())
						VertexAdminFrame.getInstance().addElement(vertexParser.getInfo());
					break;
				case 23:
					ConfigInfoCache.getInstance().updateVertex(vertexParser.getInfo());
					if (null != VertexAdminFrame.getInstance())
						VertexAdminFrame.getInstance().modifyElement(vertexParser.getInfo());
					break;
				case 24:
					ConfigInfoCache.getInstance().removeVertex(vertexParser.getInfo().getId());
					if (null != VertexAdminFrame.getInstance())
						VertexAdminFrame.getInstance().deleteElement(vertexParser.getInfo());
					break;
			}
		}
		else
		{
			System.out.println("VERTEXChange: INVALID UPDATE TYPE"+type+":"+node.getNodeName());
		}
	}

	private void handleSutChange(Node node, int type) 
	{
		// Unlike the pool and vertex cases, type 2 calls addSut rather than an update method,
		// while type 3 calls updateSut.
		sutParser.setSutInfo(new SutInfo());
		if(sutParser.parseElement(node)) 
		{
			switch(type) 
			{
				case 2:
					ConfigInfoCache.getInstance().addSut(sutParser.getSutInfo());
					if (null != SutAdminFrame.getInstance())
						SutAdminFrame.getInstance().addElement(sutParser.getSutInfo());
					break;
				case 3:
					ConfigInfoCache.getInstance().updateSut(sutParser.getSutInfo());
					if (null != SutAdminFrame.getInstance())
						SutAdminFrame.getInstance().modifyElement(sutParser.getSutInfo());
					break;
				case 4:
					ConfigInfoCache.getInstance().removeSut(sutParser.getSutInfo().getId());
					if (null != SutAdminFrame.getInstance())
						SutAdminFrame.getInstance().deleteElement(sutParser.getSutInfo());
					break;
			}
		}
		else
		{
			System.out.println("SutChange: INVALID UPDATE TYPE"+type+":"+node.getNodeName());
		}
	}
	
	private void handleSutPoolChange(Node node, int type) 
	{
		// The pool frame is told through poolAdded, poolModified and poolDeleted instead of the
		// addElement-style methods that the other frames use.
		sutPoolParser.setInfo(new SutPoolInfo());
		if(sutPoolParser.parse(node)) 
		{
			switch(type) 
			{
				case 25:
					ConfigInfoCache.getInstance().addSutPool(sutPoolParser.getInfo());
					if (null != SutPoolAdminFrame.getInstance())
						SutPoolAdminFrame.getInstance().poolAdded(sutPoolParser.getInfo());
					break;
				case 26:
					ConfigInfoCache.getInstance().updateSutPool(sutPoolParser.getInfo());
					if (null != SutPoolAdminFrame.getInstance())
						SutPoolAdminFrame.getInstance().poolModified(sutPoolParser.getInfo());
					break;
				case 27:
					ConfigInfoCache.getInstance().removeSutPool(sutPoolParser.getInfo().getId());
					if (null != SutPoolAdminFrame.getInstance())
						SutPoolAdminFrame.getInstance().poolDeleted(sutPoolParser.getInfo());
					break;
			}
		}
		else
		{
			System.out.println("SutPoolChange: INVALID UPDATE TYPE" + type + ":" + node.getNodeName());
		}
	}
	
	
	private void handleSimChange(Node node, int type) 
	{
		// This follows the same add, update and remove pattern for SIM types 15 to 17.
		simParser.setSimInfo(new SimInfo());
		if(simParser.parseElement(node)) 
		{
			switch(type) 
			{
				case 15:
					ConfigInfoCache.getInstance().addSim(simParser.getSimInfo());
					if (null != SimAdminFrame.getInstance())
						SimAdminFrame.getInstance().addElement(simParser.getSimInfo());
					break;
				case 16:
					ConfigInfoCache.getInstance().updateSim(simParser.getSimInfo());
					if (null != SimAdminFrame.getInstance())
						SimAdminFrame.getInstance().modifyElement(simParser.getSimInfo());
					break;
				case 17:
					ConfigInfoCache.getInstance().removeSim(simParser.getSimInfo().getId());
					if (null != SimAdminFrame.getInstance())
						SimAdminFrame.getInstance().deleteElement(simParser.getSimInfo());
					break;
			}
		}
		else
		{
			System.out.println("SimChange: INVALID UPDATE TYPE"+type+":"+node.getNodeName());
		}
	}

	private void handleCustomLibraryChange(Node node, int type) 
	{
		// The change is applied only when exactly one library is parsed. If zero or several
		// libraries are parsed, the notification goes to the else branch and is only logged.
		if(customLibraryParser.parseElement(node) && customLibraryParser.getLibs().size() == 1)  
		{
			// The parser returns its libraries in a list, so the single entry is cast to
			// LibraryInfo.
			LibraryInfo libraryInfo = (LibraryInfo) customLibraryParser.getLibs().get(0);
			switch(type) 
			{
				case 7:
					ConfigInfoCache.getInstance().addOrUpdateLibrary(libraryInfo);
					if (null != LibraryAdminFrame.getInstance())
						LibraryAdminFrame.getInstance().addElement(libraryInfo);
					break;
				case 8:
					// Library removal passes the whole LibraryInfo to the cache, while sub-library
					// removal below passes only its id.
					ConfigInfoCache.getInstance().removeLibrary(libraryInfo);
					if (null != LibraryAdminFrame.getInstance())
						LibraryAdminFrame.getInstance().deleteElement(libraryInfo);
					break;
			}
		}
		else
		{
			System.out.println("CustomLibraryChange: INVALID UPDATE TYPE:"+type+":"+node.getNodeName());
		}
	}

	private void handleLibraryChange(Node node, int type)
	{
		// This uses the same parser field and the same single-library rule as
		// handleCustomLibraryChange, but it updates the sub-library cache and frame.
		if(customLibraryParser.parseElement(node) && customLibraryParser.getLibs().size() == 1)  
		{
			LibraryInfo libraryInfo = (LibraryInfo) customLibraryParser.getLibs().get(0);
			switch(type) 
			{
				case 13:
					ConfigInfoCache.getInstance().addOrUpdateSubLibrary(libraryInfo);
					if (null != SubLibraryAdminFrame.getInstance())
						SubLibraryAdminFrame.getInstance().addElement(libraryInfo);
					break;
				case 14:
					ConfigInfoCache.getInstance().removeSubLibrary(libraryInfo.getId());
					if (null != SubLibraryAdminFrame.getInstance())
						SubLibraryAdminFrame.getInstance().modifyElement(libraryInfo);
					break;
			}
		}
		else
		{
			System.out.println("CustomLibraryChange: INVALID UPDATE TYPE:"+type+":"+node.getNodeName());
		}
	}

	private void handleInfoChange(Node node) 
	{
		if(infoParser.parseElement(node)) 
		{
			// Only notifications whose type is "ts" are acted on. Any other type is logged and
			// ignored.
			if("ts".equals(infoParser.getType())) 
			{
				IdNamePair fileRef = infoParser.getIdNamePair();
				// The action string picks the branch: "add", "rename", or any other value, which
				// is treated as a delete. For example, an action of "remove" would take the final
				// branch.
				if(infoParser.getAction().equals("add")) 
				{
					// An add stores the id and name separately in the cache, while a rename passes
					// the IdNamePair.
					ConfigInfoCache.getInstance().addIdName(infoParser.getId(), infoParser.getName());
					// Up to three consumers are notified in a fixed order: the ts frame, then the
					// reservation scheduler, then the assignment manager. Each one is skipped when
					// its getInstance returns null.
					if(TsAdminFrame.getInstance() != null)
						TsAdminFrame.getInstance().addElement(fileRef);
					if(ReservationScheduler.getInstance() != null)
						ReservationScheduler.getInstance().addElement(fileRef);
					if(AssignmentManager.getInstance() != null)
						AssignmentManager.getInstance().onTsAdded(fileRef);
				} 
				else if(infoParser.getAction().equals("rename")) 
				{
					ConfigInfoCache.getInstance().updateIdName(fileRef);
					if(TsAdminFrame.getInstance() != null)
						TsAdminFrame.getInstance().updateElement(fileRef);
					if(ReservationScheduler.getInstance() != null)
						ReservationScheduler.getInstance().updateElement(fileRef);
					if(AssignmentManager.getInstance() != null)
						AssignmentManager.getInstance().onTsRenamed(fileRef);
				} 
				else 
				{
					ConfigInfoCache.getInstance().removeIdName(infoParser.getId());
					if(TsAdminFrame.getInstance() != null)
						TsAdminFrame.getInstance().deleteElement(fileRef);
					if(ReservationScheduler.getInstance() != null)
						ReservationScheduler.getInstance().deleteElement(fileRef);
					if(AssignmentManager.getInstance() != null)
						AssignmentManager.getInstance().onTsDeleted(fileRef);
				}
			} 
			else 
			{
				System.out.println("InfoChange: INVALID UPDATE TYPE:"+infoParser.getType());
			}
		}
		else
		{
			System.out.println("InfoChange: INVALID UPDATE TYPE:"+node.getNodeName());
		}
	}
	
	/**
	 * Each parser is created once with the dispatcher and reused for every notification of its
	 * kind. The library parser is shared by both library handlers.
	 */
	private LibraryInfosElement customLibraryParser = new LibraryInfosElement();
	private ChangeNotificationElement infoParser = new ChangeNotificationElement();
	private SutInformationElement sutParser = new SutInformationElement();
	private SutPoolParser sutPoolParser = new SutPoolParser();
	private SimInformationElement simParser = new SimInformationElement();
	private SimnovatorParser elementParser = new SimnovatorParser();
	private VertexParser vertexParser = new VertexParser();

}
