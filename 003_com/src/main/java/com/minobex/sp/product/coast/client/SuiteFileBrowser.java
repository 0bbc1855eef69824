package com.minobex.sp.product.coast.client;

/**
 * TestSuiteImporter's Browse button, run after the hour glass is up: choose a local suite file.
 */
final class SuiteFileBrowser implements Runnable
{
    private final TestSuiteImporter importer;

    SuiteFileBrowser(TestSuiteImporter importer)
    {
        this.importer = importer;
    }

    @Override
    public void run()
    {
        importer.browseLocalFile();
    }
}
