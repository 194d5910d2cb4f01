/*
 * Shows a single file download and then hands the file to an external viewer app. onCreate wires
 * the views, reads the url, file name and FileProvider authority from the Intent, and calls
 * loadOrDownload. That method either downloads right away or checks the database on a background
 * thread for a record under one hour old. Background work and download callbacks post numbered
 * messages to DownloadHandler, which updates the views on the thread that created it. A successful
 * download is saved by saveRecord, with a timestamp and MD5 keyed by url, and the next launch
 * reuses it.
 */
package com.solmera.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.quarador.android.bbt.modulebase.widget.view.CircleProgressView;
import com.quarador.android.database.DbManager;
import com.quarador.android.util.FileUtils;
import com.quarador.android.util.StringUtils;
import com.quarador.longriseweexlibrary.R;
import com.solmera.app.FileDownLoadTable;
import com.solmera.app.util.DensityUtils;
import com.solmera.app.util.Downloader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class FileDownLoadActivity extends AppCompatActivity implements View.OnClickListener {
	private String url;// 下载地址
	private String saveDir;
	private TextView fileNameView;
	private TextView descView;
	private CircleProgressView progressBar;
	private String fileName;// 名称
	private String showName;
	private String namePath;
	private String providerString;
	/**
	 * Created in initData, which runs inside onCreate, so it is bound to the main looper and every
	 * message it handles may touch views.
	 */
	private DownloadHandler handler;
	private File downloadedFile;
	private boolean visible = true;

	/**
	 * Message codes: 100 download succeeded (obj is the File, or null), 101 download failed, 102
	 * progress (obj is an int), 103 start a download, 104 open a cached record (obj is a
	 * FileDownLoadTable).
	 */
	private class DownloadHandler extends Handler {
		private WeakReference<FileDownLoadActivity> activityWeakReference;
		private TextView statusView;
		private CircleProgressView progressView;

		public DownloadHandler(FileDownLoadActivity activity, TextView statusView, CircleProgressView progressView) {
			this.activityWeakReference = new WeakReference<>(activity);
			this.statusView = statusView;
			this.progressView = progressView;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 100: {
					File file = (File) msg.obj;
					if (file == null) {
						if (statusView != null) {
							statusView.setText("下载失败");
						}
					} else {
						statusView.setText("下载完成");
						// saveRecord reads downloadedFile for the MD5, which onSuccess sets before
						// sending this message.
						saveRecord();
						openFile(file);
					}
					break;
				}
				case 101: {
					statusView.setText("下载失败");
					break;
				}
				case 102: {
					int progress = (int) msg.obj;
					progressView.updateProgress(progress, true);
					break;
				}
				case 103: {
					// startDownload is called here rather than from the worker thread because it
					// changes views.
					activityWeakReference.get().startDownload();
					break;
				}
				case 104: {
					FileDownLoadTable downLoadTable = (FileDownLoadTable) msg.obj;
					if (downLoadTable != null) {
						if (activityWeakReference.get().descView != null) {
							activityWeakReference.get().descView.setText("下载完成");
						}
						if (activityWeakReference.get().progressBar != null) {
							activityWeakReference.get().progressBar.updateProgress(100, true);
						}
						// A record without a local path only updates the progress ring; nothing is
						// opened.
						if (!StringUtils.isEmpty(downLoadTable.getLocalpath())) {
							activityWeakReference.get().downloadedFile = new File(downLoadTable.getLocalpath());
							openFile(activityWeakReference.get().downloadedFile);
						}
					}
					break;
				}
			}
		}
	}

	private void initViews() {
		fileNameView = findViewById(R.id.fileName);
		fileNameView.setOnClickListener(this);
		descView = findViewById(R.id.downLoadDesc);
		progressBar = findViewById(R.id.circleProcessBar);
		progressBar.setBackgroundColor(0xFFFFFFFF);
		findViewById(R.id.head_back).setOnClickListener(this);
	}

	private void openFile(File downloadedFile) {
		try {
			// visible is false after onStop or onDestroy, so a download that ends in the
			// background does not launch a viewer.
			if (!visible) {
				return;
			}
			if (downloadedFile != null) {
				String name = downloadedFile.getName();
				int lastIndexOf = name.lastIndexOf(".");
				String format = "*/*";
				if (lastIndexOf > 0) {
					format = name.substring(lastIndexOf, name.length());
					format = format.toLowerCase(Locale.getDefault());
					String mimeType = DensityUtils.getMimeType(format);
					if (mimeType == null || mimeType.isEmpty()) {
						mimeType = "*/*";
					}
					format = mimeType;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri contentUri = FileProvider.getUriForFile(this, providerString, downloadedFile);
					intent.setDataAndType(contentUri, format);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					intent.setDataAndType(Uri.fromFile(downloadedFile), format);
				}
				startActivity(intent);
				this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		handler = new DownloadHandler(this, descView, progressBar);
		url = this.getIntent().getStringExtra("url");
		showName = this.getIntent().getStringExtra("showName");
		namePath = this.getIntent().getStringExtra("namePath");
		providerString = this.getIntent().getStringExtra("providerString");
		fileName = this.getIntent().getStringExtra("fileName");
		// The trailing slash matters because saveDir and fileName are later joined by plain
		// concatenation.
		saveDir = this.getExternalFilesDir("Download").getPath() + "/";
		// A name that escapes the download folder is dropped. With fileName null, loadOrDownload
		// skips the direct download and startDownload returns early.
		if (!StringUtils.isEmpty(fileName) && !isInsideDir(saveDir, fileName)) {
			fileName = null;
		}
		if (fileNameView != null && !StringUtils.isEmpty(fileName)) {
			fileNameView.setText((showName == null || showName.isEmpty()) ? fileName : showName);
		}
	}

	/**
	 * Resolves both paths canonically so that ".." and symlinks are accounted for. Example: dir
	 * "/x/Download/" with "../a.txt" gives "/x/a.txt", which is rejected. Adding the separator
	 * also rejects "/x/Download2/..." and a name such as "." that resolves to the folder itself.
	 * An IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String name) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir + name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quarador_download);
		initViews();
		initData();
		loadOrDownload();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_back) {
			this.finish();
		} else if (fileNameView == v) {
			if (downloadedFile != null) {
				openFile(downloadedFile);
			}
		}
	}


	private void loadOrDownload() {
		// Only a valid name whose file is missing downloads directly. An existing file, or a
		// missing saveDir or fileName, goes through the history check.
		if (!StringUtils.isEmpty(saveDir) && !StringUtils.isEmpty(fileName) && !new File(saveDir + fileName).exists()) {
			// 文件不存在
			startDownload();
		} else {
			//从历史记录中查询并确保有效期
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int version = DbManager.getTableVersion(FileDownLoadActivity.this, FileDownLoadTable.class);
						// A version of 0 or less is treated as the table not existing yet.
						if (version <= 0) {
							// 下载
							handler.sendEmptyMessage(103);
						} else {
							QueryBuilder builder = DbManager.queryBuilder(FileDownLoadActivity.this, FileDownLoadTable.class);
							if (builder != null) {
								builder.where().eq("url", url);
								FileDownLoadTable downLoadTableInfo = DbManager.queryForFirst(FileDownLoadActivity.this, FileDownLoadTable.class, builder.prepare());
								Date time = downLoadTableInfo == null ? null : downLoadTableInfo.getTime();
								if (time == null) {
									// 没有此地址的记录（同名文件来自别处），重新下载
									handler.sendEmptyMessage(103);
								} else {
									long now = new Date().getTime();
									// Records stay valid for 3600 * 1000 ms. One saved 30 minutes
									// ago is opened through 104; one saved 2 hours ago is deleted
									// and downloaded again through 103.
									if (now - time.getTime() <= 3600 * 1000l) {
										// 记录一小时内有效，直接打开
										Message msg = handler.obtainMessage();
										msg.what = 104;
										msg.obj = downLoadTableInfo;
										handler.sendMessage(msg);
									} else {
										// 重新下载
										DbManager.delete(FileDownLoadActivity.this, FileDownLoadTable.class, downLoadTableInfo);
										handler.sendEmptyMessage(103);
									}
								}
							} else {
								// 重新下载
								handler.sendEmptyMessage(103);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on its own thread. It creates the table if needed and deletes the first earlier row
	 * with the same url before inserting a fresh one. The new time is what loadOrDownload's
	 * one-hour check compares against.
	 */
	private void saveRecord() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int version = DbManager.getTableVersion(FileDownLoadActivity.this, FileDownLoadTable.class);
					if (version <= 0) {
						version = DbManager.initTable(FileDownLoadActivity.this, FileDownLoadTable.class);
					}
					if (version <= 0) {
						return;
					}
					QueryBuilder builder = DbManager.queryBuilder(FileDownLoadActivity.this, FileDownLoadTable.class);
					if (builder != null) {
						builder.where().eq("url", url);
						FileDownLoadTable downLoadTableInfo = DbManager.queryForFirst(FileDownLoadActivity.this, FileDownLoadTable.class, builder.prepare());
						if (downLoadTableInfo != null) {
							DbManager.delete(FileDownLoadActivity.this, FileDownLoadTable.class, downLoadTableInfo);
						}
					}
					//添加一条记录
					FileDownLoadTable downLoadTableInfo = new FileDownLoadTable();
					downLoadTableInfo.setId(UUID.randomUUID().toString());
					// Stored as saveDir + fileName, the same path loadOrDownload checks and that
					// message 104 reopens.
					downLoadTableInfo.setLocalpath(saveDir + fileName);
					downLoadTableInfo.setName(fileName);
					downLoadTableInfo.setShowname(showName);
					downLoadTableInfo.setNamepath(namePath);
					downLoadTableInfo.setUrl(url);
					Date now = new Date();
					downLoadTableInfo.setTime(now);
					if (downloadedFile != null) {
						// 获取Md5值
						String fileMd5 = FileUtils.getFileMd5(downloadedFile);
						if (!StringUtils.isEmpty(fileMd5)) {
							downLoadTableInfo.setMd5(fileMd5);
						}
					}
					DbManager.insert(FileDownLoadActivity.this, FileDownLoadTable.class, downLoadTableInfo);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();

	}

	private void startDownload() {
		try {
			if (descView != null) {
				descView.setText("正在下载...");
			}
			if (progressBar != null) {
				progressBar.updateProgress(0, true);
			}
			// The views are reset before this check, so missing input leaves "downloading" at 0%
			// with no request made.
			if (StringUtils.isEmpty(url) || StringUtils.isEmpty(saveDir) || StringUtils.isEmpty(fileName)) {
				return;
			}
			// Every callback only posts a message, so all view updates happen in handleMessage on
			// the handler's thread.
			Downloader.getInstance().download(url, saveDir, fileName, new Downloader.DownloadListener() {
				@Override
				public void onProgress(int progress) {
					Message msg = handler.obtainMessage();
					msg.what = 102;
					msg.obj = progress;
					handler.sendMessage(msg);
				}

				@Override
				public void onSuccess(File file) {
					downloadedFile = file;
					Message msg = new Message();
					msg.obj = file;
					msg.what = 100;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Exception e) {
					handler.sendEmptyMessage(101);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onStart, onResume and onPause set visible back to true. onStop and onDestroy clear it,
		// and openFile checks it.
		visible = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		visible = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		visible = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		visible = false;
	}
}
