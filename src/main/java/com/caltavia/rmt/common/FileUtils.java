/*
 * File helpers on plain java.io streams: recursive delete, writing a bitmap or a string, reading
 * text, and recursive folder copy. Every stream is closed through close, which skips null and only
 * prints errors. Reading and copying share the same 8 KB copy loop.
 */
package com.caltavia.rmt.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers. Errors other than the copy's are only printed.
 */
public class FileUtils {

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		// listFiles is null for a plain file or a missing path, so one method deletes files and,
		// children first, whole folders, since a folder must be empty before delete succeeds.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * Writes the bitmap as PNG to path.
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// The quality argument has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Writes content as UTF-8, replacing the file.
	 */
	public static void saveStringToFile(String content, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// FileOutputStream truncates an existing file before writing.
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * The file's UTF-8 text, or null when it cannot be read.
	 */
	public static String getStringByFile(String path) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return new String(readAll(in), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A missing file and a read error both give null.
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Copies the folder source into target, with its subfolders; files already there are replaced.
	 */
	public static void copyDirectiory(String source, String target) throws IOException {
		// The target exists afterwards even when the source has nothing to copy.
		new File(target).mkdirs();
		File[] files = new File(source).listFiles();
		if (files == null) {
			// A missing source, or one that is not a folder, copies nothing and throws nothing.
			return;
		}
		for (File file : files) {
			File to = new File(target, file.getName());
			if (file.isDirectory()) {
				copyDirectiory(file.getPath(), to.getPath());
			} else {
				// Opened before the try, so the finally below also closes it when opening the
				// target throws; any IOException stops the copy part way and reaches the caller.
				FileInputStream in = new FileInputStream(file);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(to);
					copy(in, out);
				} finally {
					close(in);
					close(out);
				}
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// Reads until -1 and leaves both streams open for the caller.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
