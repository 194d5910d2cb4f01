/*
 * Loads a courseware PDF and reports study progress for it. loadVideo asks the server for the
 * courseware data through requestTrainVideo, unless a URL from an earlier request for the same
 * cwid is still held. applyVideoInfo then stores the status flags in params, shows ads or the pass
 * state, and either plays a local copy or hands the URL to StreamLoader on the shared executor,
 * whose result comes back through PdfHandler to onStreamReady. submitRecord uploads a progress
 * record, and its callback updates the pass flags. Callbacks are ignored once onDestroy sets
 * destroyed, and onDestroy may send a global study-pass message.
 */
package com.quarador.android.bbt.modulemedia.pdf;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.BasePresenter;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.userdata.RequestParamsHolder;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.record.ProcessRecordUploader;
import com.quarador.android.bbt.modulemedia.request.SecureRequest;
import com.quarador.android.bbt.modulemedia.cache.StudyCache;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.bbt.modulemedia.pdf.loader.StreamLoader;
import com.quarador.android.bbt.modulemedia.video.defend.DefendHandler;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.splat.download.internal.DownloadRequest;
import com.solmera.app.module.UtilModule;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PdfPresenter extends BasePresenter<PdfView> {

	/**
	 * Shared by all presenters: no core threads, at most 3 workers that end after 2 idle minutes,
	 * and a queue of 20. With DiscardPolicy, a load submitted while every slot is full is dropped
	 * silently, so the view gets neither a stream nor a failure call.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3, 2L, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(20), new ThreadPoolExecutor.DiscardPolicy());
	/**
	 * Created with the presenter, so it handles messages on the thread that built the presenter,
	 * and it holds the presenter only weakly.
	 */
	private final PdfHandler handler = new PdfHandler(this);
	/**
	 * Courseware currently on screen; replaced only when loadVideo gets another cwid, and
	 * applyVideoInfo writes the server flags into it.
	 */
	private VideoParams params;
	/**
	 * Comes from the last server response and is cleared when a stream opens or the cwid changes,
	 * so a non-empty value lets loadVideo retry the download without a new request.
	 */
	private String cwUrl;
	/**
	 * Counts responses in which the courseware was neither finished nor passed; markPassIfNeeded
	 * and sendPassBroadcast both require it to be above zero.
	 */
	private int unfinishedCount;
	private boolean destroyed;
	/**
	 * Set by markPassIfNeeded and read only by sendPassBroadcast when the presenter is destroyed.
	 */
	private boolean needsPassNotify;

	@Override protected void showLoading() {

	}

	/**
	 * 提交学习记录
	 */
	public void submitRecord(final VideoParams params) {
		// A finished or passed courseware needs no record, so nothing is uploaded and no callback
		// runs.
		if (params == null || params.finished || params.videoPass) return;
		StudyCache.StudyRecord record = StudyCache.getRecord();
		// The record always reports duration and position 1, whatever page of the PDF was reached.
		record.duration = 1;
		record.position = 1;
		record.recordId = params.recordId;
		record.studentNo = params.studentNo;
		record.cwid = params.cwid;
		// The callback keeps these params so the result can be matched against the courseware on
		// screen when it returns.
		ProcessRecordUploader.uploadProcessRecord(record, new VideoCallback(this, params));
	}

	public void loadVideo(VideoParams params) {
		if (params == null) return;
		view.hideLoading();
		// Example: with cwid A on screen, a call for A while cwUrl is still set after a failed
		// download only retries downloadVideo, and the stored params object is kept. A call for B
		// replaces params, clears cwUrl and requests data for B.
		if(!isSameCwid(params)){
			this.params = params;
			clearCwUrl();
		}
		if (TextUtils.isEmpty(cwUrl)) {
			requestTrainVideo(params);

		} else {
			downloadVideo(cwUrl);
		}
	}

	private static class VideoCallback implements DefendHandler.TickCallback {

		/**
		 * Weak, so a pending upload does not keep a destroyed presenter alive; if the presenter
		 * has been collected, the result is dropped.
		 */
		private final WeakReference<PdfPresenter> ref;
		/**
		 * 请求时候的参数
		 */
		private final VideoParams params;

		VideoCallback(PdfPresenter presenter,VideoParams params) {
			this.ref = new WeakReference<>(presenter);
			this.params = params;
		}

		/**
		 * 提交状态到服务器失败
		 */
		@Override
		public void onTick() {
			if (ref.get() != null) ref.get().onUploadCwidStateFailed(params);
		}

		/**
		 * 提交状态到服务器成功
		 */
		@Override
		public void onStatus(boolean signInState) {
			if (ref.get() != null) ref.get().onUploadCwidState(params);

		}
	}

	private void downloadVideo(String url) {
		// The loader runs on a pool thread and is given the handler, whose messages reach
		// onStreamReady.
		executor.execute(new StreamLoader(handler, url));
	}

	public static class PdfHandler extends Handler {

		private final WeakReference<PdfPresenter> ref;

		private PdfHandler(PdfPresenter presenter) {
			this.ref = new WeakReference<>(presenter);
		}

		/**
		 * what 0 carries the opened stream in obj and -1 means the load failed; other codes are
		 * ignored, as is any message that arrives after the presenter has been collected.
		 */
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: //加载成功不为空
					if (ref.get() != null) ref.get().onStreamReady((InputStream) msg.obj);
					break;

				case -1: //加载失败为空
					if (ref.get() != null) ref.get().onStreamReady(null);
					break;

				default:
					break;
			}
		}
	}

	// 加载学习视频
	private void requestTrainVideo(final VideoParams params) {
		// The shared request parameters get this courseware's identifiers, and the response is
		// handled only while the presenter is not destroyed.
		EntityBean req = RequestParamsHolder.getParams();
		req.set("courseid", params.courseId);
		req.set("studentno", params.studentNo);
		req.set("cwid", params.cwid);
		req.set("pathno", params.pathNo);
		req.set("isprestudy", params.isPrestudy);

		SecureRequest.postEncrypted("studyGetTrainVideoData", req, new BaseLoadDataManager.DataCallback() {
			@Override
			public void onSuccess(String uuid, String urlid, Object json) {
				if (destroyed) {
					return;
				}

				if (json instanceof EntityBean) {
					EntityBean bean = (EntityBean) json;
					// resultstate 1 is success; any other value shows resultdesc and the
					// error state.
					int resultstate = bean.getInt("resultstate");
					if (1 == resultstate) { // 成功
						// An exception from reading result or from applyVideoInfo is only logged,
						// so the view gets no failure call in that case.
						try {
							EntityBean result = bean.getBean("result");
							applyVideoInfo(result);
						} catch (Exception e) {
							Logger.logException(e);
						}
					} else { // 失败
						ToastUtils.showText(bean.getString("resultdesc"));
						view.showLoadFailed();
					}
				} else {
					// A response that is not an EntityBean only shows a toast; showLoadFailed is
					// not called.
					ToastUtils.showText(ResourceUtils.getString(R.string.modulebase_string_result_data_exception));
				}
			}

			@Override public void onFailure(String uuid, String urlid, BaseLoadDataManager.ResultState state) {
				if (!destroyed) view.showLoadFailed();
			}

			@Override public void onComplete(String uuid, String urlid) {

			}
		});
	}

	private InputStream openLocalFile(final String cwid, final String url) {
		// Path of an already downloaded copy for this cwid and URL, or empty when none is found.
		String localPdfPath = DownloadRequest.getExistingPath(cwid, url);
		Logger.error("PDFPresenter", "localPdfPath: " + localPdfPath);
		if (!TextUtils.isEmpty(localPdfPath)) {
			InputStream localPdfInputStream = null;
			try {
				localPdfInputStream = new FileInputStream(localPdfPath);
			} catch (Exception e) {
				Logger.logException(e);
			}
			// Null when opening fails; otherwise the open stream goes to playVideo and is not
			// closed here.
			return localPdfInputStream;
		} else {
			return null;
		}
	}

	private void applyVideoInfo(EntityBean result) {
		// Writes into this.params, the courseware on screen, not into the params object the
		// request was made with.
		if (params != null) {
			/*
			 * 是否已完成
			 */
			boolean isfinish = result.a("isfinish", false);
			/*
			 * 是否视频已合格
			 */
			boolean isvideopass = result.a("isvideopass", false);
			params.recordId = result.optString("recordid", "");
			params.finished = isfinish;
			params.videoPass = isvideopass;
			params.hasQa = result.a("ishasqa", false);
			// Example: isfinish false and isvideopass false raise unfinishedCount from 0 to 1; if
			// either flag is true, the count is left alone.
			if (!isfinish && !isvideopass) {
				unfinishedCount++;
			}
			EntityBean ads = result.getBean("ads");
			// When ads are present the pass state is not shown here; without ads, showVideoState
			// runs at once.
			if (ads == null) {
				showVideoState(params);
			} else {
				view.showAds(ads);
			}
			cwUrl = result.optString("cwurl", "");
			// A local copy is preferred. cwUrl stays set in that case, because onStreamReady,
			// which clears it, is not reached.
			InputStream localPdfInputStream = openLocalFile(params.cwid, cwUrl);
			if (null != localPdfInputStream) {

				//播放本地PDF
				view.playVideo(localPdfInputStream);

			} else {
				//播放在线PDF
				Logger.error("PDFPresenter", "videourl： " + cwUrl);
				downloadVideo(cwUrl);
			}
			Logger.error("PDFPresenter", "VideoParams: " + params);
		}
	}

	public void showVideoState(VideoParams params) {
		if (params == null) return;
		boolean isfinish = params.finished;
		boolean isvideopass = params.videoPass;
		view.showPassState(isfinish, isvideopass);
		// Without a Q&A part only the pass state is shown; with one, a finished or passed
		// courseware triggers showCourseFinishDialog.
		if (!params.hasQa) return;
		if (isfinish || isvideopass) {
			view.showCourseFinishDialog();
		}
	}

	/**
	 * 可能为null
	 */
	private void onStreamReady(InputStream stream) {
		// Null means StreamLoader reported what -1.
		if (stream == null) {
			view.showLoadFailed();
		} else {
			// Clearing the URL makes the next loadVideo for this cwid request fresh data.
			clearCwUrl();
			view.playVideo(stream);
		}
	}

	/**
	 * 请求失败调用
	 */
	private void onUploadCwidStateFailed(VideoParams params) {
		if (destroyed) {
			return;
		}
		// A failure for a courseware that is no longer on screen is only logged.
		if (isSameCwid(params)) {
			view.showUploadError();
		}
		Logger.error("PDFPresenter", "uploadCwidStateFailed");
	}

	/**
	 * 提交成功后更新学习状态
	 */
	private void onUploadCwidState(VideoParams params) {
		if (destroyed) {
			return;
		}
		// Must run before markStudyPassed, which sets videoPass to true. Example: with
		// unfinishedCount 1 and videoPass false, needsPassNotify is set here; after
		// markStudyPassed, the same check would see videoPass true and skip it.
		markPassIfNeeded();
		if (isSameCwid(params)) {
			markStudyPassed();
		} else {
			// The result belongs to a different courseware, so this.params is not touched.
			onVideoPassed();
		}
		Logger.error("PDFPresenter", "uploadCwidState");
	}

	private void clearCwUrl() {
		cwUrl = "";
	}

	private boolean isSameCwid(VideoParams params) {
		// False while no courseware is loaded; TextUtils.equals treats two null cwids as equal.
		return this.params != null && TextUtils.equals(params.cwid, this.params.cwid);
	}

	private void markPassIfNeeded() {
		if (this.params == null) return;
		boolean videoPass = this.params.videoPass;
		// A pass message is flagged only when at least one response found a courseware unfinished
		// and the one on screen has not passed yet.
		if (unfinishedCount > 0 && !videoPass) {
			needsPassNotify = true;
		}
	}

	private void onVideoPassed() {

	}

	private void markStudyPassed() {
		if (params == null) return;
		boolean videoPass = params.videoPass;
		boolean hasQa = params.hasQa;
		// onVideoPassed runs here only when a courseware without Q&A passes for the first time.
		if (!videoPass && !hasQa) {
			onVideoPassed();
		}
		params.videoPass = true;
		// With Q&A only videoPass is set, and finished keeps its value.
		if (!hasQa) params.finished = true;
		if (view != null) view.showStudyPassed();
	}

	public void onDestroy() {
		// Any request or upload callback that arrives later returns early.
		destroyed = true;
		sendPassBroadcast();
	}

	private void sendPassBroadcast() {
		// Sends the global cwidStudyPass message with data true, and it is called only from
		// onDestroy.
		if (needsPassNotify && unfinishedCount > 0) {
			ArrayMap<String, Object> arrayMap = new ArrayMap<>();
			arrayMap.put("data", true);
			UtilModule.static_sendGlobalMessage("cwidStudyPass", arrayMap);
		}
	}


	public void sendAfterClassExercises() {
		// Does nothing before a courseware is loaded; otherwise it sends that courseware's cwid
		// and pathno as the afterClassExercises global message.
		if (params == null) return;
		ArrayMap<String, Object> arrayMap = new ArrayMap<>();
		arrayMap.put("cwid", params.cwid);
		arrayMap.put("pathno", params.pathNo);
		UtilModule.static_sendGlobalMessage("afterClassExercises", arrayMap);
	}

}
