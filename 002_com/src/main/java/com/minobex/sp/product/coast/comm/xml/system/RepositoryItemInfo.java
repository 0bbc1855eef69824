package com.minobex.sp.product.coast.comm.xml.system;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * A data object that holds the information about an item in the repository.<br>
 * The input parameters for validation are immutable Strings and a list of Strings which are also not changed.
 */
public class RepositoryItemInfo
{
	/**
	 * Names are 1 to this many characters after trimming; IsValidName rejects longer ones with
	 * NAME_LENGTH.
	 */
	public static final int MAX_NAME_LENGTH = 64;
	public static final int MAX_KEYWORD_LENGTH = 30;
	public static final int MAX_DESCRIPTION_LENGTH = 1024;
	public static final String REPO_PATH   = "/repo";
	
	/**
	 * One character allowed after the first in a name; the first character is checked separately
	 * against letters, digits and space only.
	 */
	public static final String NAME_CHAR = "[a-zA-Z0-9_\\-+=@#%^\\[\\],.~ ]";
	/**
	 * Printable ASCII from space through tilde; tabs, newlines and non-ASCII characters fail
	 * description validation.
	 */
	public static final String DESC_CHAR = "[\\x20-\\x7E]";
	/**
	 * One keyword character; no space, so a keyword is a single token.
	 */
	public static final String KEYWORD_CHAR = "[a-zA-Z0-9_\\-']";
	public static final String KEYWORDS_CHAR = "[a-zA-Z0-9_\\-' ]"; // keyword or spaces
	/**
	 * Zero or more name characters, applied to the name after its first character.
	 */
	public static final String NAME_CHARS = NAME_CHAR + "*";
	public static final String DESC_CHARS = DESC_CHAR + "*";
	public static final String KEYWORD_CHARS = KEYWORD_CHAR + "*";

	public static final String VALID_NAME_CHARS 	= "Name must consist of valid File Name characters and must begin with an alphanumeric";
	public static final String VALID_KEYWORD_CHARS = "Keywords must consist of valid letters, numbers, underscores, and dashes only";
	public static final String VALID_DESC_CHARS	 	= "Description must consist of up to " + MAX_DESCRIPTION_LENGTH + " valid ASCII characters";
	public static final String NO_NAME_ENTERED  	= "No name entered";
	public static final String NAME_LENGTH 			= "Name must be " + MAX_NAME_LENGTH + " characters or less";
	public static final String VALID_KEYWORD_LEN   	= "Keywords must be 1 to " + MAX_KEYWORD_LENGTH + " characters each";

	
	/** The unique identifier for the item. Valid values are non-negative. Negative values are invalid identifiers. */
	private int id;
	
	/** The type of the item such as master session, group session, message, etc. This allows the GUI to find the repository element for the appropriate service provider instance. */
	private final int type;
	
	/** The UID (component ID from SMS) of the user that owns the item. */
	private int uid;
	
    /// The name of the item.
    ///     Names must be 64 characters or less and have the following constraints:
    ///         Must begin with alpha, numeric or a space
    ///         Consists of alpha-numeric, space or _ - + = @ # % ^ [ ] , . ~ characters
	private String name;

	/** The description of the item. */
	private String description;
    
	/** The save level (last save date) of the item as determined by the repository service provider. The format is defined by that provider. */
	private int saveLevel;
    
	/** The first metadata field for the item as determined by the repository service provider. The format is defined by that provider. */
	private String meta1;
    
	/** The second metadata field for the item as determined by the repository service provider. The format is defined by that provider. */
	private String meta2;
	
	/** The third metadata field for the item as determined by the repository service provider. The format is defined by that provider. */
	private String meta3;
	
	/** The fourth metadata field for the item as determined by the repository service provider. The format is defined by that provider. */
	private String meta4;
	
	/** True if the item is blocked (cannot be used), false if it can be used. */
	private boolean blocked;
	
	/** The version as determined by the repository service provider. */
	private String version;
	
	/** The keywords the user has associated with the repository item. */
	private Vector<String> keywords;
	
	  // Type definitions
	
	/** The item is a master session. */
	public static final int TYPE_MASTER_SESSION = 0;
	
	/** The item is a single session. */
	public static final int TYPE_SESSION = 1;
	
	/** The item is a single session message. */
	public static final int TYPE_MSG_EDITOR = 2;
	
	/** The item is a test case. */
	public static final int TYPE_TEST_CASE = 3;
	
	/** The item is a data message flow. */
	public static final int TYPE_DATA_FLOW = 4;
	
	/** The item is a data profile. */
	public static final int TYPE_DATA_PROFILE = 5;

    /** the item is a test case command sequence */
    public static final int TYPE_TC_SEQUENCE = 6;

    /** the item is a tdf */
	public static final int TYPE_TDF = 7;

	/** the item is a sip flow */
	public static final int TYPE_SIPFLOW = 8;

	/** the item is a dra message flow */
	public static final int TYPE_DRA_MSG_FLOW = 9;

	/** the item is a tc dra odc failure scenario */
	public static final int TYPE_ODC_FAILURE_SCENARIO = 10;

	/** the item is a tc template */
	public static final int TYPE_TC_TEMPLATE = 11;

	/** the item is a dta test case */
	public static final int TYPE_DTA_TC = 12;
	
	/** the item is a dta test */
	public static final int TYPE_DTA_TEST = 13;

	/** the item is a serial test */
	public static final int TYPE_SERIAL_TR = 14;
	

	  // Repository Type Max.
	
	public static final int TYPE_REPO_MAX = 15;
	
	  /**
	   *  The size of the type array. Note that this cannot be used directly by loops that index through
	   *  the array since not every slot contains an actual repository type. This is here for loops
	   *  where the array size is required.
	   */
	
	public static final int TYPE_MAX = TYPE_REPO_MAX;
	
    //  Labels for the GUI.
	  
 	public static final String TYPE_STRINGS[] =
  	{
 		"Test Session",
 		"N/A",
 		"Message Editor",
 		"Test Case",
 		"Data Message Flow",
 		"DMF Profile",
		"TC Command Sequence",
		"Content-TDF",
		"SIP Flow",
		"DRA Message Flow",
		"TC ODC Failure Scenario",
		"TC Template",
		"DTA Test Case",
		"DTA Test Starter",
		"Serial Test Runner"
	};
  
    /**
     * Constructs a repository info object with the specified type and numerous default values (description will be empty, etc).
     * @param type repository item type
     * @throws RuntimeException if the type is negative
     */
    public RepositoryItemInfo( int type )
    {
        // Only negative types are rejected; a type at or above TYPE_REPO_MAX is accepted and
        // getTypeAsString returns "Item" for it.
        if( 0 > type  )
            throw new RuntimeException( "invalid type" );
        
        this.type = type;
        
        // meta3 and meta4 are left at their default of null, the same as meta1 and meta2.
        uid  		= 0;
        name 		= "";
        description = "";
        saveLevel  	= 0;
        blocked 	= false;
        version		= "";
        meta1  	= null;
        meta2  	= null;
        keywords 	= new Vector< String >();
    }
    
    /**
     * Constructs a repository info object with the specified type.
     * @param id unique id for the item
     * @param type repository item type
     * @param uid associated user id
     * @param name name of item
     * @param description description of item
     * @throws RuntimeException if the type is negative
     */
    public RepositoryItemInfo( int id, int type, int uid, String name, String description )
    {
        if( 0 > type  )
        {
            throw new RuntimeException( "invalid type" );
        }
        
        this.id       = id;
        this.type     = type;
        this.uid      = uid;
        // setName trims the name and throws NullPointerException on null, so a null name fails
        // here, after id and type are set.
        setName( name );
        // Assigned directly, so unlike setDescription a null description is not rejected here.
        this.description  = description;
        saveLevel  = 0;
        meta1 = null;
        meta2 = null;
        blocked 	= false;
        version	    = "";
        keywords = new Vector< String >();
    }
    
    /**
     * Copy constructor to create a new object based on an existing one
     * @param item repository info item to make a copy of
     */
    public RepositoryItemInfo( final RepositoryItemInfo item )
    {
        this.id       = item.id;      
        this.type     = item.type;
        this.uid      = item.uid;     
        this.name     = item.name;    
        this.description  = item.description;
        this.saveLevel  = item.saveLevel;
        this.meta1 = item.meta1;
        this.meta2 = item.meta2;
        this.meta3 = item.meta3;
        this.meta4 = item.meta4;
        this.blocked = item.blocked;
        this.version = item.version;
        // The keyword vector is cloned so the copy's list can change without touching the source;
        // the String elements themselves are shared.
        this.keywords = ( Vector< String > )item.keywords.clone();
    }

	/**
	 * @return the unique identifier for the item. Valid values are non-negative. Negative values are invalid identifiers.
	 */
	public final int getId()
	{
		return id;
	}
    
	/**
	 * @return the type of the item such as master session, group session, message, etc. This allows the GUI to find the repository element for the appropriate service provider instance.
	 */
	public final int getType()
	{
		return type;
	}
 
	/**
	 * @return the UID (component ID from SMS) of the user that owns the item.
	 */
	public final int getUid()
	{
		return uid;
	}
   
	/**
	 * @return the name of the item.
	 */
	public final String getName()
	{
		return name;
	}
   
	/**
	 * @return the description of the item.
	 */
	public final String getDescription()
	{
		return description;
	}
   
	/**
	 * @return the save level (last save date) of the item as determined by the repository service provider. The format is defined by that provider.
	 */
	public final int getSaveLevel()
	{
		return saveLevel;
	}
	
	/**
	 * @return the first metadata field for the item as determined by the repository service provider. The format is defined by that provider.
	 */
	public final String getMeta1()
	{
		return meta1;
	}

	/**
	 * @return the second metadata field for the item as determined by the repository service provider. The format is defined by that provider.
	 */
	public final String getMeta2()
	{
		return meta2;
	}

	/**
	 * @return the third metadata field for the item as determined by the repository service provider. The format is defined by that provider.
	 */
	public final String getMeta3()
	{
		return meta3;
	}

	/**
	 * @return the fourth metadata field for the item as determined by the repository service provider. The format is defined by that provider.
	 */
	public final String getMeta4()
	{
		return meta4;
	}

	/**
	 * @return the version as determined by the repository service provider.
	 */
	public final String getVersion()
	{
		return version;
	}

	/**
	 * @return true if the item is blocked (cannot be used), false if it can be used
 	 */
	public final boolean isBlocked()
	{
		return blocked;
	}
	
	/**
	 * @return the save level expressed as a date (the save level is taken to be in seconds since the epoch).
	 */
	public final Date getSaveLevelAsDate()
	{
		// Widened to long before multiplying, so no int overflow occurs; for example 1000000000
		// seconds gives 1000000000000 milliseconds.
		return new Date( ( long )( saveLevel ) * 1000 );
	}
	
	/**
	 * @return the keywords the user has associated with the repository item.
	 */
	public final Vector< String > getKeywords()
	{
		// Returns the live vector, so callers that add to it change this item; the parser relies
		// on this to append keywords.
		return keywords;
	}
	
	/**
	 * @return all keywords space delimited in a string as a convenience for GUI based dialogs.
	 */
	public final String getKeywordsAsString()
	{
		StringBuilder keywordString = new StringBuilder();
		
		for( String keyword : keywords )
		{
			// Every keyword, the last included, is followed by a space, so two keywords "a" and
			// "b" give "a b ".
			keywordString.append( keyword + " " );
		}
		
		return keywordString.toString();
	}
		
   
	/**
	 * @return the label of the repository item type, or "Item" if the type has no label. See in this class the list defined as TYPE_*
	 */
	public final String getTypeAsString()
	{
		// Covers indices 0 to 14; other values, negative ones included, fall back to "Item".
		if( 0 <= type && type < TYPE_STRINGS.length )
		{
			return TYPE_STRINGS[ type ];
		}
		else
		{
			return "Item";
		}
	}

	/** A protected (system) item, which is never copied, moved, renamed or exported: its name starts with an underscore. */
	public final boolean isSystem()
	{
		return name.startsWith( "_" );
	}

	public final void setId( final int value )
	{
		id = value;
	}
    
	public final void setUid( final int value )
	{
		uid = value;
	}
   
	/**
	 * Sets the item name, trimming leading and trailing whitespace.
     * @param value the name to be set
     * @throws NullPointerException if the value is null
     */
    public final void setName( final String value )
    {
        if( null == value )
         {
             throw new NullPointerException("name is null");
         }
         // Only the trimmed value is stored, so getName never has leading or trailing whitespace.
         name = value.trim();
    }
   
	/**
	 * Sets the description of the item.
     * @param description The description of the item.
     * @throws NullPointerException if the description is null
     */
    public final void setDescription( final String description )
	{
		if( null == description )
		{
            throw new NullPointerException( "description is null" );
		}
         this.description = description;
	}
   
	/**
	 * @param value save level as determined by the repository service provider. The format is defined by that provider.
	 */
	public final void setSaveLevel( final int value )
	{
		saveLevel = value;
	}
	
	/**
	 * @param value the first metadata field for the item as determined by the repository service provider. The format is defined by that provider.
	 */
	public final void setMeta1( final String value )
	{
		meta1 = value;
	}
	
	/**
	 * @param value the second metadata field for the item as determined by the repository service provider. The format is defined by that provider.
	 */
	public final void setMeta2( final String value )
	{
		meta2 = value;
	}
	
	/**
	 * @param value the third metadata field for the item as determined by the repository service provider. The format is defined by that provider.
	 */
	public final void setMeta3( final String value )
	{
		meta3 = value;
	}
	
	/**
	 * @param value the fourth metadata field for the item as determined by the repository service provider. The format is defined by that provider.
	 */
	public final void setMeta4( final String value )
    {
        meta4 = value;
    }

	/**
     * @param value true if the item is blocked (cannot be used), false if it can be used
	 */
	public final void setBlocked( final boolean value )
	{
		blocked = value;
	}
	
	/**
	 * @param value the version as determined by the repository service provider.
     * @throws NullPointerException if the version is null
	 */
	public final void setVersion( final String value )
	{
		if( null == value )
		{
            throw new NullPointerException( "version is null" );
		}
		version = value;
	}
	
	/**
	 * Sets the vector of keywords.
     * @param keywords The keywords the user has associated with the repository item.
     * @throws NullPointerException if the keywords is null
     */
    public final void setKeywords( final Vector< String > keywords )
	{
		if( null == keywords )
		{
            throw new NullPointerException( "keywords is null" );
		}
		// The caller's vector is kept, not copied, so later changes by the caller show in this
		// item.
		this.keywords = keywords;
	}
	
	/**
	 * Copies the contents of the source into this 
     * @param source The repository item to copy from.
     * @throws NullPointerException if the source is null
     */
    public final void copyFrom( final RepositoryItemInfo source  )
		{
		  // Type cannot change because it is final, and version is not copied, so this item keeps
		  // its own type and version.
		  saveLevel  = source.saveLevel;
		  description    	= source.description;
		  name          	 	= source.name;
		  uid     		= source.uid;
		  id     		= source.id;
	      meta1 	= source.meta1;
	      meta2  	= source.meta2;
	      meta3  	= source.meta3;
	      meta4  	= source.meta4;
	      blocked   = source.blocked;
		  // Cloned so the two items do not share one keyword list.
		  keywords	= ( Vector< String > )source.keywords.clone() ;
		}

	/**
	 * Validates the internal fields for the item.
	 * @return null if its valid or an error message if not.
	 */
	public final String validate()
	{ 
		// Checks run in order name, description, keywords; only the first failure's message is
		// returned.
		String result = IsValidName( name );	
		
		if( result == null )
		{
			result = IsValidDescription( description );
		}
        
		if( result == null )
		{
			result = IsValidKeywords( keywords );
		}
	 	return result;
	}
    
    /**
     * Nice to have this implemented here so you can put the object in a list and the right thing happens.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
    	return name;
    }
       
	/**
	 * Tests the name and returns NULL if valid, otherwise an error that can be shown to the user.
	 * @param name the name to be validated
	 * @return null if its valid or an error message if not.
	 */
	public final static String IsValidName( final String name )
	{
	  String result = null;
	  // A null name throws NullPointerException instead of returning a message.
	  final int nameLength = name.length();
	  if( 1 > nameLength )
	  {
        result = NO_NAME_ENTERED;
	  }
	  else if( nameLength > MAX_NAME_LENGTH )
	   {
	        result = NAME_LENGTH;
	   }
	  else
	   {
		  name.toCharArray();
		  String firstChar = name.substring( 0, 1 );
		  // The first character may be a letter, digit or space, but not the other punctuation
		  // that NAME_CHAR allows.
		  if( ! firstChar.matches( "[a-zA-Z0-9 ]" ) )
	    	result = VALID_NAME_CHARS;
		  else
		   if( nameLength > 1 && !name.substring( 1 ).matches( NAME_CHARS ) )
				result = VALID_NAME_CHARS;
			  
	   }
      return result;
    }
	
	/**
	 * Tests the description and returns NULL if valid, otherwise an error that can be shown to the user.
	 * @param description the description to be validated
	 * @return null if its valid or an error message if not.
	 */
	public final static String IsValidDescription( final String description )
	{
	  String result = null;
	  // An empty description is valid, because DESC_CHARS matches zero characters.
	  if( description.length() > MAX_DESCRIPTION_LENGTH || !description.matches( DESC_CHARS ) )
		   result = VALID_DESC_CHARS;
      return result;
    }
	
    /**
     * Tests the keywords and returns NULL if valid (no illegal characters or duplicates), otherwise an error that can be shown to the user.
     * @param keywords the list of keywords to be verified
     * @return null if its valid or an error message if not.
     */
    public final static String IsValidKeywords( final Collection< String > keywords )
    {
      String result = null;

      // Go through each keyword and check for any illegal characters and check for duplicates
      
      Set< String > tmpSet = new HashSet< String >();
      
      // Stops at the first bad keyword, so only one error is reported; an empty collection is
      // valid.
      for( String selectedKeyWord : keywords )
      {
		  final int keywordLength = selectedKeyWord.length();
		  // Length is checked before characters, so an empty string reports the length message
		  // rather than the character message.
		  if( keywordLength < 1 || keywordLength > MAX_KEYWORD_LENGTH )
		  {
			result = VALID_KEYWORD_LEN;
			break;
		  }
		  else
		  {
			  if( !selectedKeyWord.matches( KEYWORD_CHARS ) )
			  {
				  result = VALID_KEYWORD_CHARS;
				  break;
			  }
			  else
			  {
				  // Not worried about performance here
				  if( ! tmpSet.add( selectedKeyWord.toUpperCase() ) )
				  {
					  result = "Duplicate keywords not allowed (case insensitive): " + selectedKeyWord; 
					  break;
				  }
			  }
		  }
	  }
	  
	  return result;
	}
}
