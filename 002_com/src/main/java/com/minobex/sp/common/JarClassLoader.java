package com.minobex.sp.common;

import java.io.IOException;

/**
 * JarClassLoader is a utility class which can be used to load classes from
 * a jar file.
 */
public final class JarClassLoader extends MultiClassLoader
{
	/**
	 * Source of class bytes for this loader. It is created from the jar name given to the
	 * constructor.
	 */
	private final JarResources mJarResources;

	/**
	 * Creates a JarClassLoader which will load classes from the given jar
	 * file name.
	 *
	 * @param jarname the name of the jar file from which classes will be loaded.
	 * @exception IOException If the jar file can't be loaded
	 */
	public JarClassLoader(String jarname) throws IOException
	{
		// An IOException from reading the jar propagates out, so no loader exists without its
		// resources.
		super();
		// Create the JarResource for the .jar file.
		mJarResources = new JarResources(jarname);
	}

	/**
	 * Creates a JarClassLoader which will load classes from
	 * the given jar file name.
	 *
	 * @param jarname the name of the jar file from which classes will be loaded.
	 * @param parent the parent class loader for delegation
	 * @exception IOException If the jar file can't be loaded
	 */
	public JarClassLoader(String jarname, ClassLoader parent) throws IOException
	{
		super(parent);
		// Create the JarResource for the .jar file.
		mJarResources = new JarResources(jarname);
	}

	/**
	 * @param name the name of the class
	 * @return the bytecodes for the class
	 */
	@Override
	protected final byte[] loadClassBytes(String name)
	{
		// Support the MultiClassLoader's class name munging facility.
		name = formatClassName(name);
		// Attempt to get the class data from the JarResource.
		return(mJarResources.getResource(name));
	}

	/**
	 * Returns the inverse of the superclass's mSystemClass flag, as set by the most recent class
	 * load.
	 */
	public final boolean lastClassLoadedFromJar()
	{
		return (! mSystemClass);
	}
}
