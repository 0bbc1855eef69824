/*
 * Holds the client and server settings for one adaptive bit-rate media stream and exposes them to
 * Tcl scripts through TclAccess. Tcl reads go through getAttribute and getAllAttributes, and
 * writes go through setAttribute, which checks enumerated strings and integer ranges field by
 * field. validateInfo then applies whole-object rules that depend on configServer and shape, and
 * dumpTclConfig writes the settings back out as Tcl options. The three quality TDF selections are
 * IdNamePair objects that setAttribute edits in place, which is why copyFrom gives each copy its
 * own pairs. The object has no children, so every child operation throws.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

import static com.minobex.sp.common.Strings.GTEandLTE;
import static com.minobex.sp.common.TclUtil.CheckRange;
import static com.minobex.sp.common.TclUtil.CreatePair;
import static com.minobex.sp.common.TclUtil.DisplayTrace;
import static com.minobex.sp.common.TclUtil.NoChildrenMsg;
import static com.minobex.sp.common.TclUtil.ParseBoolean;
import static com.minobex.sp.common.TclUtil.ParseInt;
import static com.minobex.sp.common.TclUtil.UnknownAttribute;

public class AbrMediaInfo implements TclAccess
{
    public static final String DWNLOAD_AUTO = "auto";
    public static final String DWNLOAD_HI = "high";
    public static final String DWNLOAD_MED = "med";
    public static final String DWNLOAD_LO = "low";
    /**
     * Accepted values for ClnDwnloadQual, checked by setAttribute through CheckRange.
     */
    public static final String[] DWNLOAD_QUAL = {DWNLOAD_AUTO, DWNLOAD_HI, DWNLOAD_MED, DWNLOAD_LO};   
    public static final String SEG_3GP = "3gp";
    public static final String SEG_MP4 = "mp4";
    public static final String SEG_FLV = "flv";
    public static final String SEG_TS = "ts";
    /**
     * Accepted values for SvrSegType, checked by setAttribute.
     */
    public static final String[] SEG_TYPES = {SEG_3GP, SEG_MP4, SEG_FLV, SEG_TS};
    /**
     * Accepted values for SvrDwnlinkMbrShape; validateInfo tests shape against these same three
     * strings to pick the deviation range.
     */
    public static final String[] ABR_DIST = {"Fixed", "Uniform", "Normal"};       
    public static final String MANIFEST_DYNAMIC = "dynamic";
    public static final String MANIFEST_STATIC = "static";
    /**
     * Accepted values for SvrManifestType, checked by setAttribute.
     */
    public static final String[] MANIFEST_TYPES = {MANIFEST_DYNAMIC, MANIFEST_STATIC};
    
    public String             remoteFile          = "/program";
    public String             dwnloadQuality      = DWNLOAD_AUTO;         
    public boolean            clientManifestCompressed = false;
    public boolean            configServer     = true;  
    /**
     * Segment length in seconds; both setAttribute and validateInfo keep it within 1 to 60.
     */
    public int                segLen              = 10;        
    public String             segType             = SEG_3GP;
    public String             manifestType        = MANIFEST_DYNAMIC;
    public boolean            svrCompressManifest = false;
    /**
     * Downlink maximum bit rate, kept within 1 to 10000 by both setAttribute and validateInfo.
     */
    public int                dwnlinkMbr          = 1000;     
    public String             shape               = "Fixed";             
    /**
     * Deviation paired with shape; setAttribute accepts 0 to 100 for any shape, while validateInfo
     * narrows this to 1 to 99 for Uniform and ignores it for Fixed.
     */
    public int                dev                 = 10; 
    /**
     * Quality TDF selections held as a library id plus a name. The -1 id and empty-name defaults
     * fail validateInfo when configServer is true, so a server configuration needs all three names
     * set.
     */
    public IdNamePair         lowQualTdf          = new IdNamePair(-1, ""); 
    public IdNamePair         medQualTdf          = new IdNamePair(-1, "");  
    public IdNamePair         hiQualTdf           = new IdNamePair(-1, ""); 

    public AbrMediaInfo()
    {}
    
    /**
     * Package-private copy constructor; delegates to copyFrom so the copy owns separate TDF pairs.
     */
    AbrMediaInfo(AbrMediaInfo abrMediaInfo)
    {
        copyFrom(abrMediaInfo);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // Also rejects null, since instanceof is false for null.
        if (!(obj instanceof AbrMediaInfo))
        {
            return false;
        }
        
        AbrMediaInfo c = (AbrMediaInfo)obj;
        
        if (!this.remoteFile.equals(c.remoteFile)                   || 
                !this.dwnloadQuality.equals(c.dwnloadQuality)       ||
                this.configServer != c.configServer                 || 
                this.segLen != c.segLen                             || 
                !this.segType.equals(c.segType)                     || 
                !this.manifestType.equals(c.manifestType)           || 
                this.dwnlinkMbr != c.dwnlinkMbr                     || 
                !this.shape.equals(c.shape)                         || 
                this.dev != c.dev                                   ||   
                this.clientManifestCompressed != c.clientManifestCompressed ||
                this.svrCompressManifest != c.svrCompressManifest)
        {
            return false;
        }
        
        // Each TDF pair matches when both sides hold the same reference, or else when id and name
        // are equal. Contents must be compared because copyFrom builds new IdNamePair objects, so
        // a copy never shares pair references with its source.
        if(this.medQualTdf != c.medQualTdf && (this.medQualTdf.getId() != c.medQualTdf.getId() ||
                !this.medQualTdf.getName().equals(c.medQualTdf.getName())))
        {
            return false;
        }
        if(this.lowQualTdf != c.lowQualTdf && (this.lowQualTdf.getId() != c.lowQualTdf.getId() ||
                !this.lowQualTdf.getName().equals(c.lowQualTdf.getName())))
        {
            return false;
        }
        if(this.hiQualTdf != c.hiQualTdf && (this.hiQualTdf.getId() != c.hiQualTdf.getId() ||
                !this.hiQualTdf.getName().equals(c.hiQualTdf.getName())))
        {
            return false;
        }
        
        return true;
    }
    
    void copyFrom(AbrMediaInfo c)
    {
        this.remoteFile = c.remoteFile;
        this.dwnloadQuality = c.dwnloadQuality;
        this.configServer = c.configServer;
        this.segLen = c.segLen;
        this.segType = c.segType;
        this.manifestType = c.manifestType;
        this.dwnlinkMbr = c.dwnlinkMbr;
        this.shape = c.shape;
        this.dev = c.dev;
        this.clientManifestCompressed = c.clientManifestCompressed;
        this.svrCompressManifest = c.svrCompressManifest;

        // Each non-null pair is rebuilt with the IdNamePair copy constructor, giving this object
        // its own instance. Later setId or setName calls from setAttribute on one object therefore
        // do not reach the other; a null source pair is carried over as null.
        if(c.lowQualTdf != null)
        {
            this.lowQualTdf = new IdNamePair(c.lowQualTdf);
        }
        else
        {
            this.lowQualTdf = null;
        }
        if(c.medQualTdf != null)
        {
            this.medQualTdf = new IdNamePair(c.medQualTdf);
        }
        else
        {
            this.medQualTdf = null;
        }
        if(c.hiQualTdf != null)
        {
            this.hiQualTdf = new IdNamePair(c.hiQualTdf);
        }
        else
        {
            this.hiQualTdf = null;
        }
    }
    
    /**
     * Returns null when every rule passes, otherwise the message for the first rule that fails, so
     * the order of the checks decides which error is reported.
     */
    public String validateInfo()
    {
        // The remote file is required whether or not the server is configured.
        if (this.remoteFile == null || this.remoteFile.length() == 0)
        {
            return "Invalid ABR Media Remote File";
        }          
        
        // The remaining rules apply only to server settings; with configServer false, any TDF,
        // segment, bit-rate or shape values pass.
        if (this.configServer)
        {
            if (null == this.hiQualTdf || this.hiQualTdf.getName().length() == 0)
            {
                return "Invalid ABR Media High Quality TDF selection";
            }
            if (null == this.medQualTdf || this.medQualTdf.getName().length() == 0)
            {
                return "Invalid ABR Media Medium Quality TDF selection";
            }
            if (null == this.lowQualTdf || this.lowQualTdf.getName().length() == 0)
            {
                return "Invalid ABR Media Low Quality TDF selection";
            }
            if (this.segLen < 1 || this.segLen > 60)
            {
                return GTEandLTE("ABR Media Segment Length (s)", "1", "60");
            }
            if (this.dwnlinkMbr < 1 || this.dwnlinkMbr > 10000)
            {
                return GTEandLTE("ABR Media Downlink Max Bit Rate", "1", "10000");
            }
            // The deviation range depends on shape: Uniform needs 1 to 99, Normal allows 0 to 100,
            // and Fixed skips the check. For example, shape Uniform with dev 0 passes setAttribute
            // (range 0 to 100) but is rejected here.
            if ("Uniform".equals(this.shape))
            {
                if (this.dev < 1 || this.dev > 99)
                {
                    return GTEandLTE("ABR Media Maximum Deviation", "1", "99");
                }
            }
            else if ("Normal".equals(this.shape))
            {    
                if (this.dev < 0 || this.dev > 100)
                {
                    return GTEandLTE("ABR Media Standard Deviation", "0", "100");
                }
            }
            else if (!"Fixed".equals(this.shape))
            {
                // Reached only for a shape outside the three ABR_DIST names, which setAttribute
                // blocks, so such a value comes from a direct write to the public field or a copy
                // of one.
                return "Invalid Shape";
            }  
        }            
        return null;
    }
    
    /**
     * Appends the settings as Tcl options. prefix is written before every option and must carry
     * any separator, since nothing else is placed between one option's value and the next option.
     */
    public void dumpTclConfig(String prefix, StringBuilder sb)
    {        
        sb.append("\n\n### ABR Media Information\n");
        sb.append(prefix+"-ClnDwnloadQual").append(" ").append(this.dwnloadQuality);
        sb.append(prefix+"-ClnManifestComp").append(" ").append(this.clientManifestCompressed);
        // The remote file is wrapped in quotes so that a path with spaces stays one Tcl word.
        sb.append(prefix+"-ClnRemoteFile \"").append(this.remoteFile).append("\"");
        sb.append(prefix+"-ConfigSvr ").append(this.configServer);
        // Server options are written only when configServer is true, matching validateInfo, which
        // checks the three TDF pairs for null only in that case; the lines below dereference those
        // pairs.
        if (this.configServer)
        {
            sb.append(prefix+"-SvrCompManifest").append(" ").append(this.svrCompressManifest);
            sb.append(prefix+"-SvrDwnlinkMbr").append(" ").append(this.dwnlinkMbr);
            sb.append(prefix+"-SvrDwnlinkMbrDev").append(" ").append(this.dev);
            sb.append(prefix+"-SvrDwnlinkMbrShape").append(" ").append(this.shape);
            // Each TDF library id and its name share one prefix: the name option follows on the
            // same line after two spaces, with the name escaped through XMLHandler.EscapeForTcl
            // inside quotes.
            sb.append(prefix+"-SvrHiQTdfLibrary").append(" ").append(this.hiQualTdf.getId()).append("  -SvrHiQTdfName \"");
            sb.append(XMLHandler.EscapeForTcl(this.hiQualTdf.getName())).append("\"");
            sb.append(prefix+"-SvrLoQTdfLibrary").append(" ").append(this.lowQualTdf.getId()).append("  -SvrLoQTdfName \"");
            sb.append(XMLHandler.EscapeForTcl(this.lowQualTdf.getName())).append("\"");
            sb.append(prefix+"-SvrManifestType").append(" ").append(this.manifestType);
            sb.append(prefix+"-SvrMedQTdfLibrary").append(" ").append(this.medQualTdf.getId()).append("  -SvrMedQTdfName \"");
            sb.append(XMLHandler.EscapeForTcl(this.medQualTdf.getName())).append("\"");
            sb.append(prefix+"-SvrSegLen").append(" ").append(this.segLen);
            sb.append(prefix+"-SvrSegType").append(" ").append(this.segType);        
        }
        sb.append("\n");         
    }
    
    ///////////// TclAccess Implementation
    
    @Override
    public TclObject getAllAttributes() throws TclException
    {
        // Lists every attribute, server ones included, whatever configServer is, using the same
        // option names as dumpTclConfig.
        TclUtil u = new TclUtil();
        u.add("ClnDwnloadQual", dwnloadQuality);
        u.add("ClnManifestComp", clientManifestCompressed);
        u.add("ClnRemoteFile", remoteFile);
        u.add("ConfigSvr", configServer);
        u.add("SvrCompManifest", svrCompressManifest);
        u.add("SvrDwnlinkMbr", dwnlinkMbr);
        u.add("SvrDwnlinkMbrDev", dev);
        u.add("SvrDwnlinkMbrShape", shape);
        u.add("SvrHiQTdfLibrary", hiQualTdf.getId()); 
        u.add("SvrHiQTdfName", hiQualTdf.getName()); 
        u.add("SvrLoQTdfLibrary", lowQualTdf.getId()); 
        u.add("SvrLoQTdfName", lowQualTdf.getName());
        u.add("SvrManifestType", manifestType); 
        u.add("SvrMedQTdfLibrary", medQualTdf.getId()); 
        u.add("SvrMedQTdfName", medQualTdf.getName()); 
        u.add("SvrSegLen", segLen); 
        u.add("SvrSegType", segType); 
        return u.getList();
    }
        
    @Override
    public TclObject getAttribute(TclJavaObjectRef theDottedAttr) throws TclException
    {
        String mType = "AbrMediaInfo";
        // Names are lowercased first, so matching is case-insensitive while the returned pair uses
        // the mixed-case name; for example, clnremotefile and CLNREMOTEFILE both return a
        // ClnRemoteFile pair.
        String attr = theDottedAttr.name.toLowerCase();
        // This object has no children, so the children name and any children- prefixed form are
        // refused with NoChildrenMsg instead of falling through to the unknown-attribute error.
        if (attr.equals("children") || attr.startsWith("children-")) { throw NoChildrenMsg(mType); }
        
        if (attr.equals("clndwnloadqual"))
        {
            return CreatePair("ClnDwnloadQual", this.dwnloadQuality);            
        }
        else if (attr.equals("clnmanifestcomp"))
        {
            return CreatePair("ClnManifestComp", this.clientManifestCompressed);            
        }
        else if (attr.equals("clnremotefile"))
        {
            return CreatePair("ClnRemoteFile", this.remoteFile);            
        }
        else if (attr.equals("configsvr"))
        {
            return CreatePair("ConfigSvr", this.configServer);            
        }
        else if (attr.equals("svrcompmanifest"))
        {
            return CreatePair("SvrCompManifest", this.svrCompressManifest);            
        }    
        else if (attr.equals("svrloqtdflibrary"))
        {
            return CreatePair("SvrLoQTdfLibrary", this.lowQualTdf.getId());            
        }    
        else if (attr.equals("svrloqtdfname"))
        {
            return CreatePair("SvrLoQTdfName", this.lowQualTdf.getName());            
        }  
        else if (attr.equals("svrmedqtdflibrary"))
        {
            return CreatePair("SvrMedQTdfLibrary", this.medQualTdf.getId());            
        }    
        else if (attr.equals("svrmedqtdfname"))
        {
            return CreatePair("SvrMedQTdfName", this.medQualTdf.getName());            
        }  
        else if (attr.equals("svrhiqtdflibrary"))
        {
            return CreatePair("SvrHiQTdfLibrary", this.hiQualTdf.getId());            
        }    
        else if (attr.equals("svrhiqtdfname"))
        {
            return CreatePair("SvrHiQTdfName", this.hiQualTdf.getName());            
        } 
        else if (attr.equals("svrseglen"))
        {
            return CreatePair("SvrSegLen", this.segLen);            
        } 
        else if (attr.equals("svrsegtype"))
        {
            return CreatePair("SvrSegType", this.segType);            
        } 
        else if (attr.equals("svrmanifesttype"))
        {
            return CreatePair("SvrManifestType", this.manifestType);            
        }
        else if (attr.equals("svrdwnlinkmbr"))
        {
            return CreatePair("SvrDwnlinkMbr", this.dwnlinkMbr);            
        }
        else if (attr.equals("svrdwnlinkmbrshape"))
        {
            return CreatePair("SvrDwnlinkMbrShape", this.shape);            
        }
        else if (attr.equals("svrdwnlinkmbrdev"))
        {
            return CreatePair("SvrDwnlinkMbrDev", this.dev);            
        }
        // Any name not matched above, such as a misspelled option, ends here.
        throw UnknownAttribute(mType, attr);
    }
    
    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> attrChainList) throws TclException
    {
        // Child navigation is traced and then refused, since the object has no children.
        DisplayTrace(attrChainList);
        throw NoChildrenMsg("AbrMediaInfo");
    }
        
    @Override
    public void setAttribute(TclJavaObjectRef theAttrObj, TclObject theValueObj) throws TclException
    {
        String mType = "AbrMediaInfo";
        // Same case-insensitive lookup and children rejection as getAttribute.
        String attr = theAttrObj.name.toLowerCase();
        if (attr.equals("children") || attr.startsWith("children-")) { throw NoChildrenMsg(mType); }
        
        if (attr.equals("clndwnloadqual"))
        {
            // Enumerated fields take the value CheckRange returns after testing the input against
            // the matching array, here DWNLOAD_QUAL.
            this.dwnloadQuality = CheckRange("ClnDwnloadQual", theValueObj.toString(), DWNLOAD_QUAL);             
        }
        else if (attr.equals("clnmanifestcomp"))
        {
            this.clientManifestCompressed = ParseBoolean(theValueObj);            
        }       
        else if (attr.equals("clnremotefile"))
        {
            // Stored without checks; an empty path is caught only later by validateInfo.
            this.remoteFile = theValueObj.toString();            
        }
        else if (attr.equals("configsvr"))
        {
            this.configServer = ParseBoolean(theValueObj);            
        }
        else if (attr.equals("svrcompmanifest"))
        {
            this.svrCompressManifest = ParseBoolean(theValueObj);            
        }
        else if (attr.equals("svrmedqtdflibrary"))
        {
           // TDF ids and names are set on the existing IdNamePair objects rather than replacing
           // them, so the id and the name are two separate Tcl writes to the same pair.
           this.medQualTdf.setId(ParseInt(theValueObj));          
        }
        else if (attr.equals("svrmedqtdfname"))
        {
           this.medQualTdf.setName(theValueObj.toString());          
        }
        else if (attr.equals("svrhiqtdflibrary"))
        {
           this.hiQualTdf.setId(ParseInt(theValueObj));          
        }
        else if (attr.equals("svrhiqtdfname"))
        {
           this.hiQualTdf.setName(theValueObj.toString());          
        }
        else if (attr.equals("svrloqtdflibrary"))
        {
           this.lowQualTdf.setId(ParseInt(theValueObj));          
        }
        else if (attr.equals("svrloqtdfname"))
        {
           this.lowQualTdf.setName(theValueObj.toString());          
        }
        else if (attr.equals("svrseglen"))
        {
            // The value is parsed into a local and assigned only after CheckRange, so if ParseInt
            // or CheckRange throws, the field keeps its old value; the 1 to 60 range mirrors
            // validateInfo.
            int v = ParseInt(theValueObj); 
            CheckRange("SvrSegLen", v, 1L, 60L);
            this.segLen = v;
        } 
        else if (attr.equals("svrsegtype"))
        {
            this.segType = CheckRange("SvrSegType", theValueObj.toString(), SEG_TYPES);         
        }        
        else if (attr.equals("svrmanifesttype"))
        {
            this.manifestType = CheckRange("SvrManifestType", theValueObj.toString(), MANIFEST_TYPES);         
        }        
        else if (attr.equals("svrdwnlinkmbr"))
        {
            int v = ParseInt(theValueObj);
            CheckRange("SvrDwnlinkMbr", v, 1L, 10000L);
            this.dwnlinkMbr = v;
        }
        else if (attr.equals("svrdwnlinkmbrshape"))
        {
            // Checked against ABR_DIST, so a shape set this way is always one of the three names
            // validateInfo handles.
            this.shape = CheckRange("SvrDwnlinkMbrShape", theValueObj.toString(), ABR_DIST);         
        }        
        else if (attr.equals("svrdwnlinkmbrdev"))
        {
            int v = ParseInt(theValueObj);
            // Accepts 0 to 100 whatever the shape, the widest of validateInfo's ranges; the
            // shape-specific limits are applied only there.
            CheckRange("SvrDwnlinkMbrDev", v, 0L, 100L);
            this.dev = v;
        }  
        else  { throw UnknownAttribute(mType, attr); }        
    }

    @Override
    public void deleteChild(TclJavaObjectRef childHandle) throws TclException
    {
        // Child deletion is refused, as this type has no child objects.
        throw NoChildrenMsg("AbrMediaInfo");
    }
    
    @Override
    public TclAccess create(String childName, TclObject... attrs) throws TclException
    {
        // Child creation is refused for the same reason as deleteChild.
        throw NoChildrenMsg("AbrMediaInfo");
    }
}
