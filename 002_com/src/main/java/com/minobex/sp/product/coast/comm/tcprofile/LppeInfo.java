/*
 * Holds the LPPe client and server enable flags plus four test data file selections, each an
 * id/name pair, and exposes them to Tcl as named attributes. The four pairs are created once and
 * never replaced. The refs table points at those same objects, so the generic Tcl list, get and
 * set code reads and writes the live fields through it. validateInfo and dumpTclConfig look at a
 * side's two files only when that side's flag is set.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * LPPe client/server enables and test data file settings, accessible from Tcl
 */
public class LppeInfo extends TclAccessBase
{
    public boolean lppeClnEn = false;
    public boolean lppeSrvEn = false;
    
    /**
     * Id -1 with an empty name is the unset state; only the empty name is what ValidateIdNamePair
     * rejects.
     */
    public IdNamePair lppClnLppeNodeCfgFile    = new IdNamePair(-1, "");
    public IdNamePair lppClnLppeSessionCfgFile = new IdNamePair(-1, "");
    public IdNamePair lppSrvLppeNodeCfgFile    = new IdNamePair(-1, "");
    public IdNamePair lppSrvLppeSessionCfgFile = new IdNamePair(-1, "");
    
    /**
     * Returns desc followed by an error phrase when the pair is missing or its name is empty, and
     * null when it passes; the id is never looked at, so id -1 with a non-empty name passes.
     */
    private static final String ValidateIdNamePair(String desc, IdNamePair pair)
    {
        if(pair == null || pair.getName().length() == 0)
        {
            return desc + " Test Data file Invalid";
        }
        return null;
    }
    
    /**
     * Field initializers run in textual order, so the four pairs already exist here and this array
     * holds those same objects. The second argument is the Tcl attribute stem: "Library" is
     * appended for the id and "Name" for the name, so LppClnLppeNodeCfgFileLibrary maps to the
     * client node pair's id.
     */
    private final GenericTclRef[] refs =
    {
        GenericTclRef.Of("LPPe Client Node Test Data File", "LppClnLppeNodeCfgFile", lppClnLppeNodeCfgFile),
        GenericTclRef.Of("LPPe Client Session Test Data File", "LppClnLppeSessionCfgFile", lppClnLppeSessionCfgFile),
        GenericTclRef.Of("LPPe Server Node Test Data File", "LppSrvLppeNodeCfgFile", lppSrvLppeNodeCfgFile),
        GenericTclRef.Of("LPPe Server Session Test Data File", "LppSrvLppeSessionCfgFile", lppSrvLppeSessionCfgFile)
    };
    
   
    public LppeInfo()
    {
        super("LppeInfo");
    }
    
    public LppeInfo(LppeInfo rhs)
    {
        super("LppeInfo");
        copyFrom(rhs);
    }
    
    /**
     * Each pair's id and name are copied into this object's own pairs instead of sharing rhs's
     * objects, so later edits to one side do not show up in the other.
     */
    public void copyFrom(LppeInfo rhs)
    {
        lppeClnEn = rhs.lppeClnEn;
        lppeSrvEn = rhs.lppeSrvEn;
        // Setting values in place, rather than assigning rhs's pairs, keeps the refs array bound
        // to the fields this object actually uses.
        lppClnLppeNodeCfgFile.setId(rhs.lppClnLppeNodeCfgFile.getId());
        lppClnLppeNodeCfgFile.setName(rhs.lppClnLppeNodeCfgFile.getName());
        lppClnLppeSessionCfgFile.setId(rhs.lppClnLppeSessionCfgFile.getId());
        lppClnLppeSessionCfgFile.setName(rhs.lppClnLppeSessionCfgFile.getName());
        lppSrvLppeNodeCfgFile.setId(rhs.lppSrvLppeNodeCfgFile.getId());
        lppSrvLppeNodeCfgFile.setName(rhs.lppSrvLppeNodeCfgFile.getName());
        lppSrvLppeSessionCfgFile.setId(rhs.lppSrvLppeSessionCfgFile.getId());
        lppSrvLppeSessionCfgFile.setName(rhs.lppSrvLppeSessionCfgFile.getName());
    }
    

    /**
     * Any exception while comparing is printed and treated as not equal; null and other types fail
     * the instanceof test and give false.
     */
    @Override
    public final boolean equals(Object obj)
    {
        try
        {
            if (obj instanceof LppeInfo)
            {
                return _equals((LppeInfo) obj);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Stops at the first difference; file pairs are compared even for a side whose flag is off.
     */
    private boolean _equals(LppeInfo rhs)
    {
        if (rhs.lppeClnEn != lppeClnEn) return false;
        if (rhs.lppeSrvEn != lppeSrvEn) return false;
        if (!lppClnLppeSessionCfgFile.equalTo(rhs.lppClnLppeSessionCfgFile)) return false;
        if (!lppClnLppeNodeCfgFile.equalTo(rhs.lppClnLppeNodeCfgFile)) return false;
        if (!lppSrvLppeNodeCfgFile.equalTo(rhs.lppSrvLppeNodeCfgFile)) return false;
        if (!lppSrvLppeSessionCfgFile.equalTo(rhs.lppSrvLppeSessionCfgFile)) return false;
        
        return true;
    }
    
    /**
     * Returns the first error found, or null. Checks run client node, client session, server node,
     * server session, and only for enabled sides; with lppeClnEn true, a named client node and an
     * empty client session name, the client session message comes back and empty server names are
     * ignored.
     */
    public String validateInfo(){
        
        if (lppeClnEn) {
            String result = ValidateIdNamePair("LPPe Client Node Test Data File", lppClnLppeNodeCfgFile);
            if(result != null) return result;
            result = ValidateIdNamePair("LPPe Client Session Test Data File", lppClnLppeSessionCfgFile);
            if(result != null) return result;
        }
        if (lppeSrvEn) {
            String result = ValidateIdNamePair("LPPe Server Node Test Data File", lppSrvLppeNodeCfgFile);
            if(result != null) return result;
            result = ValidateIdNamePair("LPPe Server Session Test Data File", lppSrvLppeSessionCfgFile);
            if(result != null) return result;
        }
        return null;
    }

    //
    // TclAccess 
    //

    @Override
    public TclObject getAllAttributes() throws TclException
    {
        // Both flags come first, then a Library (id) and a Name attribute for each refs entry, for
        // all four pairs whatever the flags.
        TclUtil list = new TclUtil();
        
        list.add("LppSrvLppeEn", lppeSrvEn);
        list.add("LppClnLppeEn", lppeClnEn);
        
        for(GenericTclRef ref : refs)
        {
            list.add(ref.tcl + "Library", ((IdNamePair)ref.ref).getId());
            list.add(ref.tcl + "Name", ((IdNamePair)ref.ref).getName());
        }
        return list.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef key) throws TclException
    {
        // Matching is case-insensitive: the key is lowercased and compared with lowercase literals
        // or equalsIgnoreCase, while the reply uses the mixed-case attribute name.
        String name = key.name.toLowerCase();
        if (name.equals("children") || name.startsWith("children-")) { throw TclUtil.NoChildrenMsg("LppeInfo"); }
        if (name.equals("lppsrvlppeen")) { return TclUtil.CreatePair("LppSrvLppeEn", lppeSrvEn); }
        if (name.equals("lppclnlppeen")) { return TclUtil.CreatePair("LppClnLppeEn", lppeClnEn); }
        
        for(GenericTclRef ref : refs)
        {
            String rName = ref.tcl + "Library";
            if(rName.equalsIgnoreCase(name))
                return TclUtil.CreatePair(rName, ((IdNamePair)ref.ref).getId());
            rName = ref.tcl + "Name";
            if(rName.equalsIgnoreCase(name))
                return TclUtil.CreatePair(rName, ((IdNamePair)ref.ref).getName());
        }
        
        throw TclUtil.UnknownWritableAttribute("LppeInfo", name);
    }

    @Override
    public void setAttribute(TclJavaObjectRef key, TclObject newValue) throws TclException
    {
        String name = key.name.toLowerCase();
        if (name.equals("children") || name.startsWith("children-")) { throw TclUtil.NoChildrenMsg("LppeInfo"); }
        if(name.equals("lppsrvlppeen")) this.lppeSrvEn = TclUtil.ParseBoolean(newValue);
        else if(name.equals("lppclnlppeen")) this.lppeClnEn = TclUtil.ParseBoolean(newValue);
        else
        {
            // fnd records whether any stem matched; the loop does not stop at a match, but no two
            // of the eight names are alike, so at most one branch runs.
            boolean fnd = false;
            for(GenericTclRef ref : refs)
            {
                if((ref.tcl + "Library").equalsIgnoreCase(name))
                {
                    // A Library value is parsed as an integer and stored as the id; a Name value
                    // is stored as the Tcl object's string with no check, so an empty name is only
                    // caught later by validateInfo.
                    fnd = true; ((IdNamePair)ref.ref).setId(TclUtil.ParseInt(newValue));
                }
                if((ref.tcl + "Name").equalsIgnoreCase(name))
                {
                    fnd = true; ((IdNamePair)ref.ref).setName(newValue.toString());
                }
            }
            if(!fnd)
            {
                throw TclUtil.UnknownWritableAttribute("LppeInfo", name);
            }
        }
    }
    
    //
    // TCL Dump
    //
    
    public void dumpTclConfig(String prefix, StringBuilder w)
    {
        // Writes a header, both flags, then each enabled side's two Library ids and quoted,
        // Tcl-escaped Names; a disabled side contributes no file lines. Every option starts with
        // prefix and nothing else is put between options.
        w.append("\n\n### LPPe Information\n");
        w.append(prefix + "-LppSrvLppeEn " + lppeSrvEn);
        w.append(prefix + "-LppClnLppeEn " + lppeClnEn);
        if( lppeClnEn )
        {
            w.append(prefix + "-LppClnLppeNodeCfgFileLibrary "  + lppClnLppeNodeCfgFile.getId());
            w.append(prefix + "-LppClnLppeNodeCfgFileName \""   + TclUtil.EscapeForTcl(lppClnLppeNodeCfgFile.getName()) + "\"");
            w.append(prefix + "-LppClnLppeSessionCfgFileLibrary "   + lppClnLppeSessionCfgFile.getId());
            w.append(prefix + "-LppClnLppeSessionCfgFileName \""    + TclUtil.EscapeForTcl(lppClnLppeSessionCfgFile.getName()) + "\"");
        }
        if( lppeSrvEn )
        {  
            w.append(prefix + "-LppSrvLppeNodeCfgFileLibrary "  + lppSrvLppeNodeCfgFile.getId());
            w.append(prefix + "-LppSrvLppeNodeCfgFileName \""   + TclUtil.EscapeForTcl(lppSrvLppeNodeCfgFile.getName()) + "\"");
            w.append(prefix + "-LppSrvLppeSessionCfgFileLibrary "   + lppSrvLppeSessionCfgFile.getId());
            w.append(prefix + "-LppSrvLppeSessionCfgFileName \""    + TclUtil.EscapeForTcl(lppSrvLppeSessionCfgFile.getName()) + "\"");
        }
        w.append("\n");
    }
}
