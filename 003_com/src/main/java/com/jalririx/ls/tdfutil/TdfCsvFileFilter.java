package com.jalririx.ls.tdfutil;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File chooser filters of the TDF CSV editor: CSV files, multi-fill templates (.mft) and any file. */
public final class TdfCsvFileFilter extends FileFilter
{
	private final String extension;
	private final String description;

	private TdfCsvFileFilter(String extension, String description)
	{
		this.extension = extension;
		this.description = description;
	}

	public static TdfCsvFileFilter CsvInstance()
	{
		return new TdfCsvFileFilter("csv", "CSV Files (*.csv)");
	}

	public static TdfCsvFileFilter TemplateFileInstance()
	{
		return new TdfCsvFileFilter("mft", "Multi-Fill String Templates (*.mft)");
	}

	public static TdfCsvFileFilter AnyFileInstance()
	{
		return new TdfCsvFileFilter(null, "All Files");
	}

	@Override
	public boolean accept(File f)
	{
		return extension == null || f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension);
	}

	@Override
	public String getDescription()
	{
		return description;
	}
}
