package com.brivotec.gasdetectapp.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.brivotec.gasdetectapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provides methods to read or write data to file and directory handling.
 */
public class FileReaderWriter {
	
	/**
	 * Paths are fixed when the class loads, under the external storage root; writing or reading
	 * there needs the storage permissions.
	 */
	@NonNull public static final String FILE_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getPath() + "/data/Brivotec/Logs/";
	@NonNull public static final String LOGO_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getPath() + "/data/Brivotec/Logo/";
	@NonNull  public static final String DATA_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getPath() + "/data/Brivotec/Data/";
	@NonNull public static final String REPORTS_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getPath() + "/data/Brivotec/Report/";

	@NonNull  public static final String EULA_FILE_NAME = "eula.pdf";
	
	private static final String TAG = FileReaderWriter.class.getSimpleName();
	
	/**
	 * FileReaderWriter constructor for initialization.
	 */
	public FileReaderWriter() {
		//Do nothing default constructor
	}

	/**
	 * Method used to save data in the file 
	 *
	 * @param fileName
	 *            : the name of the file
	 * @param data
	 *            : the data which we will write in file
	 */
	public static void saveToFile(String fileName, String data) {
		FileWriter writer = null;
		try {
			// Creates the whole directory chain on first use so the FileWriter below does not fail
			// with FileNotFoundException.
			if(!isFileExist(FILE_DIRECTORY_PATH)) new File(FILE_DIRECTORY_PATH).mkdirs();
			// ".json" is always added, so fileName must not already carry it; an existing file
			// with that name is overwritten.
			writer = new FileWriter(FILE_DIRECTORY_PATH + fileName.trim() + ".json");
			writer.write(data);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error(TAG,e.getLocalizedMessage());
			// A failed write still closes the file
			try {
				if (writer != null) writer.close();
			} catch (IOException ex) {
				Logger.error(TAG, ex.getLocalizedMessage());
			}
		}

	}

	/**
	 * Method define for reading file. Pass the full file path to open.
	 * 
	 * @param filePath
	 *            : Full path of file to open.
	 */
	public static String readFile(String filePath) {
		try {
			File file = new File(filePath.trim());
			if (file.exists() && file.isFile()) {
				// available() is taken as the whole file size; one read() call is assumed to fill
				// the buffer. The stream is closed on a read error too.
				try (FileInputStream fis = new FileInputStream(file)) {
					byte[] buf = new byte[fis.available()];
					fis.read(buf);
					return new String(buf).trim();
				}
			} else {
				// Returns null both for a missing path and for a directory, the same as on a read
				// error.
				return null;
			}
		} catch (IOException e) {
			Logger.error(TAG, e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * @param filepath
	 *            filepath to be found
	 * @return true if found
	 */
	public static boolean isFileExist(@NonNull String filepath) {
		return new File(filepath).exists();
	}

	/**
	 * delete all files from the log directory
	 * 
	 * @return -true if deleted successfully
	 */
	public static boolean deleteAllFiles() {
		if (isFileExist(FILE_DIRECTORY_PATH)) {
			try {
				File dirPath = new File(FILE_DIRECTORY_PATH);
				if (dirPath.isDirectory()) {
					String[] files = dirPath.list();
					// dirPath.list() may return null on an I/O error; the NullPointerException is
					// caught below and false is returned.
					for (int i = 0; i < files.length; i++) {
						File file = new File(dirPath, files[i]);
						// Sub-directories that are not empty are not removed, yet true is still
						// returned.
						file.delete();
					}
					return true;
				}
			} catch (Exception e) {
				Logger.error(TAG, e.getLocalizedMessage());
			}
		}
		return false;
	}

	/**
	 * to get the list of files from files directory
	 * 
	 * @return list of files with extension
	 */
	public static String[] getFileList() {
		if (isFileExist(FILE_DIRECTORY_PATH)) {
			try {
				File dirPath = new File(FILE_DIRECTORY_PATH);
				if (dirPath.isDirectory()) return dirPath.list();
			} catch (Exception e) {
				Logger.error(TAG, e.getLocalizedMessage());
			}
		}
		return null;
	}

	/**
	 * to delete provided file
	 * 
	 * @param path
	 *            full file path
	 * @return -true for delete operation success
	 */
	public static boolean deleteFile(String path) {
		try {
			if (FileReaderWriter.isFileExist(path)) {
				File fileToDelete = new File(path);
				// Only regular files are deleted; a directory path returns false.
				if (fileToDelete.isFile()) return fileToDelete.delete();
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * save logo image to file
	 * @param image Bitmap image to be saved
	 */
	public static void saveImageFile(@NonNull Bitmap image){
		String file_path = LOGO_DIRECTORY_PATH+"logo.png";
		try {

			Logger.debug("filePath", file_path);

			// mkdirs returns false when the directory already exists, which is harmless here.
			new File(LOGO_DIRECTORY_PATH).mkdirs();
			FileOutputStream fOut = new FileOutputStream(file_path);

			// PNG is lossless, the quality value is ignored
			image.compress(Bitmap.CompressFormat.PNG, 100, fOut);

			fOut.close();
			fOut.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * Gets the saved logo bitmap
	 * @return null if no file found or bitmap
	 */
	public static Bitmap getLogoBitmap(){
		String file_path = LOGO_DIRECTORY_PATH+"logo.png";
		boolean fileExists =  isFileExist(file_path);
		if(!fileExists) return null;
		return BitmapFactory.decodeFile(file_path);
	}

	/**
	 *Deletes the report file named "report.pdf"
	 */
	public static void deleteOldReport(){
		String filepath = REPORTS_DIRECTORY_PATH+"report.pdf";
		File file = new File(filepath);
		if(file.exists()){
			// Deletes only report.pdf; other files in the reports folder are kept.
			file.delete();
		}
	}

	/**
	 * Deletes the old report files in the reports folder
	 */
	public static void deleteOldReports(){
		String dirPath = REPORTS_DIRECTORY_PATH;
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		// listFiles returns null when the folder does not exist.
		if(files == null) return;

		for(File file:files){
			if(!file.isDirectory()){
				file.delete();
			}
		}
	}

	public static void openFile(@NonNull Context context, @NonNull File targetFile) {
		Intent intent=new Intent(Intent.ACTION_VIEW);
		if(Build.VERSION.SDK_INT>=24){
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// setFlags replaces the flags set just before, so only NO_HISTORY and GRANT_READ
			// remain.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

			intent.setDataAndType(Uri.fromFile(targetFile), "application/pdf");
				intent.setDataAndType(FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider",targetFile), "application/pdf");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}else {
			intent.setDataAndType(Uri.parse("file://"+targetFile.getAbsolutePath()), "application/pdf");
			Logger.info(TAG,Uri.parse("file://"+targetFile.getAbsolutePath()).toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		try {
			// Without an installed PDF viewer, startActivity throws ActivityNotFoundException and
			// a toast is shown instead.
			if(targetFile.exists()) context.startActivity(intent);
			else Toast.makeText(context,context.getString(R.string.pdf_not_generated), Toast.LENGTH_SHORT).show();
		}
		catch (ActivityNotFoundException e) {
			try {
				Toast.makeText(context, context.getString(R.string.no_pdf_viewer), Toast.LENGTH_SHORT).show();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * function to delete files array
	 * @param files filepath string array
	 */
	public static void deleteFiles(String[] files){
		if(files == null || files.length<=0) return;
		for (String filename : files) {
			// Each name is resolved inside the log directory, so only bare file names work here.
			deleteFile(getFullLogPath(filename));
		}
	}

	/**
	 * function to get full log path
	 * @param filename string value for filename - name with extension
	 * @return -returns full log path
	 */
	public static String getFullLogPath(String filename){
		if(filename == null) return "";
		return FILE_DIRECTORY_PATH+filename;
	}

	public static boolean checkEULAFile(@NonNull Context mContext){
		File file = new File(DATA_DIRECTORY_PATH+EULA_FILE_NAME);
		try {
			// The EULA is copied from assets once and reused afterwards. A failed copy is only
			// logged inside writeToSDCard, so whether the file now exists is the result.
			if(!file.exists()){
				InputStream inputStream = mContext.getResources().getAssets().open(EULA_FILE_NAME);
				writeToSDCard(DATA_DIRECTORY_PATH, inputStream, EULA_FILE_NAME);
			}
			return file.exists();
		} catch (IOException e) {
			Logger.error(TAG,"Failed for filePath " + DATA_DIRECTORY_PATH);
			return false;
		}
	}

	/**
	 * static method to open EULA File
	 * @param mContext app-context
	 * @return - always false
	 */
	public static boolean openEULAFile(@NonNull Context mContext) {
		if (checkEULAFile(mContext)) {
			openFile(mContext, new File(DATA_DIRECTORY_PATH + EULA_FILE_NAME));
		}
		// Always returns false, whether or not the file opened.
		return false;
	}

	private static void writeToSDCard(@NonNull String filePath, InputStream inputStream, @NonNull String filename) {
		OutputStream mOutputStream = null;
		try {
			File dir = new File(filePath);
			// mkdirs returns false if the directory already exists.
			boolean hasCreated = dir.mkdirs();
			Logger.debug(TAG, "Files Created " +Boolean.toString(hasCreated));
			File mFile = new File(dir, filename);
			mOutputStream = new FileOutputStream(mFile, false);// overwrite existing file
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				mOutputStream.write(buffer, 0, len);
			}
		} catch (Exception e) {
			Logger.error(TAG, "File copy exception occurred");
			e.printStackTrace();

		} finally {
			try {
				// The asset stream is closed even if the FileOutputStream could not be created
				if (mOutputStream != null) {
					mOutputStream.flush();
					mOutputStream.close();
				}
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
