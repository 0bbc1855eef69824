/*
 * Holds the QUIC settings of a test profile, checks them, writes them out as Tcl configuration
 * text and exposes them to Tcl by attribute name. Version "50" selects one group of settings
 * (streams per connection, packet size, port reuse time), and any other version selects the retry
 * group (retries, retry timeout, pseudo-encrypt). validateInfo, dumpTclConfig and getAllAttributes
 * all branch on hasVersion50 to decide which group applies. The two test data file selections are
 * IdNamePair objects that setAttribute edits in place. validateInfo can also rewrite
 * clientRetryTimeout as a side effect.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class QuicInfo implements TclAccess
{
  public static final String VERSION_50 = "50";

  /**
   * The order matters: usesPersistentConnection treats index 3 or higher as persistent, so only
   * "50" qualifies while it stays last. setAttribute and validateInfo also check version against
   * this array.
   */
  public static final String[] VERSIONS = { "39", "42", "43", "50" };
  public static final String DEFAULT_VERSION = VERSION_50;

  /**
   * Upper bound for responseSize in both validateInfo and setAttribute; 100,000,000 fits in an
   * int.
   */
  public static final int MAX_RESP_PAYLOAD_SIZE = 100_000_000;
  /**
   * Used as the bound in setAttribute and in validateInfo's message, although validateInfo's
   * comparison itself uses the literal 10.
   */
  public static final int MAX_STREAMS_PER_CONN = 10;

  /**
   * Id -1 with an empty name means no file is chosen; validateInfo rejects either value, so a
   * fresh object fails validation until both files are set.
   */
  public IdNamePair     x509Tdf      = new IdNamePair(-1, "");
  public IdNamePair     privateKeyTdf= new IdNamePair(-1, "");
  
  public  boolean pseudoEncrypt = false; // only for ver <= 43
  public  String  url           = "";
  
  public int      requestSize    = 64;  // 1-65535 bytes, default=64
  public int      responseSize   = 64;  // 1-100000000 bytes, default=64
  public String   version        = DEFAULT_VERSION; // 39, 42, 43, 50 ,default=50
  public int      clientRetries         =   0;   // 0-10 ,only for ver <= 43
  public int      clientRetryTimeout    = 500;   // 1-65535 ms, only for ver <= 43
  public int      streamsPerConn        =   1;   // 1-10 only for ver=50
  public int      pktSize               =1350;   // 1200-1350 only for ver=50
  public int      clientPortReuseTime   = 180;   // 0-1000 s, default=180, only for ver=50

  /** Version 50 keeps its connection (streams, packet size, port reuse); the older ones retry instead. */
  public boolean usesPersistentConnection() {
    // indexOf compares with equals. "50" gives 3, which is true; "43" gives 2, which is false; a
    // value outside VERSIONS gives -1, which is false. For the current array this matches
    // hasVersion50.
    return java.util.Arrays.asList(VERSIONS).indexOf(version) >= 3;
  }

  public QuicInfo() {
  }

  /**
   * obj must not be null, since copyFrom reads its fields directly.
   */
  public QuicInfo(QuicInfo obj) {
      copyFrom(obj);
  }

  /**
   * Copies every field. New IdNamePair objects are built from the source's pairs, so a later setId
   * or setName on this object's pairs does not reach obj's pair objects.
   */
  public void copyFrom(QuicInfo obj)
  {
    this.url            = obj.url;

    this.pseudoEncrypt  = obj.pseudoEncrypt;
    this.x509Tdf        = new IdNamePair(obj.x509Tdf);
    this.privateKeyTdf  = new IdNamePair(obj.privateKeyTdf);

    this.requestSize    = obj.requestSize;
    this.responseSize   = obj.responseSize;
    this.version        = obj.version;
    this.clientRetries  = obj.clientRetries;
    this.clientRetryTimeout = obj.clientRetryTimeout;
    this.streamsPerConn = obj.streamsPerConn;
    this.pktSize        = obj.pktSize;
    this.clientPortReuseTime = obj.clientPortReuseTime;
  }
 
  /**
   * Delegates to _equals. Any exception it throws, for example from a null url or a null pair, is
   * printed and reported as not equal.
   */
  @Override
  public final boolean equals(Object obj)
  {
    try 
    {
      if (obj instanceof QuicInfo == false) {
        return false;
      }
      return _equals((QuicInfo)obj);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return false;
    }
    
  }
  
  /**
   * Compares every field, including both file pairs by id and name. It has no null guard: a null
   * rec or null field throws here, and only equals catches that.
   */
  public boolean _equals(QuicInfo rec)
  {
    if (rec.url.equals(this.url)
        && rec.pseudoEncrypt==this.pseudoEncrypt
        && rec.requestSize==this.requestSize
        && rec.responseSize==this.responseSize
        && rec.version.equals(this.version)
        && rec.clientRetries==this.clientRetries
        && rec.clientRetryTimeout==this.clientRetryTimeout
        && rec.streamsPerConn==this.streamsPerConn
        && rec.pktSize==this.pktSize)
    {
      if (rec.x509Tdf.getId() == this.x509Tdf.getId() && rec.x509Tdf.getName().equals(this.x509Tdf.getName())) 
      {
        if (rec.privateKeyTdf.getId() == this.privateKeyTdf.getId() && rec.privateKeyTdf.getName().equals(this.privateKeyTdf.getName())) 
        {
           if (rec.clientPortReuseTime!=this.clientPortReuseTime){
               return false;
           }
          return true;
        }
        else
        {
          return false;
        }
      }
      else
      {
        return false;
      }
    }
    else
    {
      return false;
    }

  }
  
  /**
   * Returns the message for the first failing check, or null if all pass, so only one problem is
   * reported per call. Version-specific checks run only after version is known to be in VERSIONS.
   */
  public String validateInfo()
  {
    if(!Strings.ValidateUrl(url)) {
        return "Invalid URL";
    }
    
    if (requestSize < 1 || requestSize > 65535) {
      return Strings.GTEandLTE("Request Payload Size (bytes)", "1", "65535");
    }

    if (responseSize < 1 || responseSize > MAX_RESP_PAYLOAD_SIZE) {
      return Strings.GTEandLTE("Response Payload Size (bytes)", "1", String.valueOf(MAX_RESP_PAYLOAD_SIZE));
    }

    if(!Strings.Contains(VERSIONS, version) ){
        return  "Invalid QUIC Version";
    }

    // Only the version-50 group is checked here; retry settings are ignored for this version.
    if(hasVersion50()){
        if (streamsPerConn < 1 || streamsPerConn > 10) {
          return Strings.GTEandLTE("Streams Per Connection", "1",  String.valueOf(MAX_STREAMS_PER_CONN));
        }
        if (pktSize < 1200 || pktSize > 1350) {
          return Strings.GTEandLTE("Packet Size", "1200", "1350");
        }
        if (clientPortReuseTime < 0 || clientPortReuseTime > 1000) {
          return Strings.GTEandLTE("Client Port Reuse Time (s)", "0", "1000");
        }
    } else {
        if (clientRetries < 0 || clientRetries > 10) {
          return Strings.GTEandLTE("Client Retries", "0", "10");
        }
        if (clientRetryTimeout < 1 || clientRetryTimeout > 65535) {
          // An out-of-range timeout only fails when retries are enabled. With clientRetries 0 and
          // a timeout of 0, the timeout is reset to 500 and validation continues.
          if(clientRetries>0){
            return Strings.GTEandLTE("Client Retry Timeout (ms)", "1", "65535");
          }else{
              clientRetryTimeout= 500; //Default value, untouched by client settings
          }
        }
        // Older versions require port reuse time 0. Because the default is 180, a new object with
        // version set to "43" fails here until clientPortReuseTime is set to 0.
        if(clientPortReuseTime != 0){
            return Strings.GTEandLTE("Client Port Reuse Time (s)", "0", "0");
        }
    }

    // The null test comes first so getName and getId are never called on a missing pair.
    if (null == x509Tdf || x509Tdf.getName().length() == 0 || x509Tdf.getId() == -1) {
      return "Invalid X509/Certificate Test Data File selection";
    }

    if (null == privateKeyTdf || privateKeyTdf.getName().length() == 0 || privateKeyTdf.getId() == -1) {
      return "Invalid Private Key Test Data File selection";
    }

    return null;
  }

  /**
   * Gives the same answer as hasVersion50; unlike usesPersistentConnection, it does not depend on
   * the order of VERSIONS.
   */
  public boolean hasPersistentConnection() {
    return hasVersion50();
  }

  public boolean hasVersion50() {
    return (VERSION_50.equals(version));
  }

  /**
   * Each setting becomes varPrefix followed by "-Name value". No separator is appended between
   * entries, so any line break must come from varPrefix. Strings are quoted and passed through
   * TclUtil.EscapeForTcl, while numbers and booleans are appended as they are. Options appear in
   * alphabetical order. Only the current version's group is written, but ClientPortReuseTimes is
   * always written.
   */
  public void dumpTclConfig(String varPrefix, StringBuilder out)
  {
    boolean v50 = hasVersion50();
    out.append("\n\n### QUIC Information\n");
    if(!v50){
        out.append(varPrefix + "-ClientRetries " + this.clientRetries);
        out.append(varPrefix + "-ClientRetryTimeout " + this.clientRetryTimeout);
    }else{
        out.append(varPrefix + "-PacketSize " + this.pktSize);
    }
    out.append(varPrefix + "-ClientPortReuseTimes " + this.clientPortReuseTime);
    out.append(varPrefix + "-PrivateKeyTdfLibrary " + this.privateKeyTdf.getId());
    out.append(varPrefix + "-PrivateKeyTdfName \"" + TclUtil.EscapeForTcl(this.privateKeyTdf.getName()) + "\"");
    if(!v50){
        out.append(varPrefix + "-PseudoEncrypt " + this.pseudoEncrypt);
    }
    out.append(varPrefix + "-RequestSize " + this.requestSize);
    out.append(varPrefix + "-ResponseSize " + this.responseSize);
    if(v50){
        out.append(varPrefix + "-StreamsPerConn " + this.streamsPerConn);
    }
    out.append(varPrefix + "-Url \"" + TclUtil.EscapeForTcl(this.url) + "\"");
    out.append(varPrefix + "-Version \"" + TclUtil.EscapeForTcl(this.version) + "\"");
    out.append(varPrefix + "-X509TdfLibrary " + this.x509Tdf.getId());
    out.append(varPrefix + "-X509TdfName \"" + TclUtil.EscapeForTcl(this.x509Tdf.getName()) + "\"");
    out.append("\n");
  }

  /**
   * Uses the same option selection and order as dumpTclConfig, but builds a Tcl name/value list
   * through TclUtil. String values are added without escaping.
   */
  public TclObject getAllAttributes() throws TclException
  {
    TclUtil cl = new TclUtil();
    boolean v50 = hasVersion50();
    if(!v50){
        cl.add("ClientRetries", this.clientRetries);
        cl.add("ClientRetryTimeout", this.clientRetryTimeout);
    }else{
        cl.add("PacketSize", this.pktSize);
    }
    cl.add("ClientPortReuseTimes", this.clientPortReuseTime);
    cl.add("PrivateKeyTdfLibrary", this.privateKeyTdf.getId());
    cl.add("PrivateKeyTdfName", this.privateKeyTdf.getName());
    if(!v50){
        cl.add("PseudoEncrypt", this.pseudoEncrypt);
    }
    cl.add("RequestSize", this.requestSize);
    cl.add("ResponseSize", this.responseSize);
    if(v50){
        cl.add("StreamsPerConn", this.streamsPerConn);
    }
    cl.add("Url", this.url);
    cl.add("Version", this.version);
    cl.add("X509TdfLibrary", this.x509Tdf.getId());
    cl.add("X509TdfName", this.x509Tdf.getName());
    return cl.getList();
  }

  /**
   * Names are matched case-insensitively by lowercasing them first. Any field can be read whatever
   * the version, unlike getAllAttributes, which omits the other group.
   */
  public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
  {
      String attr = ref.name.toLowerCase();

      // "children" and any "children-" name are refused because this object holds no child
      // objects.
      if (attr.equals("children") || attr.startsWith("children-")) {
          throw TclUtil.NoChildrenMsg("QuicInfo");
      } else if (attr.equals("clientretries")) {
          return TclUtil.CreatePair("ClientRetries", this.clientRetries);
      } else if (attr.equals("clientretrytimeout")) {
          return TclUtil.CreatePair("ClientRetryTimeout", this.clientRetryTimeout);
      } else if (attr.equals("clientportreusetimes")) {
          return TclUtil.CreatePair("ClientPortReuseTimes", this.clientPortReuseTime);
      } else if (attr.equals("packetsize")) {
          return TclUtil.CreatePair("PacketSize", this.pktSize);
      } else if (attr.equals("privatekeytdflibrary")) {
          return TclUtil.CreatePair("PrivateKeyTdfLibrary", this.privateKeyTdf.getId());
      } else if (attr.equals("privatekeytdfname")) {
          return TclUtil.CreatePair("PrivateKeyTdfName", this.privateKeyTdf.getName());
      } else if (attr.equals("pseudoencrypt")) {
          return TclUtil.CreatePair("PseudoEncrypt", this.pseudoEncrypt);
      } else if (attr.equals("requestsize")) {
          return TclUtil.CreatePair("RequestSize", this.requestSize);
      } else if (attr.equals("responsesize")) {
          return TclUtil.CreatePair("ResponseSize", this.responseSize);
      } else if (attr.equals("streamsperconn")) {
          return TclUtil.CreatePair("StreamsPerConn", this.streamsPerConn);
      } else if (attr.equals("url")) {
          return TclUtil.CreatePair("Url", this.url);
      } else if (attr.equals("version")) {
          return TclUtil.CreatePair("Version", this.version);
      } else if (attr.equals("x509tdflibrary")) {
          return TclUtil.CreatePair("X509TdfLibrary", this.x509Tdf.getId());
      } else if (attr.equals("x509tdfname")) {
          return TclUtil.CreatePair("X509TdfName", this.x509Tdf.getName());
      } else {
          throw TclUtil.UnknownAttribute("QuicInfo", attr);
      }
  }

  /**
   * Logs the requested path, then always throws, since there are no children to resolve.
   */
  public TclAccess getChildHandle(List<TclJavaObjectRef> names) throws TclException
  {
      TclUtil.DisplayTrace(names);
      throw TclUtil.NoChildrenMsg("QuicInfo");
  }

  /**
   * Integer settings are parsed and range-checked before assignment, so a bad value throws and
   * leaves the field unchanged; the ranges match validateInfo. File ids and names, url and
   * pseudoencrypt are stored without checks here, and validateInfo catches empty or -1 selections
   * later.
   */
  public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException
  {
      int intValue;

      String attr = ref.name.toLowerCase();

      if (attr.equals("children") || attr.startsWith("children-")) {
          throw TclUtil.NoChildrenMsg("QuicInfo");
      } else if (attr.equals("clientretries")) {
          intValue = TclUtil.ParseInt(value);
          TclUtil.CheckRange("ClientRetries", intValue, 0L, 10L);
          this.clientRetries = intValue;
      } else if (attr.equals("clientretrytimeout")) {
          intValue = TclUtil.ParseInt(value);
          TclUtil.CheckRange("ClientRetryTimeout", intValue, 1L, 65535L);
          this.clientRetryTimeout = intValue;
      } else if (attr.equals("clientportreusetimes")) {
          intValue = TclUtil.ParseInt(value);
          TclUtil.CheckRange("ClientPortReuseTimes", intValue, 0L, 1000L);
          this.clientPortReuseTime = intValue;
      } else if (attr.equals("packetsize")) {
          intValue = TclUtil.ParseInt(value);
          TclUtil.CheckRange("PacketSize", intValue, 1200L, 1350L);
          this.pktSize = intValue;
      } else if (attr.equals("privatekeytdflibrary")) {
          // Edits the existing pair object in place rather than replacing it.
          this.privateKeyTdf.setId(TclUtil.ParseInt(value));
      } else if (attr.equals("privatekeytdfname")) {
          this.privateKeyTdf.setName(value.toString());
      } else if (attr.equals("pseudoencrypt")) {
          this.pseudoEncrypt = TclUtil.ParseBoolean(value);
      } else if (attr.equals("requestsize")) {
          intValue = TclUtil.ParseInt(value);
          TclUtil.CheckRange("RequestSize", intValue, 1L, 65535L);
          this.requestSize = intValue;
      } else if (attr.equals("responsesize")) {
          intValue = TclUtil.ParseInt(value);
          TclUtil.CheckRange("ResponseSize", intValue, 1L, (long)MAX_RESP_PAYLOAD_SIZE);
          this.responseSize = intValue;
      } else if (attr.equals("streamsperconn")) {
          intValue = TclUtil.ParseInt(value);
          TclUtil.CheckRange("StreamsPerConn", intValue, 1L, (long)MAX_STREAMS_PER_CONN);
          this.streamsPerConn = intValue;
      } else if (attr.equals("url")) {
          this.url = value.toString();
      } else if (attr.equals("version")) {
          // The value passes through TclUtil.CheckRange against VERSIONS, and the result is
          // stored; changing version here does not adjust the settings of the other group.
          this.version = TclUtil.CheckRange("Version", value.toString(), QuicInfo.VERSIONS);
      } else if (attr.equals("x509tdflibrary")) {
          this.x509Tdf.setId(TclUtil.ParseInt(value));
      } else if (attr.equals("x509tdfname")) {
          this.x509Tdf.setName(value.toString());
      } else {
          throw TclUtil.UnknownWritableAttribute("QuicInfo", attr);
      }
  }

  /**
   * Always throws, since this object has no children to delete.
   */
  public void deleteChild(TclJavaObjectRef ref) throws TclException
  {
      throw TclUtil.NoChildrenMsg("QuicInfo");
  }

  /**
   * Always throws, since this object cannot create children.
   */
  public TclAccess create(String method, TclObject... args) throws TclException
  {
      throw TclUtil.NoChildrenMsg("QuicInfo");
  }
}
