/*
 * Empty marker interface that declares no methods.
 */
package com.app.mp3allinone.audioeditor.listener;

public interface Marker {
}
