package com.minobex.sp.client.widgets;

/** A yes/no client preference of the Client Settings' Directories page. */
public class SettingCheckWidget extends SettingWidget
{
}
