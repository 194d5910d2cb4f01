package com.quarador.android.photowall.album;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.photowall.R;
import com.quarador.android.photowall.filer.AlbumParams;
import com.quarador.android.photowall.filer.ResultDelivery;

import java.util.List;

/**
 * 相册照片
 */
public final class PhotosActivity extends AppCompatActivity
    implements Handler.Callback, View.OnClickListener, FolderPopup.PopupListener,
    PhotoAdapter.ImageSelectListener {

  private static final int MSG_LOAD_FAILED = 0;
  private static final int MSG_SCAN_FINISHED = 1;
  private static final int MSG_SHOW_POPUP = 2;
  /**
   * Created with the activity, so it handles messages on the main looper, and it serves both as
   * the scan result channel and as the timer for hiding tips.
   */
  private final Handler handler = new Handler(this);
  private AlbumParams params;
  private View backView;
  private RecyclerView recyclerView;
  private TextView folderNameView;
  private TextView totalView;
  private TextView confirmView;
  private ImageScanner.ScanListener scanListener;
  private View shadeView;
  private TextView tipView;
  /**
   * Hash of the folder currently shown, which stays 0 until a folder is picked, so the initial
   * all-images view matches no folder.
   */
  private int lastFolderHash;
  private List<FolderInfo> folders;
  /**
   * Popup max height, computed on the first popup and reused after that.
   */
  private int popupHeight;
  private PhotoAdapter photoAdapter;
  /**
   * Created lazily on the first image tap, so null means no image was ever tapped.
   */
  private ArraySet<String> selectedPaths;
  private View loadingView;
  private Runnable hideTipTask;

  private Message obtainMessage(int msg) {
    return handler.obtainMessage(msg);
  }

  private void readParams(Bundle savedInstanceState) {
    // A saved state takes priority over the launch intent, and onSaveInstanceState writes the same
    // key.
    if (savedInstanceState != null) {
      params = savedInstanceState.getParcelable("extra_album_params");
    } else {
      params = getIntent().getParcelableExtra("extra_album_params");
    }
  }

  private void showFolder(String folderName, List<String> paths, int total) {
    loadingView.setVisibility(View.GONE);
    //增加图片
    if (photoAdapter != null) {
      photoAdapter.setImages(paths);
    }
    //照片总数
    totalView.setText(String.format(UiUtils.getString(R.string.lib_album_string_num), total));
    //文件夹名称
    folderNameView.setText(folderName);
  }

  private void showTip(String s) {
    // Cancelling the pending hide restarts the 3 s timer, so an older timer never cuts a new tip
    // short.
    if (hideTipTask != null) {
      handler.removeCallbacks(hideTipTask);
    }
    setTipText(s);
    handler.postDelayed(getHideTipTask(), 3000);
  }

  private void showLoadFailed() {
    loadingView.setVisibility(View.GONE);
    showTip(UiUtils.getString(R.string.lib_album_string_load_failed));
  }

  private void setTipText(String tip) {
    tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    tipView.setText(tip);
  }

  private void initViews() {
    backView = findViewById(R.id.iv_back);
    //显示图片
    recyclerView = findViewById(R.id.rcv_photos);
    findViewById(R.id.folder).setOnClickListener(this);
    folderNameView = findViewById(R.id.tv_folder);
    totalView = findViewById(R.id.tv_total);
    confirmView = findViewById(R.id.tv_config);
    shadeView = findViewById(R.id.view_shade);
    tipView = findViewById(R.id.tv_tips);
    loadingView = findViewById(R.id.loading);
    bindClicks();
    setupRecycler();
  }

  private void toggleSelection(String path) {
    if (selectedPaths.contains(path)) {
      selectedPaths.remove(path);
    } else {
      // At the limit a new path is refused with a tip, while removal always works, so with
      // maxCount 9 the tenth distinct path is rejected.
      if (selectedPaths.size() >= params.maxCount) {
        showTip(String.format(UiUtils.getString(R.string.lib_album_string_max_select), params.maxCount));
        return;
      }
      selectedPaths.add(path);
    }
  }

  private void bindClicks() {
    //关闭页面
    backView.setOnClickListener(this);
    //确定
    confirmView.setOnClickListener(this);
  }

  private void startImageScan() {
    //扫描图片 (the scanner holds its listener weakly; this field keeps it for the scan)
    new ImageScanner(this, scanListener = new ImageScanner.ScanListener() {
      @Override public void onScanned(@Nullable ScanResult result) {
        if (isFinishing()) {
          return;
        }
        // Runs on the scanner thread, so it touches no views and the result travels in msg.obj to
        // handleMessage.
        Message msg = obtainMessage(result == null ? MSG_LOAD_FAILED : MSG_SCAN_FINISHED);
        msg.obj = result;
        msg.sendToTarget();
      }
    }).start();
  }

  private void setupRecycler() {
    photoAdapter = new PhotoAdapter(this, params.maxCount);
    recyclerView.setAdapter(photoAdapter);
    // The column count must match the 4 given to GridSpacingDecoration, whose spacing rules assume
    // the same number of columns.
    recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    recyclerView.addItemDecoration(new GridSpacingDecoration(4, 6, 6, screenWidth));
  }

  private void showFolderPopup() {
    //显示文件夹选择弹窗
    if (folders == null) {
      return;
    }
    if (popupHeight <= 0) {
      // Computed only once, so later popups reuse this value even if the window height changes.
      popupHeight = getWindow().findViewById(android.R.id.content).getHeight() - UiUtils.dpToPx(93.0F);
    }
    FolderPopup popup = new FolderPopup(this);
    popup.setMaxHeight(popupHeight);
    // Anchored at the bottom and offset up by the folder bar's height, and the popup's posted run
    // later applies maxHeight.
    popup.showAtLocation(folderNameView, Gravity.BOTTOM, 0, folderNameView.getHeight());
    popup.setFolders(folders);
  }

  private Runnable getHideTipTask() {
    // A single instance is reused so that removeCallbacks in showTip can cancel it.
    if (hideTipTask == null) {
      hideTipTask = new Runnable() {
        @Override public void run() {
          setTipText("");
        }
      };
    }
    return hideTipTask;
  }
  //确定按钮
  private void updateConfirmButton() {
    int count = selectedPaths.size();
    if (count > 0) {
      // The count and the limit fill the label, such as 3 selected out of 9.
      String confirm =
          String.format(UiUtils.getString(R.string.lib_album_string_confirm), count, params.maxCount);
      //更新按钮显示
      confirmView.setText(confirm);
      confirmView.setVisibility(View.VISIBLE);
    } else {
      confirmView.setVisibility(View.GONE);
    }
  }

  private void returnSelection() {
    String[] pictures = new String[selectedPaths.size()];
    for (int i = 0; i < pictures.length; i++) {
      pictures[i] = "file://" + selectedPaths.valueAt(i);
    }
    //返回所选图片路径
    ResultDelivery.deliver(this, pictures);
  }

  @Override public void onPopupShown() {
    shadeView.setVisibility(View.VISIBLE);
  }

  @Override public void onFolderPicked(FolderInfo folder) {
    //切换到其他文件夹时刷新图片列表
    if (lastFolderHash != folder.getHash()) {
      showFolder(folder.getName(), folder.getImages(), folder.getImageCount());
      lastFolderHash = folder.getHash();
    }
  }

  @Override public void onImageSelected(String path) {
    if (selectedPaths == null) {
      selectedPaths = new ArraySet<>(params.maxCount);
    }
    toggleSelection(path);
    updateConfirmButton();
  }

  @Override public void onPopupDismissed() {
    shadeView.setVisibility(View.GONE);
  }

  @Override public boolean handleMessage(Message msg) {
    // Messages that arrive while the activity is finishing are consumed without touching any
    // views.
    if (isFinishing()) {
      return true;
    }
    switch (msg.what) {
      case MSG_LOAD_FAILED:
        showLoadFailed();
        return true;
      case MSG_SCAN_FINISHED:
        ScanResult result = (ScanResult) msg.obj;
        // Shrinks each folder's image list now that the scan has added every image.
        result.trimFolders();
        folders = result.getFolders();
        // The first grid shows every scanned path under the all-images label rather than any
        // single folder.
        showFolder(UiUtils.getString(R.string.lib_album_string_all_images), result.getPaths(),
            result.getPathCount());
        return true;
      case MSG_SHOW_POPUP:
        showFolderPopup();
        return true;
    }
    return false;
  }

  @Override public void onClick(View view) {
    int id = view.getId();
    //关闭页面
    if (id == R.id.iv_back) {
      finish();
      return;
    }
    //切换文件夹
    if (id == R.id.folder) {
      // Dropping a pending request first keeps at most one popup request queued when the bar is
      // tapped quickly.
      handler.removeMessages(MSG_SHOW_POPUP);
      obtainMessage(MSG_SHOW_POPUP).sendToTarget();
      return;
    }
    //确定
    if (id == R.id.tv_config) {
      // This is null only if no image was ever tapped, while a set that has been emptied still
      // delivers an empty array.
      if (selectedPaths != null) {
        returnSelection();
      }
      finish();
    }
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    UiUtils.applyStyle(this);
    super.onCreate(savedInstanceState);
    readParams(savedInstanceState);
    setContentView(R.layout.activity_photos);
    initViews();
    startImageScan();
  }

  @Override protected void onDestroy() {
    // The null token removes every pending message and Runnable, including the tip timer, so none
    // of them runs after destruction.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("extra_album_params", params);
  }
}
