/*
 * Keeps client-side copies of configuration lists and resolves library ids to library records for
 * display and access checks. The cached lists are SUTs, SUT pools, sims, simnovators, vertices,
 * id/name records, settings, repository items and custom libraries with their sub libraries.
 * Setters take over whole lists. The add, update and remove methods patch single entries, and most
 * of them keep the order case-insensitive by name. Libraries sit in three maps and are reached
 * through findLibrary, which picks a lookup from the id's range. The constructor registers the
 * object as the static instance and installs the DataUtil.LibraryIndex lookup, so one cache must
 * be built before getInstance, canEditLibrary or that lookup is used.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.IdNameRegistry;
import com.minobex.sp.comm.xml.system.BitFlags;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.client.gui.AppContext.User;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.SimnovatorInfo;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.VertexInfo;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SimInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutPoolInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The whole client shares one cache through the static instance field. Writers and readers use the
 * same list objects, and the class adds no locking of its own.
 */
public final class ConfigInfoCache
{
	// shortcuts for system libraries (name and IDs)
	public static final LibraryInfo basicLibrary = LibraryInfo.BASIC;
	/**
	 * Aliases of the LibraryInfo constants, so callers can reach the system libraries through this
	 * class.
	 */
	public static final LibraryInfo extendedLibrary = LibraryInfo.EXTENDED;
	public static final LibraryInfo globalLibrary = LibraryInfo.GLOBAL;

	/**
	 * Ordered by SUT name, ignoring case, after setSuts and after any append. setSuts replaces
	 * this with the caller's own vector.
	 */
	private Vector<SutInfo> suts           = new Vector<SutInfo>();
	private List<SutPoolInfo> sutPools     = new ArrayList<SutPoolInfo>();
	private List<SimInfo> sims             = new ArrayList<SimInfo>();
	/**
	 * Holds only TestDataFileRef entries. setIdNames converts plain IdNamePair records on the way
	 * in.
	 */
	private Vector<TestDataFileRef> idNames  = new Vector<TestDataFileRef>();
	private Vector<SimnovatorInfo> simnovators = new Vector<SimnovatorInfo>();
	private Vector<VertexInfo> vertices = new Vector<VertexInfo>();
	/**
	 * Filled by setSettings, which merges into the map and never clears it.
	 */
	private final Map<String, String> settings = new HashMap<String, String>();
	private RepositoryItemInfo[] repositoryItems = new RepositoryItemInfo[0];
	
	/**
	 * Custom libraries keyed by name, ordered by LibraryInfo.NAME_COMPARATOR. Every getter that
	 * walks custom libraries uses this map, so its order is the walk order.
	 */
	private final TreeMap<String, LibraryInfo> librariesByName;
	private final HashMap<Integer, LibraryInfo> librariesById;
	/**
	 * The key is the parent id (hierarchy[0]). The value is a fixed array of 100 slots, where slot
	 * hierarchy[1] - 1 holds that sub library, so the allowed sub indexes are 1 to 100. Slots are
	 * nulled, never compacted, so every reader must skip nulls.
	 */
	private final TreeMap<Integer, LibraryInfo[]> subLibraries;  // next level of sub library IDs to a list of sub libraries
	/**
	 * Flat index of every sub library by its full id, used by findSubLibrary and removeSubLibrary.
	 */
	private final HashMap<Integer, LibraryInfo> subLibrariesById;
	/**
	 * Fixed at construction from user segment bit 17. When true, SUTs whose private user group the
	 * user is not in are kept out of the cache.
	 */
	private final boolean restrictPrivate;
	
	public final String getSetting(final String setting)
	{
		// Returns null for a setting that was never loaded.
		return this.settings.get(setting);
	}

	/** The same as getSetting (UserAdminFrame's name for it). */
	public final String getValue(final String setting)
	{
		return getSetting(setting);
	}
	
	/**
	 * Starts a new vector rather than clearing the old one, so a reference handed out earlier by
	 * getIdNames keeps the old entries. Any element that is neither a TestDataFileRef nor an
	 * IdNamePair fails the cast.
	 */
	public final void setIdNames(final Vector newIdNames) 
	{
		// The product information lists the test servers as IdNamePairs.
		this.idNames = new Vector<TestDataFileRef>();
		for (Object o : newIdNames)
		{
			this.idNames.add(o instanceof TestDataFileRef ? (TestDataFileRef) o : new TestDataFileRef((IdNamePair) o));
		}
	}
	
	/**
	 * Filters the caller's list in place through its iterator, then keeps and sorts that same
	 * list. The caller's vector therefore loses the inaccessible SUTs and is reordered.
	 */
	public final void setSuts(final Vector<SutInfo> list) 
	{
		if (restrictPrivate)
		{
			// remove suts without private group access
			for (Iterator<SutInfo> iter = list.iterator();  iter.hasNext(); ) 
			{
				SutInfo si = iter.next();
				final int groupId;
				// A private group id of 0 or less means the SUT is open to everyone. A positive id
				// hides it unless AppContext reports the user in that group.
				if ((groupId = si.getPrivateUserGroup()) > 0 && !AppContext.isInUserGroup(groupId))
				{
					iter.remove();
				}
			}
		}
		this.suts = list; 
		// The order comes from the incoming list, so it must be sorted before the add and update
		// methods search for insertion points.
		sortSuts();
	}
	
	public final void setSutPools(final List<SutPoolInfo> list) 
	{
		this.sutPools = list; 
	}

	public final void setSimnovators(final Vector<SimnovatorInfo> list) 
	{
		this.simnovators = list;
	}

	public final void setVertices(final Vector<VertexInfo> list) 
	{
		this.vertices = list;
	}

	public final Vector<SimnovatorInfo> getSimnovators() 
	{
		return simnovators;
	}

	public final Vector<VertexInfo> getVertices() 
	{
		return vertices;
	}

	public final void setSims(final List<SimInfo> list) 
	{
		this.sims = list; 
	}

	public final List<SimInfo> getSims()
	{
		return sims;
	}
	
	public final void setRepositoryItems(final RepositoryItemInfo [] list) 
	{
		this.repositoryItems = list; 
	}
	
	/** Set the given collection as the list of custom libraries. */
	public final void setLibraries(final Collection<LibraryInfo> libraries)
	{
		// Both maps are cleared first, so the collection replaces the full set of custom
		// libraries. The library objects are stored as given and marked with the custom indicator
		// in place.
		this.librariesById.clear();
		this.librariesByName.clear();
		LibraryInfo newLibrary;
		for (LibraryInfo library : libraries) // add each to maps
		{
			newLibrary = library;
			newLibrary.enableCustomIndicator();
			// When two libraries share a name under NAME_COMPARATOR, the later one keeps the name
			// slot, but both stay in librariesById.
			this.librariesByName.put(newLibrary.getName(), newLibrary);
			this.librariesById.put(newLibrary.getId(), newLibrary);
		}
	}
	
	/** Set the given collection as the list of sub libraries. 
	 *  Requires the current cache list of custom libraries to be set.*/
	public final void setSubLibraries(final Collection<TestDataFileRef> subLibs)
	{
		// Each id is split with GetLibraryHierachy into parent id (hierarchy[0]) and 1-based slot
		// (hierarchy[1]). A slot outside 1 to 100 throws ArrayIndexOutOfBoundsException and stops
		// the loop part-way.
		this.subLibrariesById.clear();
		this.subLibraries.clear();
		LibraryInfo newSubLibrary;
		for (IdNamePair listData : subLibs)
		{
			final int [] hierarchy = LibraryInfo.GetLibraryHierachy(listData.getId());
			LibraryInfo [] libraryList = this.subLibraries.get(hierarchy[0]);
			if (libraryList == null)
			{
				libraryList = new LibraryInfo[100];
				this.subLibraries.put(hierarchy[0], libraryList);
			}
			// Duplicates are allowed. The later record replaces the earlier one in the slot, and
			// only a console warning is printed.
			if (null != libraryList[hierarchy[1] - 1])
				System.out.println("Warning: replaced sub library with name " + libraryList[hierarchy[1] - 1].getName() + " to " + listData.getName());
			
			String libraryPath = "/";
			String rules = null;
			// The display name is prefixed with the parent name. For a sub library "Cells" whose
			// parent is custom library -7 named "Radio", the name becomes "Radio/Cells" and it
			// inherits Radio's rules. A parent in a user group uses the group name. Any other
			// parent, or one not found, gives "/Cells".
			if ((hierarchy[0] <= -5 && hierarchy[0] >= -54))
			{
				// This reads librariesById, so setLibraries must run first or custom parents
				// resolve to "/" with no rules.
				LibraryInfo libInfo = this.librariesById.get(hierarchy[0]);
				if (libInfo != null)
				{
					libraryPath = libInfo.getName() + "/";
					rules = libInfo.getRules();
				}
			}
			else if (hierarchy[0] > 0)
			{
				final String userNameStr = AppContext.getUserGroups().getName(hierarchy[0]);
				if (userNameStr != null)
					libraryPath = userNameStr + "/";
			}
			newSubLibrary = new LibraryInfo(listData.getId(), libraryPath + listData.getName(), rules);
			libraryList[hierarchy[1] - 1] = newSubLibrary;
			this.subLibrariesById.put(listData.getId(), newSubLibrary);
		}
	}
	
	/** Add the given list of settings to the local cache. **/
	public final void setSettings(List<? extends NameValuePair> settings)
	{
		// Later pairs with the same name overwrite earlier ones. Settings absent from the list
		// keep their old values.
		for (NameValuePair nv : settings)
		{
			this.settings.put(nv.getName(), nv.getValue());
		}
	}
	
	public ConfigInfoCache()
	{
		Comparator<String[]> tsComparator = new Comparator<String[]>() {
			@Override
			public int compare(final String[] element1, final String[] element2)
			{
				final String value1 = element1[0];
				final String value2 = element2[0];
				return value1.compareTo(value2);
			}
		};
	
		
		// The name map uses the library comparator, and the other maps use natural integer keys.
		// The subLibraries TreeMap keeps parent ids ascending.
		this.librariesByName = new TreeMap<>(LibraryInfo.NAME_COMPARATOR);
		this.librariesById = new HashMap<>();
		this.subLibraries = new TreeMap<>();
		this.subLibrariesById = new HashMap<>();
		// The static instance is replaced by each construction, so the most recently built cache
		// is the one getInstance, canEditLibrary and the DataUtil lookup use.
		instance = this;
		this.restrictPrivate = !AppContext.getUserSegments().isSet(17);
		
		// Set the id to display name translator 
		DataUtil.LibraryIndex = new HashMap() {
			@Override
			public Object get(final Object keyObj)
			{
				LibraryInfo library;
				if ((library = instance.getLibrary((Integer)keyObj)) != null)
				{
					return library.toString();
				}
				// An unknown id gives a marker string rather than null, so display code always has
				// text. For example, key 999 with no such user group gives "? INVALID_LIBRARY: 999
				// ?".
				return "? INVALID_LIBRARY: " + keyObj + " ?";
			}
		};
	}

	private static ConfigInfoCache instance;
	public static ConfigInfoCache getInstance() 
	{
		return instance;
	}

	public final SutInfo getSut(final int x) 
	{
		// Positional access into the current sorted order. An out-of-range index throws
		// ArrayIndexOutOfBoundsException.
		return this.suts.get(x);
	}
	
	public final SutPoolInfo getSutPool(final int x) 
	{
		return this.sutPools.get(x);
	}
	
	public final SimnovatorInfo getSimnovator(final int x) 
	{
		return this.simnovators.get(x);
	}

	public final VertexInfo getVertex(final int x) 
	{
		return this.vertices.get(x);
	}

	/**
	 * Performs an insertion sort step by toString, case-insensitive, before the first entry that
	 * sorts after the new SUT. Entries with an empty toString are skipped as comparison points.
	 * Only the append path calls sortSuts, which reorders by getName. The method does not check
	 * for an existing id, so adding the same SUT twice keeps two entries.
	 */
	public final void addSut(final SutInfo sut) 
	{
		final int limit = this.suts.size(); 
		
		if (this.restrictPrivate)
		{
			// remove an existing sut without private group access
			final int groupId;
			// When the user may not see the SUT, a cached copy with the same id is dropped and
			// nothing is added. This lets a change of private group hide an already listed SUT.
			if ((groupId = sut.getPrivateUserGroup()) > 0 && !AppContext.isInUserGroup(groupId))
			{
				for (int x = 0; x < limit; x++)
				{
					if ((this.suts.get(x)).getId() == sut.getId())
					{
						this.suts.remove(x);
						return;
					}
				}
				return;
			}
		}
		ClientLog.log("CI.addSut: " + sut.toString());
		for (int x = 0; x < limit; x++)
		{
			if ((suts.get(x)).toString().length() > 0) 
			{
				if (sut.toString().compareToIgnoreCase((this.suts.get(x)).toString()) < 0)
				{
					ClientLog.log("CI.insert at " + x + " found: " + this.suts.get(x).toString());
					this.suts.insertElementAt(sut, x);
					return;
				}
			}
		}
		ClientLog.log("CI.added SUT");
		this.suts.add(sut);
		sortSuts();
	}
	
	/**
	 * Resolves in order: restriction check, then match by id, then match by toString, then sorted
	 * insert, then append. The id match copies into the cached object, which keeps its identity
	 * for anyone holding it, and re-sorts because the name may have changed.
	 */
	public final void updateSut(final SutInfo sut)
	{
		final int limit = this.suts.size();
		
		if (this.restrictPrivate)
		{
			// remove an existing sut without private group access
			final int groupId;
			if ((groupId = sut.getPrivateUserGroup()) > 0 && !AppContext.isInUserGroup(groupId))
			{
				for (int x = 0; x < limit; x++)
				{
					if (this.suts.get(x).getId() == sut.getId())
					{
						this.suts.remove(x);
						return;
					}
				}
				return;
			}
		}
		ClientLog.log("CI.modifySut: " + sut.toString());
		final SutInfo cachedSut = getSutById(sut.getId());
		if (cachedSut != null)
		{
			cachedSut.copyFrom(sut);
			sortSuts();
			return;
		}
		for (int x = 0; x < limit; x++)
		{
			final SutInfo compSut = this.suts.get(x);
			if (compSut.toString().length() > 0) 
			{
				// Reached only when no cached SUT has this id. An equal display string (ignoring
				// case) is treated as the same SUT and overwritten in place.
				if (sut.toString().compareToIgnoreCase(compSut.toString()) == 0)
				{
					ClientLog.log("SUT.copyInto at " + x + " found: " + compSut.toString());
					compSut.copyFrom(sut);
					return;
				}
				if (sut.toString().compareToIgnoreCase(compSut.toString()) < 0)
				{
					ClientLog.log("SUT.insert at " + x + " found: " + compSut.toString());
					this.suts.insertElementAt(sut, x);
					return;
				}
			}
		}
		ClientLog.log("CI.modifySut added to end");
		this.suts.add(sut);
		sortSuts();
	}
	
	/**
	 * Removes only the first SUT with this id. An unknown id leaves the list unchanged.
	 */
	public final void removeSut(final int zSutId) 
	{
		final int limit = getSutCount();
		for (int x = 0; x < limit; x++)
		{
			if (getSut(x).getId() == zSutId) 
			{
				this.suts.removeElementAt(x);
				return;
			}
		}
	}

	/**
	 * Sorts in place by getName, ignoring case. A null name throws NullPointerException from the
	 * comparator.
	 */
	private void sortSuts()
	{
		this.suts.sort(new Comparator()
		{
			@Override
			public int compare(Object a, Object b)
			{
				final SutInfo sut1 = (SutInfo) a;
				final SutInfo sut2 = (SutInfo) b;
				return sut1.getName().compareToIgnoreCase(sut2.getName());
			}
		});
	}
	
	/**
	 * Inserts before the first pool whose name sorts after the new one, ignoring case, so equal
	 * names go after the existing ones. For example, with pools "alpha" and "gamma", adding "Beta"
	 * puts it at index 1.
	 */
	public final void addSutPool(final SutPoolInfo zInfo) 
	{
		final int limit = this.sutPools.size();
		for (int x = 0; x < limit; x++)
		{
			if (zInfo.getName().compareToIgnoreCase(this.sutPools.get(x).getName()) < 0)
			{
				this.sutPools.add(x, zInfo);
				return;
			}
		}
		this.sutPools.add(zInfo);
	}
	
	public final void removeSutPool(final int zSutPoolId) 
	{
		final int limit = this.sutPools.size();
		for (int x = 0; x < limit; x++)
		{
			if (this.sutPools.get(x).getId() == zSutPoolId) 
			{
				this.sutPools.remove(x);
				return;
			}
		}
	}
	
	/**
	 * Copies into the matching cached pool and does not re-sort after a rename. An unknown id is
	 * ignored.
	 */
	public final void updateSutPool(final SutPoolInfo zSutPoolInfo)
	{
		final int limit = this.sutPools.size();
		for (int x = 0; x < limit; x++)
		{
			if (getSutPool(x).getId() == zSutPoolInfo.getId())
			{
				getSutPool(x).copyFrom(zSutPoolInfo);
				return;
			}
		}
	}
	
	/**
	 * Replaces the cached object outright rather than copying into it, so holders of the old
	 * object no longer see updates. A new id is appended unsorted.
	 */
	public final void updateSimnovator(final SimnovatorInfo sim)
	{
		final int limit = this.simnovators.size();
		ClientLog.log("CI.updateSimnovator: " + sim.toString());
		for (int x = 0; x < limit; x++)
		{
			SimnovatorInfo compSim = this.simnovators.get(x);
			if (compSim.getId() == sim.getId())
			{
				ClientLog.log("CI.replace at " + x + " found: " + compSim.toString());
				this.simnovators.set(x, sim);
				return;
			}
		}
		ClientLog.log("CI.add Simnovator");
		this.simnovators.add(sim);
	}
	
	public final void removeSimnovator(final int simId) 
	{
		final int limit = getSimnovatorCount();
		for (int x = 0; x < limit; x++) {
			if (getSimnovator(x).getId() == simId) 
			{
				this.simnovators.removeElementAt(x);
				return;
			}
		}
	}

	/**
	 * Works like updateSimnovator: replaces by id, or appends unsorted when the id is new.
	 */
	public final void updateVertex(final VertexInfo vertex)
	{
		ClientLog.log("CI.updateVertex: " + vertex.toString());
		final int limit = this.vertices.size();
		for (int x = 0; x < limit; x++)
		{
			VertexInfo compVertex = this.vertices.get(x);
			if (compVertex.getId() == vertex.getId())
			{
				ClientLog.log("CI.replace at " + x + " found: " + compVertex.toString());
				this.vertices.set(x, vertex);
				return;
			}
		}
		ClientLog.log("CI.add Vertex");
		this.vertices.add(vertex);
	}
	
	public final void removeVertex(final int vertexId) 
	{
		final int limit = getVertexCount();
		for (int x = 0; x < limit; x++) 
		{
			if (getVertex(x).getId() == vertexId) 
			{
				this.vertices.removeElementAt(x);
				return;
			}
		}
	}

	public final void removeIdName(final int id) 
	{
		// The count is re-read on each pass. That is harmless here because the method returns
		// straight after its single removal.
		for (int x = 0; x < getIdNameCount(); x++)
		{
			if (getIdName(x).getId() == id) 
			{
				this.idNames.removeElementAt(x);
				return;
			}
		}
	}
	
	/**
	 * Renames the first entry with this id in place. The vector is not re-sorted, and an unknown
	 * id is ignored.
	 */
	public final void updateIdName(final IdNamePair record)
	{
		for (int x = 0; x < getIdNameCount(); x++)
		{
			if (getIdName(x).getId() == record.getId()) 
			{
				getIdName(x).setName(record.getName());
				return;
			}
		}
	}
	
	public final void removeSim(final int simId) 
	{
		final int limit = getSimCount();
		for (int x = 0; x < limit; x++)
		{
			if (getSim(x).getId() == simId) 
			{
				this.sims.remove(x);
				return;
			}
		}
	}
	/**
	 * Uses the same toString insertion rule as addSut but never re-sorts, so the list stays
	 * ordered only if it was ordered before.
	 */
	public final void addSim(final SimInfo sim) 
	{
		final int limit = this.sims.size();
		for (int x = 0; x < limit; x++)
		{
			if ((this.sims.get(x)).toString().length() > 0) 
			{
				if (sim.toString().compareToIgnoreCase(this.sims.get(x).toString()) < 0)
				{
					this.sims.add(x, sim);
					return;
				}
			}
		}
		this.sims.add(sim);
	}
	
	public final void updateSim(final SimInfo sim)
	{
		final int limit = this.sims.size();
		for (int x = 0; x < limit; x++)
		{
			final SimInfo cachedSim = this.sims.get(x);
			if (cachedSim.getId() == sim.getId())
			{
				// The entry is taken out and put back with addSim, so its position follows the
				// updated display string. The cached object is kept, so references to it stay
				// valid.
				this.sims.remove(x);
				cachedSim.copyFrom(sim);
				addSim(cachedSim);
				return;
			}
		}
		// Reached only when no sim has this id. A case-insensitive equal display string is
		// overwritten, otherwise the new sim is inserted in order or appended.
		for (int x = 0; x < limit; x++)
		{
			SimInfo compSim = this.sims.get(x);
			if (compSim.toString().length() > 0) 
			{
				if (sim.toString().compareToIgnoreCase(compSim.toString()) == 0)
				{
					compSim.copyFrom(sim);
					return;
				}
				if (sim.toString().compareToIgnoreCase(compSim.toString()) < 0)
				{
					this.sims.add(x, sim);
					return;
				}
			}
		}
		this.sims.add(sim);
	}
	
	public final SimInfo getSim(final int x)
	{
		return this.sims.get(x);
	}

	public final void removeLibrary(final LibraryInfo lib) 
	{
		// The name lookup fails when the library was renamed since caching. In that case every
		// name entry carrying the id is removed instead.
		if (null == this.librariesByName.remove(lib.getName()))
			removeLibraryById(lib.getId()); // not found by name, remove by id
		this.librariesById.remove(lib.getId());
		// Drops the whole sub library array of this parent. Entries in subLibrariesById for those
		// sub libraries are left as they are.
		this.subLibraries.remove(lib.getId());
	}
	
	private void removeLibraryById(final int id)
	{
		// Removing through the values view's iterator removes the entry from the TreeMap. All
		// entries with the id are removed, not only the first.
		for (Iterator<LibraryInfo> iter = this.librariesByName.values().iterator(); iter.hasNext(); )
		{
			final LibraryInfo current = iter.next();
			if (current.getId() == id) // remove it
			{
				iter.remove();
				this.librariesById.remove(current.getId());
			}
		}
	}

	public final void removeSubLibrary(final int key)
	{
		// The key is split the same way as in setSubLibraries, so the parent array and slot can be
		// found from the id alone.
		final int [] hierarchy = LibraryInfo.GetLibraryHierachy(key);
		final LibraryInfo lib = this.subLibrariesById.remove(key);
		try
		{
			LibraryInfo [] parentList = this.subLibraries.get(hierarchy[0]);
			// A missing parent array (NullPointerException) or a slot outside 1 to 100 is
			// swallowed by the catch below, so removing an unknown sub library still logs and
			// returns normally.
			parentList[hierarchy[1] - 1] = null; // null, don't want to reindex - key based on index
		}
		catch (Exception e)
		{
			// ignore
		}
		// Logs "null" for lib when the id was not in subLibrariesById.
		ClientLog.log("CI.deleteSubLibrary " + key + " : " + lib);
	}
	
	public final TestDataFileRef getIdName(final int x) 
	{
		return this.idNames.get(x);
	}

	/**
	 * Returns the live vector, not a copy. setIdNames later swaps in a new vector rather than
	 * changing this one.
	 */
	public final Vector getIdNames() 
	{
		return this.idNames;
	}

	public final RepositoryItemInfo [] getRepositoryItems()
	{
		return this.repositoryItems;
	}
	
	/**
	 * Builds the set of libraries the current user may work in. GLOBAL is included for sseAdmin.
	 * Custom libraries are included when globally writable, when sseAdmin and the library is not
	 * system-admin only, or when systemAdmin and it is. For systemAdmin every user group's library
	 * is included, otherwise only the user's own group library. Each included parent brings its
	 * non-null sub libraries, and the result is sorted by LibraryInfo's natural order.
	 */
	public final Collection<LibraryInfo> getAccessibleLibraries()
	{
		final List<LibraryInfo> libraries = new ArrayList<>();
		
		Iterator<LibraryInfo> libraryIt;
		LibraryInfo library;
		final User uSegs = AppContext.getUserSegments();
		final boolean systemAdmin = uSegs.isSet(11);
		final boolean sseAdmin = uSegs.isSet(19);
		
		// the user's own private library
		LibraryInfo gLib = new LibraryInfo(uSegs.getGroupId(), uSegs.getGroupName(), null);

		if (sseAdmin)
		{
			libraries.add(LibraryInfo.GLOBAL);
		}
		
		// Add the editable custom libraries for this user, with their sub libraries
		for (libraryIt = this.librariesByName.values().iterator(); libraryIt.hasNext();)
		{
			library = libraryIt.next();
			if (library.isGlobalWritable() || (sseAdmin && !library.isSystemAdmin()) || (systemAdmin && library.isSystemAdmin()))
			{
				libraries.add(library);
				LibraryInfo[] subLibs;
				if ((subLibs = getSubLibraries(library.getId())) != null)
				{
					for (LibraryInfo subLib : subLibs)
					{
						if (subLib != null)
							libraries.add(subLib);
					}
				}
			}
		}
		
		Iterator iter;
		if (systemAdmin) // add the library of every user group
		{
			final IdNameRegistry customNames = AppContext.getUserGroups();
			for (iter = customNames.getEntries().iterator(); iter.hasNext();)
			{
				TestDataFileRef ref = (TestDataFileRef) iter.next();
				String groupName = ref.getName();
				if (uSegs.getGroupId() == ref.getId())
					groupName = ref.getName();
				// New objects are made on each call, so callers cannot compare these libraries by
				// identity across calls.
				library = new LibraryInfo(ref.getId(), groupName, null);
				libraries.add(library);
				LibraryInfo[] subLibs;
				if ((subLibs = getSubLibraries(library.getId())) != null)
				{
					for (LibraryInfo subLib : subLibs)
					{
						if (subLib != null)
							libraries.add(subLib);
					}
				}
			}
		}
		else
		{
			// add user's private custom
			libraries.add(gLib);
			LibraryInfo[] subLibs;
			if ((subLibs = getSubLibraries(gLib.getId())) != null)
			{
				for (LibraryInfo subLib : subLibs)
				{
					if (subLib != null)
						libraries.add(subLib);
				}
			}
		}
		
		Collections.sort(libraries);
		
		return libraries;
	}
	
	/**
	 * Decides from the key alone, through the parent id, which is the owner. SSE keys are never
	 * editable. Owner 0 (GLOBAL) needs bit 19. The user's own group is always editable. A custom
	 * owner (-5 to -54) needs bit 19 when its rules are empty, needs bit 11 when its rules are
	 * "sa", and is open otherwise. Another user group needs bit 11. For example, a key owned by
	 * custom library -7 with rules "sa" is editable only with bit 11.
	 */
	public static boolean canEditLibrary(final int key)
	{
		AppContext.getInstance();
		final int uGroupBit = AppContext.getUserSegments().getGroupId();
		AppContext.getInstance();
		final BitSet uBitSet = AppContext.getUserSegments().getBits();

		final int [] hierarchy = LibraryInfo.GetLibraryHierachy(key);
		final int owner = hierarchy[0];
		
		if (LibraryInfo.IsSSE(key)) return false; // not editable sse lib
		else if (owner == 0) // GLOBAL 
		{
			if (BitFlags.isSet(uBitSet, 19))
				return true;
		}
		else // user
		{
			// Own group?
			if (uGroupBit == owner) 
				return true;
			
			// Custom library?
			if (owner <= -5 && owner >= -54)
			{
				// Reads the static instance, so this throws NullPointerException if no cache has
				// been constructed. A custom owner id not cached means the library is not
				// editable.
				LibraryInfo libInfo = instance.findLibrary(owner);
				if (libInfo == null)
					return false;
				String rules = libInfo.getRules();
				if (rules == null || rules.length() == 0)
				{
					if (!BitFlags.isSet(uBitSet, 19))
						return false;
				}
				else
				{
					if (rules.equals("sa"))
					{
						if (!BitFlags.isSet(uBitSet, 11))
							return false;
					}
				}
				return true;
			}
			
			// Other user group?
			if (owner > 0 && BitFlags.isSet(uBitSet, 11))
				return true;
		}
		// Reached for owner 0 without bit 19, and for negative owners outside the custom range
		// other than the SSE and GLOBAL cases.
		return false;
	}
	
	public final Map<String, LibraryInfo> getLibrariesByName()
	{
		// Returns the live map. Changes by callers alter the cache directly.
		return this.librariesByName;
	}
	
	/**
	 * The array may contain null slots and is null when the parent has no sub libraries.
	 */
	public final LibraryInfo[] getSubLibraries(final int id)
	{
		return this.subLibraries.get(id);
	}

	/**
	 * Returns the list of current custom libraries as well as all 
	 * system level libraries if passed in as true.
	 * @param includeSystemLibraries Whether to include or not the system libraries
	 * @param includeSubLibraries Whether to include or not the sub libraries
	 * @return List of libraries, sorted.
	 */
	public final List<LibraryInfo> getLibraries(final boolean includeSystemLibraries,
												final boolean includeSubLibraries)
	{
		// Delegates with custom libraries always included.
		return getLibraries(true, includeSystemLibraries, includeSubLibraries);
	}

	/**
	 * Returns the list of current custom libraries.
	 * @param includeSystemLibraries Whether to include or not the system libraries
	 * @return List of libraries, sorted.
	 */
	public final List<LibraryInfo> getLibraries(final boolean includeCustomLibraries,
												final boolean includeSystemLibraries,
												final boolean includeSubLibraries)
	{
		// The list is built from GLOBAL (always), BASIC and the static system list when asked,
		// custom libraries, and user group libraries. Any of these can bring its sub libraries.
		// The list is sorted at the end, so insertion order does not matter.
		final List<LibraryInfo> libraries = new ArrayList<>();
		
		final User uSegs = AppContext.getUserSegments();
		final boolean isSystemAdmin = uSegs.isSet(11);
		final boolean isSSEAdmin = uSegs.isSet(19);
		final boolean isPreview= uSegs.isSet(10);
		// Preview counts as privileged only for the user group section below. The custom library
		// filter does not consult it.
		final boolean isPrivileged= isSystemAdmin || isPreview;

		if (includeSystemLibraries)
		{
			libraries.add(LibraryInfo.BASIC);
		}
		libraries.add(LibraryInfo.GLOBAL);
		
		if (includeSystemLibraries && includeCustomLibraries)
		{
			libraries.addAll(LibraryInfo.GetLibraries());
		}
		
		Iterator iter;
		for (iter = this.librariesByName.values().iterator(); iter.hasNext();)
		{
			final LibraryInfo library = (LibraryInfo) iter.next();
			final Integer groupId;
			// Here isOwnGroup means only that the library carries a user group id. Membership is
			// checked on the next line.
			final boolean isOwnGroup = ((groupId = library.getUserGroupId()) != null);
			// skip libraries of user groups the user is not in
			if (isOwnGroup && !isSSEAdmin && !AppContext.isInUserGroup(groupId.intValue()))
				continue;
			// without system libraries, skip those the user can not edit
			if (!includeSystemLibraries && (!isSSEAdmin || library.isSystemAdmin()) && !library.isGlobalWritable()
					&& !isOwnGroup && (!isSystemAdmin || !library.isSystemAdmin()))
				continue;
			// When includeSystemLibraries is true, every custom library that passed the group
			// check is kept, whatever the user may edit.
			libraries.add(library);
			LibraryInfo[] subLibs;
			if (includeSubLibraries && (subLibs = this.subLibraries.get(library.getId())) != null)
			{
				for (LibraryInfo subLib : subLibs)
				{
					if (subLib != null)
						libraries.add(subLib);
				}
			}
		}
		
		// List user's private
		IdNameRegistry privateUserRegistry = AppContext.getUserGroups();
		// Unprivileged callers that exclude system libraries see only their own group's library.
		// In every other case every registered user group is listed.
		for (iter = privateUserRegistry.getEntries().iterator(); iter.hasNext();)
		{
			TestDataFileRef ref = (TestDataFileRef) iter.next();
			if (!isPrivileged && !includeSystemLibraries && ref.getId() != uSegs.getGroupId())
				continue;
				
			// Made on the fly with no rules, like the user libraries in findLibrary.
			LibraryInfo library = new LibraryInfo(ref.getId(), ref.getName(), null);
			libraries.add(library);
			LibraryInfo[] subLibs;
			if (includeSubLibraries && (subLibs = this.subLibraries.get(library.getId())) != null)
			{
				for (LibraryInfo subLib : subLibs)
				{
					if (subLib != null)
						libraries.add(subLib);
				}
			}
		}
		Collections.sort(libraries);
		return libraries;
	}
	
	/**
	 * Returns the library matching the given request id or null if it is not found.
	 * @param id Request id
	 * @return LibraryInfo object or null
	 */
	public final LibraryInfo getLibrary(final int id)
	{
		// User group libraries come back as new objects on each call, so equal ids do not give the
		// same object.
		return findLibrary(id);
	}
	
	/**
	 * The id's range selects the lookup. Sub library ids go first, then custom ids (-5 to -54)
	 * from librariesById, then positive ids as user group libraries built with empty rules. After
	 * that come the fixed system cases -3, -2 and 0, with -1 meaning none, then a scan of
	 * SYS_LIBRARIES, then a last sub library attempt.
	 */
	private LibraryInfo findLibrary(final int id)
	{
		if(LibraryInfo.IsSubLibrary(id))
		{
			return findSubLibrary(id);
		}

		// Custom
		if (id <= -5 && id >= -54)
			return this.librariesById.get(id);
		
		// User
		if (id > 0) // create it on the fly
		{
			String userName = AppContext.getUserGroups().getName(id);
			if (userName != null)
			{
				return new LibraryInfo(id, userName, "");
			}
			return null;
		}
		
		switch (id)
		{
			case -3: return LibraryInfo.BASIC;
			case -2: return LibraryInfo.EXTENDED;
			case 0: return LibraryInfo.GLOBAL;
			case -1: return null;
		}
		
		for (LibraryInfo systemLibrary : LibraryInfo.SYS_LIBRARIES)
		{
			if (systemLibrary.getId() == id)
				return systemLibrary;
		}
		
		// Any id not matched above gets one more try as a sub library, and a miss there returns
		// null.
		return findSubLibrary(id);
		
	}
	
	/**
	 * Returns a new copy named "parent/sub" so the stored record's name is never changed. Only
	 * custom parents (with the custom indicator) and user group parents resolve. A stored sub
	 * library under any other parent, or under a parent that is no longer cached, gives null.
	 */
	private LibraryInfo findSubLibrary(final int id)
	{
		// Sub lib, return the general library with the sub libary name appended
		LibraryInfo lInfo = null;
		LibraryInfo gInfo = null;
		
		if ((gInfo = this.subLibrariesById.get(id)) != null)
		{
			final int[] hierarchy;
			hierarchy = LibraryInfo.GetLibraryHierachy(id);
			if (hierarchy[0] <= -5 && hierarchy[0] >= -54)
			{
				LibraryInfo parentInfo;
				if ((parentInfo = this.librariesById.get(hierarchy[0])) != null)
				{
					// put the sub libraries library name "/" its sub library name
					lInfo = new LibraryInfo(gInfo);
					lInfo.enableCustomIndicator();
					lInfo.setName(parentInfo.getName() + "/" + gInfo.getSubLibraryName());
					return lInfo;
				}
			}
			else if (hierarchy[0] > 0)
			{
				String userNameStr = AppContext.getUserGroups().getName(hierarchy[0]);
				if (userNameStr != null)
				{
					lInfo = new LibraryInfo(gInfo);
					lInfo.setName(userNameStr + "/" + gInfo.getSubLibraryName());
					return lInfo;
				}
			}
		}
		return null;
	}
	
	/**
	 * Keeps idNames ordered by name, ignoring case. A name equal to an existing one, ignoring
	 * case, replaces that entry with the new id. For example, adding (7, "Lab") when "lab" exists
	 * at index 2 puts the record (7, "Lab") at index 2. Entries with empty names are skipped as
	 * comparison points.
	 */
	public final void addIdName(final int id, final String name) 
	{
		final int limit = this.idNames.size();
		for (int x = 0; x < limit; x++) 
		{
			if ((this.idNames.get(x)).getName().length() > 0) 
			{
				if (name.compareToIgnoreCase((this.idNames.get(x)).getName()) == 0) {
					this.idNames.set(x, new TestDataFileRef(id, name));
					return;
				}
				if (name.compareToIgnoreCase((this.idNames.get(x)).getName()) < 0)
				{
					this.idNames.insertElementAt(new TestDataFileRef(id, name), x);
					return;
				}
			}
		}
		this.idNames.add(new TestDataFileRef(id, name));
	}
	
	/**
	 * Remove the old version and add the new one.
	 */
	public final void addOrUpdateLibrary(LibraryInfo library)
	{
		// Removing by id first means a renamed library does not leave its old name behind in
		// librariesByName.
		removeLibraryById(library.getId());  // removes existing by id, name can be changing

		// Add a clear indication of its library nature
		library.enableCustomIndicator();
		
		// A non-null result here means a different library, with a different id, already used this
		// name. It is overwritten but remains in librariesById.
		if (null != this.librariesByName.put(library.getName(), library))
			System.out.println("Warning: replaced custom library with name " + library.getName() + " to " + library.getName());
		
		this.librariesById.put(library.getId(), library);
		
		// pass the rules on to the sub libraries
		LibraryInfo[] list;
		// Existing sub libraries take the parent's current rules. Their names are not rebuilt, so
		// a renamed parent's sub libraries keep the old prefix.
		if ((list = this.subLibraries.get(library.getId())) != null)
		{
			for (LibraryInfo lib : list)
			{
				if (null == lib)
					continue;
				lib.setRules(library.getRules());
			}
		}

		ClientLog.log("CI.addUpdateCustomLibrary " + library);
	}

	public final void addOrUpdateSubLibrary(LibraryInfo library)
	{
		// Add a clear indication of its library nature
		if (library.isCustomLibrary())
		{
			library.enableCustomIndicator();
		}
		
		// Manage a list of each level of libraries
		final int [] hierarchy = LibraryInfo.GetLibraryHierachy(library.getId());
		
		
		// A sub library whose name equals its bare sub name has not been prefixed yet. It gets the
		// parent's name and rules. When the parent cannot be resolved it gets "UNKNOWN/" and keeps
		// its own rules. An already prefixed name is stored as is.
		if (library.getSubLibraryName().equals(library.getName()))
		{
			final int key = hierarchy[0];
			LibraryInfo parent = null;
			if ((parent = findLibrary(key)) != null)
			{
				library.setName(parent.getName() + "/" + library.getName());
				library.setRules(parent.getRules());
			}
			else
				library.setName("UNKNOWN" + "/" + library.getName());
		}
		
		// Uses the same 100-slot layout as setSubLibraries, so hierarchy[1] must be 1 to 100 or
		// the store throws.
		LibraryInfo [] libraryList = subLibraries.get(hierarchy[0]);
		if (libraryList == null)
		{
			libraryList = new LibraryInfo[100];
			subLibraries.put(hierarchy[0], libraryList);
		}
		if (null != libraryList[hierarchy[1] - 1])
			System.out.println("Warning: replaced sub library with name " + libraryList[hierarchy[1] - 1].getName() + " to " + library.getName());
		
		
		libraryList[hierarchy[1] - 1] = library;
		this.subLibrariesById.put(library.getId(), library);
		ClientLog.log("CI.addUpdateSubLibrary " + library);
	}
	
	/**
	 * The counts are boxed Integer values. The loops that compare against them unbox on each pass.
	 */
	public final Integer getSutCount() 
	{
		return this.suts.size();
	}
	
	public final Integer getSutPoolCount() 
	{
		return this.sutPools.size();
	}
	
	public final Integer getIdNameCount() 
	{
		return this.idNames.size();
	}
	
	public final Integer getSimCount() 
	{
		return this.sims.size();
	}

	public final Integer getSimnovatorCount() 
	{
		return this.simnovators.size();
	}

	public final Integer getVertexCount() 
	{
		return this.vertices.size();
	}

	/**
	 * An exact, case-sensitive match that returns the first SUT found, or null. A null zName
	 * throws NullPointerException.
	 */
	public final SutInfo getSutByName(final String zName) 
	{
		for (int x = 0; x < getSutCount(); x++)
		{
			if (zName.equals(getSut(x).getName())) 
			{
				return getSut(x);
			}
		}
		return null;
	}
	
	public final SutInfo getSutById(final int zId) 
	{
		for (int x = 0; x < getSutCount(); x++)
		{
			if (zId == getSut(x).getId()) 
			{
				return getSut(x);
			}
		}
		return null;
	}

	public final SimnovatorInfo getSimnovatorByName(final String simName) 
	{
		for (int x = 0; x < getSimnovatorCount(); x++)
		{
			if (simName.equals(getSimnovator(x).getName())) 
			{
				return getSimnovator(x);
			}
		}
		return null;
	}

	public final SimnovatorInfo getSimnovatorById(final int simId) 
	{
		for (int x = 0; x < getSimnovatorCount(); x++)
		{
			if (simId == getSimnovator(x).getId()) 
			{
				return getSimnovator(x);
			}
		}
		return null;
	}

	public final VertexInfo getVertexByName(final String vertexName)
	{
		for (int x = 0; x < getVertexCount(); x++)
		{
			if (vertexName.equals(getVertex(x).getName())) 
			{
				return getVertex(x);
			}
		}
		return null;
	}

	public final VertexInfo getVertexById(final int vertexId) 
	{
		for (int x = 0; x < getVertexCount(); x++)
		{
			if (vertexId == getVertex(x).getId())
			{
				return getVertex(x);
			}
		}
		return null;
	}
	
	/**
	 * Returns -1 when no record has this exact, case-sensitive name.
	 */
	public final int getIdByName(final String name) 
	{
		for (int x = 0; x < getIdNameCount(); x++)
		{
			if (name.equals(getIdName(x).getName())) 
			{
				return getIdName(x).getId();
			}
		}
		return -1;
	}
	
	public final String getNameById(final int id) 
	{
		for (int x = 0; x < getIdNameCount(); x++)
		{
			if (id == getIdName(x).getId()) 
			{
				return getIdName(x).getName();
			}
		}
		return null;
	}
		
	/**
	 * Builds per-license settings maps on the TsLicenseInfo groups from the global config. It does
	 * not store them in this cache. Plain "ts_" settings are the defaults. Keys with a numeric
	 * prefix, such as "18_ts_max_process", override their defaults under the unprefixed name.
	 * Later licenses in a group then inherit the earlier ones' values.
	 */
	public final void loadTsSettings()
	{
		NameValue[] settings = AppContext.getConfigSettings();
		
		// save the "ts_" config parameters, they are the defaults
		// any prefixed config "ts" or library, has an explicit override
		List<String[]> defaultSettings = new ArrayList<String[]>();
		for (NameValue setting : settings)
		{
			final String key;
			if ((key = setting.getName()).startsWith("ts_"))
			{
				final String value;
				if ((value = setting.getValue()) != null)
					defaultSettings.add(new String[]{key, value});
			}
		}
		final Map<String, String[]> defaultTs = toKeyedMap(defaultSettings);

		// move to maps
		Map<String, String[]> overrideTs = null;
		final Map<Integer, Map<String, String[]>> overrideSettings = new HashMap<Integer, Map<String, String[]>>();
		for (NameValue setting : settings)
		{
			final String key;
			// The pattern only pre-filters. parseTsPrefix then requires a number before "_ts", so
			// a key like "ts_x" gets prefix -1 and is skipped.
			if ((key = setting.getName()).matches("[0-9]*[_ts].*"))
			{
				// found a valid ts lib prefix, create an overrride map for it if needed
				final int prefix;
				if ((prefix = parseTsPrefix(key)) > 0)
				{
					// new prefix, start from a copy of all defaults
					if ((overrideTs = overrideSettings.get(prefix)) == null)
					{
						// Each prefix's first override starts from a fresh copy of all defaults,
						// so a prefix map holds the defaults plus its own values.
						overrideTs = toKeyedMap(defaultSettings);
						overrideSettings.put(prefix, overrideTs);
					}	
					
					final String value;
					if ((value = setting.getValue()) != null)
					{
						// Strips everything before "ts". For example, "18_ts_max_process" gives
						// suffix "ts_max_process", and the value is stored under that name.
						final String suffix = key.substring(key.indexOf("_ts") + 1); // strip the numeric prefix
						overrideTs.put(suffix, new String[]{suffix, value});
					}
				}
			}
		}
		// Walks group numbers 1 to 54. Groups that GetGroup returns null for are skipped.
		for (int x = 1; x < 55; x++)
		{
			final List<TsLicenseInfo> ids;
			if ((ids = TsLicenseInfo.GetGroup(x)) == null)
				continue;
			
			// each license info gets the settings of its prefix, following on from the previous one in the group
			overrideTs = defaultTs;
			for (TsLicenseInfo tsLicenseInfo : ids)
			{
				Map<String, String[]> groupTs;
				if ((groupTs = overrideSettings.get(tsLicenseInfo.prefix)) == null)
				{
					groupTs = new HashMap<String, String[]>();
					overrideSettings.put(tsLicenseInfo.prefix, groupTs);
				}	
				if (groupTs != null)
				{
					// For later licenses, the previous license's map is copied in first. This
					// overwrites their own defaults-based values, and then this license's prefixed
					// settings are applied again on top.
					if (overrideTs != defaultTs)// copy the previous settings first
					{
						groupTs.putAll(overrideTs);
						// add any specific to this group
						for (NameValue setting : settings)
						{
							final String key;
							if ((key = setting.getName()).startsWith(tsLicenseInfo.prefix + "_ts_"))
							{
								final String value;
								if ((value = setting.getValue()) != null)
								{
									final String suffix = key.substring(key.indexOf("_ts") + 1); // strip the numeric prefix
									groupTs.put(suffix, new String[]{suffix, value});
								}
							}
						}
					}
					overrideTs = groupTs;
					// The license keeps the live map and its values view. The two defaults added
					// below therefore appear in both.
					tsLicenseInfo.keys = groupTs.values();
					tsLicenseInfo.keyIndex = groupTs;
					
					// add max ts process and cap multiplier
					String[] maxTsProcesses;
					// Supplies ts_max_process and ts_cap_multiply from the license's own numbers
					// only when no config setting or earlier license provided them.
					if ((maxTsProcesses = groupTs.get("ts_max_process")) == null)
					{
						maxTsProcesses = new String[] {"ts_max_process", String.valueOf(tsLicenseInfo.numTsProcesses)};
						groupTs.put(maxTsProcesses[0], maxTsProcesses);
					}
					String[] dataMultiplier;
					if ((dataMultiplier = groupTs.get("ts_cap_multiply")) == null)
					{
						dataMultiplier = new String[] {"ts_cap_multiply", String.valueOf(tsLicenseInfo.dataMultiplier)};
						groupTs.put(dataMultiplier[0], dataMultiplier);
					}
				}
			}
		}
	}	

	/**
	 * Keys each pair by its first element. When pairs repeat a key, the last one wins. Each call
	 * returns a fresh map, but it shares the String[] pairs with the input.
	 */
	private static Map<String, String[]> toKeyedMap(final Collection<String[]> config)
	{
		final Map<String, String[]> output = new HashMap<String, String[]>();
		for (String[] group : config)
		{
			output.put(group[0], group);
		}
		return output;
	}
	
	/**
	 * Returns the prefix of the given setting key if valid.
	 * @param key The configuration key
	 * @return the valid prefix e.g. 18_ts the prefix is 18, -1 if invalid
	 */
	private static int parseTsPrefix(final String key)
	{
		// When "_ts" is missing, index is -1 and substring throws. When "_ts" starts the key, the
		// empty prefix fails parseInt. Both cases are caught and return -1.
		final int index = key.indexOf("_ts");
		try
		{
			return Integer.parseInt(key.substring(0, index));
		}
		catch (Exception e)
		{
			return -1;
		}
	}
}
