/*
 * Wraps a single CellConfig, passes validation on to it, and gives the wrapper its own copy,
 * equality, toString and JSON streaming methods. writeFields nests the config's JSON as one member
 * under a numeric id, and readFields matches that same id to rebuild it, skipping any other
 * member.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

import optimized.json.support.AdapterLookup;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldNameWriter;

public class CellConfigData
{
	public CellConfig	cellConfig;

	/**
	 * A new wrapper holds a default CellConfig with one cell, so validate can be called at once.
	 */
	public CellConfigData() { this.cellConfig = new CellConfig(); }
	public CellConfigData(CellConfigData copyFrom) { copyFrom(copyFrom); }
	public void copyFrom(CellConfigData other)
	{
		// Deep copy through CellConfig's copy constructor, so the master and cells are not shared
		// with other.
		this.cellConfig = new CellConfig(other.cellConfig);
	}

	/** Validate Fields */
	public String validate()
	{
		// Returns CellConfig's first error message, or null when everything is valid.
		return cellConfig.validate();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof CellConfigData)
		{
			CellConfigData testobj = (CellConfigData) obj;
			return ( Objects.equals(this.cellConfig, testobj.cellConfig));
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
		sb.append("\"cellConfig\":" + this.cellConfig);
		sb.append('}');
		return sb.toString();
	}

	public final void writeFields(Gson writeJson, JsonWriter out, FieldNameWriter mp)
	{
		try
		{
			out.beginObject();
			// Compared against this, so the field is written even when null
			if ((Object) this != this.cellConfig)
			{
				// Id 378 must match the case in readFields, or the config is skipped when read
				// back.
				mp.writeName(out, 378);
				final CellConfig cellConfig = this.cellConfig;
				TypeAdapter<CellConfig> f = AdapterLookup.adapterFor(writeJson, CellConfig.class, cellConfig);
				f.write(out, cellConfig);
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
				// An explicit JSON null clears cellConfig, while an absent member leaves the
				// current config in place.
				final boolean hasData = in.peek() != JsonToken.NULL;
				switch (commandResult)
				{
					case 378:
						if (hasData)
						{
							this.cellConfig = readJson.getAdapter(CellConfig.class).read(in);
						} else
						{
							this.cellConfig = null;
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
		// Lets the checked IOException escape unwrapped through methods that declare no checked
		// exceptions.
		throw (T) thrown;
	}

}
