/*
 * Holds one scheduled test entry: a start time in milliseconds, a user id, stop and abort
 * durations in minutes, a repository item, and recurrence settings. An entry can recur Daily on
 * chosen weekdays, Weekly every weekRep weeks, or at an Interval of durationInterval minutes,
 * optionally capped by repeatLimit and paused until resumeTime. updateSchedule merges an edited
 * entry into a list ordered by start time, matching entries through scheduleEqual on user, start
 * time and item id. getRecurringTimesForRange, checkInterationTime and getLastExecutionTime all
 * derive run times from the same recurrence fields. Daily runs step through a Calendar in a given
 * time zone, while Weekly and Interval runs use fixed minute arithmetic from startTime.
 */
package com.minobex.sp.product.coast.comm.xml.sched;

import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Test Schedule configuration data
 */
public final class TestScheduleInfo {
	public static final int MSEC_PER_MIN = 60000;
	public static final int MSEC_PER_HOUR = MSEC_PER_MIN * 60 ;
	public static final int MSEC_PER_DAY = MSEC_PER_HOUR * 24 ;
	public static final long MSEC_PER_WEEK = ((long)MSEC_PER_DAY) * 7;
	public static final int MSEC_PER_HALF_DAY = (MSEC_PER_DAY / 2) ;
	public static final int MSEC_PER_QUARTER_DAY = (MSEC_PER_DAY / 4) ;

	public static final int HOURS_PER_WEEK = 24 * 7;
	/**
	 * A quarter day is 360 minutes, so MINUTES_PER_WEEK works out to 360 * 4 * 7 = 10080.
	 */
	public static final int MINUTES_PER_QUARTER_DAY = (60 * 24)/4;
	public static final int MINUTES_PER_WEEK = MINUTES_PER_QUARTER_DAY * 4 * 7;
	/**
	 * Index 0 is Sunday, the same order as the days array, which is indexed by
	 * Calendar.DAY_OF_WEEK minus one.
	 */
	public static final String[] DAYS_ABBREVATIONS = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	public static final String DISABLE_ALL_USERS = "DISABLE_ALL_USERS";

	// Specification of start date/time.
	private long startTime;
	/**
	 * Never null once set: both argument constructors and setUserId throw on null, and the default
	 * is "". scheduleEqual calls equals on it directly.
	 */
	private String userId;
	// Total test duration, in minutes
	private int durationStop;       // in minutes
	/**
	 * The no-argument constructor defaults this to true; the other flags default to false.
	 */
	private boolean specificStopTime;
	private boolean stopCommand;
	private RepositoryItemInfo rii;
	private Repeat repeatType = Repeat.Daily;
	public enum Repeat {Daily, Weekly, Interval};
	private boolean isSelected = false;

	private boolean isPaused = false;
	/**
	 * Zero means the pause has no end, as isCurrentlyPaused treats it.
	 */
	private long resumeTime = 0;

	private int durationAbort;       // in minutes
	private boolean specificAbortTime;
	private boolean abortCommand;
	/**
	 * Zero indicates unlimited,  a positive number indicates the number of cycles (or repeats) the test will run before the test will stop becoming recurring.
	 */
	private int repeatLimit;
	/**
	 * Minutes between Interval runs. It is used as a divisor, so it must be non-zero whenever
	 * repeatType is Interval.
	 */
	private int durationInterval;
	// If true, then the schedule entry recurs.
	private boolean isRecurring = false;
	/**
	 * Seven entries from Sunday (0) to Saturday (6). A day counts as selected only when its entry
	 * equals the string "true"; null entries count as unselected.
	 */
	private String[] days = new String[7];
	/**
	 * Number of weeks between Weekly runs.
	 */
	private int weekRep = 1;
	
	private boolean isSkipRequest = false;
	private boolean isDeleteAllRequest = false;

	private boolean isDta = false;
	private boolean isStr = false;

	/**
	 * Builds an empty, non-recurring Daily entry with no repository item.
	 */
	public TestScheduleInfo() {
		startTime = 0;
		userId = "";
		durationStop = 0;
		specificStopTime = true;
		stopCommand = false;
		durationAbort = 0;
		specificAbortTime = false;
		abortCommand = false;
		repeatLimit = 0;
		durationInterval = 0;

		rii = null;
		repeatType = Repeat.Daily;
	}

	/**
	 * Builds a one-shot entry: isRecurring stays false and days keeps its seven null entries.
	 * isStr is set only when an item is given and its type is 14.
	 */
	public TestScheduleInfo(long stime, final String user, final int duration, final boolean specificEndTime, final boolean stopCmd, final int abortDuration, final boolean specificAbrtTime, final boolean aborrtCmd, boolean isDta, RepositoryItemInfo item) {
		if (null == user) {
			throw new NullPointerException("user id is null");
		}
		startTime = stime;
		userId = user;
		durationStop = duration;
		specificStopTime = specificEndTime;
		stopCommand = stopCmd;
		durationAbort = abortDuration;
		specificAbortTime = specificAbrtTime;
		abortCommand = aborrtCmd;

		this.isDta = isDta;
		rii = item;
		this.isStr = item != null && item.getType() == 14;
	}

	/**
	 * Always marks the entry as recurring. The given days array is stored as the same reference,
	 * so later changes to that array show in this entry.
	 */
	public TestScheduleInfo(long stime, final String user, final int duration, final boolean specificEndTime, final boolean stopCmd,
			final int abortDuration, final boolean specificAbrtTime, final boolean aborrtCmd,
			RepositoryItemInfo item, Repeat repeat, String[] daysOfWeekRepeat,
			int weekRepeat, int intervalDuration, int repeatLimit, boolean paused, long resumeTime, boolean isDta) {
		if (null == user) {
			throw new NullPointerException("user id is null");
		}
		startTime = stime;
		userId = user;
		durationStop = duration;
		specificStopTime = specificEndTime;
		stopCommand = stopCmd;
		durationAbort = abortDuration;
		specificAbortTime = specificAbrtTime;
		abortCommand = aborrtCmd;

		rii = item;

		days = daysOfWeekRepeat;
		weekRep = weekRepeat;

		durationInterval = intervalDuration;
		isRecurring = true;
		repeatType = repeat;
		this.repeatLimit = repeatLimit;
		
		isPaused = paused;
		this.resumeTime = resumeTime;
		
		this.isDta = isDta;
		this.isStr = item != null && item.getType() == 14;
	}

	@Override
	public String toString() {
		if (rii != null) {
			return userId + " : " + rii.getId() + "==>" + rii.getUid() + "/" + rii.getName() + " : " + startTime + " : " + durationStop + " : " + isRecurring;
		} else {
			return userId + " : " + rii + " : " + startTime + " : " + durationStop + " : " + isRecurring;			
		}
	}

	/**
	 * Builds text such as "u1 : TEST : 5==>uid/name : recurring weekly (2) : ". The recurrence
	 * part is omitted for one-shot entries.
	 */
	public String getLogDetailsStr() {
		String output = userId + " : " + getTestType() + " : ";

		if (rii != null) {
			output = output + rii.getId() + "==>" + rii.getUid() + "/" + rii.getName() + " : ";
		}
		else {
			output = output + rii + " : ";
		}

		if (isRecurring) {
			if (repeatType == Repeat.Daily) {
				output += "recurring daily : ";
			} else if (repeatType == Repeat.Weekly) {
				output += "recurring weekly (" + weekRep + ") : ";
			} else {
				output += "recurring interval (" + durationInterval + ") : ";
			}
		}

		return output;
	}

	/**
	 * Combines the item id and the start time, for example item 42 starting at 1000 gives
	 * "42_1000". Without an item it returns "".
	 */
	public final String getId() {
		if (rii != null) {
			return rii.getId() + "_" + startTime;
		} else {
			return "";
		}
	}
	public final boolean getSelected() {
		return isSelected;
	}
	public final boolean getPaused() {
		return isPaused;
	}
	public final boolean isDta() {
		return isDta;
	}
	public final boolean isStr() {
		return isStr;
	}
	public final long getResumeTime() {
		return resumeTime;
	}
	public final String[] getDays() {
		return days;
	}
	public final int getWeekRep() {
		return weekRep;
	}
	public final int getIntervalDuration() {
		return durationInterval;
	}
	public final boolean isLimiting() {
		return repeatLimit != 0;
	}
	public final int getRepeatLimit() {
		return repeatLimit;
	}
	public final boolean getRecurring() {
		return isRecurring;
	}
	public final long getStartTime() {
		return startTime;
	}
	public final String getUserId() {
		return userId;
	}
	public final int getDuration() {
		return durationStop;
	}
	public final int getAbortDuration() { 
		return durationAbort; 
	}
	public final boolean getSpecificAbortTime() {
		return specificAbortTime;
	}
	public final boolean getSpecificStopTime() {
		return specificStopTime;
	}
	public final boolean getStopCommand() {
		return stopCommand;
	}
	public final boolean getAbortCommand() {
		return abortCommand;
	}
	public final RepositoryItemInfo getRii() {
		return rii;
	}
	/**
	 * isDta is checked before isStr, so an entry with both flags set reports 13.
	 */
	public final int getRiiType() {
		return (isDta) ? 13 : ((isStr) ? 14 : 0);
	}
	public final Repeat getRepeatType() {
		return repeatType;
	}

	public final String getRestDisplayRepeatType() {
		if (repeatType == Repeat.Daily) {
			return "daily";
		} else if (repeatType == Repeat.Weekly) {
			return "weekly";
		} else {
			return "interval";
		}
	}

	/**
	 * For Daily, joins the selected day names with "|". For example, true entries at indexes 1 and
	 * 3 give "Mon|Wed", and no selected days give "". Weekly returns the week count and Interval
	 * returns the minutes.
	 */
	public final String getRestDisplayRepeatInterval() {
		if (repeatType == Repeat.Daily) {
			String dRep = "";
			boolean first = true;
			if ("true".equals(days[0])) {dRep += "Sun"; first = false;}
			if ("true".equals(days[1])) {dRep += (first ? "Mon" : "|Mon"); first = false;};
			if ("true".equals(days[2])) {dRep += (first ? "Tue" : "|Tue"); first = false;};
			if ("true".equals(days[3])) {dRep += (first ? "Wed" : "|Wed"); first = false;};
			if ("true".equals(days[4])) {dRep += (first ? "Thu" : "|Thu"); first = false;};
			if ("true".equals(days[5])) {dRep += (first ? "Fri" : "|Fri"); first = false;};
			if ("true".equals(days[6])) {dRep += (first ? "Sat" : "|Sat"); first = false;};
			return dRep;
		} else if (repeatType == Repeat.Weekly) {
			return String.valueOf(weekRep);
		} else {
			return String.valueOf(durationInterval);
		}
	}

	public final Long getEndTime() { 
		// The minutes are widened to long before multiplying. For example, a start of 0 with 90
		// minutes gives 5,400,000.
		return startTime + ((long)durationStop * MSEC_PER_MIN); 
	}
	public final Long getAbortEndTime() { 
		return startTime + ((long)durationAbort * MSEC_PER_MIN); 
	}
	public final String getUserIdCropped(int segments) {
		// Below 6 segments, the id is cut to four characters per segment. For example, 2 segments
		// turn "administrator" into "administ". Shorter ids and larger segment counts are returned
		// unchanged.
		if (segments < 6 && userId.length() > segments * 4) {
			StringBuilder could = new StringBuilder(userId);
			could.setLength(segments * 4);
			return could.toString();
		} else {
			return userId;
		}
	}
	public final String getTestName() {
		if (rii != null) {
			return rii.getName();
		} else {
			return "ERROR!!!";
		}
	}
	public final String getTestType() { return (isDta()) ? "DTA" :((isStr) ? "STR" : "TEST" ); }
	/**
	 * Joins item id and start time with no separator, unlike getId. It needs a non-null item.
	 */
	public final String getKey() { return Long.toString(rii.getId()) + Long.toString(startTime); }
	public final boolean getSkipRequest() { return isSkipRequest; }
	public final boolean getIsDeleteAllRequest() {  return isDeleteAllRequest;  }

	//
	// Setters
	//
	public final void setIsDeleteAllRequest(boolean isDeleteAllRequest) {  this.isDeleteAllRequest = isDeleteAllRequest;  }
	public final void setRecurring(boolean isRecurr) { isRecurring = isRecurr; }
	public final void setDays(String[] days) { this.days = days; }	
	public final void setWeekRep(int weekRepeat) { weekRep=weekRepeat; }
	public final void setIntervalDuration(int intervalDuration) { durationInterval = intervalDuration; }
	public final void setRepeatLimit(int repeatLimit) {  this.repeatLimit = repeatLimit;  }
	public final void setSelected(boolean value) { isSelected = value; }
	public final void setPaused(boolean p) { isPaused = p; }
	public final void setResumeTime(long rt) { resumeTime = rt; }
	public final void setStartTime(long time) {  startTime = time;  }
	public final void setUserId(final String id) {
		if (null == id) {
			throw new NullPointerException("user is null");
		}
		userId = id;
	}
	public final void setDuration(final int minutes) { 
		durationStop = minutes;
	}
	public final void setAbortDuration(final int minutes) {
		durationAbort = minutes;
	}
	public final void setSpecificAbortTime(final boolean flag) {
		specificAbortTime = flag;
	}
	public final void setSpecificStopTime(final boolean onOrByStop) {
		specificStopTime = onOrByStop;
	}
	public final void setStopCommand(final boolean value) {
		stopCommand = value;
	}
	public final void setAbortCommand(final boolean value) {
		abortCommand = value;
	}
	public final void setDta(final boolean value) { isDta = value; }
	public final void setStr(final boolean value) { isStr = value; }
	public final void setRii(final RepositoryItemInfo rinfo) {
		rii = rinfo;
	}	
	public final void setRepeatType(Repeat repeatType){
		this.repeatType = repeatType;
	}
	public final void setSkipRequest(boolean skipRequest) {
		this.isSkipRequest = skipRequest;
	}

	/**
	 * Copies the day flags into this entry's own array instead of sharing the source's, so this
	 * array must be at least as long as the source's. The repository item is shared by reference,
	 * and isSelected is not copied.
	 */
	public final void copyFrom(TestScheduleInfo tsi) {
		startTime = tsi.getStartTime();
		userId = tsi.getUserId();
		durationStop = tsi.getDuration();
		specificStopTime = tsi.getSpecificStopTime();
		stopCommand = tsi.getStopCommand();
		durationAbort = tsi.getAbortDuration();
		specificAbortTime = tsi.getSpecificAbortTime();
		abortCommand = tsi.getAbortCommand();
		rii = tsi.getRii();
		this.isDta = tsi.isDta;
		this.isStr = tsi.isStr;
		isRecurring = tsi.getRecurring();
		repeatLimit = tsi.getRepeatLimit();
		repeatType = tsi.getRepeatType();
		
		System.arraycopy(tsi.getDays(), 0, days, 0, tsi.getDays().length);
		
		weekRep = tsi.getWeekRep();
		durationInterval = tsi.getIntervalDuration();
		isPaused = tsi.getPaused();
		resumeTime = tsi.getResumeTime();
		isSkipRequest = tsi.isSkipRequest;
		isDeleteAllRequest = tsi.isDeleteAllRequest;
	}

	/**
	 *  Update the given schedule with this schedule if their start times and user ids match.
	 * @param schedule The schedule data to match and then update with data from a GUI change.
	 * @return The updated or added TestScheduleInfo object; otherwise the last entry examined, or null for an empty schedule
	 */
	public final TestScheduleInfo updateSchedule(ArrayList<TestScheduleInfo> schedule) {
		// Expects the list to be sorted by start time. A matching entry is updated in place, or
		// removed when this entry's duration is zero. Otherwise this entry is inserted before the
		// first entry that starts later. For example, with starts [100, 300] and a non-matching
		// entry starting at 200 with duration 30, the result is [100, 200, 300] and the method
		// returns this. A zero-duration entry with no match adds nothing.
		TestScheduleInfo r = null;
		boolean notFoundAdd = true;
		
		for (int i=0; i<schedule.size(); i++) {
			TestScheduleInfo s = schedule.get(i);
			r = s;
			if (this.scheduleEqual(s)) {
				notFoundAdd = false;
				if (durationStop == 0) {  // No duration, so delete from the list
					schedule.remove(i);
				} else {
					s.setDuration(durationStop);
					s.setStopCommand(stopCommand);
					s.setSpecificStopTime(specificStopTime);
					s.setAbortDuration(durationAbort);
					s.setAbortCommand(abortCommand);
					s.setSpecificAbortTime(specificAbortTime);				
					s.setDays(days);
					s.setRecurring(isRecurring);
					s.setRepeatType(repeatType);
					s.setWeekRep(weekRep);
					s.setIntervalDuration(durationInterval);
					s.setRepeatLimit(repeatLimit);
					s.setPaused(isPaused);
					s.setResumeTime(resumeTime);
					// Keeps the listed entry's item when the edit carries none.
					if (this.getRii() != null) {
						s.setRii(this.getRii());
					}				
					
					schedule.get(i).copyFrom(s);
				}
				break;
			} else if (durationStop > 0) {
				//
				// Add the entry in the appropriate place in the list sorted by start time
				//
				if (this.getStartTime() < s.getStartTime()) {
					schedule.add(i, this);
					notFoundAdd = false;
					r = this;
					break;
				}
			}
		}

		//
		// If the entry was not found, have to add it at the end of the list
		//
		if (durationStop > 0 && notFoundAdd) {
			schedule.add(this);
			r = this;
		}
		
		return r;
	}
	
	@Override
	public final boolean equals(Object o) {
	
		if (!(o instanceof TestScheduleInfo)) {
			return false;
		}
	
		TestScheduleInfo obj = (TestScheduleInfo) o;
	
		// The basic identity and the stop and abort settings must match before any recurrence
		// detail is compared.
		if (!scheduleEqual(obj) ||
				obj.durationStop != durationStop ||
				obj.stopCommand != stopCommand ||
				obj.specificStopTime != specificStopTime ||
				obj.durationAbort != durationAbort ||
				obj.abortCommand != abortCommand ||
				obj.specificAbortTime != specificAbortTime ||
				obj.repeatType != repeatType ||
				obj.isRecurring != isRecurring || obj.repeatType != repeatType
				|| obj.weekRep != weekRep
				) {
	
			return false;
		}
		
		// Recurrence details are compared only for recurring entries, and only the field that
		// belongs to the repeat type.
		if (obj.isRecurring) {
			if (obj.repeatType == Repeat.Daily) {
				for (int i=0; i<obj.days.length; i++) {
					// A null day entry on the other object makes the two unequal, even when this
					// object's entry is also null.
					if (obj.days[i]==null || !(obj.days[i].equals(days[i]))) {
						return false;						
					}
				}			
			} else if (obj.repeatType == Repeat.Weekly) {
				if (obj.weekRep != weekRep) {
					return false;
				}										
			} else if (obj.repeatType == Repeat.Interval) {
				if (obj.durationInterval != durationInterval) {
					return false;
				}					
			}
			if (obj.repeatLimit != repeatLimit) {
				return false;
			}
			if (obj.isPaused != isPaused) {
				return false;
			}		
			// resumeTime matters only while paused.
			if (obj.isPaused) {
				if (obj.resumeTime != resumeTime) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Return true if the other (schedule object) and this have the same user id and start time,
	 * and the same repository item id when both have one.
	 */
	public final boolean scheduleEqual(TestScheduleInfo tsi) {
		// The item id is compared only when both sides have an item, so an entry without an item
		// matches any item with the same user and start time.
		return (userId.equals(tsi.userId) && startTime == tsi.startTime && (tsi.rii == null || this.rii == null || tsi.rii.getId() == this.rii.getId()));
	}
	
	/**
	 * Returns run start times within the range. Daily includes runs at endRange. Weekly and
	 * Interval exclude a run that falls exactly on endRange, because their end index is a ceiling
	 * used as an exclusive bound.
	 */
	public ArrayList<Long> getRecurringTimesForRange(long startRange, long endRange, final TimeZone tz) {
		ArrayList<Long> list = new ArrayList<Long>();
		if (repeatType == Repeat.Daily) {
			// For a limited Daily schedule, the last run sets a cutoff; unlimited schedules get 0
			// here, which is ignored below.
			long lastExecutionTime = getLastExecutionTime(tz);
			
			// Two extra days are included, since the first day checked may fall before startRange.
			int dayCount = (int)((endRange - startRange) / MSEC_PER_DAY) + 2;
			int startDay = (startRange > startTime) ? (int)((startRange - startTime) / MSEC_PER_DAY) : 0;
			// Adding whole calendar days keeps each candidate at startTime's wall-clock time in
			// tz, even across daylight-saving changes. Candidates before startRange are dropped by
			// the check below.
			Calendar cal = Calendar.getInstance(tz);
			cal.setTimeInMillis(startTime);
			cal.add(Calendar.DAY_OF_YEAR, startDay);
			for (int day = 0; day < dayCount; ++day) {
				long ms = cal.getTimeInMillis();
				boolean valid = true;
				if (isLimiting()) {
					if (ms > lastExecutionTime) {
						valid = false;	
					}
				}
				// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so n - 1 indexes days.
				int n = cal.get(Calendar.DAY_OF_WEEK);
				if ("true".equals(days[n - 1]) && valid && ms >= startRange && ms <= endRange) {
					list.add(Long.valueOf(ms));
				}
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}			
		} else if (repeatType == Repeat.Weekly) {
			// Offsets are in whole minutes from startTime and rounded up to the next occurrence
			// index. For example, with weekRep 1, a range from 3 to 15 days after the start gives
			// offsets 4320 and 21600. That makes the indexes run from 1 to below 3, so the runs
			// are at 7 and 14 days.
			long slice = this.weekRep * MINUTES_PER_WEEK;		
			long startOffset = (startRange - startTime) / MSEC_PER_MIN;
			long endOffset = (endRange - startTime) / MSEC_PER_MIN;
			long startSlice = (startOffset < 0) ? 0 : ((startOffset / slice) + (((startOffset % slice) == 0) ? 0 : 1));
			long endSlice = (endOffset < 0) ? 0 : ((endOffset / slice) + (((endOffset % slice) == 0) ? 0 : 1));
			for (long i = startSlice; i < endSlice; ++i) {
				// Index 0 is the first run, so a limit of 2 allows indexes 0 and 1 only.
				if (!isLimiting() || i < repeatLimit) {
					list.add(Long.valueOf(((i * slice) * MSEC_PER_MIN) + startTime));
				}
			}		
		} else if (repeatType == Repeat.Interval) {
			// Same ceiling arithmetic as Weekly, with durationInterval minutes per step instead of
			// a week slice.
			long startOffset = (startRange - startTime) / MSEC_PER_MIN;
			long endOffset = (endRange - startTime) / MSEC_PER_MIN;
			long startIntervals = (startOffset < 0) ? 0 : ((startOffset / durationInterval) + (((startOffset % durationInterval) == 0) ? 0 : 1));
			long endIntervals = (endOffset < 0) ? 0 : ((endOffset / durationInterval) + (((endOffset % durationInterval) == 0) ? 0 : 1));
			for (long i = startIntervals; i < endIntervals; ++i) {
				if (!isLimiting() || i < repeatLimit) {
					list.add(Long.valueOf(((i * durationInterval) * MSEC_PER_MIN) + startTime));
				}
			}		
		}
		return list;
	}

	/**
	 * Matches any time within the minute of a Weekly or Interval occurrence, because the offset is
	 * truncated to whole minutes. For example, with an interval of 30 and a limit of 3, startTime
	 * + 60 min 20 s gives offset 60, index 2, and returns true. Daily schedules and paused or
	 * non-recurring entries always return false here.
	 */
	public boolean checkInterationTime(long current) {
		long offset = (current - startTime) / MSEC_PER_MIN;
		if (!isCurrentlyPaused(current) && isRecurring && offset >= 0) {
			if (repeatType == Repeat.Weekly) {
				int slice = this.weekRep * MINUTES_PER_WEEK;
				if ((offset % slice) == 0 && (!isLimiting() || (offset / slice) < repeatLimit)) {
					return true;					
				}
			} else if (repeatType == Repeat.Interval) {
				if ((offset % durationInterval) == 0 && (!isLimiting() || (offset / durationInterval) < repeatLimit)) {
					return true;
				}
			}				
		}			
		return false;		
	}
	
	/**
	 * Return true if a recurring schedule is paused at the given time.
	 * @param current the time to check, in milliseconds
	 * @return true if paused
	 */
	public boolean isCurrentlyPaused(long current) {
		// A resumeTime of 0 keeps the entry paused indefinitely.
		return isPaused && (current < resumeTime || resumeTime == 0);
	}
	
	
	/**
	 * Returns 0 for unlimited, non-recurring, or Daily-without-days schedules; otherwise returns
	 * the start time of the last run allowed by repeatLimit.
	 */
	public long getLastExecutionTime(final TimeZone tz) {
		if (!isRecurring || repeatLimit == 0) {
			return 0;
		} 
		Calendar cal = Calendar.getInstance(tz);
		cal.setTimeInMillis(startTime);
		if (repeatType == Repeat.Daily) {
			int cyclesPerWeek = 0;
			for (int i=0; i<days.length; i++) {
				cyclesPerWeek += ("true".equals(days[i])) ? 1 : 0;
			}
			if (cyclesPerWeek == 0) {
				return 0;
			}
			// A limit of fullWeeks * cyclesPerWeek runs, plus a remainder, is counted from the
			// start day.
			int partialWeeks = repeatLimit % cyclesPerWeek;
			// Convert from Java day (Sun as 1) to my days index format (Sun as 0)
			int dayOfWeek = (cal.get(Calendar.DAY_OF_WEEK) + 6) % 7;
			int extraDays = 0;
			int fullWeeks = repeatLimit / cyclesPerWeek;
			// With no remainder, the last run is the selected day just before the same weekday
			// fullWeeks weeks later. For example, with Mon and Wed selected, a Monday start and a
			// limit of 4, stepping back five days from day 14 gives day 9, the second Wednesday.
			// The loop ends because at least one day is selected.
			if (partialWeeks == 0) {
				do {
					dayOfWeek = (dayOfWeek + 6) % 7;
					--extraDays;
				} while (!"true".equals(days[dayOfWeek]));
			} else if (partialWeeks > 0) {
				// The start day counts as a run when selected. For example, with Mon and Wed
				// selected, a Monday start and a limit of 3, one full week plus no extra days
				// gives the next Monday.
				int p = partialWeeks;
				if ("true".equals(days[dayOfWeek])) {
					--p;
				}
				while (p > 0) {
					++extraDays;
					dayOfWeek = (dayOfWeek + 1) % 7;
					if ("true".equals(days[dayOfWeek])) {
						--p;
					}
				}
			}
			int totalDays = extraDays + (7 * fullWeeks);
			cal.add(Calendar.DAY_OF_YEAR, totalDays);
		} else if (repeatType == Repeat.Weekly) {
			// Add (7 * weekRepeat) days per repeat after the first.
			// Subtract one since the first execution is when current-time is equal to start-time.
			cal.add(Calendar.DAY_OF_YEAR, (7 * weekRep) * (repeatLimit - 1));
		} else if (repeatType == Repeat.Interval) {
			// Add intervalDuration minutes per repeat after the first.
			// Subtract one since the first execution is when current-time is equal to start-time.
			cal.add(Calendar.MINUTE, durationInterval * (repeatLimit - 1));
		}
		return cal.getTimeInMillis();
	}
}
