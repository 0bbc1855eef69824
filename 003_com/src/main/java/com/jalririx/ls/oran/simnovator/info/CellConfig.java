/*
 * Groups the shared CellMaster settings with a list of one to six Cell entries and validates them
 * as a whole, returning the first error message or null. validate runs the master check first,
 * then each cell's own check, then rules chosen by master.ru: without RU mode it needs the UE SIM
 * license and distinct rfCard values; with RU mode it needs the O-RU SIM license, set and distinct
 * source and destination MACs, a ruCategory and valid CellRu entries. writeFields and readFields
 * stream both fields through Gson, with the list typed by a TypeToken.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.comm.xml.license.check.LicenseCheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import optimized.json.support.AdapterLookup;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldNameWriter;

public class CellConfig
{
	public ArrayList<Cell>	cells;

	public CellMaster		master;

	public static final Long[] NUM_CELLS = new Long[] { 1L, 2L, 3L, 4L, 5L, 6L};
	/**
	 * Derived from the array, so MAX_CELLS is 6; validate uses it as the upper bound on the number
	 * of cells.
	 */
	public static final int MAX_CELLS = NUM_CELLS.length;

	public CellConfig()
	{
		this.master = new CellMaster();
		this.cells = new ArrayList<Cell>();
		// A fresh config starts with one default Cell, the minimum count validate accepts.
		this.cells.add(new Cell());
	}

	public CellConfig(CellConfig copyFrom) { copyFrom(copyFrom); }

	public void copyFrom(CellConfig other)
	{
		// Deep copy: the master and every Cell are rebuilt through their copy constructors, so
		// edits to the copy do not reach the objects of other.
		this.master = new CellMaster(other.master);
		this.cells = new ArrayList<Cell>();
		for (Cell cell: other.cells){ this.cells.add(new Cell(cell)); }
	}

	/** Validate Fields */
	public String validate()
	{
		// Accepts 1 to 6 cells; an empty list and a list of seven cells both get the same range
		// message.
		if(cells.size() == 0 || cells.size() > MAX_CELLS)
		{
			return Strings.GTEandLTE("cellConfig.cells.size()", "1", String.valueOf(MAX_CELLS));
		}

		String errMsg;
		// Validate master
		if ((errMsg = master.validate()) != null)
		{
			return errMsg;
		}
		
		// Each set collects the values seen in earlier cells, so a value already present when a
		// later cell is checked is a duplicate. Membership relies on the equals and hashCode of
		// the stored values.
		Set<Object> rfCards = new HashSet<Object>();
		Set<Object> srcMacs = new HashSet<Object>();
		Set<Object> dstMacs = new HashSet<Object>();

		LicenseCheck lic = new LicenseCheck();
		// Validate cells
		for (int i = 0; i < cells.size(); i++)
		{
			Cell cell = cells.get(i);
			if((errMsg = cell.validate(i)) != null)
			{
				// Cell messages are prefixed so the reported path starts at cellConfig.
				return "cellConfig." + errMsg;
			}
			
			// Example: two cells with the same rfCard and ru false pass the first iteration, then
			// the second finds that rfCard in the set and returns the uniqueness error.
			if (!master.ru)
			{
				if (!lic.isUeSimLicensed())
				{
					return "cellConfig.master.ru must be true, not licensed for UE SIM";
				}
				if (rfCards.contains(cell.rfCard))
				{
					return "cellConfig.rfCards Error: rfCards must be unique";
				}
				rfCards.add(cell.rfCard);
			}
			
			// The license check comes before the MAC checks, so an unlicensed O-RU setup reports
			// the license error even when MACs are also missing.
			if (master.ru)
			{
				if (!lic.isOruSimLicensed())
				{
					return "cellConfig.master.ru must be false, not licensed for O-RU SIM";
				}
				if (cell.sourceMac == null)
				{
					return "cellConfig.sourceMac must be set";
				}
				
				if (cell.destinationMac == null)
				{
					return "cellConfig.cell(" + i + ").destinationMac must be set";
				}
				
				if (cell.ruCategory == null)
				{
					return "cellConfig.cell(" + i + ").ruCategory must be set";
				}

				if (srcMacs.contains(cell.sourceMac))
				{
					return "cellConfig.sourceMacs Error: Source MACs must be unique";
				}
				srcMacs.add(cell.sourceMac);

				if (dstMacs.contains(cell.destinationMac))
				{
					return "cellConfig.destMacs Error: Destination MACs must be unique";
				}
				dstMacs.add(cell.destinationMac);
				
				// A cell without oru, or with a null ru list, skips this step; each CellRu gets
				// its index k for its message.
				if (cell.oru != null && cell.oru.ru != null)
				{
					for (int k = 0; k < cell.oru.ru.size(); ++k)
					{
						CellRu cellRu = cell.oru.ru.get(k);
						if ((errMsg = cellRu.validate(k)) != null)
						{
							return "cellConfig.cell("+i+") " + errMsg;
						}
						
					}
				}
			}
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof CellConfig)
		{
			CellConfig testobj = (CellConfig) obj;
			return ( 
					Objects.equals(this.master, testobj.master) &&
					Objects.equals(this.cells, testobj.cells));
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		sb.append("\"master\":" + this.master + ",");
		sb.append("\"cells\":" + this.cells);
		sb.append('}');
		return sb.toString();
	}

	public final void writeFields(Gson writeJson, JsonWriter out, FieldNameWriter mp)
	{
		try
		{
			out.beginObject();
			// Compared against this, so fields are written even when null
			if ((Object) this != this.master)
			{
				mp.writeName(out, 213);
				final CellMaster master = this.master;
				TypeAdapter<CellMaster> f = AdapterLookup.adapterFor(writeJson, CellMaster.class, master);
				f.write(out, master);
			}
			if ((Object) this != this.cells)
			{
				mp.writeName(out, 332);
				final ArrayList<Cell> cells = this.cells;
				// A new Ta4ListToken is made on each call and handed to AdapterLookup to pick the
				// list adapter.
				TypeAdapter<ArrayList<Cell>> f = AdapterLookup.adapterForToken(writeJson, (new Ta4ListToken()), cells);
				f.write(out, cells);
			}
			out.endObject();
		}
		catch (IOException e)
		{
			throw sneakyThrow(e);
		}
	}

	public final void readFields(Gson readJson, JsonReader in, FieldIdReader mfi)
	{
		try
		{
			in.beginObject();
			while (in.hasNext())
			{
				final int commandResult = mfi.nextFieldId(in);
				final boolean hasData = in.peek() != JsonToken.NULL;
				switch (commandResult)
				{
					case 213:
						if (hasData)
						{
							this.master = readJson.getAdapter(CellMaster.class).read(in);
						} else
						{
							this.master = null;
							in.nextNull();
						}
						continue;

					case 332:
						if (hasData)
						{
							// The token carries the full ArrayList<Cell> type, so Gson builds Cell
							// elements rather than untyped values.
							this.cells = readJson.getAdapter((new Ta4ListToken())).read(in);
						} else
						{
							this.cells = null;
							in.nextNull();
						}
						continue;
				}
				// Unknown ids are skipped; master and cells absent from the input keep their
				// current values.
				in.skipValue();
			}
			in.endObject();
		}
		catch (IOException e)
		{
			throw sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

    // gson types of the generic fields read and written above
    static class Ta4ListToken extends com.google.gson.reflect.TypeToken<ArrayList<Cell>> {}
}
