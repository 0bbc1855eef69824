package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.client.tcprofile.DmfEditorInterface;
import com.minobex.sp.product.coast.client.tcprofile.DmfFrame;
import com.minobex.sp.product.coast.client.tcprofile.LiteDmfFrame;
import com.minobex.sp.product.coast.client.tcprofile.lite.DmfEditorPanel;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileElement;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.SaveRequest;
import com.minobex.sp.product.coast.comm.xml.system.SaveResult;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.testcase.P_DMF;

import java.util.Collection;

import javax.swing.JOptionPane;

/**
 * Opens a DMF of a test case for viewing or editing (TestCaseSystem.openDmf): reads it from the
 * repository (OPEN_DMF_REQUEST), shows it in its editor frame, saves it back (SAVE_DMF_REQUEST, a
 * new one under the name asked for) and hands the saved DMF to the test case. A running test's
 * traffic settings are read and changed through its dynamic variables, named after the DMF's
 * parameter.
 */
public final class DmfController implements DmfEditorPanel.EditorHost
{
    /** The running test's dynamic variables. */
    public interface DynamicVarInterface
    {
        String getDynamicVar(String varName);

        boolean setDynamicVar(String varName, String varValue);
    }

    /** The test case's list of DMFs: a new one is added, an opened one replaced at its index. */
    public interface UpdateDmfInterface
    {
        void addDmf(P_DMF.Pair dmf);

        void updateDmf(int index, P_DMF.Pair newDmf);
    }

    private final SSEJInternalFrame parent;
    private final DynamicVarInterface vars;
    private final String prefix;
    private final boolean editable;
    private final int index;
    private final UpdateDmfInterface updater;
    private SSEJInternalFrame frame;

    public DmfController(SSEJInternalFrame parent, DynamicVarInterface vars, String prefix, boolean editable, int index,
            UpdateDmfInterface updater, TsInfo tsInfo, Collection protocols)
    {
        this.parent = parent;
        this.vars = vars;
        this.prefix = prefix == null ? "" : prefix;
        this.editable = editable;
        this.index = index;
        this.updater = updater;
    }

    public void createNew()
    {
        TcProfileInfo dmf = new TcProfileInfo();
        dmf.setDataProtocol(TcProfileInfo.LITE);
        dmf.getCommon().setMeta1(TcProfileInfo.LITE);
        show(dmf, true);
    }

    public void open(P_DMF.Pair pair)
    {
        TcProfileInfo dmf = retrieve(pair);
        if (dmf != null)
        {
            show(dmf, false);
        }
    }

    /** The DMF of that library and name, null (with the error shown) when it can't be read. */
    public TcProfileInfo retrieve(P_DMF.Pair pair)
    {
        RepositoryItemInfo info = new RepositoryItemInfo(RepositoryItemInfo.TYPE_DATA_FLOW);
        info.setUid(pair.library);
        info.setName(pair.name);
        OpenRepositoryItemReqMessage req = new OpenRepositoryItemReqMessage();
        req.setRepositoryItemInfo(info);
        ClientLog.log("DC.retrieve " + pair.name);
        ServerResponse r = ServerConnection.getInstance().sendRequest(0, CoastRequestID.OPEN_DMF_REQUEST, "PRODUCT", req.formatMessage(true), 60000L);
        OpenRepositoryItemRspMessage rsp = new OpenRepositoryItemRspMessage();
        TcProfileElement element = new TcProfileElement();
        if (r == null || r.getStatusCode() != 200)
        {
            logError(r == null ? "Error sending Open DMF request to the server: " + ServerConnection.getInstance().getLastError() : r.getStatusText());
        }
        else if (!rsp.parseMessage(r.getBody()) || !element.parseElement(rsp.getEnclosedItem()))
        {
            logError("Invalid DMF " + pair.name + ": " + element.getErrorMessage());
        }
        else
        {
            pair.protocol = element.getInfo().getDataProtocol();
            return element.getInfo();
        }
        return null;
    }

    private void show(TcProfileInfo dmf, boolean isNew)
    {
        if (!TcProfileInfo.LITE.equals(dmf.getDataProtocol()))
        {
            DmfFrame f = new DmfFrame(parent, this, editable, isNew);
            frame = f;
            MainMenu.getInstance().addInternalFrame(f, parent);
            f.showProfile(dmf);
            return;
        }
        LiteDmfFrame f = new LiteDmfFrame(parent, this, editable, isNew);
        frame = f;
        MainMenu.getInstance().addInternalFrame(f, parent);
        f.showProfile(dmf);
    }

    /** Close. */
    public void register(DmfEditorInterface dc)
    {
        if (editable && dc.hasChanged()
                && JOptionPane.showConfirmDialog(frame, "Discard the changes to this DMF?", "DMF Changed", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
        {
            return;
        }
        frame.dispose();
    }

    /** Save: false, with the reason shown, when the DMF is not valid or not saved. */
    public boolean canClose(DmfEditorInterface dc)
    {
        String err = dc.validateCurrent();
        if (err != null)
        {
            Dialogs.ShowErrorDialog(frame, err);
            return false;
        }
        TcProfileInfo dmf = dc.getDmf();
        RepositoryItemInfo info = dmf.getCommon();
        if (dc.isNew())
        {
            RepositoryItemInfo named = new RepositoryItemDialog2(MainMenu.getInstance(), "Save DMF", RepositoryItemInfo.TYPE_DATA_FLOW,
                    info.getUid(), info).showModal(0);
            if (named == null)
            {
                return false;
            }
            named.setMeta1(info.getMeta1());
            dmf.setCommon(info = named);
        }
        boolean replace = !dc.isNew();
        while (true)
        {
            TcProfileElement element = new TcProfileElement();
            element.setInfo(dmf);
            SaveRequest req = new SaveRequest();
            req.setXml(element.formatElement());
            req.setOverwrite(replace);
            ServerResponse r = ServerConnection.getInstance().sendRequest(0, CoastRequestID.SAVE_DMF_REQUEST, "PRODUCT", req.toXml(true), 60000L);
            if (r == null)
            {
                logError("Error sending Save DMF request to the server: " + ServerConnection.getInstance().getLastError());
                return false;
            }
            if (r.getStatusCode() == SaveRepositoryItemRspMessage.EXISTS && !replace)
            {
                if (JOptionPane.showConfirmDialog(frame, "DMF with the name '" + info.getName() + "' already exists, overwrite?", "DMF Exists",
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                {
                    return false;
                }
                replace = true;
                continue;
            }
            SaveResult res = new SaveResult();
            if (r.getStatusCode() != 200 || !res.parse(r.getBody()) || !element.parseElement(res.getXml()))
            {
                logError(r.getStatusCode() != 200 ? r.getStatusText() : "Invalid Save DMF reply: " + res.getErrorMessage());
                return false;
            }
            dmf.setCommon(element.getInfo().getCommon());
            break;
        }
        P_DMF.Pair saved = new P_DMF.Pair(dmf.getCommon().getUid(), dmf.getCommon().getName(), dmf.getDataProtocol());
        if (updater != null)
        {
            if (dc.isNew())
            {
                updater.addDmf(saved);
            }
            else
            {
                updater.updateDmf(index, saved);
            }
        }
        dc.setNotNew();
        dc.updateDisplay(dmf);
        return true;
    }

    public String getParam(String key)
    {
        return vars == null ? null : vars.getDynamicVar(key);
    }

    public boolean setParam(String key, String value)
    {
        return vars != null && vars.setDynamicVar(key, value);
    }

    public String getPrefix()
    {
        return prefix;
    }

    private void logError(String err)
    {
        ClientLog.log("DC.error " + err);
        Dialogs.ShowErrorDialog(frame != null ? frame : parent, err);
    }
}
