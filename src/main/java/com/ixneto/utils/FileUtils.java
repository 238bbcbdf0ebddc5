/*
 * File helpers on plain paths: create, empty, read and write UTF-8 text, set up the folder tree
 * under Common.PATH, delete recursively, and load a bitmap. saveFile and readFile join a folder
 * and a name, then go through writeText and readText. Most IO errors are printed and swallowed, so
 * callers see null or no effect rather than an exception.
 */
package com.ixneto.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixneto.common.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class FileUtils {
	
	public static void createText(String path) {
		try {
			File filename = new File(path); 
			if(!filename.exists()){
				filename.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * An instance method, unlike the rest. It empties the file by setting its length to 0; "rw"
	 * mode creates the file first if it is missing.
	 */
	public void deleteText(String path) {
		try {
			RandomAccessFile raf = new RandomAccessFile(path, "rw");
			raf.setLength(0);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns only the first line, without its terminator. The result is null if the file is
	 * missing, empty, or reading fails.
	 */
	public static String readText(File file){
		String line = null;
		try {
			InputStreamReader fileread = new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8"));
			 
			//将文件导入缓冲区
			BufferedReader bfr = new BufferedReader(fileread);
			try {
				line = bfr.readLine();
				bfr.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return line;
	}
	public static void writeText(File file,String content) {
		RandomAccessFile raf = null; 
		try {
			raf = new RandomAccessFile(file, "rw");
			// Truncated first, so no bytes of a longer old content remain; written as UTF-8, as
			// readText reads it.
			raf.setLength(0);
			raf.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(raf != null){
				try {
					raf.close();
				} catch (IOException e) { 
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 
	 * 初始化文件夹
	 * @throws IOException 
	 * 
	 * */
	
	public static void initFile()throws IOException{
		// The "file/" and "img/" subfolders are made only when the base folder is missing, so an
		// existing base folder is left as it is.
		File basefile=new File(Common.PATH);
		if(!basefile.exists()){
			basefile.mkdirs();
			File datafile=new File(Common.PATH+"file/");
			datafile.mkdirs();
			File imgfile=new File(Common.PATH+"img/");
			imgfile.mkdirs();
		}
	}

	public static void deleteFile(String path){
		File file=new File(path);
		if(file.exists()){
			if(file.isFile()){
				file.delete();
			}else if(file.isDirectory()){
				// listFiles gives null on an IO error; null or empty both mean the folder can be
				// deleted at once.
				File[] childfile=file.listFiles();
				if(childfile==null||childfile.length==0){
					file.delete();
					return ;
				}
				for(File f:childfile){
					System.out.println("======"+f.getPath());
					deleteFile(f.getPath());
				}
				// Deleted after its children, since File.delete fails on a directory that is not
				// empty.
				file.delete();
			}
		}
	}
	/**
	 * 路径，文件名，文件内容
	 * **/
	public static void saveFile(String path,String filename,String content){
		File file = new File(path, filename);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		writeText(file, content);
	}
	
	public static String readFile(String path,String filename){
		File file = new File(path, filename);
		if(file.exists()){
			return readText(file);
		}else{
			// null here means no such file, while readText can also return null for an empty or
			// unreadable one.
			return null;
		}
	}
	public static Bitmap readBitmap(String path,String filename){
		File file = new File(path, filename);
		if(file.exists()){
			// decodeFile returns null when the file is not a decodable image.
			return BitmapFactory.decodeFile(file.getPath());
		}else{
			return null;
		}
	}
}
