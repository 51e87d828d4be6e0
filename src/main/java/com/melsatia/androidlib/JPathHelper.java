package com.melsatia.androidlib;

import java.io.File;

/**
 * Static helpers for path strings with '/' as separator: file name, extension, folder and
 * separator handling.
 */
public final class JPathHelper
{
	private static final char SEPARATOR = '/';
	/** Characters that a file name can't hold. */
	private static final String INVALID_FILENAME_CHARS = "/\\:*?\"<>|";

	private JPathHelper()
	{
	}

	/** Name without the folder, e.g. "/a/b.mp3" gives "b.mp3". */
	public static String getFileName(String path)
	{
		// Without a separator lastIndexOf gives -1, so the whole path is the name.
		return path.substring(path.lastIndexOf(SEPARATOR) + 1);
	}

	/** Extension without the dot, "" when the name has none. */
	public static String getFileExtension(String path)
	{
		final String name = getFileName(path);
		final int dot = name.lastIndexOf('.');
		// Only the last dot counts: "a.tar.gz" gives "gz", and ".hidden" gives "hidden".
		return dot >= 0 ? name.substring(dot + 1) : "";
	}

	public static String getFileExtension(File file)
	{
		return getFileExtension(file.getName());
	}

	/** Name without folder and extension, e.g. "/a/b.mp3" gives "b". */
	public static String getBaseFileName(String path)
	{
		final String name = getFileName(path);
		final int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(0, dot) : name;
	}

	public static String getBaseFileName(File file)
	{
		return getBaseFileName(file.getName());
	}

	/** Parent folder without a trailing separator, e.g. "/a/b.mp3" gives "/a"; the root stays "/". */
	public static String getFolder(String path)
	{
		final int pos = path.lastIndexOf(SEPARATOR);
		// A path without any separator has no folder and gives "".
		return pos > 0 ? path.substring(0, pos) : (pos == 0 ? String.valueOf(SEPARATOR) : "");
	}

	public static String getFolder(File file)
	{
		return getFolder(file.getAbsolutePath());
	}

	/** The path with exactly one trailing separator. */
	public static String addSeparator(String path)
	{
		// An empty path becomes "/".
		return path.length() > 0 && path.charAt(path.length() - 1) == SEPARATOR ? path : path + SEPARATOR;
	}

	/** Appends a separator only when the builder is not empty and does not end with one. */
	public static void addSeparator(StringBuilder path)
	{
		// Unlike the String form, an empty builder stays empty, so no leading separator is made.
		if (path.length() > 0 && path.charAt(path.length() - 1) != SEPARATOR)
			path.append(SEPARATOR);
	}

	/** True for a non-empty name without control characters or characters a file name can't hold. */
	public static boolean isValidFileName(String name)
	{
		if (name == null || name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++)
			if (isInvalidChar(name.charAt(i)))
				return false;
		return true;
	}

	/**
	 * Each invalid character is replaced one for one, so the length is kept; a null name throws
	 * NullPointerException.
	 */
	public static String replaceInvalidFileNameChars(String name, char replacement)
	{
		final StringBuilder result = new StringBuilder(name);
		for (int i = 0; i < result.length(); i++)
			if (isInvalidChar(result.charAt(i)))
				result.setCharAt(i, replacement);
		return result.toString();
	}

	private static boolean isInvalidChar(char c)
	{
		// Everything below a space counts as a control character.
		return c < ' ' || INVALID_FILENAME_CHARS.indexOf(c) >= 0;
	}
}
