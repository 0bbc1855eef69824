package com.minobex.sp.product.coast.testcase;

import java.util.Map;

/** A parameter widget of a test case view: shows and collects its part of the parameter map. */
public interface ModelWidgetInterface
{
    /** Shows the values of the map. */
    void set(Map map);

    /** Writes the widget's values into the map; null or an error text. */
    String validate(Map map);
}
