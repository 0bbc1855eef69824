/*
 * Holds a cell's downlink and uplink antenna-port counts, checks both against the allowed values
 * in Cell.ANTENNAS, and moves them to and from JSON through Gson streaming calls. writeFields
 * emits each field under a numeric id handed to the FieldNameWriter, and readFields maps ids from
 * the FieldIdReader back to fields, so the two sets of ids must stay in step. Copying, equality
 * and toString each cover both fields.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.Strings;

import java.io.IOException;
import java.util.Objects;

import optimized.json.support.AdapterLookup;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldNameWriter;

public class CellAntennas
{
	/** Number of Antenna ports SIM to DUT */
	public Long						dl;

	/** Number of Antenna ports DUT to SIM */
	public Long						ul;

	public CellAntennas()
	{
		// Defaults of 2 downlink ports and 1 uplink port; validate still checks them against
		// Cell.ANTENNAS like any other value.
		this.dl = 2L;
		this.ul = 1L;
	}
	public CellAntennas(CellAntennas copyFrom) { copyFrom(copyFrom); }
	public void copyFrom(CellAntennas other)
	{
		// Long is immutable, so sharing the references gives an independent copy.
		this.dl = other.dl;
		this.ul = other.ul;
	}

	/** Validate Fields */
	public String validate()
	{
		// A null count fails here too. dl is checked first, so when both counts are bad only the
		// dl message comes back; null means both passed.
		if ((dl == null) || !Strings.Contains(Cell.ANTENNAS, dl))
			return Strings.OneOf("dl", Cell.ANTENNAS);
		else if ((ul == null) || !Strings.Contains(Cell.ANTENNAS, ul))
			return Strings.OneOf("ul", Cell.ANTENNAS);

		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof CellAntennas)
		{
			CellAntennas testobj = (CellAntennas) obj;
			// Objects.equals treats two null counts as equal.
			return ( Objects.equals(this.dl, testobj.dl) &&
					 Objects.equals(this.ul, testobj.ul));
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
		sb.append("\"dl\":" + this.dl + ",");
		sb.append("\"ul\":" + this.ul);
		sb.append('}');
		return sb.toString();
	}

	public final void writeFields(Gson writeJson, JsonWriter out, FieldNameWriter mp)
	{
		try
		{
			out.beginObject();
			// Compared against this, so fields are written even when null
			if ((Object) this != this.dl)
			{
				// Id 61 is the same id readFields matches for dl; changing one without the other
				// drops the value when it is read back.
				mp.writeName(out, 61);
				final Long dl = this.dl;
				TypeAdapter<Long> f = AdapterLookup.adapterFor(writeJson, Long.class, dl);
				f.write(out, dl);
			}
			if ((Object) this != this.ul)
			{
				mp.writeName(out, 290);
				final Long ul = this.ul;
				TypeAdapter<Long> f = AdapterLookup.adapterFor(writeJson, Long.class, ul);
				f.write(out, ul);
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
				// Ids not in the switch fall through to skipValue, so unknown members are ignored;
				// fields missing from the input keep their current values.
				final int commandResult = mfi.nextFieldId(in);
				// Peeked before the switch so that an explicit JSON null can be consumed with
				// nextNull and stored as null instead of going to the adapter.
				final boolean hasData = in.peek() != JsonToken.NULL;
				switch (commandResult)
				{
					case 61:
						if (hasData)
						{
							this.dl = readJson.getAdapter(Long.class).read(in);
						} else
						{
							this.dl = null;
							in.nextNull();
						}
						continue;

					case 290:
						if (hasData)
						{
							this.ul = readJson.getAdapter(Long.class).read(in);
						} else
						{
							this.ul = null;
							in.nextNull();
						}
						continue;
				}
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
		// Casting to the inferred type parameter lets the checked IOException escape unwrapped
		// without a throws clause; the RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

}
