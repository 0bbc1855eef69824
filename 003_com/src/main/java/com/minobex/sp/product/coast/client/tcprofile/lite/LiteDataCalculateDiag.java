package com.minobex.sp.product.coast.client.tcprofile.lite;

import com.minobex.sp.common.LongTextField;
import com.minobex.sp.product.coast.comm.tcprofile.Connection5Tuple;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.testcase.BaseDiagT;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JLabel;

/** The lite DMF's advanced data calculator: the header size and the control packets each side adds. */
class LiteDataCalculateDiag extends BaseDiagT
{
    /** What the calculator edits; cps, mbps and duration are handed back as they came. */
    static final class CalcInfo extends BaseDiagT.DiagInfo
    {
        int headerSize, txHeaderCount, rxHeaderCount;
        double cps, mbps, duration;

        CalcInfo() {}

        CalcInfo(CalcInfo other) { copyFrom(other); }

        @Override
        public void copyFrom(BaseDiagT.DiagInfo o)
        {
            CalcInfo c = (CalcInfo) o;
            headerSize = c.headerSize; txHeaderCount = c.txHeaderCount; rxHeaderCount = c.rxHeaderCount;
            cps = c.cps; mbps = c.mbps; duration = c.duration;
        }
    }

    private final LongTextField headerField = new LongTextField(7, false);
    private final LongTextField txField = new LongTextField(7, false);
    private final LongTextField rxField = new LongTextField(7, false);
    private final List<Connection5Tuple> timers;

    LiteDataCalculateDiag(List<Message> msgs, List<Connection5Tuple> timers, CalcInfo info)
    {
        super();
        this.timers = timers;
        setLayout(new GridLayout(0, 2, 6, 4));
        add(new JLabel("Header Size (bytes)"));
        add(headerField);
        add(new JLabel("Tx # of Control Packets"));
        add(txField);
        add(new JLabel("Rx # of Control Packets"));
        add(rxField);
        headerField.setText(String.valueOf(info.headerSize));
        txField.setText(String.valueOf(info.txHeaderCount));
        rxField.setText(String.valueOf(info.rxHeaderCount));
    }

    @Override
    protected String validate(BaseDiagT.DiagInfo info)
    {
        CalcInfo c = (CalcInfo) info;
        try
        {
            c.headerSize = Integer.parseInt(headerField.getText().trim());
            c.txHeaderCount = Integer.parseInt(txField.getText().trim());
            c.rxHeaderCount = Integer.parseInt(rxField.getText().trim());
        }
        catch (NumberFormatException e)
        {
            return "Illegal value.";
        }
        if (c.headerSize < 0 || c.headerSize > 100)
            return "Header Size must be between 0 and 100";
        for (Connection5Tuple t : timers)
            if (c.headerSize >= t.segmentSize)
                return "Header Size must be (much) less than Segment Size";
        if (c.headerSize == 0 && (c.txHeaderCount > 0 || c.rxHeaderCount > 0))
            return "# of Control Packets must be 0 when Header Size is 0";
        if (c.txHeaderCount < 0 || c.rxHeaderCount < 0)
            return "# of Control Packets must be 0 or more";
        return null;
    }
}
