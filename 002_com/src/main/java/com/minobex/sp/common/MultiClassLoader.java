package com.minobex.sp.common;

/**
 * A class loader that asks its parent first and otherwise defines the class from the bytes a
 * subclass supplies (loadClassBytes), e.g. the entries of a jar.
 */
public abstract class MultiClassLoader extends ClassLoader
{
	/**
	 * True when the most recent loadClass found the class through the parent, false when it was
	 * defined from loadClassBytes.
	 */
	protected boolean mSystemClass;

	protected MultiClassLoader()
	{
		super();
	}

	protected MultiClassLoader(ClassLoader parent)
	{
		super(parent);
	}

	/**
	 * @param name the name of the class
	 * @return the bytecodes for the class, or null when this loader has none
	 */
	protected abstract byte[] loadClassBytes(String name);

	/**
	 * Turns a class name into the resource name of its bytes, e.g. "a.b.C" into "a/b/C.class".
	 */
	protected String formatClassName(String className)
	{
		return className.replace('.', '/') + ".class";
	}

	@Override
	public synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		mSystemClass = true;
		return super.loadClass(name, resolve);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		byte[] bytes = loadClassBytes(name);
		if (bytes == null)
		{
			throw new ClassNotFoundException(name);
		}
		mSystemClass = false;
		return defineClass(name, bytes, 0, bytes.length);
	}
}
