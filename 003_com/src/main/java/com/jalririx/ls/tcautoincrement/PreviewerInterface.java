package com.jalririx.ls.tcautoincrement;

/** Shows the values an auto-increment wizard would fill in. */
public interface PreviewerInterface
{
	/**
	 * @param title what the values are for
	 * @param value the auto-increment setting that gives them
	 * @param values the first values, or "<INVALID>" and the reason
	 */
	void updatePreview(String title, String value, Object[] values);
}
