/*
 * Static helpers for copying files and directory trees, creating directories and files, and
 * reading or writing files in the app's private storage through a Context. fileCopy uses
 * createDirectory for the destination's parent and calls itself for each child of a directory. The
 * private-storage helpers all go through Context.openFileInput or openFileOutput, so any dirname
 * passed to them is simply joined to the filename. getBytes drains a content Uri into memory in 1
 * KB blocks. No state is shared, and I/O exceptions are caught and printed or ignored inside the
 * methods.
 */
package com.meltalia.duanqu.data.handler;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManager {
	/**
	 * Size of each read into the buffer in getBytes: 1024 bytes.
	 */
	private static final int PDU_COMPOSER_BLOCK_SIZE = 1 * 1024;

	/**
	 * Copies one file, or a directory tree recursively, from fileFromPath to fileToPath and
	 * returns 1 on success or 0 otherwise. A missing source returns 0 at once. For a file, the
	 * destination's parent directory is created first and the bytes are streamed through a 10 KB
	 * buffer. For a directory, each entry from list() is copied by a recursive call whose result
	 * is ignored.
	 */
	public static int fileCopy(String fileFromPath, String fileToPath) {
		int isCopy = 0;
		FileInputStream input = null;
		FileOutputStream out = null;
		int readcount = 10 * 1024;
		byte[] buff = new byte[readcount];

		File srcFile = new File(fileFromPath);
		if (!srcFile.exists()) {
			System.out.println(fileFromPath + "  Not Exists. ");
		} else {
			// The parent directory is the text before the last '/', so "/a/b/c.txt" gives "/a/b".
			// The path must contain '/', because lastIndexOf returns -1 otherwise and substring(0,
			// -1) throws.
			String IMSI_filedir = fileToPath
					.substring(0, fileToPath.lastIndexOf("/"));
			if (IMSI_filedir != null) {
				createDirectory(IMSI_filedir);
			}
			File destFile = new File(fileToPath);

			// Only regular-file sources get an empty destination file here; a directory
			// destination is made by mkdirs below.
			if (!destFile.exists() && srcFile.isFile()) {
				try {
					destFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (srcFile.isFile()) {
				boolean copied = false;
				int len;
				try {
					input = new FileInputStream(srcFile);
					out = new FileOutputStream(destFile);
					while ((len = input.read(buff)) != -1) {
						out.write(buff, 0, len);
					}
					// Set only after the loop reaches end of stream, so a read or write exception
					// leaves it false and the method returns 0.
					copied = true;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// a failed close counts as a failed copy
					try {
						input.close();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
						return isCopy;
					}
				}
				if (!copied) {
					return isCopy;
				}
			} else if (srcFile.isDirectory()) {
				if (!destFile.exists()) {
					try {
						destFile.mkdirs();// 创建目录
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String[] ChildFiles = srcFile.list();
				for (int i = 0; i < ChildFiles.length; i++) {
					fileCopy(fileFromPath + File.separator + ChildFiles[i],
							fileToPath + File.separator + ChildFiles[i]);// 递归
				}
			}
			// Reached after a successful file copy, after any directory copy, and when the source
			// exists but is neither a file nor a directory.
			isCopy = 1;
		}
		return isCopy;
	}

	/**
	 * Returns true if the directory already exists or mkdirs created it along with any missing
	 * parents, and false only when mkdirs fails.
	 */
	public static boolean createDirectory(String path) {
		boolean isCreate = true;
		File tempFile = new File(path);
		if (!tempFile.exists()) {
			isCreate = tempFile.mkdirs();
		}

		return isCreate;
	}

	/**
	 * Opens a file in the app's private files directory and returns null when it cannot be opened;
	 * the caller closes the returned stream.
	 */
	public static InputStream readFile(Context context, String filename) {
		FileInputStream input = null;
		try {
			input = context.openFileInput(filename);
		} catch (IOException e) {
		}
		return input;
	}

	/**
	 * Writes input's bytes to the private file filename; MODE_PRIVATE replaces any earlier content
	 * instead of appending. The input stream is left open.
	 */
	public static void writeFile(Context context, String filename,
			InputStream input) {
		FileOutputStream output = null;
		try {
			output = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			byte[] data = new byte[input.available()];
			input.read(data);
			output.write(data);
			output.flush();
			output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes again in case an exception skipped the close in the try block; any error from
			// this close is ignored.
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Creates an empty private file, or truncates an existing one to zero length, by opening and
	 * closing it; errors are ignored.
	 */
	public static void createFile(Context context, String filename) {
		try {
			FileOutputStream output = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			output.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * 创建目录和文件
	 * @param path
	 * @param filename
	 */
	public static String createFile(String path, String filename) {

		// mkdir
		File targetFilepath = new File(path);
		// mkdirs also creates any missing parent directories.
		if (!targetFilepath.exists()) {
			try {
				targetFilepath.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// create file
		String targetFilename = path + filename;
		// path is joined to filename with no separator, so path must end with one, for example
		// "/sdcard/app/" + "a.txt".
		File targetFile = new File(targetFilename);
		if (!targetFile.exists()) {
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Returned even when creating the file failed, so the name alone does not prove the file
		// exists.
		return targetFilename;
	}

	/**
	 * 根据文件名判断
	 * @param context
	 * @param filename
	 * @return
	 */
	public static boolean isFileExisted(Context context, String filename) {
		// Existence is tested by opening the private file; any IOException, such as file not
		// found, yields false.
		boolean isExisted = false;
		try {
			FileInputStream input = context.openFileInput(filename);
			input.close();
			isExisted = true;
		} catch (IOException e) {
		}
		return isExisted;
	}

	/**
	 * 根据路径和文件名称增加判断
	 * @param context
	 * @param dirname
	 * @param filename
	 * @return
	 */
	public static boolean isFileExisted(Context context, String dirname, String filename) {
		boolean isExisted = false;
		try {
			FileInputStream input = context.openFileInput(dirname + filename);
			input.close();
			isExisted = true;
		} catch (IOException e) {
		}
		return isExisted;
	}

	public static Bitmap loadBitmap(Context context, String dirname,
			String filename) {
		try {
			FileInputStream input = context.openFileInput(dirname + filename);
			Bitmap bmp = BitmapFactory.decodeStream(input);
			input.close();
			return bmp;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * 将Uri转成ByteArray
	 * @param context
	 * @param mUri Uri类型
	 * @return
	 */
	public static byte[] getBytes(Context context, Uri mUri) {
		byte[] content = null;
		// The context must be an Activity for this cast.
		ContentResolver resolver = ((Activity) context).getContentResolver();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] tempBuffer = new byte[PDU_COMPOSER_BLOCK_SIZE];
		int readLen = 0;
		InputStream inputStream = null;
		try {
			inputStream = resolver.openInputStream(mUri);
			while ((readLen = inputStream.read(tempBuffer)) != -1) {
				byteArrayOutputStream.write(tempBuffer, 0, readLen);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError while buffering a large resource is caught, a collection is
			// requested and null is returned.
			System.gc();
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		
		// Reached only after the stream hit end of data, since every catch above returns null.
		content = byteArrayOutputStream.toByteArray();
		
		return content;
	}
	
}
