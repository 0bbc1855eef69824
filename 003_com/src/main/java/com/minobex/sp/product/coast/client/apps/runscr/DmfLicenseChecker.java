package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.HttpResult;
import com.minobex.sp.product.coast.client.tcprofile.SegmentMath;
import com.minobex.sp.product.coast.comm.tcprofile.Stream2;
import com.minobex.sp.product.coast.comm.xml.model.process.PortSetUtil;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.P_DMF;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JComponent;

/**
 * Exactly one source is set per instance; checkLicenseLimits tries processReservation first, then
 * scripts, then scriptWithParams.
 */
public final class DmfLicenseChecker
{
	private static final AppLogger log = AppLogger.getInstance();
	private PortSetUtil processReservation;
	private List<ScriptInfo> scripts;
	private HttpResult<ScriptInfo, Map> scriptWithParams;
	private TsInfo tsInfo;

	/** Checker constructor; Either multiple tcs + tsinfo or scriptinfo params + tsinfo or processreservation, tsinfo */
	DmfLicenseChecker(HttpResult<ScriptInfo, Map> scriptWithParams, TsInfo tsInfo)
	{
		this.scriptWithParams = scriptWithParams;
		this.tsInfo = tsInfo;
		this.scripts = null;
		this.processReservation = null;
	}

	/** Checker constructor; Either multiple tcs + tsinfo or scriptinfo params + tsinfo or processreservation, tsinfo */
	DmfLicenseChecker(List<ScriptInfo> scripts, TsInfo tsInfo)
	{
		this.scriptWithParams = null;
		this.tsInfo = tsInfo;
		this.scripts = scripts;
		this.processReservation = null;
	}

	/** Checker constructor; Either multiple tcs + tsinfo or scriptinfo params + tsinfo or processreservation, tsinfo */
	DmfLicenseChecker(PortSetUtil processReservation, TsInfo tsInfo)
	{
		this.scriptWithParams = null;
		this.tsInfo = tsInfo;
		this.scripts = null;
		this.processReservation = processReservation;
	}

	/** Check the data flow counts against the license limits of the TS;
	 *  alerts the user if too many flows and returns true if the save/run may go on
	 */
	final boolean checkLicenseLimits(JComponent parent)
	{
		String warningMsg = null;
		try
		{
			HttpResult<Integer, Integer> totalDataFlows = null;
			if(processReservation != null)
			{
				log.debug("DLC.checkMultiProcess");
				// For each process;
				//  - starting with it's original scriptInfo job set;
				//  - sum the data flows for all scripts in each process to create a process total
				//  - compare to the license limits
				processReservation.refresh();
				int job = 0;

				List<Integer> ueJobs = new ArrayList<>();
				int countJobs = processReservation.jobs.size();
				// Only the first GetMaxTsProcessesSupported jobs are handed out, so any extra jobs
				// are never counted against the license.
				for (int i = 0; i < countJobs && i < TsLicenseInfo.GetMaxTsProcessesSupported(); i++)
				{
					ueJobs.add(i);
				}
				// Jobs must be assigned before processJobs is read, because each entry of
				// processJobs lists the script indexes for one process.
				processReservation.assignJobs(ueJobs);

				for (List<Integer> jobList : processReservation.processJobs)
				{
					// The total is reset for each group, so limits are checked per group and never
					// summed across groups.
					totalDataFlows = null;
					// jobList = the UE groups assigned to this process
					List<ScriptInfo> scriptsAssignedToProcess = new ArrayList<>();
					for (Integer jobNum : jobList)
					{
						// jobNum indexes getScripts(), so the job indexes must line up with the
						// script order.
						scriptsAssignedToProcess.add(processReservation.getScripts().get(jobNum));
					}
					// For each script in the process; get the data flows and add to the total for this process
					for (ScriptInfo s : scriptsAssignedToProcess)
					{
						HttpResult<Integer, Integer> dataFlowCounts = countScriptFlows(new HttpResult<>(s, s.getP2Parameters()));
						if (dataFlowCounts != null)
						{
							if (totalDataFlows == null)
							{
								totalDataFlows = dataFlowCounts;
							}
							else
							{
								totalDataFlows = new HttpResult<>(totalDataFlows.first() + dataFlowCounts.first(), totalDataFlows.second() + dataFlowCounts.second());
							}
						}
					}
					if(totalDataFlows == null)
					{
						// no data flows in this TC-Group
						log.debug("DLC.no flows");
						// job has to advance on this path too, or later group numbers in the
						// warning would be off by one.
						job++;
						continue;
					}

					// Check if over the license limits
					String REVIEW = "Review your Process Assignments this only checked per TC-Group, not by Process\n\n";
					String over = "Using Process Reservation, TC-Group[" + job + "] ( ";
					for (Integer tc : jobList)
						over += "tc" + tc + " ";
					over += " )\n" + REVIEW;
					TsLicenseInfo lic = TsLicenseInfo.GetLicense(tsInfo.getRequestedLicense());
					if(lic == null)
					{
						log.warn("DLC.no license found for ts: " + tsInfo.getName() + "/" + tsInfo.getRequestedLicense());
						Dialogs.ShowWarningDialog(parent, "TS License not determined (" + tsInfo.getRequestedLicense() + "/" +
								tsInfo.getLicenseId() + "), cannot verify DMF Licensing Limits" + "\nAllowing the test session to save/run");
						// With no known license the check gives up and allows the run for every
						// remaining group.
						return true;
					}
					warningMsg = describeLimitViolation(totalDataFlows, lic);
					if(warningMsg != null)
					{
						log.error("DLC.error "  + warningMsg);
						warningMsg = over + warningMsg;

						ClientLog.log("DLC.Warning: " + warningMsg);
						warningMsg += "\n\nDo you want to save/run the test session anyway?\n";
						warningMsg += "(Click F1 for more information)";
						// Only an explicit Yes clears the warning; No or a closed dialog (not
						// TRUE) blocks the save/run.
						if (Boolean.TRUE == Dialogs.ShowYesNo(parent, warningMsg, "Over DMF License Limits",
								(i) -> MainMenu.bindHelpKeyStatic("help/params/data/license_limits.htm", i))) {
							warningMsg = null;
						}
						// The first group over the limit ends the check, so later groups are not
						// looked at after the user answers.
						return warningMsg == null;
					}
					job++;
				}
				return true;
			}

			// Each TC in the test session
			if (scripts != null)
			{
				log.debug("DLC.multi-TCs " + scripts.size());
				for (ScriptInfo s : scripts)
				{
					HttpResult<Integer, Integer> t = countScriptFlows(new HttpResult<>(s, s.getP2Parameters()));
					if (t != null)
					{
						log.debug("DLC.single TC " + s);
						if (totalDataFlows == null)
						{
							totalDataFlows = t;
						}
						else
						{
							totalDataFlows = new HttpResult<>(totalDataFlows.first() + t.first(), totalDataFlows.second() + t.second());
						}
					}
				}
			}
			// Single TC
			else
			{
				log.debug("DLC.single TC " + scriptWithParams);
				// scriptWithParams may hold a null script map, which sends the call into the catch
				// and lets the save go ahead.
				totalDataFlows = countScriptFlows(scriptWithParams);
			}

			if (totalDataFlows == null)
			{
				// no data flows at all
				log.debug("DLC.no flows");
				return true;
			}

			// A null scripts list means a single test case, so the dialog talks about saving only,
			// not running.
			String what = scripts == null ? "Allowing the test case to save" : "Allowing the test session to save/run";
			TsLicenseInfo license = TsLicenseInfo.GetLicense(tsInfo.getRequestedLicense());
			if(license == null)
			{
				Dialogs.ShowWarningDialog(parent, "TS License not determined (" + tsInfo.getRequestedLicense() + "/" +
						tsInfo.getLicenseId() + "), cannot verify DMF Licensing Limits" + "\n" + what);
				return true;
			}
			warningMsg = describeLimitViolation(totalDataFlows, license);
			if(warningMsg != null)
			{
				if(scripts == null)
				{
					warningMsg += "\n\nDo you want to save the test case anyway?\n";
				}
				else
				{
					warningMsg += "\n\nDo you want to save/run the test session anyway?\n";
				}
				warningMsg += "(Click F1 for more information)";
				if (Boolean.TRUE == Dialogs.ShowYesNo(parent, warningMsg, "Over DMF License Limits", (i) -> MainMenu.bindHelpKeyStatic("help/params/data/license_limits.htm", i)))
				{
					warningMsg = null;
				}
			}
		}
		catch (Throwable ex)
		{
			ClientLog.log("DLC.exception: " + ex);
			AppLogger.getInstance().error("DLC " + AppLogger.stackTraceOf(ex));
			Dialogs.ShowWarningDialog(parent, "There was an exception checking DMF license limits\nAllowing the test case to save");
			return true;
		}

        return warningMsg == null;
	}

	/**
	* Check the license limits for a TS;
	* Description of the licensed values and flow counts which are over or null if all ok
	*/
	private String describeLimitViolation(HttpResult<Integer, Integer> totalDataFlows, TsLicenseInfo license)
	{
        String warningMsg = "";
		// A missing ts_basic_data value means no DMF license at all; a value below 1 is treated as
		// a limit of 0.
		Long basicDataLimit = DataUtil.GetLong(license.getLicenseValue("ts_basic_data"));
		if (basicDataLimit == null)
		{
			log.debug("DLC.Not licensed at all");
			return "Not licensed for DMFs";
		}
		else
		{
			if(basicDataLimit == null || basicDataLimit < 1)
			{
				basicDataLimit = 0L;
			}
		}
		Long advData = DataUtil.GetLong(license.getLicenseValue("ts_command_gen"));
		if(advData == null || advData < 1)
		{
			advData = 0L;
		}

		int basicSum = totalDataFlows.first();
		int advSum = totalDataFlows.second();

		// Each limit is checked on its own and both messages may show; flows equal to the limit
		// pass.
		if (basicSum > basicDataLimit)
		{
			warningMsg += "Too many Basic Data Flows, UEs * DMF Instances > License";
		}
		if (advSum > advData)
		{
			if (warningMsg.length() > 0)
				warningMsg += "\n";
			warningMsg += "Too many Advanced Data/Native Flows, UEs * DMF Instances > License";
		}

		if (warningMsg.length() > 0) // too big!
		{
			warningMsg += "\n\nLimits for TS-License " + license.name + " on " + tsInfo.getName();
			warningMsg += "\n\nBasic Data:   Flows= " + basicSum + "  <=  License= " + basicDataLimit;
			warningMsg += "\nAdvanced Data / Native:   Flows= " + advSum + "  <=  License= " + advData;
			return warningMsg;
		}
		return null;
	}

	/** Given a script with parameters, create basic & advanced data flow counts based on the DMFs & the UE count */
	private HttpResult<Integer, Integer> countScriptFlows(HttpResult<ScriptInfo, Map> s)
	{
		String dmfParamName = "Dmf";
		String localNetworkHostName = "NetworkHostAddrLocal";

		// Check for UE and DMFs
		Long ueCount = ScriptInfo.GetNumOfSessions(s.second());
		if (ueCount == null)
		{
			log.debug("DLC.no UEs " + s.first());
			return null;
		}
		List<P_DMF> dmfs = null;
		Map params = s.second();
		// Only map values that are P_DMF count; a script with UEs but no DMF adds no flows.
		if ((dmfs = (List<P_DMF>) params.values().
				stream().
				filter((o -> o instanceof P_DMF)).
				map((o -> (P_DMF) o)).
				collect(Collectors.toList())) == null || dmfs.isEmpty())
		{
			// No DMF
			log.debug("DLC.no DMFs " + s.first());
			return null;
		}

		// Determine if there is a dmf for the local network host
		P_DMF localNetWork = null;
		// Any key ending in NetworkHostAddrLocal is enough, but the DMF doubled is always the one
		// stored under "Dmf".
		boolean hasLocalNetwork = params.keySet().stream().anyMatch(o->o.toString().endsWith(localNetworkHostName));
		if(hasLocalNetwork)
		{
			Object o = params.get(dmfParamName);
			localNetWork = DataUtil.GetP_DMF(o);
			log.debug("DLC.localNetworkHost DMF=" + localNetWork);
		}

		return countDmfFlows(s.first(), ueCount, dmfs, localNetWork);
	}


	/** Calculate the number of data flows for a List of DMFs used in a test case */
	private static HttpResult<Integer, Integer> countDmfFlows(ScriptInfo scriptInfo, Long ueCount, List<P_DMF> dmfs, P_DMF localNetworkDataProfile)
	{
		int basic = 0, adv = 0;

		// Go through all DMFs and count the number of instances and advanced data profile depth defs
		for (P_DMF dmf : dmfs)
		{
			List<TestDataFileRef> parentRefs = new ArrayList<>();
			List<Integer> dataFlowForParent = new ArrayList<>();
			int multiplyer = 1;
			// This is a reference comparison, so only that exact DMF object counts twice.
			if(localNetworkDataProfile == dmf)
			{
				// Local Network Data Profile is counted twice
				log.debug("DLC.localNetworkHost L3-7 " + dmf);
				multiplyer = 2; // Only applicable if in Network has a DMF assigned
			}
			for (int i = 0; i < dmf.list.length; i++)
			{
				// Each entry in list adds one flow per multiplyer; a non-basic entry with subflows
				// is also queued for the mixer lookup.
				if (Stream2.isBasicProtocol(dmf.list[i].protocol))
				{
					basic += multiplyer;
				}
				else
				{
					adv += multiplyer;
					if(dmf.aData[i].subflows.length > 0)
					{
						parentRefs.add(new TestDataFileRef(dmf.list[i].library, dmf.list[i].name));
						dataFlowForParent.add(i);
					}
				}
			}
			// All other datagens used in the advanced depth section
			for (int i3 = dmf.list.length; i3 < dmf.aData.length; i3++)
			{
				for (P_DMF.Pair dp : dmf.list)
				{
					if (dp.equals(dmf.aData[i3].mainflow))
					{
						if (Stream2.isBasicProtocol(dp.protocol))
						{
							basic += multiplyer;
						}
						else
						{
							adv += multiplyer;
						}
					}
				}
			}

			// Use Mixer
			if (parentRefs.size() > 0)
			{
				log.debug("DLC.getMixerInfo for #" + parentRefs.size());
				// The mixer results are expected in the same order as parentRefs, since
				// dataFlowForParent is read by the same index.
				List<SegmentMath> data = TasServicesFactory.Instance().getDmfTrafficMixInfo(parentRefs);
				for (int i = 0; i < data.size(); i++)
				{
					SegmentMath segmentMath = data.get(i);
					Integer dataFlowIndex = dataFlowForParent.get(i);
					int usedEachTc = segmentMath.usedSubflows;
					// Used subflows count as basic and the rest as advanced; e.g. 5 subflows with
					// 3 used adds 3 basic and 2 advanced for each aData entry whose mainflow
					// matches.
					int notUsed = dmf.aData[dataFlowIndex].subflows.length - segmentMath.usedSubflows;
					for (P_DMF.AData ad : dmf.aData)
					{
						if (ad.mainflow.equals(dmf.list[dataFlowIndex]))
						{
							// Adjust the count of flows for this DMF with whatever the mixer returned in subflow use counts
							basic += usedEachTc * multiplyer;
							adv += notUsed * multiplyer;
						}
					}
				}
			}

			// Log running totals after this DMF
			log.debug("DLC.getFlowsFor " + dmf + " Basic=" + basic + " Advanced=" + adv);
		}

		// Log totals for all DMFs
		log.debug("DLC.getFlowsFor " + scriptInfo + " Basic=" + basic + " Advanced=" + adv);

		// Multiply by the UE counts
		adv *= ueCount;
		// The per-UE counts are scaled by UE count, e.g. 4 basic flows times 100 UEs gives 400;
		// the int result can overflow when counts are very large.
		basic *= ueCount;

		log.debug("DLC.totalFlows " + scriptInfo + " Basic=" + basic + " Advanced=" + adv);
		return new HttpResult<>(basic, adv);
	}
}
