/*
 * Enumerates six audio formats as constants, in declaration order.
 */
package com.app.mp3allinone.audioeditor.format;

public enum AudioFormat {
  AAC,
  MP3,
  M4A,
  WMA,
  WAV,
  FLAC
}
