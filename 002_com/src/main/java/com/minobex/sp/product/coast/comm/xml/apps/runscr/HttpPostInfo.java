/*
 * Holds the URL, target and credentials for an HTTP post, and exposes them as XML, as Tcl
 * configuration text and as Tcl attributes. validate returns null when the settings are usable, or
 * else a message naming the first rule broken. formatTo writes an hpi element, and parseFrom reads
 * one back from the same short attribute names u, t, n and p. When the URL is empty the object
 * counts as unset, so formatTo writes nothing and dumpTclConfig writes commented-out lines. The
 * shared DEFAULT instance, whose fields are all empty, serves as both the reset value and the
 * comparison value for isDefaultReport.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.net.URL;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class HttpPostInfo extends TclAccessBase {

    static final String E_DOC = "hpi";

    public HttpPostInfo() {
        super("HttpPost");
    }

    public static final String REGEX_TARGET_STR = "[a-zA-Z0-9._\\-]*";
    private static final HttpPostInfo DEFAULT = new HttpPostInfo();

    public String url = "";
    public String target = "";
    public String username = "";
    public String password = "";
    
    public final boolean isDefaultReport() {
        // Overload resolution picks equals(HttpPostInfo), so the comparison is field by field
        // against the all-empty DEFAULT.
        return DEFAULT.equals(this);
    }

    public String validate() {
        // With an empty URL, the other three fields must also be empty. With a URL present, the
        // fields are checked in order and only the first failure is reported.
        if(url.length() > 0) {
            try {
                // A malformed URL throws here and is turned into the Invalid URL message by the
                // catch below.
                final URL u = new URL(url);

                if (!(u.getProtocol().equals("http") || u.getProtocol().equals("https")) ||
                        u.getHost().length() == 0 || u.getPath().length() == 0 )
                    return "URL must be http or https protocol and have host and path, e.g. http://host/path";
                if(target.length() == 0 || target.length() > 32 || !target.matches(REGEX_TARGET_STR)) {
                    return "Target must be 1 to 32 characters of letters, numbers, _, -, or .";
                }
                if(username.length() > 0) {
                    if(username.length() > 64 || !username.matches(REGEX_TARGET_STR)) {
                        return "Username must be 0 to 64 characters of letters, numbers, _, -, or .";
                    }
                    // Once a username is given, the password must be non-empty, at most 32
                    // characters and printable ASCII between space and tilde.
                    if((password.length() == 0) || password.length() > 32 || !password.matches("[\\x20-\\x7E]*")) {
                        return "Password must be 0 to 32 ASCII";
                    }
                }
                else if(password.length() > 0) 
                    return "Password should be empty if Username is empty";
            } catch (Exception e) { 
                return "Invalid URL: " + e.getMessage();
            }
        } else if(target.length() > 0 || username.length() > 0 || password.length() > 0 ) {
        return "Target, Username, and Password should be empty if URL is empty"; 
    }  
        return null;  
    } 
  
    public void formatTo(StringBuilder sb) {
        if(url.length() > 0) 
        {
            XMLHandler.StartElement(sb, E_DOC);
            XMLHandler.FormatAttribute(sb, "u", XMLHandler.EncodeXMLString(url));
            XMLHandler.FormatAttribute(sb, "t", XMLHandler.EncodeXMLString(target));
            // Username and password are written only together, which matches validate's rule that
            // a password needs a username.
            if(username.length() > 0) {
                XMLHandler.FormatAttribute(sb, "n", XMLHandler.EncodeXMLString(username));
                XMLHandler.FormatAttribute(sb, "p", XMLHandler.EncodeXMLString(password));
            }
            sb.append(" />");
        }    
    }

    public boolean parseFrom(Node element) {
        if (element.getNodeType() != Node.ELEMENT_NODE || !element.getNodeName().equals(E_DOC)) 
            return false;

        // Resets every field first, so any attribute missing from the element ends up as an empty
        // string rather than a leftover value.
        copyFrom(DEFAULT); // reset to default
        final NamedNodeMap attributes = element.getAttributes();
        try {
            url = XMLHandler.GetStringAttribute(attributes, "u", "");
            target = XMLHandler.GetStringAttribute(attributes, "t", "");
            username = XMLHandler.GetStringAttribute(attributes, "n", "");
            password = XMLHandler.GetStringAttribute(attributes, "p", "");
        } catch (Exception e) {
            // Returns false if reading any attribute throws, and the fields read before that point
            // keep their new values.
            return false;
        }
        return true;
    }

    public boolean equals(HttpPostInfo o) {
        if(url.equals(o.url) && target.equals(o.target)&&
            username.equals(o.username)&&password.equals(o.password))
        return true;
    else 
        return false;
}
    public void copyFrom(HttpPostInfo o) {
        url = o.url;
        target = o.target;
        username = o.username;
        password = o.password;
    }

    // By implementing getAttribute and setAttribute, the class provides Tcl set/get/configure/cget methods for its attributes
    @Override
    public void setAttribute(TclJavaObjectRef obj, TclObject val) throws TclException {

        // Lowercasing makes the attribute names case-insensitive, so Url and URL both set url.
        final String attrName = obj.name.toLowerCase();
        // Any name beginning with children is refused because this object has no child objects.
        if(attrName.startsWith("children"))
            throw TclUtil.NoChildrenMsg(tclName);

        if(attrName.equals("url")) {
            url = val.toString();
        } else if(attrName.equals("target")) {
            target = val.toString();
        } else if(attrName.equals("username")) {
            username = val.toString();
        } else if(attrName.equals("password")) {
            password = val.toString();
        } else
            throw TclUtil.UnknownAttribute(tclName, attrName);
    }

    // Writes the ls::config commands for this object; commented out when no URL is set
    public void dumpTclConfig(final String objName, final StringBuilder sb) {
        final String set = "\nls::config " + objName + " -";
        final String unset = "\n## ls::config " + objName + " -";

        if(url.length() > 0) {
            // Values are Tcl-escaped so quotes, brackets, $ and backslashes are read back
            // literally by the script.
            sb.append(set + "Url \"" + TclUtil.EscapeForTcl(url) + "\""); 
            sb.append(set + "Target \""  + TclUtil.EscapeForTcl(target) + "\""); 
            sb.append(set + "Username \""  + TclUtil.EscapeForTcl(username) + "\"");
            sb.append(set + "Password \"" + TclUtil.EscapeForTcl(password) + "\"");
        }
       else {
           // Writing the keys behind ## keeps them visible in the script as disabled lines without
           // applying them.
           sb.append(unset + "Url \"\"");
           sb.append(unset + "Target \"\"");
           sb.append(unset + "Username \"\"");
           sb.append(unset + "Password \"\"");
       }
    }

    // This method is used to get a list of all attributes that can be read
    @Override
    public TclObject getAllAttributes() throws TclException {
        TclUtil r = new TclUtil();
        // The password is not included in this list.
        r.add("Target", target);
        r.add("Url", url);
        r.add("Username", username);
        return r.getList();
    }

    // This method is used to get an individual attribute
    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
        final String attrName = ref.name.toLowerCase();
        // There is no password case here, so a request for password falls through to the
        // unknown-attribute error.
        if(attrName.equals("children") || attrName.startsWith("children-")) {
            throw TclUtil.NoChildrenMsg(tclName);
        } else if(attrName.equals("url")) {
            return TclUtil.CreatePair("Url", url);
        } else if(attrName.equals("target")) {
            return TclUtil.CreatePair("Target", target);
        } else if(attrName.equals("username")) {
            return TclUtil.CreatePair("Username", username);
        } else 
            throw TclUtil.UnknownAttribute(tclName, attrName);
    }
}
