package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.comm.xml.system.IdNamePair;

/**
 * Reply to the modify request of TsAdminFrame: the values sent become the shown TS's, and with
 * reload set the TS is retrieved again.
 */
final class TsModifyReply extends TsAdminReply
{
    private final String address;
    private final String sshAddress;
    private final int sshPort;
    private final int forceNumProcesses;
    private final boolean anyTeamViewer;
    private final IdNamePair userGroup;
    private final boolean reload;

    TsModifyReply(TsAdminFrame frame, String address, String sshAddress, int sshPort, int forceNumProcesses, boolean anyTeamViewer, IdNamePair userGroup, boolean reload)
    {
        super(frame, "Modify");
        this.address = address;
        this.sshAddress = sshAddress;
        this.sshPort = sshPort;
        this.forceNumProcesses = forceNumProcesses;
        this.anyTeamViewer = anyTeamViewer;
        this.userGroup = userGroup;
        this.reload = reload;
    }

    @Override
    void done(ServerResponse response)
    {
        frame.tsInfo.setIp(address);
        frame.tsInfo.setSshAddr(sshAddress);
        frame.tsInfo.setSshPort(sshPort);
        frame.tsInfo.setForceNumProcesses(forceNumProcesses);
        frame.tsInfo.setAnyTeamViewer(anyTeamViewer);
        frame.tsInfo.setPrivateUserGroup(userGroup.getId());
        if (reload)
        {
            frame.retrieveTs();
        }
        else
        {
            frame.checkForChanges();
        }
    }
}
