/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.app.mp3allinone.audioeditor.callback;

public interface Taggable {
}
