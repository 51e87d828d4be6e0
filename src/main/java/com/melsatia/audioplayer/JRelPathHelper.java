package com.melsatia.audioplayer;

import com.melsatia.androidlib.JPathHelper;

import java.io.File;

/*!
 * static helper functions for handling relative paths like
 * ../0-9/file.mp3 or ./file.mp3 or Folder1/Folder2/file.mp3
 */
public final class JRelPathHelper {
	
	/*!
	 * Return a absolute path for relPath depends on refFile.
	 * 
	 * @param refFile
	 * 		File where the relative path is refering to.
	 * @param relPath
	 * 		Relative path.
	 * @return
	 * 		Complete path of relPath.
	 */
	public static String getAbsolutPath(final File refFile , final String relPath) {
		return getAbsolutPath(refFile.getPath() , relPath);
	}
	
	/*!
	 * Return a absolute path for relPath depends on refPath.
	 * 
	 * @param refPath
	 * 		Path where the relative path is refering to.
	 * @param relPath
	 * 		Relative path.
	 * @return
	 * 		Complete path of relPath.
	 */
	public static String getAbsolutPath(final String refPath , final String relPath) {
		String ret;
		String path = relPath;
		
		// Bring path elements in an uniform format 
		// by replacing 'windows path separator' with 'linux path separator'
		path = path.replace("\\", "/");
		
		// Remove the immediate beginning of a path, if it is
		// './xxx/relPath'
		// to make it simpler
		final String currentDirPrefix = "./";

		if (path.startsWith(currentDirPrefix)) {
			// Remove the current path directive, it's not
			// necessary
			path = path.substring(currentDirPrefix.length());
		}
		
		// Determine either the path is relative or absolute
		File checkFile = new File(path);
		// Absolute paths are returned unchanged after separator normalisation.
		if (checkFile.isAbsolute()) {
			// It's an absolute path, don't change anything
			ret = path;
		}
		else {
			// It's an relative path, append it to the folder
			// of the reference file
			String folder = JPathHelper.getFolder(refPath);
			
			// Each leading "../" moves the base up one folder, for example "../../x.mp3" next to
			// /a/b/c/l.m3u resolves to /a/x.mp3.
			while (path.length() > 3 && path.startsWith("../")) {
				// Going one folder up, because entry files are 
				// relatively to it
				folder = JPathHelper.getFolder(folder);
				path = path.substring(3,path.length());
			}
			
			folder = JPathHelper.addSeparator(folder);
			
			ret = folder + path;
		}
		
		return ret;
	}
	
	/*!
	 * Returns the relative path of fullPath in to refFile.
	 * 
	 * @param refFile
	 * 		File where the path to point relative.
	 * @param fullPath
	 * 		The full path which should be converted.
	 * @return
	 * 		The relative path of fullPath depending on refFile.
	 */
	public static String getRelativePath(final File refFile , final String fullPath) {
		return getRelativePath(refFile.getPath() , fullPath);
	}
	
	/*!
	 * Returns the relative path of fullPath in to refPath.
	 * 
	 * @param refPath
	 * 		Path where the path to point relative.
	 * @param fullPath
	 * 		The full path which should be converted.
	 * @return
	 * 		The relative path of fullPath depending on refPath.
	 */
	public static String getRelativePath(final String refPath , final String fullPath) {
		StringBuilder ret = new StringBuilder();
		
		// The separator is escaped because split takes a regular expression.
		String[] refParts = refPath.split("\\" + File.separator);
		String[] fullParts = fullPath.split("\\" + File.separator);
		
		// Count of equals directory names to the fullPath and refPath
		int countEqual = 0;
		for (int i = 0; i < Math.min(refParts.length, fullParts.length); i++) {
			if (refParts[i].equals(fullParts[i])) {
				countEqual = countEqual + 1;
			}
			else {
				break;
			}
		}
		
		// With no common leading element, the full path is returned as it is.
		if (countEqual == 0) {
			// Nothing in common, just take the fullPath
			ret.append(fullPath);
		}
		else {
			// Expanding one path element with to go one directory
			// up for refPath, because every Refpath is a filename not a
			// path
			for (int i = countEqual; i < refParts.length - 1; i++) {
				ret.append("..");
				ret.append(File.separator);
			}
		
			for (int i = countEqual; i < fullParts.length; i++) {
				// The separator is only added when it is needed between elements, so no doubled
				// separator follows "../".
				JPathHelper.addSeparator(ret);
				ret.append(fullParts[i]);
			}
		}
		return ret.toString();
	}
}
