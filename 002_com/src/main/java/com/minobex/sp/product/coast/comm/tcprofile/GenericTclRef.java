/*
 * Bundles a name, a Tcl text and a typed reference into one holder; Of fills all three in one
 * call.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

class GenericTclRef<T> {
    public String name = "";
    public String tcl = "";
    public T ref = null;
    
    public static <T> GenericTclRef<T> Of(String name, String tcl, T ref) { 
        GenericTclRef<T> gtr = new GenericTclRef<T>();
        gtr.name = name;
        gtr.tcl = tcl;
        gtr.ref = ref;
        return gtr;
    }
    
}
