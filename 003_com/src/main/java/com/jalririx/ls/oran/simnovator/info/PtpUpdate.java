/*
 * Models a PTP update request that wraps one profile with a NIC, an ORU count and a PTP config,
 * and converts it to and from JSON through Gson streams. The profile's fields use the same ids
 * (224, 158, 324) as the matching fields of PtpResponse's profile. toJson writes the wrapper's
 * single data field under id 387 and passes the profile to a Gson adapter. fromJson accepts fields
 * in any order and skips unknown ids. PtpUpdateProfile also defines value equality over its three
 * fields.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.Objects;

public class PtpUpdate
{
	public PtpUpdateProfile data;

	/**
	 * Static nested, unlike the profile classes in PtpResponse, so it can be created without an
	 * enclosing PtpUpdate.
	 */
	public static class PtpUpdateProfile
	{
		public PtpProfileCommon.Nic nic;
		public int oru_count;
		public PtpProfileCommon.PtpConfig ptp;

		/**
		 * Equal only to another PtpUpdateProfile whose nic and ptp are equal by their own equals
		 * (or are both null) and whose oru_count matches; Objects.equals boxes the ints and
		 * compares their values, so 4 and 4 are equal.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof PtpUpdateProfile)
			{
				PtpUpdateProfile ptpUpdateProfile = (PtpUpdateProfile) obj;
				return Objects.equals(nic, ptpUpdateProfile.nic) &&
					Objects.equals(ptp, ptpUpdateProfile.ptp) &&
					Objects.equals(oru_count, ptpUpdateProfile.oru_count);
			}
			return false;
		}

		// Throws any exception, checked or not, without declaring it.
		private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
		{
			throw (T)e;
		}

		/**
		 * Writes nic (224), oru_count (158) and ptp (324) in that order, with each object passed
		 * to the adapter that TypeAdapterLookup returns.
		 */
		public final void toJson(Gson gson, JsonWriter out, FieldIdWriter idWriter)
		{
			try
			{
				out.beginObject();
				// Always true: every field is written, null values included.
				if ((Object) this != nic)
				{
					idWriter.writeFieldId(out, 224);
					PtpProfileCommon.Nic value = nic;
					TypeAdapterLookup.adapter(gson, PtpProfileCommon.Nic.class, value).write(out, value);
				}
				idWriter.writeFieldId(out, 158);
				out.value(Integer.valueOf(oru_count));
				if ((Object) this != ptp)
				{
					idWriter.writeFieldId(out, 324);
					PtpProfileCommon.PtpConfig value = ptp;
					TypeAdapterLookup.adapter(gson, PtpProfileCommon.PtpConfig.class, value).write(out, value);
				}
				out.endObject();
			}
			catch (Throwable e)
			{
				throw rethrow(e);
			}
		}

		public final void fromJson(Gson gson, JsonReader in, FieldIdReader idReader)
		{
			try
			{
				in.beginObject();
				while (in.hasNext())
				{
					int fieldNameId = idReader.nextFieldId(in);
					boolean nextValueNotNull = in.peek() != JsonToken.NULL;
					switch (fieldNameId)
					{
						case 158:
						{
							if (nextValueNotNull)
							{
								try
								{
									// A non-integer number such as 1.5 makes nextInt throw
									// NumberFormatException, which surfaces as
									// JsonSyntaxException.
									oru_count = in.nextInt();
								}
								catch (NumberFormatException e)
								{
									throw new JsonSyntaxException(e);
								}
							}
							else
							{
								// Null consumes the token but keeps the previous oru_count, while
								// a null nic or ptp clears its field.
								in.nextNull();
							}
							continue;
						}
						case 224:
						{
							if (nextValueNotNull)
							{
								nic = gson.getAdapter(PtpProfileCommon.Nic.class).read(in);
							}
							else
							{
								nic = null;
								in.nextNull();
							}
							continue;
						}
						case 324:
						{
							if (nextValueNotNull)
							{
								ptp = gson.getAdapter(PtpProfileCommon.PtpConfig.class).read(in);
							}
							else
							{
								ptp = null;
								in.nextNull();
							}
							continue;
						}
						default:
							in.skipValue();
							continue;
					}
				}
				in.endObject();
			}
			catch (Throwable e)
			{
				throw rethrow(e);
			}
		}
	}

	// Throws any exception, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
	{
		throw (T)e;
	}

	/**
	 * Writes the single field data under id 387; exceptions from the writer or the adapters
	 * propagate unchanged.
	 */
	public final void toJson(Gson gson, JsonWriter out, FieldIdWriter idWriter)
	{
		try
		{
			out.beginObject();
			// Always true: the data is written even when null.
			if ((Object) this != data)
			{
				idWriter.writeFieldId(out, 387);
				PtpUpdateProfile value = data;
				TypeAdapterLookup.adapter(gson, PtpUpdateProfile.class, value).write(out, value);
			}
			out.endObject();
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Reads the wrapper object; a repeated 387 replaces the earlier profile, and any other id is
	 * skipped along with its whole value.
	 */
	public final void fromJson(Gson gson, JsonReader in, FieldIdReader idReader)
	{
		try
		{
			in.beginObject();
			while (in.hasNext())
			{
				int fieldNameId = idReader.nextFieldId(in);
				boolean nextValueNotNull = in.peek() != JsonToken.NULL;
				switch (fieldNameId)
				{
					case 387:
					{
						if (nextValueNotNull)
						{
							data = gson.getAdapter(PtpUpdateProfile.class).read(in);
						}
						else
						{
							data = null;
							in.nextNull();
						}
						continue;
					}
					default:
						in.skipValue();
						continue;
				}
			}
			in.endObject();
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
}
