package com.minobex.sp.product.coast.client.apps.dunodal;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.comm.xml.oran.dunodal.TestSimnovatorConfig;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The CU/Core/External-Data tab of a DU nodal test: the test sessions that run beside the
 * Simnovator's test, the core test (when checked) and the external data test, each started the
 * given seconds after the test.
 */
public class CoreDataPanel extends JPanel
{
    private final JCheckBox coreEnabled = new JCheckBox("Run Core Test");
    private final JTextField coreName = new JTextField();
    private final JTextField dataName = new JTextField();
    private final JButton coreSelect = new JButton("Select...");
    private final JButton dataSelect = new JButton("Select...");
    private final LongTextField coreDelay = new LongTextField(5, false);
    private final LongTextField dataDelay = new LongTextField(5, false);
    private final RepositoryItemInfo coreTest = new RepositoryItemInfo(0);
    private final RepositoryItemInfo dataTest = new RepositoryItemInfo(0);

    public CoreDataPanel()
    {
        super(new GridLayout(0, 4, 5, 5));
        coreName.setEditable(false);
        dataName.setEditable(false);
        coreSelect.addActionListener(e -> select("Select Core Test", coreTest, coreName));
        dataSelect.addActionListener(e -> select("Select External Data Test", dataTest, dataName));
        for (Component c : new Component[] {coreEnabled, new JLabel(), new JLabel(), new JLabel(),
            new JLabel("Core Test"), coreName, coreSelect, coreDelay, new JLabel("External Data Test"), dataName, dataSelect, dataDelay})
        {
            add(c);
        }
        coreDelay.setToolTipText("Start delay (seconds)");
        dataDelay.setToolTipText("Start delay (seconds)");
    }

    private void select(String title, RepositoryItemInfo test, JTextField name)
    {
        RepositoryItemInfo item = RepositoryItemDialog.selectItem(MainMenu.getInstance(), title, 0, true, null);
        if (item != null)
        {
            test.copyFrom(item);
            name.setText(item.getName());
        }
    }

    public void updateDisplay(TestSimnovatorConfig config)
    {
        coreEnabled.setSelected(config.coreTestEnabled);
        coreTest.copyFrom(config.coreTestInfo);
        dataTest.copyFrom(config.dataTestInfo);
        coreName.setText(coreTest.getName());
        dataName.setText(dataTest.getName());
        coreDelay.setValue((long) config.coreTestDelay);
        dataDelay.setValue((long) config.dataTestDelay);
    }

    public void enableFields()
    {
        for (Component c : getComponents())
        {
            c.setEnabled(isEnabled());
        }
    }

    /** Stores the tab's values in the configuration; the error of a missing test, a ValidationException for a bad delay. */
    public String validateConfig(TestSimnovatorConfig config) throws ValidationException
    {
        if (coreEnabled.isSelected() && coreTest.getName().isEmpty())
        {
            return "Select the Core Test";
        }
        config.coreTestDelay = coreDelay.getGTEandLTE("Core Test Delay", 0L, 86400L).intValue();
        config.dataTestDelay = dataDelay.getGTEandLTE("External Data Test Delay", 0L, 86400L).intValue();
        config.coreTestEnabled = coreEnabled.isSelected();
        config.coreTestInfo.copyFrom(coreTest);
        config.dataTestInfo.copyFrom(dataTest);
        return null;
    }
}
