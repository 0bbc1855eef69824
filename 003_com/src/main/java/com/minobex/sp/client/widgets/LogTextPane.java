package com.minobex.sp.client.widgets;

/** The pane of the real-time log: styled lines, unwrapped. */
public class LogTextPane extends StyledTextPane
{
}
