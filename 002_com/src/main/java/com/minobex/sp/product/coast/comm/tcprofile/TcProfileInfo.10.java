package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class TcProfileInfo implements TclAccess
{
    final ArrayList<Command>           commands     = new ArrayList<>();
    final ArrayList<IdNamePair>        subProfiles  = new ArrayList<IdNamePair>();
    String dataProtocol;

    final String[]                     pasteBuffers;                           // initial value of each paste buffer
    final int[]                        pasteSizes;                             // size of each paste buffer
    final String[]                     names;                                  // name of each paste buffer

    public  List<Connection5Tuple>     liteConnections = new ArrayList<>();
    public  List<Message>              liteMessages = new ArrayList<>();
    boolean            httpRedirectEn;
    
    // Start http redirect parms 
    final String[]               httpDnsIPs;
    final String[]               httpDnsHostnames;
    // End http redirect parms
    
    boolean clientIgnoresACK3WayHandshake = false;
    
    @Override
    public void deleteChild(TclJavaObjectRef ref) throws TclException 
    {
        // Negative or zero indexes are clamped to 0, so a reference with no index deletes the
        // first item of the named list.
        int index = ref.index <= 0 ? 0 : ref.index;
        final String nameLc = ref.name.toLowerCase();
        if ("command".equals(nameLc))     TclUtil.DeleteListItem(commands, index, "Command");
        else if ("subflow".equals(nameLc))  TclUtil.DeleteListItem(subProfiles, index, "Subflow");
        else  
        {
            if ("connection5tuple".equals(nameLc))
            {
                TclUtil.DeleteListItem(this.liteConnections, index, "Connection5Tuple");  
                // reorder remaining indexes
                for (int ix = 0; ix < this.liteConnections.size(); ix++) this.liteConnections.get(ix).index = ix+1;                
            }
            else
            {
                if ("message".equals(nameLc))
                {
                    TclUtil.DeleteListItem(this.liteMessages, index, "Message"); 
                    // reorder remaining indexes
                    for (int ix = 0; ix < this.liteMessages.size(); ix++) this.liteMessages.get(ix).index = ix+1;                
                }
                else   if (nameLc.equals("enhancedinfo") || nameLc.equals("pastebuffer") || nameLc.equals("tlsinfo") || nameLc.equals("rtpfileinfo"))  
                {
                    throw TclUtil.UndeletableChild("Dmf", nameLc);
                }
                else if ("http".equals(this.dataProtocol) && nameLc.equals("httpdnsentry") && this.httpRedirectEn)
                {
                    throw TclUtil.UndeletableChild("Dmf", nameLc);
                }
                else throw TclUtil.UnknownChild("Dmf", nameLc);
            }
        }

    }

    @Override
    public TclAccess create(String childName, TclObject... attributesList) throws TclException 
    {
        final String nameLc = childName.toLowerCase();
        if      (nameLc.equals("command"))         {final Command c = new Command();          commands.add(c);    return c;}
        else if (nameLc.equals("subflow"))         {final IdNamePair c = new IdNamePair(-1,""); c.setTclInfo("Subflow", "Library"); subProfiles.add(c);  return c;}
        else  
        {
            if (nameLc.equals("connection5tuple"))
            {
                final Connection5Tuple c = new Connection5Tuple();
                // The new connection gets the zero-based position it will occupy, while
                // deleteChild renumbers survivors one-based; after any delete the next created
                // index can repeat an existing one (e.g. two left as 1,2, next created gets 2).
                c.index = this.liteConnections.size();
                this.liteConnections.add(c);
                return c;
            }
            else
            {
                if (nameLc.equals("message"))
                {
                    // One per message
                    final Message c = new Message(Message.CLIENT_TO_SERVER);
                    // Same zero-based index as connections, so index values only match the
                    // one-based renumbering in deleteChild until the first delete.
                    c.index = this.liteMessages.size();
                    this.liteMessages.add(c); 
                    return c;
                }
                else   if (nameLc.equals("enhancedinfo") || nameLc.equals("pastebuffer") || nameLc.equals("tlsinfo") || nameLc.equals("rtpfileinfo"))  
                {
                    throw TclUtil.UncreateableChild("Dmf", nameLc);
                }
                else if ("http".equals(this.dataProtocol) && nameLc.equals("httpdnsentry") && this.httpRedirectEn)
                {
                    throw TclUtil.UncreateableChild("Dmf", nameLc);
                }
            }
        }
        // Reached for any name not matched above, including httpdnsentry when the protocol is not
        // http or redirect is off.
        throw  TclUtil.UnknownChild("Dmf", nameLc);
    }

    
    /**
     * Enables dual TCP/UDP support when the license list allows it
     */
    public static void Init(NameValuePair[] licList)
    {
        // Stops at the first license that grants the feature; the flag is only ever set to true
        // here, so a later call with a list lacking the license leaves it on.
        for (NameValuePair license : licList) 
        {
            if (license.getName().equals("support_dual_tcp_udp") && "ON".equals(license.getValue())) 
            {
                DualTcpUdpLicensed = true;
                break;
            }
            else if (license.getName().equals("feat_export") && "SSE".equals(license.getValue())) 
            {
                DualTcpUdpLicensed = true;
                break;
            }
        }
    }

    private static boolean DualTcpUdpLicensed = false;
    /**
     * True only for a pair whose name is non-empty.
     */
    private static final boolean WithIdPairName(IdNamePair ip)  {return ip.getName().length() > 0;}

    public boolean getClientIgnoresACK3WayHandshake() { return clientIgnoresACK3WayHandshake; }
    public void setClientIgnoresACK3WayHandshake(boolean v) { clientIgnoresACK3WayHandshake = v; }

    /**
     * Matches only the three exact lowercase protocol names.
     */
    public static final boolean IsFireBallTcpOrHttp(String protocol) { return "fb_http".equals(protocol) || "fb_https".equals(protocol) || "fb_tcp".equals(protocol); }

    
/**
 * Tcl view of one HTTP redirect DNS slot; it holds only an index and reads and writes the outer
 * profile's hostname and IP arrays directly.
 */
public class HttpDnsTclAccess extends TclAccessBase
{
    final int index;  
    
    public HttpDnsTclAccess(int index) throws TclException
    {
        super("HttpDns");
        // Only slots 0 through 9 can be addressed, so the arrays are expected to hold at least ten
        // entries.
        if (index >= 0 && index <= 9)   this.index = index;
        else   throw TclUtil.NoChildAt(this.tclName, index); 
    }
    
    @Override public TclObject getAllAttributes() throws TclException 
    {
        final TclUtil lu = new TclUtil();
        if (index < 10) 
        {   
            lu.add("HostName", TcProfileInfo.this.httpDnsHostnames[index]);
            lu.add("IpAddress", TcProfileInfo.this.httpDnsIPs[index]);
            return lu.getList();
        }
        throw TclUtil.GenericException("No " + this.tclName + " at index " + index);
    }

    
    @Override public TclObject getAttribute(final TclJavaObjectRef jor) throws TclException 
    {
        if (index < 10) 
        {
            final String attr = jor.name.toLowerCase();
            if (attr.startsWith("children")) throw TclUtil.NoChildrenMsg(this.tclName);
            if (attr.equals("hostname")) return TclUtil.CreatePair("HostName", TcProfileInfo.this.httpDnsHostnames[index]);
            if (attr.equals("ipaddress")) return TclUtil.CreatePair("IpAddress", TcProfileInfo.this.httpDnsIPs[index]);
            throw TclUtil.UnknownAttribute(this.tclName, attr);
        }
        throw TclUtil.GenericException("No " + this.tclName + " at index " + index);
    }
    
    @Override public void    setAttribute(final TclJavaObjectRef jor, final TclObject argv) throws TclException
    {
        // Guards against arrays shorter than ten, which the constructor's 0..9 check alone does
        // not cover.
        if (index >= TcProfileInfo.this.httpDnsHostnames.length)
        {
            throw TclUtil.NoChildAt(this.tclName, index);
        }
        final String attr = jor.name.toLowerCase();
        if (attr.startsWith("children")) throw TclUtil.NoChildrenMsg(this.tclName);
        if (attr.equals("hostname")) 
        {    
            // An empty hostname passes this pattern, so a slot can be cleared by setting an empty
            // string.
            TclUtil.CheckString("HostName", argv, "[a-zA-Z0-9.\\-]*", "valid hostname, letters, digits, dashes, and dots");
            TcProfileInfo.this.httpDnsHostnames[index] = argv.toString(); 
        }
        else if (attr.equals("ipaddress")) 
        {
            // The character filter rejects Tcl list syntax before the value is parsed; the trimmed
            // text must then also pass full address validation, IPv4 or IPv6.
            TclUtil.CheckString("IpAddress", argv, "[0-9a-fA-F:.]*", "valid IP address");   // to filter out lists such as {aa {bb} {{cc}}}
            String v = argv.toString().trim();
            // A null result means the address is valid; any other value is the reason text
            // appended to the error.
            String errmsg = IpAddressUtil.IsValidAddress(v, false);
            if (errmsg != null) 
            {
                throw TclUtil.InvalidArguments("IpAddress must be valid IP address " + errmsg);
            }
            TcProfileInfo.this.httpDnsIPs[index] =  v;
        }
        else 
        {
            throw TclUtil.UnknownWritableAttribute(this.tclName, attr);
        }
    }

}


/**
 * Tcl view of one paste buffer slot, backed by the outer profile's names, sizes and initial values
 * arrays at the same index.
 */
public class PasteBufferTclAccess extends TclAccessBase
{
    final int index;  
    
    public PasteBufferTclAccess(int index) throws TclException
    {
        super("PasteBuffer");
        // Same fixed range of ten slots as the HTTP DNS entries.
        if (index >= 0 && index <= 9)   this.index = index;
        else   throw TclUtil.NoChildAt(this.tclName, index); 
    }
    
    @Override public TclObject getAllAttributes() throws TclException 
    {
        final TclUtil lu = new TclUtil();
        if (index < 10) 
        {   
            lu.add("Name", TcProfileInfo.this.names[index]);
            lu.add("Size", TcProfileInfo.this.pasteSizes[index]);
            lu.add("InitialValue", TcProfileInfo.this.pasteBuffers[index]);
            return lu.getList();
        }
        throw TclUtil.GenericException("No " + this.tclName + " at index " + index);
    }

    
    @Override public TclObject getAttribute(final TclJavaObjectRef jor) throws TclException 
    {
        if (index < 10) 
        {
            final String attr = jor.name.toLowerCase();
            // Unlike the HTTP DNS view, only the exact names children and children-tc are rejected
            // here; other names starting with children reach the unknown-attribute error.
            if (attr.equals("children") || attr.equals("children-tc")) 
            {   
                throw TclUtil.NoChildrenMsg(this.tclName);  
            }
            else
            {
                if (attr.equals("name")) return TclUtil.CreatePair("Name", TcProfileInfo.this.names[index]);
                if (attr.equals("size")) return TclUtil.CreatePair("Size", TcProfileInfo.this.pasteSizes[index]);
                if (attr.equals("initialvalue")) return TclUtil.CreatePair("InitialValue", TcProfileInfo.this.pasteBuffers[index]);
            }
            throw TclUtil.UnknownAttribute(this.tclName, attr);
        }
        throw TclUtil.GenericException("No " + this.tclName + " at index " + index);
    }
    
    @Override public void    setAttribute(final TclJavaObjectRef jor, final TclObject argv) throws TclException
    {
        if (index >= TcProfileInfo.this.pasteBuffers.length)
        {
            throw TclUtil.NoChildAt(this.tclName, index);
        }
        final String attr = jor.name.toLowerCase();
        if (attr.startsWith("children")) throw TclUtil.NoChildrenMsg(this.tclName);
        if (attr.equals("name")) 
        {    
            TclUtil.CheckString("Paste Buffer Name", argv, "[a-zA-Z0-9_]*", "must consist of letters, numbers, and underscores only");
            // The pattern above allows an empty string, so the length rule is what forces 1 to 15
            // characters.
            if (argv.toString().length() == 0 || argv.toString().length() > 15) throw TclUtil.GenericException("Paste Buffer Name must be between 1 and 15 characters");
            TcProfileInfo.this.names[index] = argv.toString();
        }
        else if (attr.equals("size")) 
        {
            // The range is checked on the long value first, so an out-of-range number such as 5000
            // fails before being stored as an int; 0 and 4096 are both accepted.
            TclUtil.CheckRange("Paste Buffer Size", TclUtil.ParseLong(argv), 0L, 4096L);
            TcProfileInfo.this.pasteSizes[index] = TclUtil.ParseInt(argv);
        }
        else if (attr.equals("initialvalue")) 
        {
            // Any text is accepted as the initial value, with no check against the buffer size.
            TcProfileInfo.this.pasteBuffers[index] = argv.toString();
        }
        else 
        {
            throw TclUtil.UnknownWritableAttribute(this.tclName, attr);
        }
    }    
}

    
}
