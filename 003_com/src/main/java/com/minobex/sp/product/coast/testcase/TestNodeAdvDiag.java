package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.LongTextField;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Advanced settings of a test node (TestNodePane's Advanced button): error injection, extra
 * port, VLAN, MTU, IPv6 zero checksum and solicitations, public IP. The node pane checks the
 * values when it saves.
 */
public final class TestNodeAdvDiag
{
    public static final String[] DIST_TYPES = { "Fixed", "Random" };
    public static final NVPair[] ALL_ERROR_TYPES = { new NVPair("None", "0"), new NVPair("Discard Packets", "1"),
            new NVPair("Bad IP Checksum", "2"), new NVPair("Bad L4 Checksum", "3"), new NVPair("Bad Length", "4"),
            new NVPair("Bad Source IP", "5"), new NVPair("Duplicate Packet", "6"), new NVPair("Out-Of-Order Delivery", "7") };
    public static final String[] VLAN_TAG_TYPES = { "0x8100", "0x88A8", "0x9100" };

    /** What the dialog shows: a ports, b error injection, c bad source IP, d VLAN, e user priority, f multiple VLANs, g inner VLAN, h MTU (i its limit), j node count, k node name, l unique addresses possible, m dynamic VLAN, n duplicate/out-of-order errors, o IPv6 zero checksum, p the link is IPv6, q public IP, r forced IPv6 solicitations. */
    public static final class Attr
    {
        public boolean a, b, c, d, e, f, g, h;
        public int i, j;
        public String k;
        public boolean l, m, n, o, p, q, r;
    }

    /** The values: a error type, b distribution, c bad source IP, d inbound and e outbound (1 of n), f delay, g extra port, h VLAN id, i user priority, j VLAN count, k unique VLAN addresses, l inner VLAN id, m MTU, n VLAN tag type, o dynamic VLAN, p IPv6 zero checksum, q Ethernet statistics, r/s public IP, t/u/v forced solicitations and timeout. */
    public static final class Info
    {
        public int a, b, d, e, f, g, h, i, j = 1, l, m = 1500, n, o;
        public String c, s;
        public boolean k, p, q, r, t;
        public long u, v;

        public void copyFrom(Info x)
        {
            a = x.a; b = x.b; c = x.c; d = x.d; e = x.e; f = x.f; g = x.g; h = x.h; i = x.i; j = x.j; k = x.k;
            l = x.l; m = x.m; n = x.n; o = x.o; p = x.p; q = x.q; r = x.r; s = x.s; t = x.t; u = x.u; v = x.v;
        }
    }

    private TestNodeAdvDiag()
    {
    }

    /** type 0 edits info (kept when cancelled), 2 only shows it. */
    public static void ShowDialog(Component parent, int type, Attr attr, TasInterface tas, Info info)
    {
        JPanel panel = new JPanel(new GridLayout(0, 2, 5, 3));
        JComboBox<NVPair> errType = new JComboBox<>(ALL_ERROR_TYPES);
        errType.setSelectedIndex(info.a >= 0 && info.a < ALL_ERROR_TYPES.length ? info.a : 0);
        JComboBox<String> dist = new JComboBox<>(DIST_TYPES);
        dist.setSelectedIndex(info.b == 1 ? 1 : 0);
        LongTextField inbound = number(info.d), outbound = number(info.e), delay = number(info.f), port = number(info.g);
        JTextField srcIp = new JTextField(info.c == null ? "" : info.c);
        LongTextField vlan = number(info.h), priority = number(info.i), vlans = number(info.j), inner = number(info.l), mtu = number(info.m);
        JCheckBox dynamic = new JCheckBox("", info.o > 0), unique = new JCheckBox("", info.k), zero = new JCheckBox("", info.p);
        JComboBox<String> tag = new JComboBox<>(VLAN_TAG_TYPES);
        tag.setSelectedIndex(info.n >= 0 && info.n < VLAN_TAG_TYPES.length ? info.n : 0);
        JCheckBox publicEn = new JCheckBox("", info.r), solicit = new JCheckBox("", info.t);
        JTextField publicIp = new JTextField(info.s == null ? "" : info.s);
        LongTextField solicits = number(info.u), timeout = number(info.v);
        if (attr.b)
        {
            add(panel, "Error Inject", errType);
            add(panel, "Error Distribution", dist);
            add(panel, "Inbound (1 of n)", inbound);
            add(panel, "Outbound (1 of n)", outbound);
            if (attr.n) add(panel, "Delay (Packets)", delay);
            if (attr.c) add(panel, "Bad Source IP", srcIp);
        }
        if (attr.a) add(panel, "Extra Port", port);
        if (attr.d)
        {
            add(panel, "VLAN Id", vlan);
            if (attr.e) add(panel, "User Priority", priority);
            if (attr.m) add(panel, "Dynamic VLAN", dynamic);
            if (attr.f && attr.j > 1)
            {
                add(panel, "Number of VLANs", vlans);
                if (attr.l) add(panel, "Unique VLAN Addresses", unique);
            }
            if (attr.g)
            {
                add(panel, "Inner VLAN Id", inner);
                add(panel, "VLAN Tag Type", tag);
            }
        }
        if (attr.h) add(panel, "MTU (123-" + attr.i + ")", mtu);
        if (attr.o && attr.p) add(panel, "IPv6 Allow Zero Checksum", zero);
        if (attr.q)
        {
            add(panel, "Public IP", publicEn);
            add(panel, "Public IP Address", publicIp);
        }
        if (attr.r && attr.p)
        {
            add(panel, "Forced IPv6 Solicitations", solicit);
            add(panel, "Number of Solicitations", solicits);
            add(panel, "Solicitation Timeout", timeout);
        }
        if (type != 0)
        {
            for (Component c : panel.getComponents()) c.setEnabled(false);
            JOptionPane.showMessageDialog(parent, panel, "Advanced - " + attr.k, JOptionPane.PLAIN_MESSAGE);
            return;
        }
        if (JOptionPane.showConfirmDialog(parent, panel, "Advanced - " + attr.k, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
        {
            return;
        }
        info.a = errType.getSelectedIndex();
        info.b = dist.getSelectedIndex();
        info.c = srcIp.getText().trim();
        info.d = value(inbound);
        info.e = value(outbound);
        info.f = value(delay);
        info.g = value(port);
        info.h = value(vlan);
        info.i = value(priority);
        info.j = value(vlans);
        info.k = unique.isSelected();
        info.l = value(inner);
        info.m = value(mtu);
        info.n = tag.getSelectedIndex();
        info.o = dynamic.isSelected() ? 1 : 0;
        info.p = zero.isSelected();
        info.r = publicEn.isSelected();
        info.s = publicIp.getText().trim();
        info.t = solicit.isSelected();
        info.u = value(solicits);
        info.v = value(timeout);
    }

    private static LongTextField number(long v)
    {
        LongTextField f = new LongTextField(7, false);
        f.setValue(v);
        return f;
    }

    private static int value(LongTextField f)
    {
        Long v = f.getLong();
        return v == null ? -1 : v.intValue();
    }

    private static void add(JPanel panel, String label, JComponent field)
    {
        panel.add(new JLabel(label));
        panel.add(field);
    }
}
