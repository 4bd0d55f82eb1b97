/*
 * Static helpers that move the dictionary's word lists between a WordContainer and Excel, CSV or
 * "//"-delimited text files on external storage, and to and from plain strings. Export methods
 * open the container, walk a list cursor whose columns 1, 2 and 3 are read as word, meaning and
 * pronunciation, write the output and then close the container. Import methods parse the input
 * into Word objects, then create a new container through WordManager and add every word in one
 * addWords call between open and close. The parsers treat a first row starting with "단어" as a
 * header: it is skipped and sets the column order. Other helpers build /UniDict/ paths, create
 * that folder and tell the media scanner about it, fetch a URL as text and open an email chooser.
 */
package com.belvatix.koreandictionary;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.belvatix.koreandictionary.IWordContainer.SortMode;
import com.belvatix.koreandictionary.misc.MediaFileFunctions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataUtils {
	/**
	 * Record terminator written by appendRawData: 13 spaces followed by CRLF; the parsers trim
	 * each line, so the padding is dropped when it is read back.
	 */
	public static final String LINE_DELIMITER = "             \r\n";
	public static final String LINE_DELIMITER_RETURN = "\r\n";
	public static final String LINE_DELIMITER_SPACE = "             ";	// 13 spaces
	public static final String WORD_DELIMITER = "//";


	/**
	 * Save and base paths are the same folder, and the upload path is an alias of the base, so
	 * every path helper below points into one directory.
	 */
	public static final String SDCARD_SAVE_PATH = "/UniDict/";
	public static final String SDCARD_BASE_PATH = "/UniDict/";
	public static final String SDCARD_UPLOAD_PATH = SDCARD_BASE_PATH;

	public static final String TEXT_EXT = ".txt";
	public static final String EXCEL_EXT = ".xls";
	/**
	 * Read as a plain set of characters by regularExpressionCharToNormal through indexOf, not as a
	 * regex, so every character in the literal counts, including the brackets and the backslash.
	 */
	public static final String regularSpecialChars = "[`~!@#$%^&*()_+[\\]\\\\;',./{}|:\"<>?]";

	public static boolean isSDCardExists() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only also returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static void createDirectory(Context context, File dir) {
		// The mkdirs result is ignored; on API 11 and above the folder is registered through
		// MediaFileFunctions, and older versions fall back to a scanner broadcast.
		dir.mkdirs();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			MediaFileFunctions.addSDCardFolder(context, dir.getAbsolutePath());
		}
		else {
			scanFile(context, dir);
		}
	}

	public static void scanFile(Context context, File dir) {
		// Ask the media scanner to pick up the path
		Intent i = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		// Also used for exported files: saveActually passes the new file so it shows up in media
		// listings.
		Uri uri = Uri.fromFile(dir);
		i.setData(uri);
		context.sendBroadcast(i);
	}

	public static void checkSDCardFolder(Context context) {
		// Without mounted storage nothing is created and the caller is not told.
		if (!isSDCardExists()) {
			return;
		}

		File sd = Environment.getExternalStorageDirectory();

		File baseUploadDir = new File(sd, SDCARD_BASE_PATH);
		if (!baseUploadDir.exists()) {
			createDirectory(context, baseUploadDir);
		}

		// Both constants name the same folder, so once the first block has created it this check
		// normally finds it already present.
		File dir = new File(sd, SDCARD_SAVE_PATH);
		if (!dir.exists()) {
			createDirectory(context, dir);
		}
	}

	public static String getSDCardVisiblePathName(String filename) {
		// Returns the path without the storage root, e.g. "words.txt" gives "/UniDict/words.txt".
		return SDCARD_BASE_PATH + filename;
	}

	public static String getSDCardSaveFilePath(String filename){
		// Full path: storage root + "/UniDict/" + filename.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + SDCARD_BASE_PATH + filename;
	}


	public static String getSDCardUploadFilePath(String filename){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + SDCARD_UPLOAD_PATH + filename;
	}

	public static String getSDCardSavePath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + SDCARD_BASE_PATH;
	}

	public static String getSDCardUploadPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + SDCARD_UPLOAD_PATH;
	}


	public static String getUrl(String url) {
		StringBuilder s = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);

		try {


			// On a non-200 status or an exception the method returns whatever was collected, which
			// is "" unless reading failed partway through.
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				Log.e("myapp", "Failed to download file code" + statusCode);
			}
			else {
				HttpEntity getResponseEntity = getResponse.getEntity();
				InputStream in = getResponseEntity.getContent();

				BufferedReader br = new BufferedReader(new InputStreamReader(in));

				String line;
				while ((line = br.readLine()) != null) {
				    // Line breaks are not kept: the lines are joined with no separator.
				    s.append(line);
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s.toString();
	}

	public static String getFileExtension(String filename) {
		// Uses the last dot, so "a.tar.gz" gives "gz"; "name." gives "" and a name with no dot
		// also gives "".
		int index = filename.lastIndexOf('.');
		if (index == -1) {
			return "";
		}
		return filename.substring(index + 1);
	}

	public static String readTextFile(File file) {
		BufferedReader in;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		StringBuilder s = new StringBuilder();
		try {
			String line;
			while ((line = in.readLine()) != null) {
			    s.append(line);
			    // Every line, the last one included, gets CRLF, so LF-only files come back with
			    // CRLF endings, which makes parseRawData choose CRLF as its delimiter.
			    s.append(DataUtils.LINE_DELIMITER_RETURN);
			}
			in.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return s.toString();
	}

	private static final String ReservedFilenameChars = "|\\?*<\":>+[]/'";
	public static String fixFileName(String filename) {
		StringBuffer newname = new StringBuffer();
		for(int i = 0; i < filename.length(); i++) {
			char c = filename.charAt(i);
			// Each reserved character becomes '_', so the length is kept: "a/b:c" becomes "a_b_c".
			if (ReservedFilenameChars.indexOf(c) >= 0) {
				newname.append('_');
			}
			else {
				newname.append(c);
			}
		}
		return newname.toString();
	}
	

	// for regular expression
	public static String regularExpressionCharToNormal(String input) {
		StringBuffer newname = new StringBuffer();
		for(int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Prefixes a backslash to each special character so the text matches literally in a
			// regex: "a.b" becomes a\.b.
			if (regularSpecialChars.indexOf(c) >= 0) {				
				newname.append('\\');
			}
			newname.append(c);
		}
		return newname.toString();
	}
	
	static public String[] split(String input, String delimiter) {
		ArrayList<String> result = new ArrayList<String>();
		// StringTokenizer treats the delimiter as a set of characters and drops empty tokens, so
		// with "//" each single slash splits, and "a//b" gives ["a", "b"].
		StringTokenizer tokenizer = new StringTokenizer(input, delimiter);
		while (tokenizer.hasMoreElements()) {
			result.add(tokenizer.nextToken());
		}
		return result.toArray(new String[result.size()]);
	}
	
	public static ArrayList<Word> parseTitledRawData(String text) {
		ArrayList<Word> words = new ArrayList<Word>();

		String delimiter;
		// CRLF is preferred whenever present; otherwise the 13-space padding is the line
		// separator.
		if (text.indexOf(DataUtils.LINE_DELIMITER_RETURN) >= 0) {
			delimiter = DataUtils.LINE_DELIMITER_RETURN;
		}
		else {
			delimiter = DataUtils.LINE_DELIMITER_SPACE;
		}
	    

	    int pos = text.indexOf(delimiter);
	    // Text without a delimiter is a single record.
	    if (pos == -1) pos = text.length();
	    String theTitle = text.substring(0, pos);
	    String[] titles = DataUtils.split(theTitle, DataUtils.WORD_DELIMITER);
	    Utils.log("titles" + "/" + titles.length + "/" + titles[0] + "/" + titles[0].replace(" ", "") + DataUtils.WORD_DELIMITER);

	    int friendPos = 2;
	    // A header row is recognised by its first title equal to "단어" once spaces are removed;
	    // without one, friendPos stays 2 and the first line is parsed as data.
	    if (titles[0].replace(" ", "").equals("단어")) {
	    	// Drops the header line; the remainder starts with the delimiter, which the tokenizer
	    	// skips.
	    	text = text.substring(pos);
	    	if (titles[1].replace(" ", "").indexOf("발음") < 0) {
		    	// If the second title lacks "발음", the middle field is passed as the second Word
		    	// argument and the last field as the third, reversing the default.
		    	friendPos = 1;
	    	}
	    }

	    // With CRLF as the delimiter each \r and \n splits and blank lines produce no tokens.
	    StringTokenizer st = new StringTokenizer(text, delimiter);
		while (st.hasMoreTokens()) {
	        String line = st.nextToken().trim();
	    
	        int pos2 = line.indexOf(DataUtils.WORD_DELIMITER);
	        if (pos2 == -1) continue;

	        String word = line.substring(0, pos2).trim();
	        if (word.length()  == 0) continue;
	        // Steps past the two characters of WORD_DELIMITER.
	        pos2 += 2;

	        int pos3 = line.indexOf(DataUtils.WORD_DELIMITER, pos2);
	        if (pos3 == -1) {
	        	// A line with one "//" becomes word plus meaning; the meaning here is not trimmed.
	        	String mean = line.substring(pos2);
	        	words.add(new Word(word, mean));
	        	continue;
	        }

	        String friends = line.substring(pos2, pos3).trim();

	        pos3 += 2;
	        String mean = line.substring(pos3).trim();

	        // For "a//b//c" with friendPos 2 this is Word(a, c, b); with friendPos 1 it is Word(a,
	        // b, c).
	        if (friendPos == 2)
	        	words.add(new Word(word, mean, friends));
	        else
	        	words.add(new Word(word, friends, mean));
		}
	    return words;
	}

	public static ArrayList<Word> parseRawData(String text) {
		ArrayList<Word> words = new ArrayList<Word>();

		String delimiter;
		if (text.indexOf(DataUtils.LINE_DELIMITER_RETURN) >= 0) {
			delimiter = DataUtils.LINE_DELIMITER_RETURN;
		}
		else {
			delimiter = DataUtils.LINE_DELIMITER_SPACE;
		}

	    StringTokenizer st = new StringTokenizer(text, delimiter);
		while (st.hasMoreTokens()) {
	        String line = st.nextToken();
	        line = line.trim();
	    
	        // Only the first "//" splits, so "a // b//c" gives word "a" and meaning "b//c"; lines
	        // with no "//" or an empty word are skipped.
	        int pos2 = line.indexOf(DataUtils.WORD_DELIMITER);
	        if (pos2 == -1) continue;
	        String word = line.substring(0, pos2);
	        word = word.trim();

	        pos2 += 2;
	        String mean = line.substring(pos2);
	        mean = mean.trim();

	        if ((word.length()!=0)) {
	        	words.add(new Word(word, mean));
	        }
		}
	    return words;
	}

	public static void appendRawData(StringBuffer buffer, String word, String mean) {
		// Produces word//meaning plus LINE_DELIMITER, which parseRawData reads back because the
		// CRLF in it selects the CRLF delimiter and trimming removes the spaces.
		buffer.append(word);
		buffer.append(DataUtils.WORD_DELIMITER);
		buffer.append(mean);
		buffer.append(DataUtils.LINE_DELIMITER);
	}

	public static String makeRawData(Cursor cursor) {
	    StringBuffer textBuffer = new StringBuffer();
		if (cursor.moveToFirst()) {
			do {
			// Cursor column 1 is the word and column 2 the meaning; an empty cursor gives "".
			String word = cursor.getString(1);
			String mean = cursor.getString(2);
	
			appendRawData(textBuffer, word, mean);
			} while (cursor.moveToNext());
		}
		return textBuffer.toString();
	}

	public static String fixClipboardString(String text) {
		// Non-breaking spaces are replaced first so padding made of them also matches; each run of
		// 13 spaces then becomes CRLF, restoring line breaks in text that kept only the padding.
		return text.replace('\u00A0', ' ').replace(DataUtils.LINE_DELIMITER_SPACE, DataUtils.LINE_DELIMITER_RETURN);
	}

	public static void removeDatabase(Context context, String filePath) {
		// The name is resolved inside the app's database folder; a failed delete is only logged.
		File file = context.getDatabasePath(filePath);
		String oldPath = file.getAbsolutePath();
		boolean deleted = file.delete();
		Utils.log("delete " + (deleted?"success":"failed") + " for " + oldPath);
	}

	public static boolean saveExcel(WordContainer wordContainer, String filePath) {
		return saveExcel(wordContainer, filePath, false);
	}
	
	public static boolean saveExcel(WordContainer wordContainer, String filePath, boolean checkedOnly) {

		boolean saved = false;
		wordContainer.open();
		
		File f = new File(filePath);
		try {
			WritableWorkbook workbook = Workbook.createWorkbook(f);
			// The sheet is named after the container title, with a header row at row 0 and data
			// from row 1.
			workbook.createSheet(wordContainer.getTitle(), 0);
			WritableSheet sheet = workbook.getSheet(0);
			sheet.addCell(new Label(0, 0, "단어"));
			sheet.addCell(new Label(1, 0, "발음"));
			sheet.addCell(new Label(2, 0, "뜻"));

			// Rows come in date order; the columns are written as word (1), pronunciation (3),
			// meaning (2), the layout importExcel expects.
			Cursor cursor = wordContainer.getListCursor(SortMode.Date, checkedOnly);
			int row = 1;
			while (cursor.moveToNext()) {
				sheet.addCell(new Label(0, row, cursor.getString(1)));
				sheet.addCell(new Label(1, row, cursor.getString(3)));
				sheet.addCell(new Label(2, row, cursor.getString(2)));
				row++;
				
			}
			// The workbook must be written before it is closed or the file gets no content.
			workbook.write();
			workbook.close();
			
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
			saved = false;
		} catch (RowsExceededException e) {
			e.printStackTrace();
			saved = false;
		} catch (WriteException e) {
			e.printStackTrace();
			saved = false;
		}
		// Reached on success and after any of the caught exceptions, so the container is closed
		// either way.
		wordContainer.close();
		
		return saved;
	}
	
	
	public static boolean saveCSV(WordContainer wordContainer, String filePath) {
		boolean saved = false;
		wordContainer.open();
		try {
			// Writes every word in the container: this variant has no checkedOnly filter.
			CSVWriter writer = new CSVWriter(new FileWriter(new File(filePath)));
			Cursor cursor = wordContainer.getListCursor(SortMode.Date);
			writer.writeNext(new String[] {"단어", "발음", "뜻"});
			while (cursor.moveToNext()) {
				String[] items = new String[3];
				items[0] = cursor.getString(1);
				items[1] = cursor.getString(3);
				items[2] = cursor.getString(2);
				
				writer.writeNext(items);
				
			}
			writer.close();
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
			saved = false;
		}
		wordContainer.close();
		
		return saved;
	}
	
	public static String rawTXTItem(String item) {
		// Keeps a field from breaking the "word//pronunciation//meaning" line format: "a//b\nc"
		// becomes "a b c".
		return item.replace("//", " ").replace("\r", " ").replace("\n", " ");
	}
	

	/**
	 * Builds the same body as saveTXT, without the header line.
	 */
	public static String getStringWordList(WordContainer wordContainer, boolean checkedOnly) {
		wordContainer.open();
		Cursor cursor = wordContainer.getListCursor(SortMode.Date, checkedOnly);
		StringBuffer result = new StringBuffer();
		

		while (cursor.moveToNext()) {
			String word = cursor.getString(1);
			String meaning = cursor.getString(2);
			String pronunciation = cursor.getString(3);
			
			result.append(rawTXTItem(word));
			result.append("//");
			result.append(rawTXTItem(pronunciation));
			result.append("//");
			result.append(rawTXTItem(meaning));
			result.append("\r\n");
		}

		return result.toString();
	}
	
	
	public static boolean saveTXT(WordContainer wordContainer, String filePath, boolean checkedOnly) {
		// Starts true and only an IOException while opening or writing the file turns it false.
		boolean saved = true;
		wordContainer.open();
		Cursor cursor = wordContainer.getListCursor(SortMode.Date, checkedOnly);
		StringBuffer result = new StringBuffer();
		
		while (cursor.moveToNext()) {
			String word = cursor.getString(1);
			String meaning = cursor.getString(2);
			String pronunciation = cursor.getString(3);
			
			result.append(rawTXTItem(word));
			result.append("//");
			result.append(rawTXTItem(pronunciation));
			result.append("//");
			result.append(rawTXTItem(meaning));
			result.append("\r\n");
		}

        BufferedWriter out = null;
		try {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8"));
			// The header line comes first, so importTXT detects it and keeps the default column
			// order.
			out.write("단어//발음//뜻\r\n" + result.toString());
		}
		catch (IOException e) {
			Utils.log(Log.getStackTraceString(e));
			saved = false;
		}
		finally {
			// flush and close run even after a failed write; errors here are only logged and do
			// not change the result.
			if(out != null) {
				try
				{
					out.flush();
					out.close();
				}
				catch (IOException e) {
					Utils.log(Log.getStackTraceString(e));
				}
			}
		}
		wordContainer.close();
		return saved;
	}
	
	
	public static boolean saveTXT(WordContainer wordContainer, String filePath) {
		return saveTXT(wordContainer, filePath, false);
	}
	
	public static boolean importExcel(File file, String fileName, long categoryID) {
		Workbook workbook;
		try {
			// A file that cannot be read as a workbook returns false before any container is
			// created.
			workbook = Workbook.getWorkbook(file);
		} catch (BiffException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		Sheet sheet = workbook.getSheet(0);
		int rows = sheet.getRows();
		
		int columns = sheet.getColumns();
		Utils.log(rows + "/" + columns);
		ArrayList<Word> words = new ArrayList<Word>();
		
		int i = 0;
		Cell cell0 = sheet.getCell(0,0);
		// A first cell equal to "단어", ignoring spaces, marks row 0 as a header and starts reading
		// at row 1.
		if (cell0.getContents().replace(" ", "").equals("단어")) {
			i = 1;
		}
		
		int pronunciationCol = 2;
		int meaningCol = 1;
		Cell cell2 = sheet.getCell(2,0);
		String cellStr = cell2.getContents().replace(" ", "");
		// Decided from cell (2,0) whether or not a header exists: "단어|발음|뜻", as saveExcel writes
		// it, has no "발음" in column 2, so pronunciation is read from column 1 and meaning from
		// column 2.
		if( cellStr.indexOf("발음") >= 0) {
			pronunciationCol = 2;
			meaningCol = 1;
		} else {
			pronunciationCol = 1;
			meaningCol = 2;
		}

		for (; i < rows; ++i) {
			Cell cell = sheet.getCell(0, i);
			String word = cell.getContents();
			// Rows with an empty first cell are skipped.
			if (word.length() == 0) continue;

			cell = sheet.getCell(pronunciationCol, i);
			String pronunciation = cell.getContents();
			
			cell = sheet.getCell(meaningCol, i);
			String meaning = cell.getContents();
			
			Word wordObj = new Word(word, meaning, pronunciation);
			words.add(wordObj);
		}
		
		WordContainer wordContainer = null;
    	// -1 means no category; any other value puts the new container in that category.
    	if (categoryID != -1) {
    		wordContainer = WordManager.instance().getWordContainerManager().addWordContainer(fileName, categoryID);
    	}
    	else {
    		wordContainer = WordManager.instance().getWordContainerManager().addWordContainer(fileName);
    	}
		wordContainer.open();
		wordContainer.addWords(words);
		wordContainer.close();
		return true;
		
	}
	
	
	public static boolean importCSV(File file, String fileName) {
		CSVReader csvReader;
		try {
			csvReader = new CSVReader(new FileReader(file));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}

		ArrayList<Word> words = new ArrayList<Word>();
		
		int orderPronunciation, orderMeaning;
		orderPronunciation = 1;
		// Default order word, pronunciation, meaning, matching saveCSV output.
		orderMeaning = 2;
		
		String[] nextLine;
	    try {
	    	int lineNumber = 0;
			while ((nextLine = csvReader.readNext()) != null) {
				if (nextLine.length >= 3) {
					// lineNumber counts every record, so a header is only recognised on the first
					// one; a second field of exactly "뜻", ignoring spaces, swaps the two columns.
					if (lineNumber == 0 && nextLine[0].replace(" ", "").equals("단어")) {
						if (nextLine[1].replace(" ", "").equals("뜻")) {
							orderPronunciation = 2;
							orderMeaning = 1;
						}
					}
					else {
						String word = nextLine[0];
						String meaning = nextLine[orderMeaning];
						String pronunciation = nextLine[orderPronunciation];
						
						Word wordObj = new Word(word, meaning, pronunciation);
						words.add(wordObj);
					}
				}
				else if (nextLine.length == 2) {
					String word = nextLine[0];
					String meaning = nextLine[1];
					
					Word wordObj = new Word(word, meaning);
					words.add(wordObj);
				}

				++lineNumber;
			}
			csvReader.close();
		} catch (IOException e) {
			// The reader is closed on failure too, and no container is created.
			try {
				csvReader.close();
			} catch (IOException e1) {
			}
			e.printStackTrace();
			return false;
		}
		
   		// CSV imports always create an uncategorised container.
   		WordContainer wordContainer = WordManager.instance().getWordContainerManager().addWordContainer(fileName);
		wordContainer.open();
		wordContainer.addWords(words);
		wordContainer.close();

		return true;
	}
	
	public static boolean importTXT(File file, String fileName, long categoryID) {

		ArrayList<Word> words = new ArrayList<Word>();
		BufferedReader in;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		int orderPronunciation, orderMeaning;

		long time1 = System.currentTimeMillis();
		try {
			String line;

			// Reused for every line; a two-field line leaves result[2] stale but never reads it.
			String[] result = new String[3];
			int count = 0;

			orderPronunciation = 1; orderMeaning = 2;
			while ((line = in.readLine()) != null) {

				int posWordEnd = line.indexOf(DataUtils.WORD_DELIMITER);
				// Lines with no "//" are skipped and do not advance count, so the header check
				// applies to the first line that has a delimiter.
				if (posWordEnd == -1) continue;
				int posMeanEnd = line.indexOf(DataUtils.WORD_DELIMITER, posWordEnd + DataUtils.WORD_DELIMITER.length());
				// A second "//" after the first means three fields; otherwise everything after the
				// first "//" is the meaning.
				int resultCount = (posMeanEnd == -1)? 2 : 3;
				
				result[0] = line.substring(0, posWordEnd);
				result[1] = (resultCount == 3)
						? line.substring(posWordEnd+DataUtils.WORD_DELIMITER.length(), posMeanEnd)
						: line.substring(posWordEnd+DataUtils.WORD_DELIMITER.length());
				if (resultCount == 3) {
					result[2] =line.substring(posMeanEnd + DataUtils.WORD_DELIMITER.length());
					// A header row on the first line decides the column order
					if (count == 0 && result[0].replace(" ", "").equals("단어")){
						// Compared exactly, without removing spaces, unlike the first field.
						if (result[1].equals("뜻")) {
							orderPronunciation = 2; orderMeaning = 1;
						}
					}
					else {
						String word = result[0];
						// With the default order, "apple//ae-pl//fruit" becomes Word("apple",
						// "fruit", "ae-pl").
						String meaning = result[orderMeaning];
						String pronunciation = result[orderPronunciation];
						
						Word wordObj = new Word(word, meaning, pronunciation);
						words.add(wordObj);
					}
				}
				else {
					String word = result[0];
					String meaning = result[1];
					
					Word wordObj = new Word(word, meaning);
					words.add(wordObj);
				}

				++count;
			}
			in.close();
		}
		catch (IOException e) {
			try {
				in.close();
			} catch (IOException e1) {
			}
			e.printStackTrace();
			return false;
		}

		long time2 = System.currentTimeMillis();
		Utils.log("time1="+(time2-time1));
		
    	WordContainer wordContainer = null;
    	if (categoryID != -1) {
    		wordContainer = WordManager.instance().getWordContainerManager().addWordContainer(fileName, categoryID);
    	}
    	else {
    		wordContainer = WordManager.instance().getWordContainerManager().addWordContainer(fileName);
    	}
		wordContainer.open();
		wordContainer.addWords(words);
		wordContainer.close();

		long time3 = System.currentTimeMillis();
		Utils.log("time2="+(time3-time2));
		return true;
	}


	public static boolean importString(String importString, String fileName, long categoryID) {

		if ("".equals(importString))
		{
			return false;
		}

		ArrayList<Word> words = new ArrayList<Word>();

		// String.split takes a regex here that matches CR followed by LF, so text using only \n
		// stays a single element.
		String [] lines = importString.split(DataUtils.LINE_DELIMITER_RETURN);

		int orderPronunciation, orderMeaning;

		long time1 = System.currentTimeMillis();

		String[] result = new String[3];
		int count = 0;

		orderPronunciation = 1; orderMeaning = 2;
		for(int i =0; i<lines.length ; ++i)
		{
			String line = lines[i];

			int posWordEnd = line.indexOf(DataUtils.WORD_DELIMITER);
			// The parsing below follows importTXT: lines with no "//" are skipped without
			// advancing count.
			if (posWordEnd == -1) continue;
			int posMeanEnd = line.indexOf(DataUtils.WORD_DELIMITER, posWordEnd + DataUtils.WORD_DELIMITER.length());
			int resultCount = (posMeanEnd == -1)? 2 : 3;

			result[0] = line.substring(0, posWordEnd);
			result[1] = (resultCount == 3)
					? line.substring(posWordEnd+DataUtils.WORD_DELIMITER.length(), posMeanEnd)
					: line.substring(posWordEnd+DataUtils.WORD_DELIMITER.length());
			if (resultCount == 3) {
				result[2] =line.substring(posMeanEnd + DataUtils.WORD_DELIMITER.length());
				// A header row on the first line decides the column order
				if (count == 0 && result[0].replace(" ", "").equals("단어")){
					if (result[1].equals("뜻")) {
						orderPronunciation = 2; orderMeaning = 1;
					}
				}
				else {
					String word = result[0];
					String meaning = result[orderMeaning];
					String pronunciation = result[orderPronunciation];

					Word wordObj = new Word(word, meaning, pronunciation);
					words.add(wordObj);
				}
			}
			else {
				String word = result[0];
				String meaning = result[1];

				Word wordObj = new Word(word, meaning);
				words.add(wordObj);
			}

			++count;
		}

		long time2 = System.currentTimeMillis();
		Utils.log("time1="+(time2-time1));

		WordContainer wordContainer = null;
		if (categoryID != -1) {
			wordContainer = WordManager.instance().getWordContainerManager().addWordContainer(fileName, categoryID);
		}
		else {
			wordContainer = WordManager.instance().getWordContainerManager().addWordContainer(fileName);
		}
		wordContainer.open();
		wordContainer.addWords(words);
		wordContainer.close();


		long time3 = System.currentTimeMillis();
		Utils.log("time2="+(time3-time2));
		return true;
	}

	/**
	 * The file formats saveActually takes. SaveAllTask passes 0 and 1 and indexes its endings
	 * array with them, so these constants must keep these values.
	 */
	public static final int FORMAT_TXT = 1;
	public static final int FORMAT_EXCEL = 0;

	public static boolean saveActually(Context context, WordContainer wordContainer, int fileFormat, String filePath, boolean checkedOnly, boolean showToast) {
		boolean saved = true;
		switch(fileFormat) {
		case FORMAT_EXCEL:
			saved = saveExcel(wordContainer, filePath, checkedOnly);
			break;
		case FORMAT_TXT:
			saved = saveTXT(wordContainer, filePath, checkedOnly);
			break;
		default:
			saved = false;
			break;
		}

		if (showToast) {
			if (saved) {
		    	// The path is filled into the success template; the file is scanned before the
		    	// toast so it shows up in media listings. With showToast false no scan happens.
		    	String s = ResTool.templateString(filePath, context.getString(R.string.export_ok_template));
		    	
		    	File file = new File(filePath);
		    	scanFile(context, file);
		    	
				Utils.toast(context, s);
			}
			else {
				Utils.toast(context, ResTool.convert(R.string.export_fail));
			}
		}
		return saved;
	}

	public static void save(final Context context, final WordContainer wordContainer, String fileName, final int fileFormat, final boolean checkedOnly) {
		// The file always goes to the /UniDict/ folder on external storage, under the given name.
		final String filePath = getSDCardSaveFilePath(fileName);
		File file = new File(filePath);
		if(file.exists())
		{
			Utils.confirm(context, fileName + ResTool.convert(R.string.overwrite_file), new Utils.OnConfirmListener() {
				@Override
				public void onConfirm(boolean checked) {
					// An existing file is overwritten only when the confirm listener reports
					// checked; otherwise nothing is written.
					if (checked) {
						DataUtils.saveActually(context, wordContainer, fileFormat, filePath, checkedOnly, true);
					}
				}
			});
		}
		else {
			saveActually(context, wordContainer, fileFormat, filePath, checkedOnly, true);
		}
	}
	
	public static void sendEmail(Context context, String subject, String text) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle mail.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT   , text);
		try {
		    context.startActivity(Intent.createChooser(i, "유니딕트 단어 보내기"));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	public static String rawTextItem(String item, String delimiter) {
		// Same as rawTXTItem but with a caller-chosen delimiter.
		return item.replace(delimiter, " ").replace("\r", " ").replace("\n", " ");
	}
	

	public static String getRawText(WordContainer wordContainer, String delimiter) {
		StringBuffer result = new StringBuffer();
		wordContainer.open();
		// Every word in alphabetical order, unlike the exporters above, which use date order.
		Cursor cursor = wordContainer.getListCursor(SortMode.Alphabet, false);
		while (cursor.moveToNext()) {
			String word = cursor.getString(1);
			String meaning = cursor.getString(2);
			String pronunciation = cursor.getString(3);
			// A null pronunciation becomes "", so the line still has three fields.
			if (pronunciation == null) pronunciation = "";
			
			result.append(word);
			result.append(delimiter);
			result.append(pronunciation);
			result.append(delimiter);
			// Only the meaning is cleaned of the delimiter and line breaks.
			result.append(rawTextItem(meaning, delimiter));
			result.append("\r\n");
		}
		wordContainer.close();
		return result.toString();
	}

	
	public static ArrayList<Word> getRawTextWords(String rawText, String delimiter) {
		ArrayList<Word> words = new ArrayList<Word>();
		// Splitting on runs of CR and LF means blank lines produce no entries.
		String[] lines = rawText.split("[\\r\\n]+");
		Utils.log("lines" + lines.length);
		
		for(String line:lines) {
			line = line.trim();
			if (line.length() == 0) continue;
			
			// The delimiter is used as a regex; trailing empty fields are dropped by String.split,
			// so "w\tp\t" gives two items.
			String[] items = line.split(delimiter);
			// Two items give word and meaning; three give word, pronunciation and meaning, so
			// getRawText output "w\t\tm" reads back with an empty pronunciation. Any other count
			// drops the line.
			if (items.length == 2) {
				String word = items[0].trim();
				String meaning = items[1].trim();
				Word wordObj = new Word(word, meaning, "");
				words.add(wordObj);
			}
			else if (items.length == 3) {
				String word = items[0].trim();
				String meaning = items[2].trim();
				String pronunciation = items[1].trim();
				Word wordObj = new Word(word, meaning, pronunciation);
				words.add(wordObj);
			}
		}
		return words;
	}

}
