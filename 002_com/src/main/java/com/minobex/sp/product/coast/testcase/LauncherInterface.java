package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry class of a test case plug-in: named by its repository item (meta2), loaded from the test
 * case jar by TestCaseManager and kept on the ScriptInfo.
 */
public interface LauncherInterface
{
    /** A new instance of the test case, working through the given system. */
    TestCaseInterface create(TasInterface tas);

    /** Null when the plug-in works, else an error text. */
    String test();

    /** Static measurements of the test case. */
    ArrayList<ScriptMeasurement> getMeasurements();

    /** Measurements for the given parameters; null when only the static ones apply. */
    ArrayList<ScriptMeasurement> getMeasurements(TasInterface tas, Map parameters);

    /** Report sections (name -> values) for the given parameters. */
    HashMap<String, ArrayList<NVPair>> getReports(Map parameters);

    /** Fills the ports to validate; null or an error text. */
    String getValidatePortInfo(Map<String, Object> parameters, List<ValidationPortInfo> ports);
}
