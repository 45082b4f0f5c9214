package com.ralroren.share;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a queue of url → local file, one after the other, on a background thread. Files can be
 * added while it runs. The listener hears the progress of the current file, each finish or failure
 * (its answer says whether the queue goes on) and the end (true when every file arrived); it is
 * called on the download thread.
 */
public class DownloadHttp {

	public interface DownloadListener {
		boolean onDownloadFinish(String url, String filename);
		boolean onDownloadFailed(String url, String filename);
		void onDownloadEnd(boolean isOK);
		void onProgress(float percentage, int now, int all);
	}

	private final ArrayList<String[]> m_list = new ArrayList<String[]>();
	private DownloadListener m_listener = null;
	private volatile boolean m_running = false;
	private volatile float m_progress = 0;
	private volatile int m_index = 0;

	public void setDownloadListener(DownloadListener l) {
		m_listener = l;
	}

	public synchronized void clearDownload() {
		m_list.clear();
		m_index = 0;
		m_progress = 0;
	}

	public synchronized void AddDownload(String url, String localFile) {
		m_list.add(new String[] { url, localFile });
	}

	public synchronized int getDownloadCount() {
		return m_list.size();
	}

	/** Files done so far. */
	public int getDownloadIndex() {
		return m_index;
	}

	/** 0..1 of the current file. */
	public float getProgress() {
		return m_progress;
	}

	public boolean IsRunning() {
		return m_running;
	}

	public synchronized void startDownload() {
		if (m_running)
			return;
		m_running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				runQueue();
			}
		}).start();
	}

	private synchronized String[] next() {
		if (m_index >= m_list.size()) {
			m_running = false;
			return null;
		}
		return m_list.get(m_index);
	}

	private void runQueue() {
		boolean allOk = true;
		String[] item;
		while ((item = next()) != null) {
			m_progress = 0;
			boolean ok = download(item[0], item[1]);
			m_index++;
			DownloadListener l = m_listener;
			boolean goOn;
			if (ok) {
				goOn = l == null || l.onDownloadFinish(item[0], item[1]);
			} else {
				allOk = false;
				goOn = l != null && l.onDownloadFailed(item[0], item[1]);
			}
			if (!goOn) {
				synchronized (this) {
					m_running = false;
				}
				break;
			}
		}
		if (m_listener != null)
			m_listener.onDownloadEnd(allOk);
	}

	private boolean download(String url, String localFile) {
		File f = new File(localFile);
		HttpURLConnection conn = null;
		try {
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			int all = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(f);
			try {
				byte[] buf = new byte[16384];
				int now = 0, n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					now += n;
					m_progress = all > 0 ? (float) now / all : 0;
					if (m_listener != null)
						m_listener.onProgress(m_progress, now, all);
				}
			} finally {
				out.close();
				in.close();
			}
			m_progress = 1;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			f.delete();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
