/*
 * Models a reply that holds a success flag and a PTP profile (interfaces, NIC, PTP config, ORU
 * count, names and topology), and converts it to and from JSON through Gson streams. Each field is
 * tagged by a numeric id that is passed to FieldIdWriter and read back from FieldIdReader. At each
 * level, toJson writes the fields in a fixed order and hands nested objects and string lists to
 * Gson adapters. fromJson loops over whatever fields arrive, in any order, dispatches on the id
 * and skips unknown ones. copyFrom and the copy constructors build deep copies level by level, and
 * exceptions from the streams escape unchanged through each class's rethrow helper.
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

import java.util.ArrayList;
import java.util.List;

public class PtpResponse
{
	public boolean success;
	public PtpProfile ptpProfile;

	/**
	 * Declared without static, so creating one with new needs an enclosing PtpResponse instance.
	 */
	public class Interfaces
	{
		public List<String> fronthaul;
		public List<String> ptp;

		public Interfaces(Interfaces source)
		{
			copyFrom(source);
		}

		public Interfaces()
		{
		}

		/**
		 * Copies both lists into new ArrayLists, so later edits to the source lists do not show
		 * here; both source lists must be non-null, because the ArrayList copy constructor throws
		 * NullPointerException on null.
		 */
		public void copyFrom(Interfaces source)
		{
			fronthaul = new ArrayList<>(source.fronthaul);
			ptp = new ArrayList<>(source.ptp);
		}

		// Throws any exception, checked or not, without declaring it.
		private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
		{
			throw (T)e;
		}

		/**
		 * Writes fronthaul under id 151 and then ptp under id 324; I/O errors from out propagate
		 * unwrapped through rethrow.
		 */
		public final void toJson(Gson gson, JsonWriter out, FieldIdWriter idWriter)
		{
			try
			{
				out.beginObject();
				// Always true: every field is written, null values included.
				if (this != fronthaul)
				{
					idWriter.writeFieldId(out, 151);
					List<String> value = fronthaul;
					// A fresh TypeToken subclass carries the List<String> element type, which a
					// plain List.class would lose to erasure.
					TypeAdapterLookup.adapter(gson, new FronthaulListType(), value).write(out, value);
				}
				if (this != ptp)
				{
					idWriter.writeFieldId(out, 324);
					List<String> value = ptp;
					TypeAdapterLookup.adapter(gson, new InterfacePtpListType(), value).write(out, value);
				}
				out.endObject();
			}
			catch (Throwable e)
			{
				throw rethrow(e);
			}
		}

		/**
		 * Reads fields in any order until the object closes; a repeated id overwrites the earlier
		 * value, and ids other than 151 and 324 are skipped along with their whole value.
		 */
		public final void fromJson(Gson gson, JsonReader in, FieldIdReader idReader)
		{
			try
			{
				in.beginObject();
				while (in.hasNext())
				{
					int fieldNameId = idReader.nextFieldId(in);
					// Peeked before the switch so each case can tell an explicit null from a
					// value; the null branch must still call nextNull to move the reader past the
					// token.
					boolean nextValueNotNull = in.peek() != JsonToken.NULL;
					switch (fieldNameId)
					{
						case 151:
						{
							if (nextValueNotNull)
							{
								fronthaul = gson.getAdapter(new FronthaulListType()).read(in);
							}
							else
							{
								fronthaul = null;
								in.nextNull();
							}
							continue;
						}
						case 324:
						{
							if (nextValueNotNull)
							{
								ptp = gson.getAdapter(new InterfacePtpListType()).read(in);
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

	public class PtpProfile
	{
		public List<String> dest_mac;
		public Interfaces interfaces;
		public PtpProfileCommon.Nic nic;
		public int oru_count;
		public List<String> profile_name;
		public PtpProfileCommon.PtpConfig ptp;
		public List<String> topology;

		public PtpProfile(PtpProfile source)
		{
			copyFrom(source);
		}

		public PtpProfile()
		{
		}

		/**
		 * Each list in source must be non-null, because it goes to the ArrayList copy constructor;
		 * nested objects go through their own copy constructors, so changes to the copy do not
		 * reach source.
		 */
		public void copyFrom(PtpProfile source)
		{
			dest_mac = new ArrayList<>(source.dest_mac);
			// Interfaces is an inner class of PtpResponse, so this uses the PtpResponse that
			// encloses this profile.
			interfaces = new Interfaces(source.interfaces);
			nic = new PtpProfileCommon.Nic(source.nic);
			oru_count = source.oru_count;
			profile_name = new ArrayList<>(source.profile_name);
			ptp = new PtpProfileCommon.PtpConfig(source.ptp);
			topology = new ArrayList<>(source.topology);
		}

		// Throws any exception, checked or not, without declaring it.
		private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
		{
			throw (T)e;
		}

		/**
		 * Writes all seven fields in a fixed order of ids: 404, 320, 224, 158, 398, 324, 131; only
		 * oru_count is written directly, and the rest go through adapters.
		 */
		public final void toJson(Gson gson, JsonWriter out, FieldIdWriter idWriter)
		{
			try
			{
				out.beginObject();
				// Always true: every field is written, null values included.
				if (this != dest_mac)
				{
					idWriter.writeFieldId(out, 404);
					List<String> value = dest_mac;
					TypeAdapterLookup.adapter(gson, new DestMacListType(), value).write(out, value);
				}
				// The cast to Object is needed for the compiler to accept comparing two unrelated
				// class types; the test is never false.
				if ((Object) this != interfaces)
				{
					idWriter.writeFieldId(out, 320);
					Interfaces value = interfaces;
					TypeAdapterLookup.adapter(gson, Interfaces.class, value).write(out, value);
				}
				if ((Object) this != nic)
				{
					idWriter.writeFieldId(out, 224);
					PtpProfileCommon.Nic value = nic;
					TypeAdapterLookup.adapter(gson, PtpProfileCommon.Nic.class, value).write(out, value);
				}
				idWriter.writeFieldId(out, 158);
				// Boxing with Integer.valueOf selects the JsonWriter.value(Number) overload; a
				// count that was never set is written as 0.
				out.value(Integer.valueOf(oru_count));
				if (this != profile_name)
				{
					idWriter.writeFieldId(out, 398);
					List<String> value = profile_name;
					TypeAdapterLookup.adapter(gson, new ProfileNameListType(), value).write(out, value);
				}
				if ((Object) this != ptp)
				{
					idWriter.writeFieldId(out, 324);
					PtpProfileCommon.PtpConfig value = ptp;
					TypeAdapterLookup.adapter(gson, PtpProfileCommon.PtpConfig.class, value).write(out, value);
				}
				if (this != topology)
				{
					idWriter.writeFieldId(out, 131);
					List<String> value = topology;
					TypeAdapterLookup.adapter(gson, new TopologyListType(), value).write(out, value);
				}
				out.endObject();
			}
			catch (Throwable e)
			{
				throw rethrow(e);
			}
		}

		/**
		 * Fields may arrive in any order; ids not matched by a case are skipped.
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
						case 131:
						{
							if (nextValueNotNull)
							{
								topology = gson.getAdapter(new TopologyListType()).read(in);
							}
							else
							{
								topology = null;
								in.nextNull();
							}
							continue;
						}
						case 158:
						{
							if (nextValueNotNull)
							{
								try
								{
									// nextInt throws NumberFormatException for a number that is
									// not a whole int, such as 2.5 or 3000000000, and that is
									// rethrown as JsonSyntaxException.
									oru_count = in.nextInt();
								}
								catch (NumberFormatException e)
								{
									throw new JsonSyntaxException(e);
								}
							}
							else
							{
								// A null count leaves the current oru_count in place, whereas null
								// list and object fields are set to null.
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
						case 320:
						{
							if (nextValueNotNull)
							{
								interfaces = gson.getAdapter(Interfaces.class).read(in);
							}
							else
							{
								interfaces = null;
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
						case 398:
						{
							if (nextValueNotNull)
							{
								profile_name = gson.getAdapter(new ProfileNameListType()).read(in);
							}
							else
							{
								profile_name = null;
								in.nextNull();
							}
							continue;
						}
						case 404:
						{
							if (nextValueNotNull)
							{
								dest_mac = gson.getAdapter(new DestMacListType()).read(in);
							}
							else
							{
								dest_mac = null;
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

	/**
	 * Copies the flag and deep-copies the profile; source.ptpProfile must be non-null, because
	 * PtpProfile's copy constructor reads its fields.
	 */
	public void copyFrom(PtpResponse source)
	{
		success = source.success;
		ptpProfile = new PtpProfile(source.ptpProfile);
	}

	// Throws any exception, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
	{
		throw (T)e;
	}

	/**
	 * Writes success under id 80 as a JSON boolean, then the profile under id 381.
	 */
	public final void toJson(Gson gson, JsonWriter out, FieldIdWriter idWriter)
	{
		try
		{
			out.beginObject();
			idWriter.writeFieldId(out, 80);
			out.value(success);
			// Always true: the profile is written even when null.
			if ((Object) this != ptpProfile)
			{
				idWriter.writeFieldId(out, 381);
				PtpProfile value = ptpProfile;
				TypeAdapterLookup.adapter(gson, PtpProfile.class, value).write(out, value);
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
					case 80:
					{
						if (nextValueNotNull)
						{
							// Read through the Boolean adapter and unboxed into the primitive
							// field; a JSON null instead leaves success as it was.
							success = gson.getAdapter(Boolean.class).read(in);
						}
						else
						{
							in.nextNull();
						}
						continue;
					}
					case 381:
					{
						if (nextValueNotNull)
						{
							ptpProfile = gson.getAdapter(PtpProfile.class).read(in);
						}
						else
						{
							ptpProfile = null;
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

    // gson types of the generic fields read and written above
    static class FronthaulListType extends com.google.gson.reflect.TypeToken<List<String>> {}
    /**
     * One TypeToken subclass per list field; all five capture List<String>, so they describe the
     * same type to Gson.
     */
    static class InterfacePtpListType extends com.google.gson.reflect.TypeToken<List<String>> {}
    static class TopologyListType extends com.google.gson.reflect.TypeToken<List<String>> {}
    static class ProfileNameListType extends com.google.gson.reflect.TypeToken<List<String>> {}
    static class DestMacListType extends com.google.gson.reflect.TypeToken<List<String>> {}
}
