/*
 * Overlays controls on a PDFView: a title bar with a back button, a bottom bar with previous and
 * next buttons, a page seek bar and a page counter, plus loading, error and passed-hint states.
 * attach inflates the controller layout into the PDFView, binds the child views and registers this
 * object as the click and seek listener. Most other methods check their views for null and change
 * nothing before attach. Tapping the PDFView toggles both bars with a 200 ms fade, while back,
 * retry and catalog clicks go to the PdfControlListener. release unregisters the listeners,
 * detaches both views and recycles the PDFView.
 */
package com.quarador.android.bbt.modulemedia.pdf.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulemedia.R;

public class PdfControlView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private final LayoutInflater inflater;
	/**
	 * 页码
	 */
	private TextView progressText;
	/**
	 * 页码进度条
	 */
	private SeekBar progressBar;
	/**
	 * titlebar
	 */
	private TextView titleText;
	private View backButton;
	private View titleBar;
	private View bottomBar;
	private View preButton;
	private View nextButton;
	private View loadingView;
	private TextView inforText;
	private TextView exceptionButton;
	private View controllerView;
	/**
	 * Page picked by dragging the seek bar; it is applied only when the drag ends.
	 */
	private int currentPage = 0;
	/**
	 * Last count passed to setPageInfo; nextPage uses it as its upper bound.
	 */
	private int pageCount;
	/**
	 * The bars count as visible until the first tap hides them.
	 */
	private boolean controlsVisible = true;
	private PdfControlListener listener;
	private View hintView;
	private TextView hintText;
	/**
	 * True once the courseware is finished or its video has passed; this flag decides whether the
	 * hint is inflated and shown.
	 */
	private boolean passed;
	private PDFView pdfView;
	private boolean exceptionShown;
	/**
	 * Reused for every page label and cleared before each use.
	 */
	private final StringBuilder pageTextBuilder = new StringBuilder();

	public PdfControlView(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void release() {
		// Listeners are removed first, while the fields still point at the views.
		setListeners(false);
		if (this.controllerView != null) {
			ViewParent parent = controllerView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(controllerView);
			}
		}
		if (pageTextBuilder != null) pageTextBuilder.setLength(0);
		if (pdfView != null) {
			ViewParent parent = pdfView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(pdfView);
			}
			pdfView.recycle();
		}
	}

	private AlphaAnimation createFadeAnimation(int duration, int fromAlpha, int toAlpha) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(duration);
		return animation;
	}

	private void updateProgress(int progress, int max) {
		if (progressBar != null) {
			progressBar.setMax(max);
			progressBar.setProgress(progress);
		}
	}

	private void initView(PDFView view) {
		// attachToRoot is false, and attachPdfView adds the layout afterwards. The bind calls look
		// their views up in controllerView, so they must come after this inflate.
		controllerView = inflater.inflate(R.layout.modulestudy_controller_pdf, pdfView, false);
		attachPdfView(view);
		bindTitleBar();
		bindBottomBar();
		bindLoading();
	}

	private void setProgressText(String s) {
		if (this.progressText != null) {
			this.progressText.setText(s);
		}
	}

	private void setLoadingVisible(boolean visible) {
		if (loadingView != null) {
			loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void showException(boolean show, String exception) {
		if (this.inforText != null) {
			this.inforText.setText(exception);
		}
		if (this.exceptionButton != null) {
			this.exceptionButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Both bars are bound by attach; before that, show and hide calls change nothing.
	 */
	private boolean isViewReady() {
		return bottomBar != null && titleBar != null;
	}

	private void showControls() {
		if (!controlsVisible && isViewReady()) {
			// Inflates the hint stub on the first show after a pass, so it can fade in together
			// with the bars.
			inflateHint();
			setBarsVisible(true);
			animateBars(true);
			controlsVisible = true;
		}
	}

	private void hideControls() {
		if (controlsVisible && isViewReady()) {
			setBarsVisible(false);
			animateBars(false);
			controlsVisible = false;
		}
	}

	private void setBarsVisible(boolean visible) {
		if (isViewReady()) {
			View hint = hintView;
			bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
			titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
			if (hint != null) {
				hint.setVisibility(visible && passed ? View.VISIBLE : View.GONE);
			}
		}
	}

	private void prevPage() {
		if (pdfView != null) {
			int current = pdfView.getCurrentPage();
			// Stops at the first page.
			if (current <= 0) return;
			pdfView.jumpTo(current - 1, true);
		}
	}

	private void animateBars(boolean visible) {
		if (!isViewReady()) return;

		AlphaAnimation animation;
		if (visible) {
			animation = createFadeAnimation(200, 0, 1);
		} else {
			animation = createFadeAnimation(200, 1, 0);
		}
		bottomBar.setAnimation(animation);
		// The same animation instance is set on every bar, so they all fade in step.
		titleBar.setAnimation(animation);
		if (hintView != null && passed) {
			hintView.setAnimation(animation);
		}
		animation.start();
	}

	private void nextPage() {
		if (pdfView != null) {
			int current = pdfView.getCurrentPage();
			// Stops at the last index, pageCount - 1. Example: with pageCount 5 there is no jump
			// from page 4.
			if (current >= pageCount - 1) return;
			pdfView.jumpTo(current + 1, true);
		}
	}

	private void attachPdfView(PDFView pdfView) {
		// -1 and -1 mean MATCH_PARENT, so the controls cover the whole PDFView.
		if (pdfView != null) pdfView.addView(controllerView, new FrameLayout.LayoutParams(-1, -1));
		this.pdfView = pdfView;
	}

	private void setListeners(boolean set) {
		// Passing false sets null on every view, which release uses to drop the references to this
		// object.
		if (this.pdfView != null) pdfView.setOnClickListener(set ? this : null);
		if (nextButton != null) nextButton.setOnClickListener(set ? this : null);
		if (preButton != null) preButton.setOnClickListener(set ? this : null);
		if (backButton != null) backButton.setOnClickListener(set ? this : null);
		if (exceptionButton != null) exceptionButton.setOnClickListener(set ? this : null);
		if (progressBar != null) progressBar.setOnSeekBarChangeListener(set ? this : null);
		if (titleBar != null) titleBar.setOnClickListener(set ? this : null);
		if (bottomBar != null) bottomBar.setOnClickListener(set ? this : null);
	}

	private void setControllerBackground(boolean show) {
		// Uses the modulebase_color_fff color while loading or an error is shown, and transparent
		// otherwise so the pages show through.
		if (controllerView != null)
			controllerView.setBackgroundColor(ResourceUtils.getColor(show ? R.color.modulebase_color_fff : android.R.color.transparent));
	}

	private void bindTitleBar() {
		this.titleBar = controllerView.findViewById(R.id.modulestudy_rl_titlebar_pdf);
		this.backButton = titleBar.findViewById(R.id.modulestudy_ll_back_pdf_view);
		this.titleText = titleBar.findViewById(R.id.modulestudy_tv_title_paf_view);
	}

	private void bindBottomBar() {
		bottomBar = controllerView.findViewById(R.id.modulestudy_rl_bottombar_pdf);
		preButton = bottomBar.findViewById(R.id.modulestudy_ll_pre_pdf);
		nextButton = bottomBar.findViewById(R.id.modulestudy_ll_next_pdf);
		progressBar = bottomBar.findViewById(R.id.modulestudy_pb_pdf);
		progressText = bottomBar.findViewById(R.id.modulestudy_tv_progress_pdf);
	}

	private void bindLoading() {
		this.loadingView = controllerView.findViewById(R.id.ll_loading);
		this.inforText = controllerView.findViewById(R.id.tv_infor);
		this.exceptionButton = controllerView.findViewById(R.id.tv_exception_btn);
	}

	private void inflateHint() {
		if (!passed) return;
		if (hintView == null) {
			// A ViewStub can be inflated only once, so hintView caches the result and later calls
			// skip this step.
			hintView = ((ViewStub) controllerView.findViewById(R.id.modulestudy_vs_hint)).inflate();
			hintText = hintView.findViewById(R.id.modulestudy_tv_hint);
		}
	}

	public void setPageInfo(int page, int pageCount) {
		// Example: page 2 of 5 shows "3/5" with the bar at 2 of max 4. A single page sets the bar
		// to 1 of 1, so it shows full. setLoading's page -1 and count 0 show "0/0".
		pageTextBuilder.setLength(0);
		setProgressText(pageTextBuilder.append(page + 1).append("/").append(pageCount).toString());
		if (pageCount == 1) {
			updateProgress(pageCount, pageCount);
		} else {
			updateProgress(page, pageCount - 1);
		}
		this.pageCount = pageCount;
	}

	public void attach(PDFView pdfView) {
		initView(pdfView);
		setListeners(true);
	}

	public void setListener(PdfControlListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	public void setLoading(boolean loading) {
		// Any error text is cleared first. While loading, pageCount becomes 0, so nextPage does
		// nothing until setPageInfo runs again.
		showException(false, "");
		setLoadingVisible(loading);
		setControllerBackground(loading);
		this.exceptionShown = loading;
		if (loading) {
			setPageInfo(-1, 0);
		}
	}

	public void showError(boolean show, String exception) {
		// Hides the loading indicator; with show false the retry button is hidden, though the text
		// is still set.
		setLoadingVisible(false);
		showException(show, exception);
		setControllerBackground(show);
		this.exceptionShown = false;
	}

	public void setPassHint(boolean isfinish, boolean isvideopass) {
		this.passed = isfinish || isvideopass;
		// Inflated once passed, so its text is set even while the bars are hidden.
		inflateHint();
		// The hint is visible only while the bars are shown.
		if (hintView != null) hintView.setVisibility(controlsVisible && passed ? View.VISIBLE : View.GONE);
		if (hintText != null) {
			// A finished courseware gets the pdf_pass string, one whose video only passed gets the
			// hasqa string, and an unpassed one gets an empty text.
			hintText.setText(passed ? ResourceUtils.getString(isfinish ? R.string.modulestudy_string_pdf_pass : R.string.modulestudy_string_pdf_pass_hasqa) : "");
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// titleBar and bottomBar also get this listener but match no branch, so a tap on them does
		// nothing here.
		if (id == R.id.modulestudy_pdfview) {
			if (controlsVisible) {
				hideControls();
			} else {
				showControls();
			}
		} else if (id == R.id.modulestudy_ll_next_pdf) {
			nextPage();
		} else if (id == R.id.modulestudy_ll_pre_pdf) {
			prevPage();
		} else if (id == R.id.modulestudy_ll_back_pdf_view) {
			if (listener != null) listener.onBack();
		} else if (id == R.id.tv_exception_btn) {
			if (listener != null) listener.onRetry();
		} else if (id == R.id.modulestudy_ll_catalog_pdf_view) {
			if (listener != null) listener.onCatalog();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags change the page, so setProgress calls from updateProgress are ignored.
		// Example: dragging to 3 shows "4/N", and the jump happens on release.
		if (!fromUser) return;
		currentPage = progress;
		pageTextBuilder.setLength(0);
		setProgressText(pageTextBuilder.append(progress + 1).append("/").append(pageCount).toString());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Jumps without animation to the page last dragged to, once the finger lifts.
		pdfView.jumpTo(currentPage);
	}

	/**
	 * Implemented by the screen that hosts the controls; onClick calls each method from exactly
	 * one button.
	 */
	public interface PdfControlListener {

		void onRetry();

		void onCatalog();

		void onBack();

	}

}
