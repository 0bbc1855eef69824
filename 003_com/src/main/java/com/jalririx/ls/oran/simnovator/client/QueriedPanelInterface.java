/*
 * Declares refresh, activate and deactivate operations, each taking an int code.
 */
package com.jalririx.ls.oran.simnovator.client;

public interface QueriedPanelInterface 
{
    void refresh(int operation);
    int activate(int activation);
    void deactivate();
}
