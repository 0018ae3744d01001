package de.alsanor.framework.rungps.coreuv.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FileUtils {

	/**
	 * Number of files below a folder (all levels) and their total size.
	 */
	public static class FolderSize {
		public int numberOfFiles = 0;
		public long totalSizeBytes = 0;
	}

	/**
	 * Reads a whole text file (UTF-8). Returns null if it cannot be read.
	 */
	public static String readFile(String path)
	{
		try {
			InputStream is = new FileInputStream(path);
			try {
				return readFile(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads a stream to its end as UTF-8 text. The stream is left open. Returns null on a read error.
	 */
	public static String readFile(InputStream is)
	{
		try {
			return new String(readAll(is), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns the bytes of a file, or null if it cannot be read.
	 */
	public static byte[] readBinaryFile(String path)
	{
		try {
			InputStream is = new FileInputStream(path);
			try {
				return readAll(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream is) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1)
			bos.write(buffer, 0, len);
		return bos.toByteArray();
	}

	/**
	 * Copies a file, overwriting the target. Returns 0 on success, -1 on failure.
	 */
	public static int copyFile(String sourcePath, String targetPath)
	{
		try {
			InputStream in = new FileInputStream(sourcePath);
			try {
				OutputStream out = new FileOutputStream(targetPath);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
	}

	/**
	 * Deletes a file, or a directory with everything below it.
	 */
	public static void DeleteRecursively(String path)
	{
		deleteRecursively(new File(path));
	}

	private static void deleteRecursively(File f)
	{
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null)
				for (File child : children)
					deleteRecursively(child);
		}
		f.delete();
	}

	static final String ILLEGAL_CHARACTERS = "\\/:*?\"<>|";

	/**
	 * Turns a name into a file name: characters not allowed in file names become '_'.
	 */
	public static String makeFilename(String name)
	{
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(isIllegal(c) ? '_' : c);
		}
		return sb.toString();
	}

	/**
	 * Removes the characters not allowed in file names.
	 */
	public static String FilterOutIllegalCharacters(String name)
	{
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!isIllegal(c))
				sb.append(c);
		}
		return sb.toString();
	}

	private static boolean isIllegal(char c)
	{
		return c < 32 || ILLEGAL_CHARACTERS.indexOf(c) >= 0;
	}

	/**
	 * Replaces the suffix after the last '.' of the file name (not of a directory) by newSuffix
	 * (given without the dot). A name without a suffix gets one.
	 */
	public static String ReplaceSuffix(String file, String newSuffix)
	{
		int slash = Math.max(file.lastIndexOf('/'), file.lastIndexOf(File.separatorChar));
		int dot = file.lastIndexOf('.');
		if (dot <= slash)
			return file + "." + newSuffix;
		return file.substring(0, dot + 1) + newSuffix;
	}

	/**
	 * Writes text (UTF-8) to a file, replacing it. Returns false on failure.
	 */
	public static boolean writeToFile(String path, String text)
	{
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
			try {
				w.write(text);
			} finally {
				w.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes a stream to its end into a file, then closes the stream. Returns false on failure.
	 */
	public static boolean writeToFile(InputStream is, File file)
	{
		try {
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					copy(is, out);
				} finally {
					out.close();
				}
			} finally {
				is.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Counts the files below a folder and adds up their sizes. A missing folder gives 0 files.
	 */
	public static FolderSize getFolderSize(File folder)
	{
		FolderSize folderSize = new FolderSize();
		addFolderSize(folder, folderSize);
		return folderSize;
	}

	private static void addFolderSize(File f, FolderSize folderSize)
	{
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null)
				for (File child : children)
					addFolderSize(child, folderSize);
		} else if (f.isFile()) {
			folderSize.numberOfFiles++;
			folderSize.totalSizeBytes += f.length();
		}
	}
}
