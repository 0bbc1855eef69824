/*
 * Holds one log entry and moves it to and from a compact JSON form where each field is keyed by a
 * numeric id written through FieldIdWriter and read back through FieldIdReader. writeJson emits
 * the fields in a fixed order. readJson accepts them in any order and dispatches on the id, so the
 * ids in the two methods must stay identical. copyFrom and the copy constructor duplicate an
 * entry. The TimestampedItem methods expose the stored timestamp as absolute time and report no
 * elapsed time.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.minobex.sp.common.JsonFormat;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.ArrayList;

public class PreviousLogs implements TimestampedItem {

	public String Diff;
	public String Layer;
	public String Dir;
	public Long UEID;
	public Long HFN;
	public Double SFN;
	public String Message;
	/**
	 * May be null: toString then prints an empty list, and writeJson hands the null to the adapter
	 * it looks up.
	 */
	public ArrayList<String> Data;
	public Long index;
	/**
	 * Primitive, so it is never null: writeJson always emits it, and readJson keeps the current
	 * value when the input holds null.
	 */
	public long timestamp;
	public Long level;
	

	public PreviousLogs( PreviousLogs other )
	{
		copyFrom( other );
	}
	
	/**
	 * other.Data must not be null, because the ArrayList copy constructor throws
	 * NullPointerException on null. The list itself is copied, so adding to either entry's list
	 * leaves the other unchanged, while the String elements are shared.
	 */
	public void copyFrom( PreviousLogs other )
	{
		Diff = other.Diff; 
		Layer = other.Layer;
		Dir = other.Dir;
		UEID = other.UEID;
		HFN = other.HFN;
		SFN = other.SFN;
		Message = other.Message;
		Data = new ArrayList<String>( other.Data );
		index = other.index;
		timestamp = other.timestamp;
		level = other.level;
	}
	
	@Override
	public String toString()
	{
		// Builds JSON-like text by concatenation. Only Data elements go through JsonFormat.escape;
		// the other strings are quoted as they are, so a null String field shows as "null" in
		// quotes while a null number shows as bare null. Example: Data ["a","b"] and index 3 give
		// ..."Data":["a","b"],"index":3,...
		StringBuilder sb = new StringBuilder();
		sb.append( '{' );
		
		sb.append( "\"Diff\":\"" + Diff + "\",");
		sb.append( "\"Layer\":\"" + Layer + "\",");
		sb.append( "\"Dir\":\"" + Dir + "\",");
		sb.append( "\"UEID\":" + UEID + ",");
		sb.append( "\"HFN\":" + HFN + ",");
		sb.append( "\"SFN\":" + SFN + ",");
		sb.append( "\"Message\":\"" + Message + "\",");
		sb.append( "\"Data\":[");
		// Puts the separator before every element except the first, so a single element gives
		// ["x"] with no comma.
		boolean needComma = false;		
		for( String v : Data != null ? Data : new ArrayList<String>() )
		{
			if( needComma )
			{
				sb.append( "," );			
			}			
			needComma = true;
			sb.append( "\"" + JsonFormat.escape( v ) + "\"" );
		}
		sb.append( "]," );
		sb.append( "\"index\":" + index );
		sb.append( ",\"timestamp\":" + timestamp );
		sb.append( ",\"level\":" + level );
		sb.append( '}' );
		return sb.toString();		
	}

	public PreviousLogs()
	{
	}

	/**
	 * Wrapper and list fields go through the adapter TypeAdapterLookup picks for the declared type
	 * and the current value. Strings go straight to the writer. Any failure, including a checked
	 * IOException, leaves as thrown through rethrow.
	 */
	public final void writeJson( Gson a_gso, JsonWriter a_out, FieldIdWriter a_fwr )
	{
		try {
			a_out.beginObject();
			FieldIdWriter fwr = a_fwr;
			JsonWriter out = a_out;
			Gson gso = a_gso;
			PreviousLogs self = PreviousLogs.this;
			// no field ever refers back to this object, so every field is written
			if( PreviousLogs.this != (Object) self.Diff ) {
				fwr.writeFieldId( out, 0x05 );
				out.value( self.Diff );
			}
			if( PreviousLogs.this != (Object) self.Layer ) {
				fwr.writeFieldId( out, 0xa1 );
				out.value( self.Layer );
			}
			if( PreviousLogs.this != (Object) self.Dir ) {
				fwr.writeFieldId( out, 0x32 );
				out.value( self.Dir );
			}
			if( PreviousLogs.this != (Object) self.UEID ) {
				fwr.writeFieldId( out, 0x18b );
				TypeAdapterLookup.adapterFor( gso, Long.class, self.UEID ).write( out, self.UEID );
			}
			if( PreviousLogs.this != (Object) self.HFN ) {
				fwr.writeFieldId( out, 0x158 );
				TypeAdapterLookup.adapterFor( gso, Long.class, self.HFN ).write( out, self.HFN );
			}
			if( PreviousLogs.this != (Object) self.SFN ) {
				fwr.writeFieldId( out, 0x2c );
				TypeAdapterLookup.adapterFor( gso, Double.class, self.SFN ).write( out, self.SFN );
			}
			if( PreviousLogs.this != (Object) self.Message ) {
				fwr.writeFieldId( out, 0x199 );
				out.value( self.Message );
			}
			if( PreviousLogs.this != (Object) self.Data ) {
				fwr.writeFieldId( out, 0x1a8 );
				TypeAdapterLookup.adapterFor( gso, new StringListTypeToken(), self.Data ).write( out, self.Data );
			}
			if( PreviousLogs.this != (Object) self.index ) {
				fwr.writeFieldId( out, 0x84 );
				TypeAdapterLookup.adapterFor( gso, Long.class, self.index ).write( out, self.index );
			}
			// timestamp has no reference check because it is primitive; it is boxed once so the
			// same Long goes to both the lookup and the write.
			fwr.writeFieldId( out, 0x108 );
			Long timestampValue = Long.valueOf( self.timestamp );
			TypeAdapterLookup.adapterFor( gso, long.class, timestampValue ).write( out, timestampValue );
			if( PreviousLogs.this != (Object) self.level ) {
				fwr.writeFieldId( out, 0xb6 );
				TypeAdapterLookup.adapterFor( gso, Long.class, self.level ).write( out, self.level );
			}
			a_out.endObject();
		}
		catch( Throwable undeclared ) {
			throw rethrow( undeclared );
		}
	}

	/**
	 * hasValue peeks after readFieldId has consumed the id, so it looks at the value token. A JSON
	 * null still has to be consumed with nextNull, or the next readFieldId would land on the null
	 * instead of a name.
	 */
	public final void readJson( Gson a_gso, JsonReader a_in, FieldIdReader a_fre )
	{
		try {
			a_in.beginObject();
			while( a_in.hasNext() ) {
				int fieldNum = a_fre.readFieldId( a_in );
				Gson gso = a_gso;
				PreviousLogs self = PreviousLogs.this;
				boolean hasValue = a_in.peek() != JsonToken.NULL;
				switch( fieldNum ) {
				case 0x05:
					if( hasValue ) {
						// String fields also accept a JSON boolean, stored as "true" or "false".
						// JsonReader.nextString also accepts a number token and returns its text.
						if( a_in.peek() != com.google.gson.stream.JsonToken.BOOLEAN )
							self.Diff = a_in.nextString();
						else
							self.Diff = Boolean.toString( a_in.nextBoolean() );
					}
					else {
						self.Diff = null;
						a_in.nextNull();
					}
					break;
				case 0xa1:
					if( hasValue ) {
						if( a_in.peek() != com.google.gson.stream.JsonToken.BOOLEAN )
							self.Layer = a_in.nextString();
						else
							self.Layer = Boolean.toString( a_in.nextBoolean() );
					}
					else {
						self.Layer = null;
						a_in.nextNull();
					}
					break;
				case 0x32:
					if( hasValue ) {
						if( a_in.peek() != com.google.gson.stream.JsonToken.BOOLEAN )
							self.Dir = a_in.nextString();
						else
							self.Dir = Boolean.toString( a_in.nextBoolean() );
					}
					else {
						self.Dir = null;
						a_in.nextNull();
					}
					break;
				case 0x18b:
					if( hasValue ) {
						self.UEID = gso.getAdapter( Long.class ).read( a_in );
					}
					else {
						self.UEID = null;
						a_in.nextNull();
					}
					break;
				case 0x158:
					if( hasValue ) {
						self.HFN = gso.getAdapter( Long.class ).read( a_in );
					}
					else {
						self.HFN = null;
						a_in.nextNull();
					}
					break;
				case 0x2c:
					if( hasValue ) {
						self.SFN = gso.getAdapter( Double.class ).read( a_in );
					}
					else {
						self.SFN = null;
						a_in.nextNull();
					}
					break;
				case 0x199:
					if( hasValue ) {
						if( a_in.peek() != com.google.gson.stream.JsonToken.BOOLEAN )
							self.Message = a_in.nextString();
						else
							self.Message = Boolean.toString( a_in.nextBoolean() );
					}
					else {
						self.Message = null;
						a_in.nextNull();
					}
					break;
				case 0x1a8:
					if( hasValue ) {
						self.Data = gso.getAdapter( new StringListTypeToken() ).read( a_in );
					}
					else {
						self.Data = null;
						a_in.nextNull();
					}
					break;
				case 0x84:
					if( hasValue ) {
						self.index = gso.getAdapter( Long.class ).read( a_in );
					}
					else {
						self.index = null;
						a_in.nextNull();
					}
					break;
				case 0x108:
					if( hasValue ) {
						self.timestamp = gso.getAdapter( Long.class ).read( a_in );
					}
					else {
						// Null cannot be stored in the primitive, so only the token is consumed
						// and the previous timestamp stays.
						a_in.nextNull();
					}
					break;
				case 0xb6:
					if( hasValue ) {
						self.level = gso.getAdapter( Long.class ).read( a_in );
					}
					else {
						self.level = null;
						a_in.nextNull();
					}
					break;
				default:
					// Ids with no case are skipped whole, so input carrying extra fields still
					// reads.
					a_in.skipValue();
					break;
				}
			}
			a_in.endObject();
		}
		catch( Throwable undeclared ) {
			throw rethrow( undeclared );
		}
	}

	@Override
	public Double getElapsedTime()
	{
		// No elapsed time is kept, so callers always get null here.
		return null;
	}


	@Override
	public long getAbsoluteTime() 
	{
		return timestamp;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
	{
		// The cast is erased and callers infer T as RuntimeException, so any Throwable, checked or
		// not, propagates unchanged without a throws clause. The return type only lets callers
		// write throw rethrow(...).
		throw (T) thrown;
	}

    // gson types of the generic fields read and written above
    static class StringListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<String>> {}
}
