/*
 * Holds settings shared by every cell: flags for carrier aggregation, channel simulation, PDCCH
 * decode optimization and RU mode, a decode threshold, the RAT type and an optional product
 * string. validate checks only the threshold range and that ratType appears in RAT_TYPE.
 * writeFields always writes the four boolean flags and writes the object fields under numeric ids,
 * and readFields maps those ids back. A JSON null for a boolean leaves its current value.
 * CellConfig reads ru to choose which per-cell rules apply.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.io.IOException;
import java.util.Objects;

import optimized.json.support.AdapterLookup;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldNameWriter;

public class CellMaster
{
	public boolean		carrierAggregation;
	public boolean		channelSim;
	public boolean		pdcchDecodeOpt;
	public Double		pdcchDecodeOptThreshold;
	public String		ratType;
	public String		product;
	public boolean		ru;

	/**
	 * validate accepts a ratType only when NVPair.FindByValue finds it in this one-entry table.
	 */
	public static final NVPair[] RAT_TYPE = new NVPair[]
	{
		new NVPair("5G SA", "sa")
	};

	public CellMaster()
	{
		this.carrierAggregation			= false;
		this.channelSim					= false;
		this.pdcchDecodeOpt				= true;
		// The default threshold of 0.1 lies inside the 0.0 to Integer.MAX_VALUE range that
		// validate enforces.
		this.pdcchDecodeOptThreshold	= 0.1;
		this.ratType					= "sa";
		// product may stay null; validate does not check it.
		this.product					= null;
		this.ru							= false;
	}
	public CellMaster(CellMaster copyFrom) { copyFrom(copyFrom); }

	public void copyFrom(CellMaster other)
	{
		// Each field is a primitive or an immutable String or Double, so assigning field by field
		// gives an independent copy.
		this.carrierAggregation 			= other.carrierAggregation;
		this.channelSim 					= other.channelSim;
		this.pdcchDecodeOpt 				= other.pdcchDecodeOpt;
		this.pdcchDecodeOptThreshold 	= other.pdcchDecodeOptThreshold;
		this.ratType 					= other.ratType;
		this.product							= other.product;
		this.ru						= other.ru;
	}

	/** Validate Fields */
	public String validate()
	{
		// Both bounds are inclusive: 0.0 and 2147483647.0 pass, -0.01 fails, and a null threshold
		// fails as well.
		if((pdcchDecodeOptThreshold == null) || 
			(pdcchDecodeOptThreshold < 0.0 || pdcchDecodeOptThreshold > Integer.MAX_VALUE))
		{
			return Strings.GTEandLTE("cellConfig.master.pdcchDecodeOptThreshold", "0.0", String.valueOf(Integer.MAX_VALUE));
		}
		// Runs only after the threshold passes, so a config with both problems reports the
		// threshold.
		if (null == NVPair.FindByValue(RAT_TYPE, this.ratType))
		{
			return NVPair.OneOfValues(RAT_TYPE, "cellConfig.master.ratType");
		}
		
		
		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof CellMaster)
		{
			CellMaster testobj = (CellMaster) obj;
			// Objects.equals autoboxes the boolean fields; ru is part of equality as well.
			return ( 
					Objects.equals(this.carrierAggregation, testobj.carrierAggregation) &&
					Objects.equals(this.channelSim, testobj.channelSim) &&
					Objects.equals(this.pdcchDecodeOptThreshold, testobj.pdcchDecodeOptThreshold) &&
					Objects.equals(this.pdcchDecodeOpt, testobj.pdcchDecodeOpt) &&
					Objects.equals(this.ratType, testobj.ratType) && 
					Objects.equals(this.product, testobj.product) &&
					Objects.equals(this.ru, testobj.ru));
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
		sb.append("\"carrierAggregation\":" + this.carrierAggregation + ",");
		sb.append("\"channelSim\":" + this.channelSim + ",");
		sb.append("\"pdcchDecodeOpt\":" + this.pdcchDecodeOpt + ",");
		sb.append("\"pdcchDecodeOptThreshold\":" + this.pdcchDecodeOptThreshold + ",");
		sb.append("\"ratType\":" + this.ratType + ",");
		sb.append("\"product\":" + this.product);
		sb.append('}');
		return sb.toString();
	}

	public final void writeFields(Gson writeJson, JsonWriter out, FieldNameWriter mp)
	{
		try
		{
			out.beginObject();
			// The three flags need no null guard, since primitives always hold a value.
			mp.writeName(out, 337);
			out.value(this.carrierAggregation);
			mp.writeName(out, 31);
			out.value(this.channelSim);
			mp.writeName(out, 101);
			out.value(this.pdcchDecodeOpt);
			// Compared against this, so fields are written even when null
			if ((Object) this != this.pdcchDecodeOptThreshold)
			{
				mp.writeName(out, 309);
				final Double pdcchDecodeOptThreshold = this.pdcchDecodeOptThreshold;
				TypeAdapter<Double> f = AdapterLookup.adapterFor(writeJson, Double.class, pdcchDecodeOptThreshold);
				f.write(out, pdcchDecodeOptThreshold);
			}
			if ((Object) this != this.ratType)
			{
				mp.writeName(out, 266);
				// JsonWriter.value(String) emits a JSON null when ratType is null.
				out.value(this.ratType);
			}
			if ((Object) this != this.product)
			{
				mp.writeName(out, 154);
				out.value(this.product);
			}
			mp.writeName(out, 255);
			out.value(this.ru);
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
					case 337:
						if (hasData)
						{
							this.carrierAggregation = readJson.getAdapter(Boolean.class).read(in);
						} else
						{
							// A primitive cannot hold null, so the token is consumed and the flag
							// keeps its previous value.
							in.nextNull();
						}
						continue;

					case 31:
						if (hasData)
						{
							this.channelSim = readJson.getAdapter(Boolean.class).read(in);
						} else
						{
							in.nextNull();
						}
						continue;

					case 101:
						if (hasData)
						{
							this.pdcchDecodeOpt = readJson.getAdapter(Boolean.class).read(in);
						} else
						{
							in.nextNull();
						}
						continue;

					case 309:
						if (hasData)
						{
							this.pdcchDecodeOptThreshold = readJson.getAdapter(Double.class).read(in);
						} else
						{
							this.pdcchDecodeOptThreshold = null;
							in.nextNull();
						}
						continue;

					case 266:
						if (hasData)
						{
							// A JSON boolean is stored as the text "true" or "false"; any other
							// token goes through nextString, which also returns numbers in their
							// text form.
							if ((in.peek() != JsonToken.BOOLEAN))
							{
								this.ratType = in.nextString();
							} else
							{
								this.ratType = Boolean.toString(in.nextBoolean());
							}
						} else
						{
							this.ratType = null;
							in.nextNull();
						}
						continue;

					case 154:
						if (hasData)
						{
							if ((in.peek() != JsonToken.BOOLEAN))
							{
								this.product = in.nextString();
							} else
							{
								this.product = Boolean.toString(in.nextBoolean());
							}
						} else
						{
							this.product = null;
							in.nextNull();
						}
						continue;

					case 255:
						if (hasData)
						{
							this.ru = readJson.getAdapter(Boolean.class).read(in);
						} else
						{
							// A null for ru is consumed and ignored, leaving the previous setting.
							in.nextNull();
						}
						continue;
				}
				// Ids not matched above are skipped, so unknown members do not stop the read.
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
		// Lets the checked IOException escape unwrapped; callers write throw only to satisfy the
		// compiler.
		throw (T) thrown;
	}

}
