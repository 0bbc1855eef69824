/*
 * Holds one set of Lpp test settings and exposes it to Tcl scripts. The settings are two optional
 * config-file references, a location estimate with up to 15 polygon points, a velocity estimate, a
 * location error, and six hex payload strings that each have an enable flag. Scripts read and
 * write the fields one at a time by lower-cased attribute name, or read them all as a list.
 * validateInfo checks the whole set before use, copyFrom and equals deep-copy and compare it, and
 * dumpTclConfig writes it back out as config script text. Polygon points are reached through an
 * inner wrapper that keeps only an index and reads the live array at each call.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The Tcl name "LppInfo" passed to the base class becomes tclName, which the error helpers below
 * put into their messages.
 */
public class LppInfo extends TclAccessBase
{
    // "0x" prefix followed by 1 to 4094 hex digits
    public static final Pattern HEX_0X_4096_PAT = Pattern.compile("0x[0-9a-fA-F]{1,4094}");

    /**
     * Serves as the id of a config-file pair that has not been chosen yet. It is also the index
     * getAllAttributes passes to getPolygonPointAttr to ask for every point, and any negative
     * index has the same effect there.
     */
    private static final int ALL = -1;

    // ---- Lpp CLN Origin Host Cfg File ----
    public boolean clnOriginHostCfgFileEn = false;
    /**
     * Starts with an empty name, so validateInfo rejects it once clnOriginHostCfgFileEn is set
     * until a name is assigned.
     */
    public IdNamePair clnOriginHostCfgFile = new IdNamePair(ALL,"");

    // ---- Lpp SRV Origin Host Cfg File ----
    public boolean srvOriginHostCfgFileEn = false;
    /**
     * Same default as the client pair, and validateInfo applies the same empty-name rejection
     * under srvOriginHostCfgFileEn.
     */
    public IdNamePair srvOriginHostCfgFile = new IdNamePair(ALL,"");

    // ---- Lpp CLN Location Estimate ----
    public int locationEstimate = 0;      // 0=Disabled, min 0 max 1
    public int coordinateType = 1;        // min 1 max 7
    public int latitudeSign = 0;          // min 0 max 1
    public int latitudeDegree = 0;        // min 0 max 8388607
    public int longitudeDegree = 0;       // min -8388607 max 8388607
    public int altitudeDirection = 0;     // min 0 max 1
    public int altitude = 0;              // min 0 max 32767
    public int innerRadius = 0;           // min 0 max 65535
    public int uncertainty = 0;           // min 0 max 127
    public int uncertaintySemiMajor = 0;  // min 0 max 127
    public int uncertaintySemiMinor = 0;  // min 0 max 127
    public int uncertaintyAltitude = 0;   // min 0 max 127
    public int uncertaintyRadius = 0;     // min 0 max 127
    public int orientationMajorAxis = 0;  // min 0 max 179
    public int offsetAngle = 0;           // min 0 max 179
    public int includedAngle = 0;         // min 0 max 179
    public int confidence = 0;            // min 0 max 100

    // ---- Polygon Points
    public int polgonCount = 3;            // min 3 max 15
    /**
     * Fixed at 15 slots so polgonCount can move between 3 and 15 without reallocating. The default
     * constructor fills every slot with a zero point.
     */
    public PolyPoint[] polyPoints = new PolyPoint[15];

    // ---- Lpp CLN Velocity Estimate ----
    public int velocityEstimate = 0;        // Min 0 max 1
    public int velType = 1;                 // Min 1 max 4
    public int bearing = 0;                 // Min 0 max 359
    public int horizontalSpeed = 0;         // Min 0 max 2047
    public int verticalDirection = 0;       // Min 0 max 1
    public int verticalSpeed = 0;           // Min 0 max 255
    public int UncertaintySpeed = 0;        // Min 0 max 255
    public int horizontalUncertaintySpeed = 0;  // Min 0 max 255
    public int verticalUncertaintySpeed = 0;    // Min 0 max 255

    // ---- Lpp CLN Location Error ----
    public int locationError = 0;        // Min 0 max 1
    public int failureCause = 0;         // Min 0 max 4

    // ---- Lpp Supported Payloads ----
    public boolean clnProvideCapPayloadEn = false;
    public boolean clnReqAdPayloadEn = false;
    public boolean clnProvideLocInfoPayloadEn = false;
    public boolean srvProvideCapPayloadEn = false;
    public boolean srvReqAdPayloadEn = false;
    public boolean srvProvideLocInfoPayloadEn = false;
    // Hex String supports
    public String clnProvideCapPayload = "0x";
    public String clnReqAdPayload = "0x";
    public String clnProvideLocInfoPayload = "0x";
    public String srvProvideCapPayload = "0x";
    public String srvReqAdPayload = "0x";
    public String srvProvideLocInfoPayload = "0x";

    /**
     * Filling all 15 slots means every index below 15 has a point to read or write, even while
     * polgonCount is smaller.
     */
    public LppInfo()
    {
        super("LppInfo");
        for(int i=0;i<polyPoints.length;i++)
        {
            polyPoints[i] = new PolyPoint(0, 0, 0);
        }
    }

    /**
     * Field initializers run before this body, so polyPoints already has length 15 when copyFrom
     * sizes its copy from it. A null source makes copyFrom throw a NullPointerException.
     */
    public LppInfo(LppInfo source)
    {
        super("LppInfo");
        copyFrom(source);
    }

    /**
     * Overwrites every field of this object from source. The config-file pairs and polygon points
     * become new objects, so later changes to one instance do not reach the other, while ints,
     * booleans and the immutable payload strings are assigned directly.
     */
    public void copyFrom(LppInfo source)
    {
        clnOriginHostCfgFileEn = source.clnOriginHostCfgFileEn;
        clnOriginHostCfgFile = new IdNamePair(source.clnOriginHostCfgFile);
        srvOriginHostCfgFileEn = source.srvOriginHostCfgFileEn;
        srvOriginHostCfgFile = new IdNamePair(source.srvOriginHostCfgFile);

        locationEstimate = source.locationEstimate;
        coordinateType = source.coordinateType;
        latitudeSign = source.latitudeSign;
        latitudeDegree =  source.latitudeDegree;
        longitudeDegree = source.longitudeDegree;
        altitudeDirection = source.altitudeDirection;
        altitude = source.altitude;
        innerRadius = source.innerRadius;
        uncertainty = source.uncertainty;
        uncertaintySemiMajor = source.uncertaintySemiMajor;
        uncertaintySemiMinor = source.uncertaintySemiMinor;
        uncertaintyAltitude = source.uncertaintyAltitude;
        uncertaintyRadius = source.uncertaintyRadius;
        orientationMajorAxis = source.orientationMajorAxis;
        offsetAngle = source.offsetAngle;
        includedAngle = source.includedAngle;
        confidence = source.confidence;
        polgonCount = source.polgonCount;
        // Arrays.copyOf makes a new array, and each PolyPoint is then replaced by its own copy so
        // the two instances do not share points. The length stays 15 because
        // polyPoints is already set when this runs.
        polyPoints = Arrays.copyOf(source.polyPoints, polyPoints.length);
        for (int i = 0; i < polyPoints.length; i++) if (polyPoints[i] != null) polyPoints[i] = polyPoints[i].copyFrom();

        velocityEstimate = source.velocityEstimate;
        velType = source.velType;
        bearing = source.bearing;
        horizontalSpeed = source.horizontalSpeed;
        verticalDirection = source.verticalDirection;
        verticalSpeed = source.verticalSpeed;
        UncertaintySpeed = source.UncertaintySpeed;
        horizontalUncertaintySpeed = source.horizontalUncertaintySpeed;
        verticalUncertaintySpeed = source.verticalUncertaintySpeed;

        locationError = source.locationError;
        failureCause = source.failureCause;

        clnProvideCapPayloadEn = source.clnProvideCapPayloadEn;
        clnReqAdPayloadEn = source.clnReqAdPayloadEn;
        clnProvideLocInfoPayloadEn = source.clnProvideLocInfoPayloadEn;
        srvProvideCapPayloadEn = source.srvProvideCapPayloadEn;
        srvReqAdPayloadEn = source.srvReqAdPayloadEn;
        srvProvideLocInfoPayloadEn = source.srvProvideLocInfoPayloadEn;
        clnProvideCapPayload = source.clnProvideCapPayload;
        clnReqAdPayload = source.clnReqAdPayload;
        clnProvideLocInfoPayload = source.clnProvideLocInfoPayload;
        srvProvideCapPayload = source.srvProvideCapPayload;
        srvReqAdPayload = source.srvReqAdPayload;
        srvProvideLocInfoPayload = source.srvProvideLocInfoPayload;
    }

    /**
     * Any exception thrown during the comparison is printed and the result is false. Being final,
     * this method cannot be replaced by a subclass.
     */
    @Override
    public final boolean equals(Object o)
    {
        try
        {
            if(!(o instanceof LppInfo)) return false;
            return _equals((LppInfo)o);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean _equals(LppInfo o)
    {
        // Enable flags are compared first, then each config-file pair by id and by name.
        if(clnOriginHostCfgFileEn !=o.clnOriginHostCfgFileEn || srvOriginHostCfgFileEn!=o.srvOriginHostCfgFileEn) return false;
        if(clnOriginHostCfgFile.getId() !=o.clnOriginHostCfgFile.getId() || ! clnOriginHostCfgFile.getName().equals(o.clnOriginHostCfgFile.getName())) return false;
        if(srvOriginHostCfgFile.getId() !=o.srvOriginHostCfgFile.getId() || ! srvOriginHostCfgFile.getName().equals(o.srvOriginHostCfgFile.getName())) return false;

        // The same 29 int fields are packed in the same order into two arrays and compared element
        // by element. A new int field must go at the same position in both arrays, or unrelated
        // fields get compared.
        if (!Arrays.equals(
            new int[]
                {locationEstimate, coordinateType, latitudeSign,latitudeDegree,longitudeDegree,altitudeDirection,altitude,innerRadius,uncertainty,uncertaintySemiMajor,
                    uncertaintySemiMinor, uncertaintyAltitude,uncertaintyRadius,orientationMajorAxis,offsetAngle,includedAngle,confidence,polgonCount,
                    velocityEstimate, velType, bearing, horizontalSpeed,verticalDirection,verticalSpeed,UncertaintySpeed,horizontalUncertaintySpeed,
                    verticalUncertaintySpeed,locationError,failureCause},
                new int[]
                    {o.locationEstimate, o.coordinateType, o.latitudeSign,o.latitudeDegree,o.longitudeDegree,o.altitudeDirection,o.altitude,o.innerRadius,o.uncertainty,o.uncertaintySemiMajor,
                        o.uncertaintySemiMinor, o.uncertaintyAltitude,o.uncertaintyRadius,o.orientationMajorAxis,o.offsetAngle,o.includedAngle,o.confidence,o.polgonCount,
                        o.velocityEstimate, o.velType, o.bearing, o.horizontalSpeed,o.verticalDirection,o.verticalSpeed,o.UncertaintySpeed,o.horizontalUncertaintySpeed,
                        o.verticalUncertaintySpeed,o.locationError,o.failureCause}
            ))
        {
            return false;
        }
        // Arrays.equals calls PolyPoint.equals on each of the 15 slots, not only the first
        // polgonCount. Two objects that differ only in an unused slot are therefore not equal.
        if (!Arrays.equals(polyPoints,o.polyPoints)) return false;
        // Arrays.deepEquals on a flat String array compares element by element with equals and
        // treats two nulls at the same position as equal.
        if ((!Arrays.deepEquals(new String[]{clnProvideCapPayload, clnReqAdPayload, clnProvideLocInfoPayload, srvProvideCapPayload, srvReqAdPayload, srvProvideLocInfoPayload},
            new String[]{o.clnProvideCapPayload, o.clnReqAdPayload, o.clnProvideLocInfoPayload,o.srvProvideCapPayload, o.srvReqAdPayload, o.srvProvideLocInfoPayload}))) return false;
        //noinspection RedundantIfStatement
        if (!Arrays.equals(new boolean[]{clnProvideCapPayloadEn, clnReqAdPayloadEn, clnProvideLocInfoPayloadEn, srvProvideCapPayloadEn, srvReqAdPayloadEn, srvProvideLocInfoPayloadEn},
            new boolean[]{o.clnProvideCapPayloadEn, o.clnReqAdPayloadEn, o.clnProvideLocInfoPayloadEn,o.srvProvideCapPayloadEn, o.srvReqAdPayloadEn, o.srvProvideLocInfoPayloadEn})) return false;
        return true;
    }

    /**
     * Returns null when every check passes, otherwise the message of the first check that fails,
     * so the order of the checks decides what the user sees. For example, locationEstimate 1 with
     * locationError 1 and failureCause 9 reports the failure cause range, not the exclusion at the
     * end.
     */
    public String validateInfo()
    {
        // When the flag is off the file reference is not looked at, so an empty or null pair is
        // allowed then.
        if (clnOriginHostCfgFileEn && (clnOriginHostCfgFile == null || clnOriginHostCfgFile.getName().length() == 0)) {
            return "Lpp Client Test Data File Invalid";
        }
        if (srvOriginHostCfgFileEn && (srvOriginHostCfgFile == null || srvOriginHostCfgFile.getName().length() == 0)) {
            return "Lpp Server Test Data file Invalid";
        }
        // locationEstimate must be 0 or 1 in every case; the detailed location checks below run
        // only for 1.
        if (locationEstimate < 0 || locationEstimate > 1) return Strings.GTEandLTE("LocationEstimate","0","1");
        if (locationEstimate == 1)
        {
            // With locationEstimate 0, these fields may hold any value and still pass.
            if (coordinateType < 1 || coordinateType > 7) return Strings.GTEandLTE("CoordinateType","1","7") ;
            if (latitudeSign < 0 || latitudeSign > 1) return Strings.GTEandLTE("LatitudeSign","Min","MAX");
            if (latitudeDegree < 0 || latitudeDegree > 8388607) return Strings.GTEandLTE("LatitudeDegree","0","8388607");
            if (longitudeDegree < -8388607 || longitudeDegree > 8388607) return Strings.GTEandLTE("LongitudeDegree","-8388607","8388607");
            if (altitudeDirection < 0 || altitudeDirection > 1) return Strings.GTEandLTE("AltitudeDirection","0","1") ;
            if (altitude < 0 || altitude > 32767) return Strings.GTEandLTE("Altitude","0","32767");
            if (innerRadius < 0 || innerRadius > 65535) return Strings.GTEandLTE("InnerRadius","0","65535");

            if (uncertainty < 0 || uncertainty > 127) return Strings.GTEandLTE("Uncertainty","0","127") ;
            if (uncertaintySemiMajor < 0 || uncertaintySemiMajor > 127) return Strings.GTEandLTE("UncertaintySemiMajor","0","127");
            if (uncertaintySemiMinor < 0 || uncertaintySemiMinor > 127) return Strings.GTEandLTE("UncertaintySemiMinor","0","127");
            if (uncertaintyAltitude < 0 || uncertaintyAltitude > 127) return Strings.GTEandLTE("UncertaintyAltitude","0","127");
            if (uncertaintyRadius < 0 || uncertaintyRadius > 127) return Strings.GTEandLTE("UncertaintyRadius","0","127");

            if (orientationMajorAxis < 0 || orientationMajorAxis > 179) return Strings.GTEandLTE("OrientationMajorAxis","0","179");
            if (offsetAngle < 0 || offsetAngle > 179) return Strings.GTEandLTE("OffsetAngle","0","179");
            if (includedAngle < 0 || includedAngle > 179) return Strings.GTEandLTE("IncludedAngle","0","179");

            if (confidence < 0 || confidence > 100) return Strings.GTEandLTE("Confidence","0","100");

            // The count is checked before the loop so that polyPoints[i] stays inside the 15-slot
            // array.
            if(polgonCount < 3 || polgonCount > 15) return Strings.GTEandLTE("Number of Polgon Points","3","15");
            // Only the points in use are validated, so a slot at or past polgonCount may hold
            // out-of-range values.
            for (int i=0; i<polgonCount;i++)
            {
                PolyPoint point = polyPoints[i];
                if (point.latitudeSign < 0 || point.latitudeSign > 1) return Strings.GTEandLTE("Latitude Sign","0","1");
                if (point.latitudeDegree < 0 || point.latitudeDegree > 8388607) return Strings.GTEandLTE("Latitude Degree","0","8388607");
                if (point.longtitudeDegree < -8388607 || point.longtitudeDegree > 8388607) return Strings.GTEandLTE("Longitude Degree","-8388607","8388607");
            }

        }
        // Velocity follows the same scheme as location: the flag must be 0 or 1, and the detail
        // ranges are checked only for 1.
        if (velocityEstimate < 0 || velocityEstimate > 1) return Strings.GTEandLTE("Velocity Estimate","0","1");
        if (velocityEstimate == 1)
        {
            if (velType < 1 || velType > 4) return Strings.GTEandLTE("Velocity Type","1","4");
            if (bearing < 0 || bearing > 359) return Strings.GTEandLTE("Bearing","0","359");
            if (horizontalSpeed < 0 || horizontalSpeed > 2047) return Strings.GTEandLTE("Horizontal Speed","0","2047");
            if (verticalDirection < 0 || verticalDirection > 1) return Strings.GTEandLTE("Vertical Direction","0","1");
            if (verticalSpeed < 0 || verticalSpeed > 255) return Strings.GTEandLTE("Vertical Speed","0","255");
            if (UncertaintySpeed < 0 || UncertaintySpeed > 255) return Strings.GTEandLTE("Uncertainty Speed","0","255");
            if (horizontalUncertaintySpeed < 0 || horizontalUncertaintySpeed > 255) return Strings.GTEandLTE("Horizontal Uncertainty Speed","0","255");
            if (verticalUncertaintySpeed < 0 || verticalUncertaintySpeed > 255) return Strings.GTEandLTE("Vertical Uncertainty Speed","0","255");
        }
            // Only the value 1 turns on the failure-cause check. Any other locationError value
            // skips it.
            if (locationError == 1) {
                if (failureCause < 0 || failureCause > 4) return Strings.GTEandLTE("Failure Cause","0","4");
            }
            // Each payload is matched only when its flag is set. For example "0x0A" passes, while
            // "0x" or "0A" fail, and the first failing payload in client-then-server order is
            // reported.
            if (clnProvideCapPayloadEn && !HEX_0X_4096_PAT.matcher(clnProvideCapPayload).matches())
                return "Client Provide Capabilities Payload must be Hex number up to 4094 digits with a prefix of 0x";
            if (clnReqAdPayloadEn && !HEX_0X_4096_PAT.matcher(clnReqAdPayload).matches())
                return "Client Request Assistance Data Payload must be Hex number up to 4094 digits with a prefix of 0x";
            if (clnProvideLocInfoPayloadEn && !HEX_0X_4096_PAT.matcher(clnProvideLocInfoPayload).matches())
                return "Client Provide Location Info Payload must be Hex number up to 4094 digits with a prefix of 0x";
            if (srvProvideCapPayloadEn && !HEX_0X_4096_PAT.matcher(srvProvideCapPayload).matches())
                return "Service Provide Capabilities Payload must be Hex number up to 4094 digits with a prefix of 0x";
            if (srvReqAdPayloadEn && !HEX_0X_4096_PAT.matcher(srvReqAdPayload).matches())
                return "Service Request Assistance Data Payload must be Hex number up to 4094 digits with a prefix of 0x";
            if (srvProvideLocInfoPayloadEn && !HEX_0X_4096_PAT.matcher(srvProvideLocInfoPayload).matches())
                return "Service Provide Location Info Payload must be Hex number up to 4094 digits with a prefix of 0x";
            // The two estimates are tested for exclusion only after all range and payload checks
            // pass.
            if (locationError == 1 && locationEstimate == 1) {
                return "Location Estimate and Location Error can not be select at same time";
            }
        // Reaching here means no check failed.
        return null;
    }

    /**
     * Builds one flat Tcl list of name/value pairs, using the same names getAttribute returns.
     * Unlike dumpTclConfig it includes every field whatever the enable flags say, and ends with a
     * handle for each polygon point in use.
     */
    @Override
    public TclObject getAllAttributes() throws TclException
    {
        // The list is built in a fixed order, and scripts that read the returned list see that
        // order.
        TclUtil attrs = new TclUtil();
        attrs.add("ClnOriginHostCfgFileEn",clnOriginHostCfgFileEn);
        attrs.add("ClnOriginHostCfgFileLibrary",clnOriginHostCfgFile.getId());
        attrs.add("ClnOriginHostCfgFileName",clnOriginHostCfgFile.getName());

        attrs.add("SrvOriginHostCfgFileEn",srvOriginHostCfgFileEn);
        attrs.add("SrvOriginHostCfgFileLibrary",srvOriginHostCfgFile.getId());
        attrs.add("SrvOriginHostCfgFileName",srvOriginHostCfgFile.getName());

        attrs.add("LppClnLocEstimate",locationEstimate);
        attrs.add("LppClnLocEstCoordinateType",coordinateType);
        attrs.add("LppClnLocEstLatitudeSign",latitudeSign);
        attrs.add("LppClnLocEstLatitudeDegree", latitudeDegree);

        attrs.add("LppClnLocEstLongitudeDegree", longitudeDegree);
        attrs.add("LppClnLocEstAltitudeDirection", altitudeDirection);
        attrs.add("LppClnLocEstAltitude", altitude);
        attrs.add("LppClnLocEstInnerRadius", innerRadius);
        attrs.add("LppClnLocEstUncertainty", uncertainty);

        attrs.add("LppClnLocEstUncertaintySemiMajor", uncertaintySemiMajor);
        attrs.add("LppClnLocEstUncertaintySemiMinor", uncertaintySemiMinor);

        attrs.add("LppClnLocEstUncertaintyAltitude", uncertaintyAltitude);
        attrs.add("LppClnLocEstUncertaintyRadius", uncertaintyRadius);
        attrs.add("LppClnLocEstOrientationMajorAxis", orientationMajorAxis);

        attrs.add("LppClnLocEstOffsetAngle", offsetAngle);
        attrs.add("LppClnLocEstIncludedAngle", includedAngle);
        attrs.add("LppClnLocEstConfidence", confidence);
        attrs.add("LppClnLocEstPolygonPointNum", polgonCount);

        attrs.add("LppClnVelocityEstimate",velocityEstimate);
        attrs.add("LppClnVelEstType", velType);
        attrs.add("LppClnVelEstBearing", bearing);
        attrs.add("LppClnVelEstHorizontalSpeed", horizontalSpeed);
        attrs.add("LppClnVelEstVerticalDirection", verticalDirection);

        attrs.add("LppClnVelEstVerticalSpeed", verticalSpeed);
        attrs.add("LppClnVelEstUncertaintySpeed", UncertaintySpeed);
        attrs.add("LppClnVelEstHorizontalUncertaintySpeed", horizontalUncertaintySpeed);
        attrs.add("LppClnVelEstVerticalUncertaintySpeed", verticalUncertaintySpeed);

        attrs.add("LppClnLocError",locationError);
        attrs.add("LppClnLocErrorFailureCause",failureCause);

        attrs.add("LppClnProvideCapPayloadEn",clnProvideCapPayloadEn);
        attrs.add("LppClnReqAdPayloadEn",clnReqAdPayloadEn);
        attrs.add("LppClnProvideLocInfoPayloadEn",clnProvideLocInfoPayloadEn);
        attrs.add("LppSrvProvideCapPayloadEn",srvProvideCapPayloadEn);
        attrs.add("LppSrvReqAdPayloadEn",srvReqAdPayloadEn);
        attrs.add("LppSrvProvideLocInfoPayloadEn",srvProvideLocInfoPayloadEn);

        attrs.add("LppClnProvideCapPayload",clnProvideCapPayload);
        attrs.add("LppClnReqAdPayload",clnReqAdPayload);
        attrs.add("LppClnProvideLocInfoPayload",clnProvideLocInfoPayload);
        attrs.add("LppSrvProvideCapPayload",srvProvideCapPayload);
        attrs.add("LppSrvReqAdPayload",srvReqAdPayload);
        attrs.add("LppSrvProvideLocInfoPayload",srvProvideLocInfoPayload);
        // ALL is negative, so getPolygonPointAttr returns a handle for each index from 0 to
        // polgonCount - 1.
        attrs.add(getPolygonPointAttr(ALL));
        return attrs.getList();
    }

    /**
     * Matches the attribute name without regard to case and returns one name/value pair with the
     * canonical spelling. An unknown name throws. A "children" name is parsed with
     * TclUtil.ParseChild, and only polypoint children are served, by ref.index.
     */
    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
    {
        // Lower-casing lets a script write the name in any case, which is why every comparison
        // below uses the lower-case spelling.
        String attr = ref.name.toLowerCase();
        if (attr.equals("children") || attr.startsWith("children-"))
        {
            String child = TclUtil.ParseChild(attr);
            // The check is a prefix test on the child name, while the point index comes from
            // ref.index. A negative index returns handles for all points in use.
            if(child.toLowerCase().startsWith("polypoint"))
            {
                return getPolygonPointAttr(ref.index);
            }
            // Any child kind other than polypoint is rejected here.
            throw TclUtil.UnknownWritableAttribute(tclName, attr);
        }
        // The Library attribute exposes the pair's id, and the Name attribute its name.
        if (attr.equals("clnoriginhostcfgfileen")) return TclUtil.CreatePair("ClnOriginHostCfgFileEn", clnOriginHostCfgFileEn);
        if (attr.equals("clnoriginhostcfgfilelibrary")) return TclUtil.CreatePair("ClnOriginHostCfgFileLibrary", clnOriginHostCfgFile.getId());
        if (attr.equals("clnoriginhostcfgfilename")) return TclUtil.CreatePair("ClnOriginHostCfgFileName", clnOriginHostCfgFile.getName());

        if (attr.equals("srvoriginhostcfgfileen")) return TclUtil.CreatePair("SrvOriginHostCfgFileEn", srvOriginHostCfgFileEn);
        if (attr.equals("srvoriginhostcfgfilelibrary")) return TclUtil.CreatePair("SrvOriginHostCfgFileLibrary", srvOriginHostCfgFile.getId());
        if (attr.equals("srvoriginhostcfgfilename")) return TclUtil.CreatePair("SrvOriginHostCfgFileName", srvOriginHostCfgFile.getName());

        if (attr.equals("lppclnlocestimate")) return TclUtil.CreatePair("LppClnLocEstimate", locationEstimate);
        if (attr.equals("lppclnlocestcoordinatetype")) return TclUtil.CreatePair("LppClnLocEstCoordinateType", coordinateType);
        if (attr.equals("lppclnlocestlatitudesign")) return TclUtil.CreatePair("LppClnLocEstLatitudeSign", latitudeSign);
        if (attr.equals("lppclnlocestlatitudedegree")) return TclUtil.CreatePair("LppClnLocEstLatitudeDegree", latitudeDegree);
        if (attr.equals("lppclnlocestlongitudedegree")) return TclUtil.CreatePair("LppClnLocEstLongitudeDegree", longitudeDegree);
        if (attr.equals("lppclnlocestaltitudedirection")) return TclUtil.CreatePair("LppClnLocEstAltitudeDirection", altitudeDirection);
        if (attr.equals("lppclnlocestaltitude")) return TclUtil.CreatePair("LppClnLocEstAltitude", altitude);
        if (attr.equals("lppclnlocestinnerradius")) return TclUtil.CreatePair("LppClnLocEstInnerRadius", innerRadius);
        if (attr.equals("lppclnlocestuncertainty")) return TclUtil.CreatePair("LppClnLocEstUncertainty", uncertainty);
        if (attr.equals("lppclnlocestuncertaintysemimajor")) return TclUtil.CreatePair("LppClnLocEstUncertaintySemiMajor", uncertaintySemiMajor);
        if (attr.equals("lppclnlocestuncertaintysemiminor")) return TclUtil.CreatePair("LppClnLocEstUncertaintySemiMinor", uncertaintySemiMinor);
        if (attr.equals("lppclnlocestuncertaintyaltitude")) return TclUtil.CreatePair("LppClnLocEstUncertaintyAltitude", uncertaintyAltitude);
        if (attr.equals("lppclnlocestuncertaintyradius")) return TclUtil.CreatePair("LppClnLocEstUncertaintyRadius", uncertaintyRadius);
        if (attr.equals("lppclnlocestorientationmajoraxis")) return TclUtil.CreatePair("LppClnLocEstOrientationMajorAxis", orientationMajorAxis);
        if (attr.equals("lppclnlocestoffsetangle")) return TclUtil.CreatePair("LppClnLocEstOffsetAngle", offsetAngle);
        if (attr.equals("lppclnlocestincludedangle")) return TclUtil.CreatePair("LppClnLocEstIncludedAngle", includedAngle);
        if (attr.equals("lppclnlocestconfidence")) return TclUtil.CreatePair("LppClnLocEstConfidence", confidence);
        if (attr.equals("lppclnlocestpolygonpointnum")) return TclUtil.CreatePair("LppClnLocEstPolygonPointNum", polgonCount);

        if (attr.equals("lppclnvelocityestimate")) return TclUtil.CreatePair("LppClnVelocityEstimate", velocityEstimate);
        if (attr.equals("lppclnvelesttype")) return TclUtil.CreatePair("LppClnVelEstType", velType);
        if (attr.equals("lppclnvelestbearing")) return TclUtil.CreatePair("LppClnVelEstBearing", bearing);
        if (attr.equals("lppclnvelesthorizontalspeed")) return TclUtil.CreatePair("LppClnVelEstHorizontalSpeed", horizontalSpeed);
        if (attr.equals("lppclnvelestverticaldirection")) return TclUtil.CreatePair("LppClnVelEstVerticalDirection", verticalDirection);
        if (attr.equals("lppclnvelestverticalspeed")) return TclUtil.CreatePair("LppClnVelEstVerticalSpeed", verticalSpeed);
        if (attr.equals("lppclnvelestuncertaintyspeed")) return TclUtil.CreatePair("LppClnVelEstUncertaintySpeed", UncertaintySpeed);
        if (attr.equals("lppclnvelesthorizontaluncertaintyspeed")) return TclUtil.CreatePair("LppClnVelEstHorizontalUncertaintySpeed", horizontalUncertaintySpeed);
        if (attr.equals("lppclnvelestverticaluncertaintyspeed")) return TclUtil.CreatePair("LppClnVelEstVerticalUncertaintySpeed", verticalUncertaintySpeed);

        if (attr.equals("lppclnlocerror")) return TclUtil.CreatePair("LppClnLocError", locationError);
        if (attr.equals("lppclnlocerrorfailurecause")) return TclUtil.CreatePair("LppClnLocErrorFailureCause", failureCause);

        if (attr.equals("lppclnprovidecappayloaden")) return TclUtil.CreatePair("LppClnProvideCapPayloadEn", clnProvideCapPayloadEn);
        if (attr.equals("lppclnreqadpayloaden")) return TclUtil.CreatePair("LppClnReqAdPayloadEn", clnReqAdPayloadEn);
        if (attr.equals("lppclnprovidelocinfopayloaden")) return TclUtil.CreatePair("LppClnProvideLocInfoPayloadEn", clnProvideLocInfoPayloadEn);
        if (attr.equals("lppsrvprovidecappayloaden")) return TclUtil.CreatePair("LppSrvProvideCapPayloaden", srvProvideCapPayloadEn);
        if (attr.equals("lppsrvreqadpayloaden")) return TclUtil.CreatePair("LppSrvReqAdPayloadEn", srvReqAdPayloadEn);
        if (attr.equals("lppsrvprovidelocinfopayloaden")) return TclUtil.CreatePair("LppSrvProvideLocInfoPayloadEn", srvProvideLocInfoPayloadEn);

        if (attr.equals("lppclnprovidecappayload")) return TclUtil.CreatePair("LppClnProvideCapPayload", clnProvideCapPayload);
        if (attr.equals("lppclnreqadpayload")) return TclUtil.CreatePair("LppClnReqAdPayload", clnReqAdPayload);
        if (attr.equals("lppclnprovidelocinfopayload")) return TclUtil.CreatePair("LppClnProvideLocInfoPayload", clnProvideLocInfoPayload);
        if (attr.equals("lppsrvprovidecappayload")) return TclUtil.CreatePair("LppSrvProvideCapPayload", srvProvideCapPayload);
        if (attr.equals("lppsrvreqadpayload")) return TclUtil.CreatePair("LppSrvReqAdPayload", srvReqAdPayload);
        if (attr.equals("lppsrvprovidelocinfopayload")) return TclUtil.CreatePair("LppSrvProvideLocInfoPayload", srvProvideLocInfoPayload);

        // Reached only when no attribute name matched.
        throw TclUtil.UnknownWritableAttribute(tclName, attr);
    }

    // ** TCL Accessor Access
    public TclObject getPolygonPointAttr(int i) throws TclException
    {
        // A negative i returns a list of PolyPoint0, PolyPoint1, and so on up to polgonCount - 1.
        // A non-negative i returns a single pair. With polgonCount 3, -1 gives three handles, 2
        // gives PolyPoint2, and 3 throws. The loop reuses the parameter i as its counter.
        if(i<0) // Get All
        {
            TclUtil all = new TclUtil();
            for (i=0; i< polgonCount;i++)
            {
                all.add("PolyPoint"+i, new PolygonPointsTclAccess(i));
            }
            return all.getList();
        }
        // Indexes past the points in use are refused even though the array slot exists.
        if(i>= polgonCount) throw TclUtil.GenericException("No PolyPoint at index "+i);
        return TclUtil.CreatePair("PolyPoint"+i, new PolygonPointsTclAccess(i));
    }

    /**
     * Non-static, so each instance reads the enclosing object's polyPoints and polgonCount at the
     * moment it is used, not at creation. A handle therefore sees later edits, and it fails if
     * polgonCount later drops to or below its index.
     */
    public class PolygonPointsTclAccess extends TclAccessBase
    {
        /**
         * Fixed at construction. Only the upper bound can become invalid later, because
         * polgonCount may shrink.
         */
        final int index;

        public PolygonPointsTclAccess(int index) throws TclException
        {
            super("PolyPoint");
            // Checking both bounds here lets the methods below test only the upper one.
            if(index< 0 || index>= polgonCount) throw TclUtil.NoChildAt(tclName, index);
            this.index = index;
        }

        @Override
        public TclObject getAllAttributes() throws TclException
        {
            // polgonCount may have shrunk since this handle was made, so the bound is checked
            // again on every access.
            if(index>= polgonCount) throw TclUtil.GenericException("No "+tclName+" at index "+index);
            return polyPoints[index].getAllAttributes();
        }

        @Override
        public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
        {
            // Same recheck as getAllAttributes before delegating the read to the point.
            if(index>= polgonCount) throw  TclUtil.GenericException("No "+tclName+" at index "+index);
            return polyPoints[index].getAttribute(ref);
        }

        @Override
        public void setAttribute(TclJavaObjectRef ref, TclObject val) throws TclException
        {
            // This write path reports a missing index with NoChildAt, while the read paths use
            // GenericException.
            if(index>= polgonCount) throw  TclUtil.NoChildAt(tclName, index);
            String attr = ref.name.toLowerCase();
            // Points have no children, so child names are refused before delegating.
            if (attr.startsWith("children")) throw TclUtil.NoChildrenMsg(tclName);
            // Range checks for the three coordinates happen inside PolyPoint.setAttribute.
            polyPoints[index].setAttribute(ref, val);
        }
    }

    /**
     * Sets one field chosen by a case-insensitive name. Int fields are parsed with
     * Integer.parseInt on the string form, which throws NumberFormatException rather than
     * TclException for text such as "1.5". Values are stored without range checks, which are left
     * to validateInfo. A name that matches nothing throws.
     */
    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject val) throws TclException
    {
        // Names are lower-cased so the comparisons below can use fixed lower-case text.
        String attr = ref.name.toLowerCase();
        // Polygon points cannot be written through this object; they are written through the
        // handles from getChildHandle.
        if (attr.equals("children") || attr.startsWith("children-"))
        {
            throw TclUtil.UnknownWritableAttribute(tclName, attr);
        }
        // The config-file flags go through TclUtil.ParseBoolean, unlike the payload flags further
        // down.
        if (attr.equals("clnoriginhostcfgfileen")) {clnOriginHostCfgFileEn = TclUtil.ParseBoolean(val); return;}
        // Changes the id of the existing pair in place, leaving its name unchanged.
        if (attr.equals("clnoriginhostcfgfilelibrary")) {clnOriginHostCfgFile.setId(TclUtil.ParseInt(val)); return;}
        if (attr.equals("clnoriginhostcfgfilename")) {clnOriginHostCfgFile.setName(val.toString()); return;}

        if (attr.equals("srvoriginhostcfgfileen")) {srvOriginHostCfgFileEn = TclUtil.ParseBoolean(val); return;}
        if (attr.equals("srvoriginhostcfgfilelibrary")) {srvOriginHostCfgFile.setId(TclUtil.ParseInt(val)); return;}
        if (attr.equals("srvoriginhostcfgfilename")) {srvOriginHostCfgFile.setName(val.toString()); return;}

        // Any int is accepted here, so a value such as 5 is stored and only rejected later by
        // validateInfo.
        if (attr.equals("lppclnlocestimate")) {locationEstimate = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestcoordinatetype")) {coordinateType = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestlatitudesign")) {latitudeSign = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestlatitudedegree")) {latitudeDegree = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestlongitudedegree")) {longitudeDegree = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestaltitudedirection")) {altitudeDirection = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestaltitude")) {altitude = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestinnerradius")) {innerRadius = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestuncertainty")) {uncertainty = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestuncertaintysemimajor")) {uncertaintySemiMajor = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestuncertaintysemiminor")) {uncertaintySemiMinor = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestuncertaintyaltitude")) {uncertaintyAltitude = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestuncertaintyradius")) {uncertaintyRadius = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestorientationmajoraxis")) {orientationMajorAxis = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestoffsetangle")) {offsetAngle = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestincludedangle")) {includedAngle = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocestconfidence")) {confidence = Integer.parseInt(val.toString()); return;}
        // A new count immediately changes which points the handles can reach. Existing handles at
        // or past the new count then throw on use.
        if (attr.equals("lppclnlocestpolygonpointnum")) {polgonCount = Integer.parseInt(val.toString()); return;}

        if (attr.equals("lppclnvelocityestimate")) {velocityEstimate = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnvelesttype")) {velType = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnvelestbearing")) {bearing = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnvelesthorizontalspeed")) {horizontalSpeed = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnvelestverticaldirection")) {verticalDirection = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnvelestverticalspeed")) {verticalSpeed = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnvelestuncertaintyspeed")) {UncertaintySpeed = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnvelesthorizontaluncertaintyspeed")) {horizontalUncertaintySpeed = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnvelestverticaluncertaintyspeed")) {verticalUncertaintySpeed = Integer.parseInt(val.toString()); return;}

        if (attr.equals("lppclnlocerror")) {locationError = Integer.parseInt(val.toString()); return;}
        if (attr.equals("lppclnlocerrorfailurecause")) {failureCause = Integer.parseInt(val.toString()); return;}

        // Only the exact text "true" sets these flags, so "1", "True" or "yes" leave them false.
        if (attr.equals("lppclnprovidecappayloaden")) {clnProvideCapPayloadEn = "true".equals(val.toString()); return;}
        if (attr.equals("lppclnreqadpayloaden")) {clnReqAdPayloadEn = "true".equals(val.toString()); return;}
        if (attr.equals("lppclnprovidelocinfopayloaden")) {clnProvideLocInfoPayloadEn = "true".equals(val.toString()); return;}
        if (attr.equals("lppsrvprovidecappayloaden")) {srvProvideCapPayloadEn = "true".equals(val.toString()); return;}
        if (attr.equals("lppsrvreqadpayloaden")) {srvReqAdPayloadEn = "true".equals(val.toString()); return;}
        if (attr.equals("lppsrvprovidelocinfopayloaden")) {srvProvideLocInfoPayloadEn = "true".equals(val.toString()); return;}

        // Payloads are stored as given, and their hex format is checked by validateInfo only while
        // the matching flag is set.
        if (attr.equals("lppclnprovidecappayload")) {clnProvideCapPayload = val.toString(); return;}
        if (attr.equals("lppclnreqadpayload")) {clnReqAdPayload= val.toString(); return;}
        if (attr.equals("lppclnprovidelocinfopayload")) {clnProvideLocInfoPayload= val.toString(); return;}
        if (attr.equals("lppsrvprovidecappayload")) {srvProvideCapPayload = val.toString(); return;}
        if (attr.equals("lppsrvreqadpayload")) {srvReqAdPayload = val.toString(); return;}
        if (attr.equals("lppsrvprovidelocinfopayload")) {srvProvideLocInfoPayload = val.toString(); return;}

        // Reached only when no writable name matched.
        throw TclUtil.UnknownWritableAttribute(tclName, attr);
    }

    /**
     * Appends the settings as script text. The caller's prefix is placed before every option, and
     * nothing else separates one option from the next, so any line break has to come from the
     * prefix. Detail fields and payload strings are written only when their enable flag is set,
     * while every flag itself is written.
     */
    public void dumpTclConfig(String prefix, StringBuilder sb)
    {
        // Starts a commented section header in the output.
        sb.append("\n\n### LPP Information\n");
        sb.append(prefix+"-ClnOriginHostCfgFileEn "+clnOriginHostCfgFileEn);
        // The library and file name are written only when the file is enabled.
        if(clnOriginHostCfgFileEn)
        {
            sb.append(prefix+"-ClnOriginHostCfgFileLibrary "+clnOriginHostCfgFile.getId());
            // The name is escaped with TclUtil.EscapeForTcl and wrapped in double quotes so that
            // spaces or special characters stay one argument.
            sb.append(prefix+"-ClnOriginHostCfgFileName \""+ TclUtil.EscapeForTcl(clnOriginHostCfgFile.getName())+"\"");
        }
        sb.append(prefix+"-SrvOriginHostCfgFileEn "+srvOriginHostCfgFileEn);
        if(srvOriginHostCfgFileEn)
        {
            sb.append(prefix+"-SrvOriginHostCfgFileLibrary "+srvOriginHostCfgFile.getId());
            sb.append(prefix+"-SrvOriginHostCfgFileName \""+ TclUtil.EscapeForTcl(srvOriginHostCfgFile.getName())+"\"");
        }
        sb.append(prefix+"-LppClnLocEstimate "+locationEstimate);
        // With locationEstimate 0, only the flag is written and none of the estimate details.
        if(locationEstimate == 1)
        {
            sb.append(prefix + "-LppClnLocEstCoordinateType " + coordinateType);
            sb.append(prefix + "-LppClnLocEstLatitudeSign " + latitudeSign);
            sb.append(prefix + "-LppClnLocEstLatitudeDegree " + latitudeDegree);
            sb.append(prefix + "-LppClnLocEstLongitudeDegree " + longitudeDegree);
            sb.append(prefix + "-LppClnLocEstAltitudeDirection " + altitudeDirection);
            sb.append(prefix + "-LppClnLocEstAltitude " + altitude);
            sb.append(prefix + "-LppClnLocEstInnerRadius " + innerRadius);
            sb.append(prefix + "-LppClnLocEstUncertainty " + uncertainty);
            sb.append(prefix + "-LppClnLocEstUncertaintySemiMajor " + uncertaintySemiMajor);
            sb.append(prefix + "-LppClnLocEstUncertaintySemiMinor " + uncertaintySemiMinor);
            sb.append(prefix + "-LppClnLocEstUncertaintyAltitude " + uncertaintyAltitude);
            sb.append(prefix + "-LppClnLocEstUncertaintyRadius " + uncertaintyRadius);
            sb.append(prefix + "-LppClnLocEstOrientationMajorAxis " + orientationMajorAxis);
            sb.append(prefix + "-LppClnLocEstOffsetAngle " + offsetAngle);
            sb.append(prefix + "-LppClnLocEstIncludedAngle " + includedAngle);
            sb.append(prefix + "-LppClnLocEstConfidence " + confidence);
            sb.append(prefix + "-LppClnLocEstPolygonPointNum " + polgonCount);
            sb.append("\n");
            // Points are written only for coordinateType 4. Each point uses a fixed handle of the
            // form $dmf_.LppInfo.PolyPoint(i), not the caller's prefix.
            if(polgonCount>0 && coordinateType == 4)
            {
                sb.append("\n### PolyPoint\n");
                for(int i=0;i<polgonCount;i++)
                {
                    sb.append("\n### PolyPoint(" + i + ")");
                    // Only the first polgonCount slots are written, for example indexes 0, 1 and 2
                    // when the count is 3.
                    polyPoints[i].dumpTclConfig("$dmf_.LppInfo.PolyPoint(" + i + ")", sb);
                }
            }
        }

        // Velocity details follow the same rule as the location estimate: they are written only
        // when the flag is 1.
        sb.append(prefix+"-LppClnVelocityEstimate "+velocityEstimate);
        if(velocityEstimate == 1)
        {
            sb.append(prefix + "-LppClnVelEstType "+velType);
            sb.append(prefix + "-LppClnVelEstBearing "+bearing);
            sb.append(prefix + "-LppClnVelEstHorizontalSpeed "+horizontalSpeed);
            sb.append(prefix + "-LppClnVelEstVerticalDirection "+verticalDirection);
            sb.append(prefix + "-LppClnVelEstVerticalSpeed "+verticalSpeed);
            sb.append(prefix + "-LppClnVelEstUncertaintySpeed "+UncertaintySpeed);
            sb.append(prefix + "-LppClnVelEstHorizontalUncertaintySpeed "+horizontalUncertaintySpeed);
            sb.append(prefix + "-LppClnVelEstVerticalUncertaintySpeed "+verticalUncertaintySpeed);
        }

        sb.append(prefix+"-LppClnLocError "+locationError);
        // The failure cause is written only when locationError is 1, matching the condition used
        // in validateInfo.
        if(locationError == 1) sb.append(prefix+"-LppClnLocErrorFailureCause "+failureCause);

        sb.append(prefix+"-LppClnProvideCapPayloadEn "+ clnProvideCapPayloadEn);
        // Payload strings are appended without quotes or escaping.
        if(clnProvideCapPayloadEn) sb.append(prefix+"-LppClnProvideCapPayload "+ clnProvideCapPayload);

        sb.append(prefix+"-LppClnReqAdPayloadEn "+ clnReqAdPayloadEn);
        if(clnReqAdPayloadEn)  sb.append(prefix+"-LppClnReqAdPayload "+ clnReqAdPayload);

        sb.append(prefix+"-LppClnProvideLocInfoPayloadEn "+clnProvideLocInfoPayloadEn);
        if(clnProvideLocInfoPayloadEn) sb.append(prefix+"-LppClnProvideLocInfoPayload "+ clnProvideLocInfoPayload);

        sb.append(prefix+"-LppSrvProvideCapPayloadEn "+srvProvideCapPayloadEn);
        if(srvProvideCapPayloadEn) sb.append(prefix+"-LppSrvProvideCapPayload "+ srvProvideCapPayload);

        sb.append(prefix+"-LppSrvReqAdPayloadEn "+srvReqAdPayloadEn);
        if(srvReqAdPayloadEn)  sb.append(prefix+"-LppSrvReqAdPayload "+srvReqAdPayload);

        sb.append(prefix+"-LppSrvProvideLocInfoPayloadEn "+srvProvideLocInfoPayloadEn);
        if(srvProvideLocInfoPayloadEn)  sb.append(prefix+"-LppSrvProvideLocInfoPayload "+srvProvideLocInfoPayload);
        // Ends the block with a line break after the last option.
        sb.append("\n");
    }

    /**
     * Resolves a child handle from the first reference only. A name starting with polypoint yields
     * a new point wrapper, and every other name goes to the base class.
     */
    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> refs) throws TclException
    {
        // Traces the incoming reference list before any lookup.
        TclUtil.DisplayTrace(refs);
        // An empty refs list makes get(0) throw IndexOutOfBoundsException before any lookup.
        TclJavaObjectRef ref = refs.get(0);
        String child = ref.name.toLowerCase();
        // Any index at or below zero becomes 0, so -1 addresses the first point rather than all of
        // them, while 5 stays 5.
        int idx = ref.index <= 0 ? 0: ref.index;

        // The name is already lower-cased, so "PolyPoint" in any case matches.
        if(child.startsWith("polypoint"))
        {
            if (idx<0 || idx>= polgonCount) throw TclUtil.GenericException("No PolyPoint at index "+idx);
            return new PolygonPointsTclAccess(idx);
        }
        // Names other than polypoint are handled by TclAccessBase.
        return super.getChildHandle(refs);
    }

    /**
     * A single polygon vertex with its own Tcl accessors. Unlike the outer class, its setAttribute
     * checks each value's range before storing it.
     */
    public static class PolyPoint extends TclAccessBase
    {
        public int latitudeSign = 0;          // min 0 max 1
        public int latitudeDegree = 0;        // min 0 max 8388607
        public int longtitudeDegree = 0;       // min -8388607 max 8388607

        /**
         * Stores the three values as given, without range checks.
         */
        public PolyPoint(int Sign, int Degree, int LongDegree)
        {
            super("PolyPoint");
            this.latitudeSign = Sign;
            this.latitudeDegree = Degree;
            this.longtitudeDegree = LongDegree;
        }

        /**
         * Returns a new PolyPoint with the same three values; the outer copyFrom uses it so that
         * two LppInfo objects never share a point.
         */
        public PolyPoint copyFrom()
        {
            return new PolyPoint(latitudeSign, latitudeDegree, longtitudeDegree);
        }

        /**
         * Returns the three fields as name/value pairs, in the order sign, latitude, longitude.
         */
        @Override
        public TclObject getAllAttributes() throws TclException
        {
            TclUtil attrs = new TclUtil();
            attrs.add("latitudeSign",latitudeSign);
            attrs.add("latitudeDegree",latitudeDegree);
            attrs.add("longtitudeDegree",longtitudeDegree);
            return attrs.getList();
        }

        @Override
        public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
        {
            // Lower-cased for matching, as in the outer class.
            String attr = ref.name.toLowerCase();
            // Points have no children, so any children request is refused.
            if (attr.startsWith("children")) throw TclUtil.NoChildrenMsg(tclName);
            if (attr.equals("latitudesign")) return TclUtil.CreatePair("latitudeSign", latitudeSign);
            if (attr.equals("latitudedegree")) return TclUtil.CreatePair("LatitudeDegree", latitudeDegree);
            if (attr.equals("longtitudedegree")) return TclUtil.CreatePair("longtitudeDegree", longtitudeDegree);
            // Reached only when none of the three names matched.
            throw TclUtil.UnknownAttribute(tclName, attr);

        }

        /**
         * Each value is parsed, range-checked, and only then assigned, so a rejected value leaves
         * the old one in place.
         */
        @Override
        public void setAttribute(TclJavaObjectRef ref, TclObject val) throws TclException
        {
            String attr = ref.name.toLowerCase();
            if (attr.startsWith("children")) throw TclUtil.NoChildrenMsg(tclName);
            if (attr.equals("latitudesign"))
            {
                // TclUtil.ParseInt is used here, not Integer.parseInt as in the outer setter.
                int value = TclUtil.ParseInt(val);
                // Bounds are passed as longs. For latitudeSign only 0 and 1 reach the assignment.
                TclUtil.CheckRange("latitudeSign", value, 0L, 1L);
                latitudeSign = value;
                return;
            }
            if (attr.equals("latitudedegree"))
            {
                int value = TclUtil.ParseInt(val);
                TclUtil.CheckRange("latitudeDegree", value, 0L, 8388607L);
                latitudeDegree = value;
                return;
            }
            if (attr.equals("longtitudedegree"))
            {
                int value = TclUtil.ParseInt(val);
                TclUtil.CheckRange("longtitudeDegree", value, -8388607L, 8388607L);
                longtitudeDegree = value;
                return;
            }
            throw TclUtil.UnknownAttribute(tclName, attr);
        }

        /**
         * Compares the three coordinate values; the same printing and false result apply if an
         * exception occurs.
         */
        @Override
        public final boolean equals(Object o)
        {
            try
            {
                if(!(o instanceof PolyPoint)) return false;
                return _equals((PolyPoint)o);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return false;
            }
        }

        /**
         * Points are equal when sign, latitude and longitude all match.
         */
        @SuppressWarnings("SimplifiableIfStatement")
        private boolean _equals(PolyPoint o)
        {
            // Any single differing value is enough to return false.
            if(latitudeSign !=o.latitudeSign || latitudeDegree!=o.latitudeDegree || longtitudeDegree!=o.longtitudeDegree) return false;
            return true;
        }

        /**
         * Writes one ls::config line for each of the three values, each starting with a line
         * break. For handle $dmf_.LppInfo.PolyPoint(0) and latitudeSign 1, the first line is
         * "ls::config $dmf_.LppInfo.PolyPoint(0) -LatitudeSign 1".
         */
        public void dumpTclConfig(String Tclhandle, StringBuilder sb)
        {
            // The prefix is built from the handle here, not passed in, unlike the outer
            // dumpTclConfig.
            String prefix = "\nls::config "+Tclhandle+" ";
            sb.append(prefix+"-LatitudeSign "+ latitudeSign);
            sb.append(prefix+"-LatitudeDegree "+ latitudeDegree);
            sb.append(prefix+"-LongtitudeDegree "+ longtitudeDegree);
            sb.append("\n");
        }

        /**
         * Gives a short text such as "Poly 1 : 200 : -300", listing sign, latitude and longitude
         * in that order.
         */
        @Override
        public String toString()
        {
            return ("Poly " + latitudeSign + " : " + latitudeDegree + " : " + longtitudeDegree);
        }
    }
}
