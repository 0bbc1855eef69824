package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiteToAdvancedConverter
{
	public final TcProfileInfo liteDmf;
	private final TcProfileInfo dmf = new TcProfileInfo();
	private TcProfileInfo[] subFlows;

	public LiteToAdvancedConverter(TcProfileInfo lDmf)
	{
		liteDmf = lDmf;
	}
	
	public final String convert()
	{
		String err = setupDmfs();
		if (err != null)
			return err;
		
		// sectionCounts and connectionsMessages are indexed by Message.connectionIndex, which must
		// be below the connection count.
		int[] sectionCounts = new int[liteDmf.liteConnections.size()];
		String retVal;
		List<Message>[] connectionsMessages = new ArrayList[sectionCounts.length];
		for (int i = 0; i < connectionsMessages.length; ++i)
		{
			connectionsMessages[i] = new ArrayList<Message>();
		}
		
		// Serial means every connection appears as one contiguous run, so each subflow can be
		// started and stopped once.
		boolean serial = determineSections(sectionCounts, connectionsMessages);
		if (serial)
		{
			retVal = serialConversion(connectionsMessages);
		}
		else
		{
			retVal = complexConversion(sectionCounts, connectionsMessages);
		}
		
		// Check for too many commands
		if (dmf.getCommands().size() > 2048)
			return "Mainflow has too many commands";
		
		for (TcProfileInfo sf : this.subFlows)
		{
			if (sf.getCommands().size() > 2048)
			{
				return "Subflow " + sf.getCommon().getName() + " has too many commands";
			}
		}
		
		return retVal;
	}
	
	public final TcProfileInfo[] getConvertedDmfs()
	{
		// Only valid after setupDmfs has run; subFlows is null before that.
		TcProfileInfo[] arr = new TcProfileInfo[1 + subFlows.length];
		arr[0] = this.dmf;
		System.arraycopy(subFlows, 0, arr, 1, subFlows.length);
		return arr;
	}
	
	public final void getConvertedDmfs(List<TcProfileInfo> dmfs)
	{
		dmfs.add(dmf);
		dmfs.addAll(Arrays.asList(subFlows));
	}
	
	final String setupDmfs()
	{
		if (liteDmf.liteConnections.size() == 0)
			return "No Connections";
		
		if (liteDmf.liteConnections.size() > 325)
			return "Too many connections";
		
		setupMainflow();
		
		setupTransport(dmf, liteDmf.liteConnections.get(0));

		// If description is too long, replace it
		if (dmf.getCommon().getDescription().length() > 1024)
		{
			dmf.getCommon().setDescription("Lite DMF mainflow, original description too long");
		}
		
		int diffHosts = liteDmf.liteConnections.get(0).host;
		if (diffHosts < 0 || diffHosts >= 20)
			return "Invalid host index";
		
		// Now populate sub flows based on number of connections
		// One subflow per additional connection, named with its host index
		RepositoryItemInfo originalItem = dmf.getCommon();
		// One subflow per connection after the first; with 325 connections this gives 324
		// subflows.
		this.subFlows = new TcProfileInfo[liteDmf.liteConnections.size() - 1];
		for (int i = 0; i < subFlows.length; ++i)
		{
			Connection5Tuple conn = liteDmf.liteConnections.get(i+1);
			this.subFlows[i] = new TcProfileInfo();
			setupTransport(this.subFlows[i], conn);
			this.subFlows[i].setTotalTransactions(1);
			this.subFlows[i].getCommon().setDescription(originalItem.getName() + " subflow");
			
			if (this.subFlows[i].getCommon().getDescription().length() > 1024)
			{
				this.subFlows[i].getCommon().setDescription("LiteDmf Subflow");
			}
			// Subflows share the mainflow uid, and the IdNamePair refers to the subflow by that
			// uid together with its own name.
			this.subFlows[i].getCommon().setUid(originalItem.getUid());
			this.subFlows[i].getCommon().setMeta2("N");
			this.subFlows[i].getCommon().getKeywords().clear();
			this.subFlows[i].getCommon().getKeywords().add("LiteSub");
			// Suffix lengths are chosen by name length so the total stays bounded; for example a
			// name of 49 characters plus "_sub3_host12" gives 61.
			if (originalItem.getName().length() < 50)
			{
				this.subFlows[i].getCommon().setName(originalItem.getName() + "_sub" + i + "_host" + conn.host);
			}
			else if (originalItem.getName().length() < 56)
			{
				this.subFlows[i].getCommon().setName(originalItem.getName() + "_s" + i + "h" + conn.host);
			}
			else
			{
				String newName = Strings.ShortenTo(originalItem.getName(), 56);
				this.subFlows[i].getCommon().setName(newName + "_s" + i + "h" + conn.host);
			}
			dmf.getSubProfiles().add(new IdNamePair(originalItem.getUid(), this.subFlows[i].getCommon().getName()));
			// The host is checked after the subflow is already registered, so an invalid host
			// leaves a partly built state behind the error.
			if (conn.host < 0 || conn.host >= 20)
				return "Invalid host index";
		}	
		
		// Host 0 keeps the mainflow name unchanged; any other host is appended so names differ per
		// target host.
		if (diffHosts > 0)
		{
			if (originalItem.getName().length() < 56)
			{
				originalItem.setName(originalItem.getName() + "_host" + diffHosts);
			}
			else if (originalItem.getName().length() < 60)
			{
				originalItem.setName(originalItem.getName() + "_h" + diffHosts);
			}
			else
			{
				String newName = Strings.ShortenTo(originalItem.getName(), 56);
				originalItem.setName(newName + "_h" + diffHosts);
			}
		}
		return null;
	}
	
	final String serialConversion(List<Message>[] connectionsMessages)
	{
		int msgIdx = 0;
		int progress = 0;
		Message m = liteDmf.liteMessages.isEmpty() ? null : liteDmf.liteMessages.get(msgIdx);
		// Each pass converts one connection's run in full; the inner loop then skips all messages
		// of that run so the next pass starts on a different connection.
		while (msgIdx < liteDmf.liteMessages.size())
		{
			int conIdx = m.connectionIndex;
			
			if (conIdx == 0)
			{
				// add to mainflow
				progress = addMessagesToDmf(this.dmf, connectionsMessages[conIdx], progress);
			}
			else
			{
				// Subflow i serves connection i+1, because connection 0 is the mainflow.
				addSerialSub(this.subFlows[conIdx-1], conIdx - 1, connectionsMessages[conIdx]);
			}

			// Advance the message if needed
			while (m.connectionIndex == conIdx)
			{
				msgIdx++;
				if (msgIdx < liteDmf.liteMessages.size())
					m = liteDmf.liteMessages.get(msgIdx);
				else
					break;
			}
		}
		
		// Last command loops back to the first command
		this.dmf.loopEndsAfter = (short)(this.dmf.getCommands().size() - 1);
		for (TcProfileInfo sf : this.subFlows)
			sf.loopEndsAfter = (short)(sf.getCommands().size() - 1);
		
		return null;
	}
	
	// This algorithm will do a best effort at converting, some times things might not work
	final String complexConversion(int[] sectionCounts, List<Message>[] connectionsMessages)
	{
		int[] progress = new int[connectionsMessages.length]; // Start at message 0 of each connection
		int msgIdx = 0;
		Message m = liteDmf.liteMessages.get(msgIdx);
		// Using <= lets the last range be processed once after msgIdx reaches the end; the check
		// below then breaks out.
		while (msgIdx <= liteDmf.liteMessages.size())
		{
			int conIdx = m.connectionIndex;
			// progress holds, per connection, the index into that connection's message list where
			// conversion resumes; 0 means the subflow has not been started.
			int nextMessage = progress[conIdx];
			
			if (conIdx == 0)
			{
				// add to mainflow
				progress[conIdx] = addMessagesToDmf(this.dmf, connectionsMessages[conIdx], nextMessage);
			}
			else
			{
				// Set the message index to starting point
				if (nextMessage == 0)
				{
					// A connection entered in only one section can run start to finish, like in
					// the serial case.
					if (sectionCounts[conIdx] == 1)
					{
						// This is simple as serial
						addSerialSub(this.subFlows[conIdx-1], conIdx - 1, connectionsMessages[conIdx]);
					}
					else
					{
						// Mainflow sends a start sub to this subflow
						progress[conIdx] = addComplexSub(this.subFlows[conIdx-1], conIdx - 1, connectionsMessages[conIdx]);
					}
				}
				else
				{
					// Mainflow sends a resume subflow event, and waits for response, subflow runs the remaining messages
					progress[conIdx] = fillComplexSub(this.subFlows[conIdx-1], conIdx - 1, connectionsMessages[conIdx], nextMessage);
				}
			}

			if (msgIdx >= liteDmf.liteMessages.size())
				break;
			
			// Advance the message if needed
			while (msgIdx < liteDmf.liteMessages.size() && m.connectionIndex == conIdx)
			{
				// Post-increment reads the current index and then advances, so m lags msgIdx by
				// one compared with the serial loop.
				m = liteDmf.liteMessages.get(msgIdx++);
			}
			// If still using same connection, then we have yielded a new range for this connection, need to process it
			if (m.connectionIndex == conIdx)
				break;
		}
		
		// Last command loops back to the first command
		this.dmf.loopEndsAfter = (short)(this.dmf.getCommands().size() - 1);
		for (TcProfileInfo sf : this.subFlows)
			sf.loopEndsAfter = (short)(sf.getCommands().size() - 1);
		
		return null;
	}
	
	final void setupTransport(TcProfileInfo dmf, Connection5Tuple conn)
	{
		dmf.dataProtocol = "cust";
		dmf.underlyingProtocol = conn.protocol;
		dmf.clientPort = conn.clientPort;
		dmf.clientPortRange = conn.clientPortRange;
		dmf.minClientPort = conn.minClientPort;
		dmf.maxClientPort = conn.maxClientPort;
		dmf.initiatingSide = TcProfileInfo.SIDES[conn.clientInitiated ? 0 : 1];
		dmf.fragSize = conn.segmentSize;
		dmf.typeOfService = (short)conn.tos;
		dmf.targetHost = conn.host;
		dmf.serverPort = conn.serverPort;
		dmf.dnsEachTransaction = conn.dnsEachTransaction;
		dmf.dnsHost = conn.dnsHost;
		dmf.dnsIpv4 = conn.dnsIpv4;
		dmf.dnsIpv6 = conn.dnsIpv6;
	}
	
	final void setupMainflow()
	{
		// The mainflow shares the lite profile's common info, so renaming and keyword changes
		// below also change liteDmf's common object.
		dmf.setCommon(liteDmf.getCommon());
		dmf.getCommon().setMeta2("Y"); // This makes it a mainflow
		dmf.setTotalTransactions(liteDmf.getTotalTransactions());
		dmf.setTransRate(liteDmf.getTransRate());
		dmf.setSeparateTgtRate(liteDmf.isSeparateTgtRate());
		dmf.setTgtTransRate(liteDmf.getTgtTransRate());
		dmf.setStartPaused(liteDmf.getStartPaused());
		dmf.setRetries(liteDmf.getRetries());
		dmf.setPasteBuffers(liteDmf.getPasteBuffers());
		dmf.setPasteSizes(liteDmf.getPasteSizes());
		dmf.setNames(liteDmf.getNames());
		// persistentConnection is copied only for tcp, and only the first connection's protocol is
		// checked.
		if ("tcp".equals(liteDmf.liteConnections.get(0).protocol))
			dmf.persistentConnection = liteDmf.persistentConnection;
		
		RepositoryItemInfo common = dmf.getCommon();
		// Names ending in "scenario" are kept as they are; names of 58 or more characters get no
		// suffix and are shortened below.
		if (liteDmf.repoInfo.getName().endsWith("scenario"))
		{
			common.setName(liteDmf.repoInfo.getName());
		}
		else if (liteDmf.repoInfo.getName().length() < 58)
		{
			if (liteDmf.repoInfo.getName().endsWith("_lite"))
				common.setName(liteDmf.repoInfo.getName()); // is already ok
			else
				common.setName(liteDmf.repoInfo.getName() + "_lite");
		}
		
		if (common.getName().length() > 56)
		{
			// Limit the name to 56 characters
			common.setName(Strings.ShortenTo(common.getName(), 56));
		}
		if (!common.getKeywords().contains("LiteMain"))
			common.getKeywords().add("LiteMain");
	}
	
	final void addSerialSub(TcProfileInfo sub, int subProfileIndex, List<Message> messages)
	{
		Command lastCommand = null;
		if (dmf.getCommands().size() > 0)
		{
			lastCommand = dmf.getCommands().get(dmf.getCommands().size() - 1);
			// 15 ints are five events; the command is treated as full and a fresh one is appended
			// instead.
			if (lastCommand.triggers.length >= 15)
				lastCommand = null;
		}
		if (lastCommand == null)
		{
			lastCommand = new Command();
			dmf.getCommands().add(lastCommand);
		}
		
		// Main start sub
		addStartSub(lastCommand, subProfileIndex);
		
		// On next line command
		Command newCommand = new Command();
		addWaitForTransComplete(newCommand, subProfileIndex);
		addStopSub(newCommand, subProfileIndex);
		dmf.getCommands().add(newCommand);
		
		// Add the sub commands
		addMessagesToDmf(sub, messages, 0);
	}
	
	
	final int addComplexSub(TcProfileInfo sub, int subProfileIndex, List<Message> messages)
	{
		Command lastCommand = null;
		if (dmf.getCommands().size() > 0)
		{
			lastCommand = dmf.getCommands().get(dmf.getCommands().size() - 1);
			if (lastCommand.triggers.length >= 15)
				lastCommand = null;
		}
		if (lastCommand == null)
		{
			lastCommand = new Command();
			dmf.getCommands().add(lastCommand);
		}
		
		// Main start sub
		addStartSub(lastCommand, subProfileIndex);
		
		// Main waits for user event 6
		Command newCommand = new Command();
		
		int user6Event = Command.EVT_USER6.getId();
		addWaitForEventFromSubflow(newCommand, user6Event, subProfileIndex);
		dmf.getCommands().add(newCommand);
		
		// Add the sub commands up to the first yielded message
		int result = addMessagesToDmf(sub, messages, 0);
		
		// Event should be generated on the last command of the subflow
		Command lastSub = null;
		if (sub.getCommands().size() > 0)
		{
			lastSub = sub.getCommands().get(sub.getCommands().size() - 1);
			if (lastSub.triggers.length >= 15)
				lastSub = null;
		}
		if (lastSub == null)
		{
			lastSub = new Command();
			sub.getCommands().add(lastSub);
		}

		// Add a send event back to main
		addSendEventToMainflow(lastSub, user6Event);
		// Add an empty command after it
		sub.getCommands().add(new Command());

		return result;
	}

	// This can either start it, or resume it depending on value of progress
	final int fillComplexSub(TcProfileInfo sub, int subProfileIndex, List<Message> messages, int progress)
	{
		Command lastCommand = null;
		if (dmf.getCommands().size() > 0)
		{
			lastCommand = dmf.getCommands().get(dmf.getCommands().size() - 1);
			if (lastCommand.triggers.length >= 15)
				lastCommand = null;
		}
		if (lastCommand == null)
		{
			lastCommand = new Command();
			dmf.getCommands().add(lastCommand);
		}
		
		// progress 0 starts the subflow; otherwise user event 5 resumes a subflow waiting after an
		// earlier section.
		if (progress == 0)
			addStartSub(lastCommand, subProfileIndex);
		else
			addSendEventToSubflow(lastCommand, Command.EVT_USER5.getId(), subProfileIndex);
		
		// Add the sub commands - There might not be any more commands
		int result = addMessagesToDmf(sub, messages, progress);
		
		// Messages remain for a later section, so the subflow signals user event 6 and the
		// mainflow waits for it instead of for completion.
		if (messages.size() > result)
		{
			// Event should be generated on the last command of the subflow
			Command lastSub = null;
			if (sub.getCommands().size() > 0)
			{
				lastSub = sub.getCommands().get(sub.getCommands().size() - 1);
				if (lastSub.triggers.length >= 15)
					lastSub = null;
			}
			if (lastSub == null)
			{
				lastSub = new Command();
				sub.getCommands().add(lastSub);
			}
	
			// Add a send event back to main
			int user6Event = Command.EVT_USER6.getId();
			addSendEventToMainflow(lastSub, user6Event);
	
			// Main waits for user event 6
			Command newCommand = new Command();
			addWaitForEventFromSubflow(newCommand, user6Event, subProfileIndex);
			dmf.getCommands().add(newCommand);
			
			// An empty command after the event gives the subflow a step to continue from when it
			// is resumed.
			Command termCommand = new Command();
			sub.getCommands().add(termCommand);
		}
		else
		{
			// Subflow has run its last message
			// On next line command
			Command newCommand = new Command(); 
			addWaitForTransComplete(newCommand, subProfileIndex);
			addStopSub(newCommand, subProfileIndex);
			dmf.getCommands().add(newCommand);
		}

		return result;
	}
	
	// Groups the messages by connection and counts how often each connection is switched to;
	// returns false if a connection is switched to more than once
	final boolean determineSections(int[] sectionCounts, List<Message>[] connectionsMessages)
	{
		if (liteDmf.liteMessages.size() == 0)
			return true;
		boolean result = true;
		
		int conIdx = liteDmf.liteMessages.get(0).connectionIndex;
		sectionCounts[conIdx] = 1;
		int msgCount = 0;
		for (Message m : liteDmf.liteMessages)
		{
			if (m.connectionIndex != conIdx)
			{
				// The post-increment tests the count before this switch, so a second switch to a
				// connection marks the flow non-serial. The first message's connection is counted
				// up front, so a later return to it also marks the flow non-serial.
				if (sectionCounts[m.connectionIndex]++ > 0)
					result = false;
				conIdx = m.connectionIndex;
			}
			// Messages are renumbered globally here; addMessagesToDmf relies on consecutive
			// indices within one connection list to detect where another connection interleaves.
			m.index = msgCount++;
			connectionsMessages[m.connectionIndex].add(m);
		}
		
		return result;
	}
	
	// Converts consecutive messages starting at mIndex into commands,
	// returns the index of the first message not converted
	final int addMessagesToDmf(TcProfileInfo dmf, List<Message> messages, int mIndex)
	{
		int lastMessageIndex = 0;
		int nextIndex = mIndex;
		// Precondition: mIndex must be within messages; an empty list or a fully consumed one
		// throws here.
		Message msg = messages.get(nextIndex++);
		boolean client2Server = true;
		
		Command lastCommand = null;
		ArrayList<Command> commands = dmf.getCommands();
		// A trailing command with no triggers is reused only if the side this message fills is
		// still empty, so one command can hold a client and a server message.
		if (commands.size() > 0 && commands.get(commands.size() - 1).triggers.length == 0)
		{
			lastCommand = commands.get(commands.size() - 1);
			if (msg.clientToServer() && lastCommand.client.type != 0)
			{
				lastCommand = null;
			}
			else if (!msg.clientToServer() && lastCommand.server.type != 0)
			{
				lastCommand = null;
			}
		}
		if (lastCommand == null)
		{
			lastCommand = new Command();
			dmf.commands.add(lastCommand);
		}
		Command curCommand = lastCommand;
		curCommand.client.waitForResponse = false;
		curCommand.server.waitForResponse = false;
		if (msg.clientToServer())
		{
			client2Server = true; // Direction of the first message
			fillMessage(msg, curCommand.client);
			// The opposite side waits only when this side actually carries a message (type 1 or 2
			// set by fillMessage).
			curCommand.server.waitForResponse = (curCommand.client.type != 0);
		}
		else
		{
			client2Server = false; // Direction of the first message
			fillMessage(msg, curCommand.server);
			curCommand.client.waitForResponse = (curCommand.server.type != 0);
		}
		lastMessageIndex = msg.index;
		Command lastCreatedCommand = curCommand;
		// We have a message to work with...
		for (int i = nextIndex; i < messages.size(); ++i)
		{
			msg = messages.get(i);
			// A gap in global indices means another connection ran in between, so conversion stops
			// and returns the position to resume from later.
			if (msg.index != ++lastMessageIndex)
			{
				// Yielding this message
				return i;
			}
			
			if (msg.clientToServer())
			{
				if (client2Server == false && lastCreatedCommand.isServerCommand() && !lastCreatedCommand.hasBothSides())
				{
					// Client message that is not part of last response, add to last command
					curCommand = lastCreatedCommand;
				}
				else
				{
					// Different direction, create new command
					curCommand = new Command();
					dmf.commands.add(curCommand);
				}
				fillMessage(msg, curCommand.client);
				curCommand.server.waitForResponse = (curCommand.client.type != 0);
			}
			else
			{
				if (client2Server == true && lastCreatedCommand.isClientCommand() && !lastCreatedCommand.hasBothSides())
				{
					// Server message that is not part of last response, add to last command
					curCommand = lastCreatedCommand;
				}
				else
				{
					// Different direction, create new command
					curCommand = new Command();
					dmf.commands.add(curCommand);
				}
				fillMessage(msg, curCommand.server);
				curCommand.client.waitForResponse = (curCommand.server.type != 0);
			}
			lastCreatedCommand = curCommand;
		}

		return messages.size();
	}
	
	final void fillMessage(Message src, Message msg)
	{
		// copyFrom would overwrite the destination's waitForResponse, which is set by the command
		// layout, so it is saved and restored.
		boolean wait = msg.waitForResponse;
		msg.copyFrom(src);
		msg.waitForResponse = wait;
		if (src.clientToServer())
		{
			msg.type = 1;
		}
		else
		{
			msg.type = 2;
		}
	}
	
	// ID of Sub Profile
	final void addStartSub(Command cmd, int id)
	{
		// Add Send Event
		addSendEventToSubflow(cmd, 1, id);
	}
	
	final void addWaitForTransComplete(Command cmd, int id)
	{
		// Add Wait Event
		addWaitForEventFromSubflow(cmd, Command.EVT_TRANS_COMPLETE.getId(), id);
		
	}
	
	// ID of Sub Profile
	final void addStopSub(Command cmd, int id)
	{
		// Add Send Event
		addSendEventToSubflow(cmd, 2, id);
	}
	
	final void addWaitForEventFromMainflow(Command cmd, int event)
	{
		// Each wait entry is a triple (0, source, event); -1 as the source denotes the mainflow,
		// otherwise the subflow index. Three appended to an array of 3 entries gives 6.
		int[] waitEvts = new int[cmd.waits.length + 3];
		System.arraycopy(cmd.waits, 0, waitEvts, 0, cmd.waits.length);
		waitEvts[cmd.waits.length] = 0;
		waitEvts[cmd.waits.length + 1] = -1;
		waitEvts[cmd.waits.length + 2] = event;
		cmd.waits = waitEvts;
	}
	
	final void addWaitForEventFromSubflow(Command cmd, int event, int subflowIndex)
	{
		int[] waitEvts = new int[cmd.waits.length + 3];
		System.arraycopy(cmd.waits, 0, waitEvts, 0, cmd.waits.length);
		waitEvts[cmd.waits.length] = 0;
		waitEvts[cmd.waits.length + 1] = subflowIndex;
		waitEvts[cmd.waits.length + 2] = event;
		cmd.waits = waitEvts;
	}
	
	final void addSendEventToMainflow(Command cmd, int event)
	{
		// Triggers use the same (0, target, event) triple layout as waits, with -1 as target
		// meaning the mainflow. A command holding 15 trigger ints (five events) is treated as full
		// by the callers.
		int[] trigEvts = new int[cmd.triggers.length + 3];
		System.arraycopy(cmd.triggers, 0, trigEvts, 0, cmd.triggers.length);
		trigEvts[cmd.triggers.length] = 0;
		trigEvts[cmd.triggers.length + 1] = -1;
		trigEvts[cmd.triggers.length + 2] = event;
		cmd.triggers = trigEvts;
	}
	
	final void addSendEventToSubflow(Command cmd, int event, int subflowIndex)
	{
		int[] trigEvts = new int[cmd.triggers.length + 3];
		System.arraycopy(cmd.triggers, 0, trigEvts, 0, cmd.triggers.length);
		trigEvts[cmd.triggers.length] = 0;
		trigEvts[cmd.triggers.length + 1] = subflowIndex;
		trigEvts[cmd.triggers.length + 2] = event;
		cmd.triggers = trigEvts; 
	}
}
