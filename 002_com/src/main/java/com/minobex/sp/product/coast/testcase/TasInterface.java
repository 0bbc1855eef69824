package com.minobex.sp.product.coast.testcase;

import java.awt.Container;
import java.beans.PropertyChangeListener;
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

    /** Receives the DMFs that the DMF editor, opened by openDmf, saves */
    public interface DmfUpdater
    {
        void addDmf(P_DMF.Pair dmf);

        void updateDmf(int index, P_DMF.Pair dmf);
    }

    /** The license value of a feature, or null when it is not licensed */
    String getLicense(String feature);

    /** A named object of the system, or null when the name is unknown */
    Object getObject(String name);

    ArrayList getPhys();

    ArrayList<WifiPhy> getWifiPhys();

    /** The DMFs the user picks; filters[0] Boolean all DMFs (else lite only), filters[1] the allowed meta1 or null */
    P_DMF.Pair[] selectDmfs(Object... filters);

    /** The subflows of each DMF of the list */
    P_DMF[] getSubflows(P_DMF dmf);

    /** Opens the DMF editor (a new DMF when dmf is null); saves go to the updater */
    void openDmf(P_DMF.Pair dmf, boolean forProxy, Container parent, int editOnlyInForProxyIndex,
            String editOnlyWithName, DmfUpdater dmfUpdater, Collection protocols);

    /**
     * Opens the message editor of protocol p on the parameter's editor (a new one when me is null);
     * a save reaches the updater as a P_MessageEditor
     */
    void openMessageEditor(P_MessageEditor me, boolean editable, Container parent, PropertyChangeListener updater,
            int p, String meta1, boolean excludeMeta2);

    String selectMetaData(Container c, Collection<String> allowedFileTypes);

    void scanWlan(Container c, String filter, String[][] networkInfo);

    void setSequencerStateUpdater(SequencerStateUpdater ssu);

    void commandTestCase(String command);
}
