package com.minobex.sp.product.coast.client.apps.dta;

import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.client.ConfigChangeDispatcher;
import com.minobex.sp.product.coast.client.FrameMenuInit;
import com.minobex.sp.product.coast.client.RepositoryClient;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaInfoElement;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaSystemInfo;
import com.minobex.sp.product.coast.comm.xml.apps.dta.DtaTestSessionInfo;
import com.minobex.sp.product.coast.comm.xml.system.CoastNotificationID;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Tests menu entry and toolbar button "DTAs" (Alt-D): the DTA administration window, offered
 * only when the licence allows DTA tests (ProductLoginAction). While it is open the TAS sends it
 * the DTA status (notification PRODUCT_DTA); its buttons send their action with the selected
 * DTAs, and open DTA test sessions in windows of their own.
 */
public final class DtaAdminInit extends FrameMenuInit
{
    private static DtaAdminFrame frame;

    public DtaAdminInit()
    {
        super("DTAs", 'D', null);
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return frame;
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        Actions actions = new Actions();
        frame = actions.frame = new DtaAdminFrame(actions);
        actions.send(DtaInfoElement.REGISTER_FOR_UPDATES, false, new ArrayList<DtaInfo>());
        return frame;
    }

    /** What the window's buttons do. */
    private static final class Actions implements DtaAdminFrame.DtaAdminActions
    {
        private final DtaSessionClient client = new DtaSessionClient();
        private DtaAdminFrame frame;

        private List<DtaInfo> selected()
        {
            List<DtaInfo> dtas = new ArrayList<DtaInfo>();
            for (int row : frame.dtaTable.getSelectedRows())
            {
                dtas.add(frame.dtaStatus.getUes().get(row));
            }
            return dtas;
        }

        private void send(int action, boolean on, List<DtaInfo> dtas)
        {
            ServerResponse r = client.sendAction(action, on, dtas);
            if (r.getCode() != 200)
            {
                Dialogs.ShowErrorDialog(frame, r.getText());
            }
        }

        private void show(DtaTestSessionPanel panel)
        {
            SSEJInternalFrame f = new SSEJInternalFrame("DTA Test Session", true, true, true, true);
            panel.frame = f;
            f.getContentPane().add(panel);
            f.setSize(1000, 600);
            MainMenu.getInstance().addInternalFrame(f, frame);
        }

        @Override
        public void createSession(DtaSystemInfo st)
        {
            DtaTestSessionPanel panel = new DtaTestSessionPanel(st);
            show(panel);
            panel.loadSession(new DtaTestSessionInfo()); // the session defaults in its fields
        }

        @Override
        public void openSession(DtaSystemInfo st)
        {
            RepositoryItemInfo item = RepositoryItemDialog.selectItem(MainMenu.getMainMenu(), "Select DTA Test Session", RepositoryItemInfo.TYPE_DTA_TEST, true, null);
            if (item == null)
            {
                return;
            }
            Node[] nodes = new Node[1];
            ServerResponse r = new RepositoryClient().fetch(item, null, nodes);
            DtaTestSessionInfo session = new DtaTestSessionInfo();
            String err = r.getCode() != 200 ? r.getText() : session.parse(nodes[0]);
            if (err != null)
            {
                Dialogs.ShowErrorDialog(frame, err);
                return;
            }
            DtaTestSessionPanel panel = new DtaTestSessionPanel(st);
            show(panel);
            panel.loadSession(session);
        }

        @Override
        public void retrieveLogs() { send(DtaInfoElement.LOGS_REQUEST, false, selected()); }

        @Override
        public void recycle() { send(DtaInfoElement.RECYCLE_REQUEST, false, selected()); }

        @Override
        public void reboot() { send(DtaInfoElement.REBOOT_REQUEST, false, selected()); }

        @Override
        public void wipeData() { send(DtaInfoElement.WIPE_DATA_REQUEST, false, selected()); }

        @Override
        public void removeDeviceOwner() { send(DtaInfoElement.REMOVE_DEV_OWNER_REQUEST, false, selected()); }

        @Override
        public void updateDtaApp() { send(DtaInfoElement.UPDATE_APP_REQUEST, false, selected()); }

        @Override
        public void setWifi(boolean turnOn) { send(DtaInfoElement.WIFI_REQUEST, turnOn, selected()); }

        @Override
        public void setAppLock(boolean turnOn) { send(DtaInfoElement.LOCK_TASK_REQUEST, turnOn, selected()); }

        @Override
        public void setLocation(boolean turnOn) { send(DtaInfoElement.LOCATION_REQUEST, turnOn, selected()); }

        @Override
        public void cancelAllTests() { send(DtaInfoElement.CANCEL_ALL_REQUEST, false, selected()); }

        /** A modification of the selected DTAs: no DTA user, so each must log in again. */
        @Override
        public void logoutDtas()
        {
            List<DtaInfo> dtas = new ArrayList<DtaInfo>();
            for (DtaInfo dta : selected())
            {
                DtaInfo out = new DtaInfo(dta);
                out.dtaUser = "";
                dtas.add(out);
            }
            send(DtaInfoElement.MODIFY_REQUEST, false, dtas);
        }

        @Override
        public void onClose()
        {
            ConfigChangeDispatcher.getInstance().removeHandler(CoastNotificationID.PRODUCT_DTA);
            send(DtaInfoElement.DEREGISTER_FOR_UPDATES, false, new ArrayList<DtaInfo>());
            if (DtaAdminInit.frame == frame)
            {
                DtaAdminInit.frame = null;
            }
        }
    }
}
