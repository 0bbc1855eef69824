package com.minobex.sp.product.coast.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfoElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tasstub.TasStandIn;

/** The repository dialogs against the TAS stand-in: the chooser's copy/move of the items of the user's library. */
public class RepositoryDialogsTest
{
    private static TasStandIn tas;

    @BeforeClass
    public static void login() throws Exception
    {
        tas = AdminStandIn.start(null);
        new ConfigInfoCache(); // as the product's login builds it (no custom libraries)
        for (String name : new String[] {"sess1", "_proto"})
        {
            RepositoryItemInfoElement e = new RepositoryItemInfoElement();
            e.setRepositoryItemInfo(new RepositoryItemInfo(0, 0, 1, name, "")); // in sms's library (1)
            assertEquals(200, new RepositoryClient().save(e.formatElement(), 0, false, null).getStatusCode());
        }
    }

    @AfterClass
    public static void stop() throws Exception
    {
        tas.stop();
    }

    @Test
    public void copyToGlobalLeavesTheProtectedItemOut() throws Exception
    {
        new Thread(() -> RepositoryItemDialog.selectItem(new JFrame(), "Test Session Chooser", 0, true, null)).start();
        JDialog chooser = dialog("Test Session Chooser");
        JList<?> libraries = find(chooser, JList.class, c -> true);
        onEdt(() -> libraries.setSelectedIndex(indexOf(libraries, "sms")));
        JTable items = find(chooser, LibraryTable.class, t -> t.getRowCount() == 2);
        onEdt(() -> items.selectAll());
        click(chooser, "Copy/Move");
        JDialog warning = dialog("Warning");
        assertTrue(find(warning, JOptionPane.class, c -> true).getMessage().toString().contains("_proto is a protected test"));
        click(warning, "OK");

        JDialog copyMove = dialog("Copy or Move Items");
        JTable listed = find(copyMove, JTable.class, t -> t.getRowCount() == 1);
        JComboBox<?> target = find(copyMove, JComboBox.class, c -> true);
        onEdt(() -> target.setSelectedIndex(indexOf(target, "[Global]")));
        click(copyMove, "Copy");
        waitFor(() -> "Copied".equals(listed.getValueAt(0, 3)));
        click(copyMove, "Close");
        click(chooser, "Cancel");

        List<String> global = new ArrayList<>();
        RepositoryQuery.getItems(new RepositoryQuery().query(0, 0, null)).forEach(i -> global.add(i.getName()));
        assertEquals(List.of("sess1"), global);
        assertEquals(2, RepositoryQuery.getItems(new RepositoryQuery().query(1, 0, null)).size());
    }

    @Test
    public void saveDialogStartsOnTheItemsOwnLibraryAfterAnotherWasUsed() throws Exception
    {
        for (RepositoryItemInfo item : new RepositoryItemInfo[] {new RepositoryItemInfo(0, 0, 0, "g1", ""), new RepositoryItemInfo(0, 0, 1, "sess1", "")})
        {
            new Thread(() -> new RepositoryItemDialog2(new JFrame(), "Save Test Session", 0, item.getUid(), item).showModal(0)).start();
            JDialog save = dialog("Save Test Session in " + (item.getUid() == 0 ? "[Global]" : "sms"));
            click(save, "Cancel");
            waitFor(() -> !save.isShowing());
        }
    }

    static int indexOf(Object listOrCombo, String shown)
    {
        for (int i = 0; ; i++)
        {
            Object o = listOrCombo instanceof JList ? ((JList<?>) listOrCombo).getModel().getElementAt(i) : ((JComboBox<?>) listOrCombo).getItemAt(i);
            if (o.toString().equals(shown))
            {
                return i;
            }
        }
    }

    static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    static void waitFor(java.util.function.BooleanSupplier ok) throws InterruptedException
    {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(ok.getAsBoolean());
    }

    static JDialog dialog(String title) throws InterruptedException
    {
        JDialog[] found = {null};
        waitFor(() ->
        {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                {
                    found[0] = (JDialog) w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Component> T find(Container in, Class<T> type, Predicate<T> which) throws InterruptedException
    {
        List<T> found = new ArrayList<>();
        waitFor(() ->
        {
            found.clear();
            collect(in, type, which, found);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    private static <T extends Component> void collect(Container in, Class<T> type, Predicate<T> which, List<T> found)
    {
        for (Component c : in.getComponents())
        {
            if (type.isInstance(c) && which.test(type.cast(c)))
            {
                found.add(type.cast(c));
            }
            if (c instanceof Container)
            {
                collect((Container) c, type, which, found);
            }
        }
    }

    static void click(Container in, String text) throws Exception
    {
        AbstractButton b = find(in, AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing() && x.isEnabled());
        SwingUtilities.invokeLater(b::doClick);
    }
}
