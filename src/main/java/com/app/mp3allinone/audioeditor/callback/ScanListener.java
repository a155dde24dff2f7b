/*
 * Callback for a scan: reports index changes, each ready file, and completion.
 */
package com.app.mp3allinone.audioeditor.callback;

import java.io.File;

public interface ScanListener {
  void onIndexChanged(Integer integer);

  void onFileReady(File file);

  void onFinished();
}
