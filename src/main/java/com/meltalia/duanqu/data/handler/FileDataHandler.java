/*
 * Streams received bytes into a private app file and can restore the file's earlier contents. The
 * constructor first copies any existing file into memory and then opens the file for writing,
 * which replaces it. dealData appends chunks, close ends the stream, and rollback deletes the file
 * and writes the copy back. The result lives in the file, so getDealedData returns null.
 */
package com.meltalia.duanqu.data.handler;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDataHandler implements DataHandler {

	private String filename;
	
	private Context context = null;
	
	private FileOutputStream os =null;
	
	//用于保存文件原有的数据，处理过程中失败将其还原
	private byte[] primevalData = null;
	
	/**
	 * The copy must be taken before openFileOutput, because opening in MODE_PRIVATE truncates the
	 * file; if opening fails, os stays null.
	 */
	public FileDataHandler(Context cxt, String filename) {
		context = cxt;
		this.filename = filename;
		try {
			savePrimevalData();
			os =  context.openFileOutput(this.filename, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
	}
	
	//添加数据到文件
	@Override
	public int dealData(byte[] data, int start, int length) {
		try {
			os.write(data, start, length);
		} catch (IOException e) {
			
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
		// Returns 0 when the write succeeds. A write error is thrown as an unchecked exception.
		return 0;
	}

	@Override
	public void clearData() {
		context.deleteFile(filename);	
	}

	@Override
	public void close() {		
		try {
			os.close();
			os = null;
		} catch (IOException e) {
			
		}
	}

	
	//先关闭文件流并删除文件，如果有原数据再写回文件
	@Override
	public void rollback() {
		close();
		clearData();
		// With no earlier file, rollback leaves no file at all. After a successful restore the
		// copy is dropped, so a second rollback only deletes.
		if(primevalData != null) {
			try {
				os = context.openFileOutput(filename, Context.MODE_PRIVATE);
				os.write(primevalData);
				os.flush();
				os.close();
				os = null;
				primevalData = null;
			} catch (FileNotFoundException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}				
		}
	}

	@Override
	public Object getDealedData() {		
		return null;
	}
	
	private void savePrimevalData() {
		try {
			// Checks the files directory, which is where openFileInput and openFileOutput read and
			// write by name.
			if((new File(context.getFilesDir()+"/" + filename)).exists()) {
				FileInputStream is = context.openFileInput(filename);
				primevalData = new byte[is.available()];
				is.read(primevalData);
				is.close();				
			}
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}

}
