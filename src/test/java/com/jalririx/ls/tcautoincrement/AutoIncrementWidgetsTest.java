package com.jalririx.ls.tcautoincrement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalririx.ls.tdfutil.TdfCsvAttr;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextField;

import org.junit.Test;

/** The auto-increment widgets check a field's value, fill the values it gives, and build it in the wizard. */
public class AutoIncrementWidgetsTest
{
    private static AutoIncrementAttr portAttr()
    {
        AutoIncrementAttr attr = new AutoIncrementAttr();
        attr.label = "Port";
        attr.varName = "port";
        attr.allowInteger = true;
        attr.integerAttr.min = 1;
        attr.integerAttr.max = 65535;
        return attr;
    }

    @Test
    public void widgetsValidateAndFillValues()
    {
        AutoIncrementAttr attr = portAttr();
        JTextField field = new JTextField();
        AutoIncrementCheckWidget widget = new AutoIncrementCheckWidget(field, attr);
        Map<String, Object> map = new HashMap<>();
        map.put("port", "#(N5 1/2)");
        widget.set(map);
        assertEquals("#(N5 1/2)", field.getText());
        field.setText("#(N0 1/2)");
        assertNotNull(widget.validate(map));
        assertEquals("#(N5 1/2)", map.get("port"));
        field.setText("#(N7)");
        assertNull(widget.validate(map));
        assertEquals("#(N7)", map.get("port"));

        PreviewTablePanel preview = new PreviewTablePanel(Arrays.asList(attr), Arrays.asList("#(N5 1/2)"), 4);
        assertEquals("Port\n5\n5\n7\n7\n", preview.generate(new TdfCsvAttr()));

        Object[][] shown = new Object[1][];
        BasicAutoIncrementWizardPanel.Attr wizAttr = new BasicAutoIncrementWizardPanel.Attr();
        wizAttr.incrementerAttr = attr;
        BasicAutoIncrementWizardPanel wizard = new BasicAutoIncrementWizardPanel((t, v, values) -> shown[0] = values, wizAttr, "#(N5 1/2)");
        assertEquals("#(N5 1/2)", wizard.getValue());
        wizard.fields[3].setText("3");
        assertEquals("#(N5 1/3)", wizard.getValue());
        assertArrayEquals(new Object[] { "5", "5", "8" }, Arrays.copyOf(shown[0], 3));
        wizard.fields[0].setText("0");
        assertNotNull(wizard.check());
    }
}
