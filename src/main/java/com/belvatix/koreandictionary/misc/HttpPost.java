/*
 * Collects form fields and file parts, sends them as one multipart/form-data POST on an AsyncTask,
 * and hands the UTF-8 response text to a listener. Callers add params and set the listener before
 * post(); postActually runs off the main thread and stores the text in the response field, and
 * onPostExecute reads that field on the main thread. Parts are written in the order they were
 * added.
 */
package com.belvatix.koreandictionary.misc;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belvatix.koreandictionary.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HttpPost {
	private Context context;
	private URL url;
	private OnResponseListener onResponseListener;
	private String response;
	private PostTask task;

	/**
	 * A malformed URL is printed and leaves url null.
	 */
	public HttpPost(Context context, String url) {
		this.context = context;
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		params = new ArrayList<Param>();
	}

	public void setOnResponseListener(OnResponseListener onResponseListener) {
		this.onResponseListener = onResponseListener;
	}

	public interface OnResponseListener {
		void onResponse(HttpPost http, String response);
	}

	private ArrayList<Param> params;

	/**
	 * 일반 text 값을 Form data로 추가함
	 * 
	 * @param name
	 * @param value
	 */
	public void setParam(String name, String value) {
		// The value is percent-encoded and then '+' is turned into %20, so "a b" is sent as
		// "a%20b" inside the multipart body rather than as raw text.
		try {
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		value = value.replaceAll("\\+", "%20");

		Log.d("myapp", "name:" + name + "// value:" + value);
		params.add(new Param(Param.STRING, name, value));
	}

	public void setAssetFile(String name, String value) {
		params.add(new Param(Param.ASSET_FILE, name, value));
	}

	public void setFile(String name, String value) {
		params.add(new Param(Param.FILE, name, value));
	}

	public void setStringFile(String name, String filename, String value) {
		params.add(new Param(Param.STRING_FILE, name, value, filename));
	}

	/**
	 * One queued form part; type picks how postActually writes it, and filename is set only for
	 * STRING_FILE.
	 */
	class Param {
		final static int STRING = 0;
		final static int FILE = 1;
		final static int ASSET_FILE = 2;
		final static int STRING_FILE = 3;
		int type;
		String name;
		String value;
		String filename;

		public Param(int type, String name, String value) {
			this.type = type;
			this.name = name;
			this.value = value;
		}

		public Param(int type, String name, String value, String filename) {
			this.type = type;
			this.name = name;
			this.value = value;
			this.filename = filename;
		}
	}

	private static final String CRLF = "\r\n";
	private static final String BOUNDARY = "-----------------boundary-------------";

	/**
	 * Sends the string's UTF-8 bytes as the content of a file part under the given file name.
	 */
	private void writeStringFile(DataOutputStream outputStream, String name,
			String value, String filename) throws IOException {
		String attachmentName = name;
		String attachmentFileName = filename;
		outputStream
				.writeBytes("Content-Disposition: form-data; name=\""
						+ attachmentName + "\"; filename=\""
						+ attachmentFileName + "\"" + CRLF);
		outputStream
				.writeBytes("Content-Type: application/octet-stream" + CRLF);
		outputStream.writeBytes(CRLF);
		outputStream.write(value.getBytes("UTF-8"));
	}

	private void writeFile(DataOutputStream outputStream, String name,
			String value, boolean assetFlag) throws IOException {
		int lastIndexOf = value.lastIndexOf("\\");
		String attachmentName = name;
		String attachmentFileName = "";

		if (lastIndexOf == -1) {
			attachmentFileName = value;
		} else {
			attachmentFileName = value.substring(lastIndexOf + 1);
		}
		outputStream
				.writeBytes("Content-Disposition: form-data; name=\""
						+ attachmentName + "\"; filename=\""
						+ attachmentFileName + "\"" + CRLF);
		outputStream
				.writeBytes("Content-Type: application/octet-stream" + CRLF);
		outputStream.writeBytes(CRLF);

		InputStream in = null;
		if (assetFlag) {
			in = context.getAssets().open(value);
		} else {
			in = new FileInputStream(value);
		}

		// Chunks are sized by available() and capped at 1024 bytes; the loop stops when a read
		// returns zero or less.
		int bytesAvailable = in.available();

		int maxBufferSize = 1024;
		int bufferSize = Math.min(bytesAvailable, maxBufferSize);

		// create a buffer of maximum size
		byte[] buffer = new byte[bufferSize];

		// read file and write it into form...
		int bytesRead = in.read(buffer, 0, bufferSize);

		while (bytesRead > 0) {
			outputStream.write(buffer, 0, bytesRead);
			bytesAvailable = in.available();
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			bytesRead = in.read(buffer, 0, bufferSize);
		}
		in.close();

	}

	/**
	 * Request properties are set before getOutputStream, which opens the connection for writing.
	 */
	private void postActually() throws IOException {
		Utils.log("open");
		URLConnection connection = url.openConnection();
		connection.setRequestProperty("Accept-Charset", "UTF-8");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="
						+ BOUNDARY);
		connection.setDoOutput(true);
		OutputStream outputStream = connection.getOutputStream();
		DataOutputStream out = new DataOutputStream(outputStream);

		// Every part, including one of an unknown type, is preceded by CRLF, two dashes, the
		// boundary and CRLF; the closing delimiter adds two trailing dashes.
		for (Param param : params) {
			Log.d("myapp", "param value = " + param.value);
			out.writeBytes(CRLF + "--" + BOUNDARY + CRLF);
			switch (param.type) {
			case Param.STRING:
				out.writeBytes("Content-Disposition: form-data; name=\""
						+ param.name + "\"" + CRLF);
				out.writeBytes(CRLF);
				out.write(param.value.getBytes("UTF-8"));
				break;
			case Param.FILE:
				writeFile(out, param.name, param.value, false);
				break;
			case Param.STRING_FILE:
				writeStringFile(out, param.name, param.value, param.filename);
				break;
			case Param.ASSET_FILE:
				writeFile(out, param.name, param.value, true);
				break;
			default:
				break;

			}
		}

		out.writeBytes(CRLF + "--" + BOUNDARY + "--" + CRLF);
		out.flush();
		out.close();

		// Each response line is appended with a CRLF, so a one-line reply "ok" becomes "ok\r\n".
		BufferedReader rd = new BufferedReader(new InputStreamReader(
				connection.getInputStream(), "UTF-8"));
		String line;
		String result = "";
		while ((line = rd.readLine()) != null) {
			Log.i("myapp", "resulst=" + line);
			result += line + "\r\n";
		}
		rd.close();
		response = result;
	}

	/**
	 * Each call starts a new task over the same params list.
	 */
	public void post() {
		task = new PostTask();
		task.execute("");
	}

	private class PostTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// An IOException is only logged; the listener is still called with whatever response
			// holds, which is null if no earlier post succeeded.
			try {
				postActually();
			} catch (IOException e) {
				Log.i("myapp", e.toString());
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (onResponseListener != null) {
				onResponseListener.onResponse(HttpPost.this, response);
			}
		}

	}

}
