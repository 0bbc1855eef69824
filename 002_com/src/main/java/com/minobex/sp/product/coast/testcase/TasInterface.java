package com.minobex.sp.product.coast.testcase;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;

/**
 * What the test case widgets and measurement builders ask of the system they run in (the
 * client's TestCaseSystem): licenses, named objects, data message flows and the sequencer.
 */
public interface TasInterface
{
    /** Receives the state of a running test case's command sequencer */
    public interface SequencerStateUpdater
    {
        void updateTcState(String value);
    }

    /** The license value of a feature, or null when it is not licensed */
    String getLicense(String feature);

    /** A named object of the system, or null when the name is unknown */
    Object getObject(String name);

    ArrayList getPhys();

    String selectMetaData(Container c, Collection<String> allowedFileTypes);

    void scanWlan(Container c, String filter, String[][] networkInfo);

    void setSequencerStateUpdater(SequencerStateUpdater ssu);

    void commandTestCase(String command);
}
