package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.system.DmfProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.SutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Items picked for export, by kind, with the details read from the server for each (in the same
 * order as the items).
 */
final class ExportSelection
{
    final List<RepositoryItemInfo> tests = new ArrayList<RepositoryItemInfo>();
    final List<MasterSessionInfo> testDetails = new ArrayList<MasterSessionInfo>();
    final List<RepositoryItemInfo> testCases = new ArrayList<RepositoryItemInfo>();
    final List<ScriptInfo> testCaseDetails = new ArrayList<ScriptInfo>();
    final List<RepositoryItemInfo> dmfs = new ArrayList<RepositoryItemInfo>();
    final List<TcProfileInfo> dmfDetails = new ArrayList<TcProfileInfo>();
    final List<RepositoryItemInfo> dataProfiles = new ArrayList<RepositoryItemInfo>();
    final List<DmfProfileInfo> dataProfileDetails = new ArrayList<DmfProfileInfo>();
    final List<RepositoryItemInfo> tdfs = new ArrayList<RepositoryItemInfo>();
    final List<RepositoryItemInfo> msgEditors = new ArrayList<RepositoryItemInfo>();
    final List<SutInfo> suts = new ArrayList<SutInfo>();
}
