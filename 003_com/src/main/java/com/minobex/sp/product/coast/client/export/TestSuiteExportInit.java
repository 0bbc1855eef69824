package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.client.widgets.ImportProgressBar;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.client.FrameMenuInit;

import java.awt.BorderLayout;

/**
 * Tests menu entry "Test Suite Export": picks repository items, SUTs and VSA/AVP templates and
 * exports them from the server into a local test suite file.
 */
public final class TestSuiteExportInit extends FrameMenuInit
{
    private static SSEJInternalFrame frame;

    public TestSuiteExportInit()
    {
        super("Test Suite Export");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return frame;
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        frame = new SSEJInternalFrame("Test Suite Export", true, true, true, true);
        ImportProgressBar progress = new ImportProgressBar();
        ExportTabSet tabs = new ExportTabSet();
        frame.getContentPane().add(tabs);
        frame.getContentPane().add(progress, BorderLayout.NORTH);
        frame.setSize(900, 600);
        tabs.start(new ExportActionHandler(frame, tabs, progress));
        return frame;
    }
}
