/*
 * Keeps the platform media database in step with files on external storage through the MediaStore
 * Files table of the external volume. Lookups match rows by their DATA path: listMTPFiles by
 * prefix, getFileUri and getFormat by exact value. checkDeletedSDCardFiles combines the prefix
 * listing with deleteViaContentProvider, which resolves a row through getFileUri; changeToFolder
 * uses the same lookup, and folder rows are inserted or changed to the MTP association format.
 */
package com.belvatix.koreandictionary.misc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.belvatix.koreandictionary.Utils;

import java.io.File;
import java.util.ArrayList;

public class MediaFileFunctions {
	/**
	 * Asks the media scanner to index one path; the callback only logs the path and the resulting
	 * Uri.
	 */
	public static void scanSDCard(Context context, String filepath) {
		String[] paths = { filepath };
		MediaScannerConnection.scanFile(context, paths, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);

					}
				});
	}
	
	
	/**
	 * folderPath 와 그 아래에 있는 모든 파일을 읽음
	 * @param context
	 * @param folderPath
	 * @return 못찾았으면 빈 배열
	 */
	public static File[] listMTPFiles(Context context, String folderPath)
	{
		ContentResolver resolver = context.getContentResolver();
		ArrayList<File> files = new ArrayList<File>();
		
		if (resolver == null) {
			return new File[0];
		}
		Cursor cursor;
		// In SQL LIKE, '%' matches any run of characters, so the pattern selects every row whose
		// path begins with folderPath, ordered by _ID; an '_' in folderPath also matches any
		// single character.
		cursor = resolver.query(
				android.provider.MediaStore.Files.getContentUri("external"),
				new String[]{ MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA },
				MediaStore.Files.FileColumns.DATA + " like ? ", 
				new String[]{folderPath + "%%"},
				MediaStore.Files.FileColumns._ID);
		if (cursor == null) {
			return new File[0];
		}

		
		Utils.log("size=" + cursor.getCount());
		// An exception ends the loop, and the files collected so far are returned.
		try {
			while (cursor.moveToNext()) {
				String fullPath = null;
				long id = 0;
				int idCol = -1;
				int column = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				fullPath = cursor.getString(column);
				files.add(new File(fullPath));
				idCol = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
				id = cursor.getLong(idCol);
			}
		} catch (Exception e) {
			Utils.log(Log.getStackTraceString(e));
		}
		return files.toArray(new File[files.size()]);
	}
	
	/**
	 * MTP를 통해서 이동한 (또는 삭제한) 파일에 대해 MediaProvider쪽 db에 반영
	 * @param context
	 * @param folderPath 이폴더 하위에서 발생한 변화만 반영
	 */
	public static void checkDeletedSDCardFiles(Context context, String folderPath)
	{
	
		File[] files = MediaFileFunctions.listMTPFiles(context, folderPath);
		for (File f : files) {
			// Skips files still on disk and rows whose path does not truly start with folderPath,
			// since LIKE in SQLite ignores ASCII case and treats '_' as a wildcard.
			if (f.exists() || !f.getAbsolutePath().startsWith(folderPath)){
				continue;
			}
			MediaFileFunctions.deleteViaContentProvider(context, f.getAbsolutePath());
		}
	}
	
	/**
	 * Returns true only when the provider reports at least one deleted row. With no matching row
	 * it returns false and leaves the file alone; if the row exists but the provider delete fails
	 * or removes nothing, the file is deleted from disk directly and false is still returned.
	 */
	public static boolean deleteViaContentProvider(Context context, String fullPath) {
		Uri fileUri = getFileUri(context, fullPath);
		if (fileUri == null) {
			return false;
		}
		boolean deleted = false;
		try {
			ContentResolver contentResolver = context.getContentResolver();
			Utils.log("delete" + fullPath);
			int count = contentResolver.delete(fileUri, null, null);
			deleted = count > 0;
		} catch (Throwable e) {
		}
		
		if (!deleted) {
			new File(fullPath).delete();
		}
		return deleted;
	}


	
	/**
	 * Registers a folder row with the given absolute path, the MTP association format and a
	 * modification time in seconds, the current milliseconds divided by 1000.
	 */
	public static void addSDCardFolder(Context context, String filepath) {
		ContentValues values = new ContentValues();
		final Uri media_uri = android.provider.MediaStore.Files.getContentUri("external");
		values.put(MediaStore.Files.FileColumns.DATA, filepath);
		// MTP association (folder) format
		values.put("format", MtpConstants.FORMAT_ASSOCIATION);
		values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		
		ContentResolver cr = context.getContentResolver();
		try {
			cr.insert(media_uri, values);
		} catch (IllegalArgumentException e) {
			// Android 10 and later refuse a path (_data) from an app; mkdirs has made the folder.
		}

	}
	
	/**
	 * 폴더명으로 바로 추가 
	 * @param context
	 * @param folderPath SD 루트의 폴더전체 경로
	 */
	public static void addSDCardFolderByName(Context context, String folderPath) {
		// The name is resolved against the external storage root, so "Dict/Words" becomes that
		// root followed by /Dict/Words.
		String filepath = new File(Environment.getExternalStorageDirectory(), folderPath).getAbsolutePath();
		addSDCardFolder(context, filepath);

	}

	/**
	 * 파일 포맷을 읽음
	 * @param context
	 * @param fullPath
	 * @return
	 */
	public static int getFormat(Context context, String fullPath)
	{
		// -1 is returned when there is no resolver or cursor, no row, a first row whose DATA
		// differs, or an exception.
		int format = -1;
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return format;
		}
		Cursor cursor;
		cursor = resolver.query(
				android.provider.MediaStore.Files.getContentUri("external"),
				new String[]{ MediaStore.Files.FileColumns._ID, 
						MediaStore.Files.FileColumns.DATA,
						"format"
						},
				MediaStore.Files.FileColumns.DATA + " = ? ", 
				new String[]{fullPath},
				MediaStore.Files.FileColumns._ID);

		if (cursor == null) {
			return format;
		}

		Utils.log("size=" + cursor.getCount());
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String fileData = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
				if (fileData.equals(fullPath)) {
					long id = cursor
							.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
					
					int formatCol = cursor.getColumnIndex("format");
					Utils.log("formatCol" + formatCol);
					format = cursor.getInt(formatCol);
				}
			}
		} catch (Exception e) {
			Utils.log(Log.getStackTraceString(e));
		}

		return format;
	}
	
	/**
	 * 파일에 대해 폴더로 포맷을 변경
	 * @param context
	 * @param fullPath
	 * @return
	 */
	public static boolean changeToFolder(Context context, String fullPath)
	{
		// Returns true whenever update does not throw, whatever number of rows it changed.
		Uri fileUri = getFileUri(context, fullPath);
		if (fileUri == null) {
			Utils.log("not found "+ fullPath);
			return false;
		}
		
		try {
			ContentResolver contentResolver = context.getContentResolver();
			
			ContentValues cv = new ContentValues();
			// MTP association (folder) format
			cv.put("format", MtpConstants.FORMAT_ASSOCIATION);
			contentResolver.update(fileUri, cv, null, null);

		} catch (Throwable e) {
			Utils.log(Log.getStackTraceString(e));
			return false;
		}
		return true;
	}
	
	/**
	 * Queries by exact DATA. A first row whose DATA equals fullPath gives a per-id Uri. No row, a
	 * first row that differs, or a missing resolver gives null. Exceptions are swallowed.
	 */
	private static Uri getFileUri(Context context, String fullPath)
	{
		Uri fileUri = null;
		
		try {
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null) {
				return null;
			}
			Uri filesUri = android.provider.MediaStore.Files.getContentUri("external");

			Cursor cursor;
			cursor = resolver.query(filesUri,
					new String[]{ MediaStore.Files.FileColumns._ID, 
							MediaStore.Files.FileColumns.DATA,
							},
					MediaStore.Files.FileColumns.DATA + " = ? ", 
					new String[]{fullPath},
					MediaStore.Files.FileColumns._ID);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String fileData = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
				if (fileData.equals(fullPath)) {
					long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
					fileUri = MediaStore.Files.getContentUri("external", id);
				}
				else {
					return null;
				}
			}
		} catch (Throwable e) {
		}
		return fileUri;
	}
}
