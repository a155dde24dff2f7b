/*
 * Callback that receives a start and an end value as Numbers.
 */
package com.app.mp3allinone.audioeditor.listener;

public interface RangeListener {
    void onRange(Number start, Number end);
}
