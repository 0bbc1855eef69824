package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.comm.xml.system.AccountInfo;
import com.minobex.sp.comm.xml.system.BitFlags;
import com.minobex.sp.comm.xml.system.SMSSystemRequestID;
import com.minobex.sp.comm.xml.system.ViewAccountRequest;
import com.minobex.sp.comm.xml.system.ViewAccountResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** The users report: views every listed account, then shows one table row per user. */
final class UsersReportThread extends Thread
{
    private final UserAdminFrame frame;
    private final Object[][] rows;
    private final ProgressDialog prog;
    private final SimpleDateFormat sdf;
    private final String[] headers;

    UsersReportThread(UserAdminFrame frame, Object[][] rows, ProgressDialog prog, SimpleDateFormat sdf, String[] headers)
    {
        super("UA.report");
        this.frame = frame;
        this.rows = rows;
        this.prog = prog;
        this.sdf = sdf;
        this.headers = headers;
    }

    @Override
    public void run()
    {
        try
        {
            for (int i = 0; i < rows.length && !prog.isCanceled(); i++)
            {
                ViewAccountRequest req = new ViewAccountRequest();
                req.userName = frame.users.get(i).getName();
                prog.update(100 * i / rows.length, req.userName);
                ServerResponse resp = frame.sendRequest(SMSSystemRequestID.VIEW_ACCOUNT_REQUEST, req, 15000);
                ViewAccountResponse info = new ViewAccountResponse();
                if (resp == null || resp.getStatus() != 200 || !info.parse(resp.getBody()))
                {
                    rows[i] = new Object[] { i + 1, "", req.userName, "", "", "", "", frame.users.get(i).getId() };
                    continue;
                }
                AccountInfo a = info.getAccount();
                rows[i] = new Object[] { i + 1, a.isEnabled(), a.getUserName(), a.getFullName(),
                        a.getLastLogin() == 0 ? "Never" : sdf.format(new Date(a.getLastLogin())),
                        a.getExpireTime() == 0 ? "Never" : sdf.format(new Date(a.getExpireTime())),
                        BitFlags.getInstance().getLevelName(a.getPrivilegeLevel()), a.getId() };
            }
        }
        finally
        {
            prog.done();
            SwingUtilities.invokeLater(() -> {
                frame.cleanUpHourGlass();
                if (!prog.isCanceled())
                {
                    Dialogs.ShowInfoDialog(frame, new JScrollPane(new JTable(rows, headers)), "Users");
                }
            });
        }
    }
}
