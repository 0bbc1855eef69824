package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.widgets.SSEJInternalFrame;

/**
 * Tests menu entry "Test Suite Import": imports a local test suite file to the server.
 */
public final class TestSuiteImportInit extends FrameMenuInit
{
    public TestSuiteImportInit()
    {
        super("Test Suite Import");
    }

    @Override
    public SSEJInternalFrame getMenuFrameInstance()
    {
        return TestSuiteImporter.getInstance();
    }

    @Override
    public SSEJInternalFrame createMenuFrameInstance()
    {
        return new TestSuiteImporter();
    }
}
