/*
 * Holds a DRA message flow as a key/value map together with its repository item info, and converts
 * both to and from a <DraMsgFlow> element. format writes a repository_item followed by the map,
 * which TcParametersElement formats. parse clears the map, then fills common from a
 * repository_item child and the map from a p2s child, in whatever order they appear.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public final class DraMsgFlowInfo
{
    /**
     * This field is public and mutable. copyFrom and parse change this same map instance rather
     * than replacing it.
     */
    public Map msgFlow = new HashMap();

    private RepositoryItemInfo common = new RepositoryItemInfo(9);

    /** element name */
    static final String E_INFO = "DraMsgFlow";

    @Override
    public boolean equals(Object o)
    {
        // Equality looks only at msgFlow, so two objects with different common info but equal maps
        // are equal.
        if ( o instanceof DraMsgFlowInfo )
        {
            return (((DraMsgFlowInfo) o).msgFlow.equals (msgFlow));
        }
        return false;
    }

    public void copyFrom(DraMsgFlowInfo m)
    {
        // Copies the common info into this object's own instance, so later changes to either
        // object are not seen by the other.
        common.copyFrom(m.common);
        // The existing map is cleared and then filled, so later changes to m's map are not seen
        // here, though the stored values themselves are shared.
        msgFlow.clear();
        msgFlow.putAll(m.msgFlow);
    }

    public RepositoryItemInfo getCommon()              { return common ; }
    public void setCommon(RepositoryItemInfo newValue) { common.copyFrom(newValue); }

    @Override
    public String toString()
    {
        return ("DRA Msg Flow: " + common.getName());
    }

    public final String format()
    {
        final StringBuilder s = new StringBuilder();
        /** <DraMsgFlow> */
        XMLHandler.OpenElement(s, E_INFO);
        /** new Repository element for common */
        RepositoryItemInfoElement riie = new RepositoryItemInfoElement();
        riie.setRepositoryItemInfo(common);
        riie.formatElement(s);
        /** add the variables */
        TcParametersElement tpe = new TcParametersElement();
        s.append(tpe.format(this.msgFlow));
        /** done, complete this element */
        XMLHandler.CloseElement(s, E_INFO);
        return s.toString();
    }

    public final String parse(Node n)
    {
        // The map is cleared before any child is read, so a failed parse leaves it empty or partly
        // filled.
        this.msgFlow.clear();
        n = n.getFirstChild();
        /** go through each child element */
        String err = null;
        // err is never set, so the walk ends only after the last child or at the early return
        // below.
        while ((err == null) && (n != null))
        {
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                if ("repository_item".equals(n.getNodeName()))
                {
                    RepositoryItemInfoElement riie = new RepositoryItemInfoElement();
                    // On failure this returns at once, and later children, including p2s, are not
                    // read.
                    if (riie.parseElement(n))
                        setCommon(riie.getRepositoryItemInfo());
                    else
                        return "Failed to parse common: " + riie.getErrorMessage();
                }
                else if ("p2s".equals(n.getNodeName()))
                    /** got the variables data */
                    new TcParametersElement().parse(n, msgFlow);
            }
            n = n.getNextSibling();
        }
        return err;
    }
}
