/*
 * Holds one UE-info rule: an ordered list of UeInfoCondition entries, a result type (PASS, FAIL or
 * LOG) and a runtime status. The rule is built either from JSON through updateParam or from Tcl
 * commands through create, setAttribute and deleteChild, and validate checks the assembled list,
 * returning an error message or null when it is acceptable. At run time initialize sets the status
 * to PENDING, then occurred or expire moves it to a final status chosen by the result type, and
 * the static AND folds many criteria statuses into one. getConditionStr, getAllAttributes and
 * dumpTclConfig render the same state as readable text, Tcl attribute lists and replayable Tcl
 * commands.
 */
package com.minobex.sp.product.coast.comm.ueinfocriteria;

import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.JsonUtil;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.criteria.Criterion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class UeInfoCriterion extends TclAccessBase
{
	public static final int MAX_CRITERIA_PER_TC = 300;

	/**
	 * Reported through the Tcl Index attribute only; updateParam skips an "index" key, and
	 * copyFrom and equals ignore this field.
	 */
	public int index;

	ResultType resultType;

	Status status;

	public UeInfoCondition ifField;

	public UeInfoCondition forUe;

	public UeInfoCondition forBearer;

	public UeInfoCondition forField;

	/**
	 * Order matters: validate requires the first entry to be a FIELD condition, equals compares
	 * entries position by position, and Tcl child indexes address this list directly.
	 */
	final List<UeInfoCondition> conditions = new ArrayList<>();

	/**
	 * Text recorded by occurred; getResults appends it only when it is non-null.
	 */
	public String value;

	/**
	 * A new criterion starts as NA with result type PASS and no conditions, so validate rejects it
	 * until conditions are added.
	 */
	public UeInfoCriterion()
	{
		super( "UeInfoCriterion" );
		status = Status.NA;
		resultType = ResultType.PASS;
	}

	// Copies the other criterion, cloning its conditions
	public UeInfoCriterion( UeInfoCriterion other )
	{
		copyFrom( other );
	}

	/**
	 * Copies result type and status and clones each condition, so later edits to either
	 * criterion's conditions do not reach the other; index, value and the public condition fields
	 * are left as they are.
	 */
	public void copyFrom( UeInfoCriterion other )
	{
		resultType = other.resultType;
		status = other.status;
		conditions.clear();
		for ( UeInfoCondition c : other.conditions )
		{
			conditions.add( c.clone() );
		}
	}

	public ResultType getType()
	{
		return resultType;
	}

	public String getTypeStr()
	{
		return resultType.name();
	}

	public List<UeInfoCondition> getConditions()
	{
		return conditions;
	}

	/**
	 * Builds text such as "A  ( for U and B and UE-Bearer with C )", where A, U, B and C are the
	 * descriptions of the first FIELD, the UE_INDEX, the BEARER_INDEX and the second FIELD
	 * condition; extra conditions of a kind already seen are skipped.
	 */
	public String getConditionStr()
	{
		StringBuilder ret = new StringBuilder();
		UeInfoCondition forUe = null;
		UeInfoCondition forBearer = null;
		UeInfoCondition forField = null;
		UeInfoCondition ifField = null;

		for ( UeInfoCondition cond : conditions )
		{
			switch ( cond.source )
			{
				case UE_INDEX:
				{
					if ( forUe == null )
					{
						forUe = cond;
					}
					break;
				}

				case BEARER_INDEX:
				{
					if ( forBearer == null )
					{
						forBearer = cond;
					}
					break;
				}

				// FIELD and any other non-index source share this branch: the first becomes the IF
				// field, the second the extra filter.
				default:
				{
					if ( ifField == null )
					{
						ifField = cond;
					}
					else
					{
						if ( forField == null )
							forField = cond;
							// Only two field conditions in each criterion
					}
					break;
				}
			}
		}

		if ( ifField != null )
		{
			ret.append( ifField.getDescription() );
		}
		else
		{
			// Shown instead of failing, so an incomplete criterion can still be described.
			ret.append(  "?Missing field?" );
		}

		boolean hasFor = false;

		if ( forUe != null )
		{
			hasFor = true;
			ret.append( "  ( for " );
			ret.append( forUe.getDescription() );
		}
		if ( forBearer != null )
		{
			if ( !hasFor )
			{
				hasFor = true;
				ret.append( "  ( for " );
			}
			else
			{
				ret.append( " and " );
			}
			ret.append( forBearer.getDescription() );
		}
		if ( forField != null )
		{
			if ( !hasFor )
			{
				hasFor = true;
				ret.append( "  ( for UE-Bearer with " );
			}
			else
			{
				ret.append( " and UE-Bearer with " );
			}
			ret.append( forField.getDescription() );
		}

		// The closing parenthesis is added only if some "for" part opened one.
		if ( hasFor )
		{
			ret.append( " )" );
		}

		return ret.toString();
	}

	public Status getStatus()
	{
		return status;
	}

	public String getStatusString()
	{
		return status.name();
	}

	public String getFullDescription()
	{
		return "[ " + resultType +" if (" + getConditionStr() + ") ]";
	}
	public String getResults()
	{
		if ( value == null ) return "[ " + resultType + " if (" + getConditionStr() + ") ]: " + status;
		return "[ " + resultType + " if (" + getConditionStr() + ") ]: " + status + " value=" + value;
	}

	public void setType( ResultType t )
	{
		this.resultType = t;
	}

	public void setStatus( Status s )
	{
		status = s;
	}

	/**
	 * Returns null when the criterion is usable, otherwise the first problem found. Allowed shape:
	 * a FIELD condition first, at most one UE_INDEX, at most one BEARER_INDEX, and at most two
	 * field conditions in total.
	 */
	public String validate()
	{
		if ( conditions.size() == 0 ) return "No Conditions Defined";

		if ( conditions.get( 0 ).source != UeInfoCondition.Source.FIELD )
			return "First Condition must be a FIELD source, the If condition";

		UeInfoCondition forUE = null;
		UeInfoCondition forBearer = null;
		UeInfoCondition forField = null;
		UeInfoCondition ifField = null;

		for ( UeInfoCondition cond : conditions )
		{
			switch ( cond.source )
			{
				case UE_INDEX:
				{
					if ( forUE != null )
						return "Can only have one UE_INDEX Condition";
					// The pattern accepts 1 to 7 digits: "0" and "1234567" pass, "12345678", "-1"
					// and "1.5" fail.
					if ( cond.value.length() == 0 || !cond.value.matches( "[0-9]{1,7}" ) )
						return "Invalid UE_INDEX Value, must be integer > 1 < 9999999";
					if ( !cond.operator.canTestUeBearers() )
						return "UE_INDEX does not support selected operator";
					forUE = cond;
					break;
				}

				case BEARER_INDEX:
				{
					if ( forBearer != null )
						return "Can only have one BEARER_INDEX Condition";
					if ( cond.value.length() == 0 || !cond.value.matches( "[0-9]{1,7}" ) )
						return "Invalid UE_INDEX Value, must be integer > 1 and < 12";
					if ( !cond.operator.canTestUeBearers() )
						return "BEARER_INDEX does not support selected operator";
					forBearer = cond;
					break;
				}

				default:
				{
					if ( ifField == null )
					{
						ifField = cond;
					}
					else
					{
						if ( forField == null )
							forField = cond;
						else
							return "Too many Field Conditions, only allow up to 2, first one is the IF";
					}
					break;
				}
			}
		}

		// The optional second field condition gets the same name, value and number checks as the
		// IF field, except the subnet check.
		if ( forField != null )
		{
			// Do some quick field checks: field name, value
			if ( forField.field == null || forField.field.length() == 0 )
				return "Invalid Field for Field-For Condition";
			if ( forField.value.length() == 0 )
				return "Invalid FieldFor Value";
			if ( forField.operator.mustUseNumber() )
			{
				try
				{
					Double.parseDouble( forField.value );
				}
				catch ( NumberFormatException nfe )
				{
					return "Invalid Field Value, must be Integer/Float for given Operator";
				}
			}
		}

		if ( ifField == null )
			return "At least one Field condition required as IF field";

		if ( ifField.field == null || ifField.field.length() == 0 )
			return "Invalid Field for Field IF Condition";
		if ( ifField.value.length() == 0 )
			return "Invalid Field-IF Value";
		// Operators that need a number accept anything Double.parseDouble reads, so "3", "3.5" and
		// "1e3" pass while "abc" fails.
		if ( ifField.operator.mustUseNumber() )
		{
			try
			{
				Double.parseDouble( ifField.value );
			}
			catch ( NumberFormatException nfe )
			{
				return "Invalid Field Value, must be Integer/Float for given Operator";
			}
		}
		// For IN_SUBNET the value must be an address or CIDR; IpAddressUtil.Validate returns null
		// when it accepts the value.
		if ( ifField.operator == UeInfoCondition.Op.IN_SUBNET )
		{
			String errorStr = IpAddressUtil.Validate( ifField.value, true );
			if ( errorStr != null )
			{
				return "Invalid Field Value, must be IP-Address/CIDR for given Operator: " + errorStr;
			}
		}

		return null;
	}

    public void initialize()
    {
        // Must run before the timer ends: expire only changes a PENDING status, so a criterion
        // left at NA stays NA.
        status = Status.PENDING;
    }

    public void expire()
    {
        // For example a PASS criterion still PENDING at expiry becomes FAILED, a FAIL one becomes
        // PASSED.
        status = resultType.expire( status );
    }

    public void occurred( String str )
    {
        // A matching event settles the status immediately from the result type; a later expire
        // leaves it alone because it is no longer PENDING.
        status = resultType.occurred();
        value = str;
    }

    public void addCondition( UeInfoCondition cond )
    {
    	conditions.add( cond );
    }

	@Override
	public boolean equals( Object o )
	{
		// Equality covers only the result type and the conditions in order; status, index and
		// value are ignored.
		if ( o instanceof UeInfoCriterion )
		{
			UeInfoCriterion that = (UeInfoCriterion)o;
			if ( that.resultType != resultType ) return false;
			if ( that.conditions.size() != conditions.size() ) return false;
			for ( int i=0;  i < conditions.size();  i++ )
			{
				if ( !conditions.get( i ).equals( that.conditions.get( i ) ) )
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 *
	 * @return Combination of the list's criteria statuses, see {@link Status#and(Status)}.
	 */
	public static Status AND( List<UeInfoCriterion> uecl )
    {
        // Folding starts from PENDING, so an empty list yields PENDING. Example: PASSED then
        // PENDING gives PASSED; adding one FAILED anywhere makes the result FAILED.
        Status combinedStatus = Status.PENDING;
        for ( int i=0;  i < uecl.size();  i++ )
        {
            UeInfoCriterion uec = uecl.get( i );
            combinedStatus = uec.status.and( combinedStatus );
        }
        return combinedStatus;
    }

	public enum Status
	{
		PASSED, FAILED, OCCURRED, PENDING, NA, INVALID;

		/**
		 * Matches the exact, case-sensitive constant name and throws with a Status-specific
		 * message when none matches.
		 */
		public static Status ValueOf( String value )
		{
			for ( int i = 0;  i < values().length; i++ )
			{
				if ( values()[ i ].name().equals( value ) ) return values()[ i ];
			}
			throw new IllegalArgumentException( "Invalid Status: " + value );
		}

        /**
         * Combine the two status together to determine the overall status of the criteria
         *
         * @param that The second input status.
         * @return The combined status.
         */
        public Status and( Status that )
        {
            // Status combining rules:
            //  If either status is FAILED, overall status is FAILED
            //  else if either status is INVALID, overall status is INVALID
            //  else if either status is PASSED, overall status is PASSED
            //  else overall status is PENDING
            if ( that == Status.FAILED || this == Status.FAILED )
            {
                return Status.FAILED;
            }
            else if ( that == Status.INVALID || this == Status.INVALID )
            {
                return Status.INVALID;
            }
            else if ( that == Status.PASSED || this == Status.PASSED )
            {
                return Status.PASSED;
            }
            // OCCURRED and NA both end up here, so they count as PENDING unless paired with
            // FAILED, INVALID or PASSED.
            return Status.PENDING;
        }

        /**
         * Maps each value to the general Criterion.Status of the same name; NA, the only remaining
         * value, maps to NA.
         */
        public Criterion.Status getRegularStatus()
        {
            if (this == FAILED)
            {
                return Criterion.Status.FAILED;
            }
            else if (this == PASSED)
            {
                return Criterion.Status.PASSED;
            }
            else if (this == PENDING)
            {
                return Criterion.Status.PENDING;
            }
            else if (this == INVALID)
            {
                return Criterion.Status.INVALID;
            }
            else if (this == OCCURRED)
            {
                return Criterion.Status.OCCURRED;
            }
            return Criterion.Status.NA;
        }
	}

	public enum ResultType
	{
		PASS, FAIL, LOG;

		/**
		 * Case-sensitive like Status.ValueOf; updateParam upper-cases its input first so JSON may
		 * use any case.
		 */
		public static ResultType ValueOf( String value )
		{
			for ( int i = 0;  i < values().length; i++ )
			{
				if ( values()[ i ].name().equals( value ) ) return values()[ i ];
			}
			throw new IllegalArgumentException( "Invalid ResultType: " + value );
		}

        /**
         * What will be the status of this criteria if the timer expires
         * Criteria are initialized as being in a PENDING status
         *
         * @param status The current status.
         * @return The status after expiry.
         */
        public Status expire( Status status )
        {
            if ( Status.PENDING == status )
            {
                // LOG criteria have no pass or fail outcome, so expiry keeps them PENDING.
                switch ( this )
                {
                    case PASS:
                    {
                        return Status.FAILED;
                    }
                    case FAIL:
                    {
                        return Status.PASSED;
                    }
                    default:
                    {
                        return Status.PENDING;
                    }
                }
            }
            return status;
        }

        public Status occurred()
        {
            // PASS yields PASSED, FAIL yields FAILED, and LOG records only that the event
            // happened.
            switch ( this )
            {
                case PASS:
                {
                    return Status.PASSED;
                }
                case FAIL:
                {
                    return Status.FAILED;
                }
                default:
                {
                    return Status.OCCURRED;
                }
            }
        }
	}
	/**
	 * Applies JSON keys case-insensitively and returns null or an error message; on success the
	 * result is whatever validate reports. An error partway through leaves any changes already
	 * applied in place.
	 */
	public String updateParam( JSONObject co )
	{
		for ( String key : (Set<String>) co.keySet() )
		{
			if ( key == null )
				return "NULL json name";
			else if ( key.equalsIgnoreCase( "index" ) )
			{
				continue;
			}
			else if ( key.equalsIgnoreCase( "resultType" ) )
			{
				String value = JsonUtil.RetrieveJsonPathValue( co, key );

				try
				{
					setType( ResultType.ValueOf( value.toUpperCase() ) );
				}
				catch ( IllegalArgumentException e )
				{
					return "Invalid resultType (" + value + ") set for ueInfoCriteria";
				}
			}
			else if ( key.equalsIgnoreCase( "ueInfoConditions" ) )
			{
				List children = JsonUtil.RetrieveJsonPathArray( co, key );
				// Between one and four conditions are accepted, matching the most validate allows:
				// one IF field, one extra field, one UE index and one bearer index.
				if ( children.size() > 4 || children.size() == 0 )
				{
					return "Invalid number of ueInfoConditions (" + children.size() + ") specified for ueInfoCriteria";
				}
				// The JSON array replaces the existing conditions rather than adding to them.
				conditions.clear();
				for ( JSONObject coo : (List<JSONObject>) children )
				{
					Iterator oit = coo.keySet().iterator();
					UeInfoCondition cnd = new UeInfoCondition();
					while ( oit.hasNext() )
					{
						String okey = (String) oit.next();
						if ( okey == null )
						{
							return "NULL json name";
						}
						// Every condition attribute must carry a value; a null stops processing of
						// the whole update.
						String value = JsonUtil.RetrieveJsonPathValue( coo, okey );
						if ( value == null )
						{
							return "NULL value for '" + okey + "'";
						}

						if ( okey.equalsIgnoreCase( "field" ) )
						{
							cnd.field = value;
						}
						else if ( okey.equalsIgnoreCase( "operator" ) )
						{
							try
							{
								cnd.operator = UeInfoCondition.Op.ValueOf( value.toUpperCase() );
							}
							catch ( IllegalArgumentException e )
							{
								return "Invalid operator (" + value + ") set for ueInfoConditions";
							}
						}
						else if ( okey.equalsIgnoreCase( "source" ) )
						{
							try
							{
								cnd.source = UeInfoCondition.Source.ValueOfName( value.toUpperCase() );
							}
							catch ( IllegalArgumentException e )
							{
								return  "Invalid source (" + value + ") set for ueInfoConditions";
							}
						}
						else if ( okey.equalsIgnoreCase( "value" ) )
						{
							cnd.value = value;
						}
						else
						{
							return "Unknown writeable ueInfoConditions attribute '" + okey + "'";
						}
					}
					addCondition( cnd );
				}
			}
			else
			{
				return "Unknown writeable ueInfoCriterion attribute '" + key + "'";
			}
		}
		// The final check runs on the merged state, so a resultType-only update still fails if the
		// existing conditions are invalid.
		return validate();
	}

	/**
	 * Creates TCL source file that defines the UeInfo Criteria in a format suitable for restoration at a later time.
	 * @param cn An SCL/TCL expression.
	 * @param s Where the TCL source data is placed.
	 */
	public void dumpTclConfig(String cn, StringBuilder s )
	{
		// Emits Tcl that first sets the result type on the criterion named cn, then for each
		// condition creates a child under cn, stores its handle in the Tcl variable cond_ and
		// configures it through $cond_, so each create must come before that condition's
		// configuration.
		final String cfg = "\nls::config " + cn + " -";
		final String create = "\nset cond_ [ls::create ";
		s.append( cfg + "ResultType " + resultType.toString() );
		for (UeInfoCondition c : conditions)
		{
			s.append( create + c.getTclName()+ " -under " + cn+ " ]");
			c.dumpTclConfig( "$cond_", s );
		}
	}

	public TclAccess create( String type, TclObject... args ) throws TclException
	{
		// Only "ueinfocondition" (any case) is a valid child type; the new empty condition is
		// appended and returned so the caller can configure it.
		type = type.toLowerCase();

		if ( type.equals( "ueinfocondition" ) )
		{
			UeInfoCondition c = new UeInfoCondition();
			conditions.add( c );
			return c;
		}
		else
		{
			throw TclUtil.UnknownChild( tclName, type );
		}
	}

	public void deleteChild( TclJavaObjectRef child ) throws TclException
	{
		// Children are removed by their position in the conditions list, using the index carried
		// by the reference.
		final String cn = child.name.toLowerCase();

		if ( "ueinfocondition".equals( cn ) )
		{
			TclUtil.DeleteListItem( conditions, child.index, "UeInfoCondition" );
		}
		else
		{
			throw TclUtil.UndeletableChild( tclName, cn );
		}
	}

	public TclObject getAllAttributes() throws TclException
	{
		// Returns the scalar attributes followed by a "children" pair listing each condition under
		// the name UeInfoCondition.
		TclUtil tcl = new TclUtil();
		tcl.add( "Description",  getFullDescription() );
		tcl.add( "Index", index );
		tcl.add( "ResultType", resultType.name() );
		tcl.add( "Status", status.toString() );

		TclUtil children = new TclUtil();
		for ( UeInfoCondition c : conditions )
		{
			children.add( "UeInfoCondition", c );
		}

		TclObject childList = children.getList();
		tcl.add( TclUtil.CreatePair( "children", childList ) );
		return tcl.getList();
	}

	public TclObject getAttribute( TclJavaObjectRef child ) throws TclException
	{
		final String cn = child.name.toLowerCase();
		if ( cn.equals( "children" ) )
		{
			TclUtil tcl = new TclUtil();

			for ( UeInfoCondition c : conditions )
			{
				tcl.add( "UeInfoCondition", c );
			}

			return tcl.getList();
		}
		else if ( cn.startsWith( "children-" ) )
		{
			final String childName = TclUtil.ParseChild( cn );

			// This branch serves only whole-list requests; a positive index is reported as having
			// no child there.
			if ( child.index > 0 )
			{
				throw TclUtil.NoChildAt( childName, child.index );
			}
			else if ( "ueinfocondition".equals( childName ) )
			{
				return TclUtil.GetChildren( "UeInfoCondition", child.index, conditions );
			}
			else
			{
				throw TclUtil.UnknownChild( tclName, childName );
			}
		}
		else if ( cn.equals( "description" ) )
		{
			return TclUtil.CreatePair( "Description", getFullDescription() );
		}
		else if ( cn.equals( "index" ) )
		{
			return TclUtil.CreatePair( "Index", index );
		}
		else if ( cn.equals( "resulttype" ) )
		{
			return TclUtil.CreatePair( "ResultType", resultType.name() );
		}
		else if ( cn.equals( "status" ) )
		{
			return TclUtil.CreatePair( "Status", status.toString() );
		}
		else
		{
			throw TclUtil.UnknownAttribute( tclName, cn );
		}
	}

	public TclAccess getChildHandle( List<TclJavaObjectRef> path ) throws TclException
	{
		TclUtil.DisplayTrace( path );
		TclJavaObjectRef topref = path.get( 0 );
		String cn = topref.name.toLowerCase();

		// A negative or zero index addresses the first condition.
		int index = topref.index <= 0 ? 0 : topref.index;

		if ( cn.equals( "ueinfocondition" ) )
		{
			return TclUtil.GetChild( "UeInfoCondition", index, conditions );
		}
		else
		{
			throw TclUtil.UnknownChild( tclName, cn );
		}
	}

	public void setAttribute( TclJavaObjectRef attr, TclObject value ) throws TclException
	{
		final String cn = attr.name.toLowerCase();
		try
		{
			// Only ResultType and condition children can be written; Status and Index are
			// read-only through Tcl.
			if ( cn.equals( "resulttype" ) )
			{
				Enum<?> e = TclUtil.CheckEnum( ResultType.class, value );
				this.resultType = (ResultType)e;
			}
			else
			{
				if ( cn.startsWith( "children-" ) )
				{
					final String childName = TclUtil.ParseChild( cn );
					Object key = TclUtil.GetObject( value.toString() );

					if ( childName.equals( "ueinfocondition" ) )
					{
						if ( !( key instanceof UeInfoCondition ) )
						{
							throw TclUtil.GenericException( "Value is not a UeInfoCondition handle" );
						}
						UeInfoCondition c = (UeInfoCondition)key;

						// An index inside the list replaces that condition; any other index,
						// including a negative one, appends.
						if ( attr.index >= 0 && attr.index < conditions.size() )
						{
							conditions.set( attr.index, c);
						}
						else
						{
							conditions.add (c);
						}
					}
					else
					{
						throw TclUtil.UnknownChild( tclName, childName );
					}
				}
				else
				{
					throw TclUtil.UnknownAttribute( tclName, cn );
				}
			}
		}
		catch ( NumberFormatException e )
		{
			// Number parsing errors raised while handling the value are reported as a non-integer
			// Tcl value.
			throw TclUtil.NotAnInteger( value );
		}
	}
}
