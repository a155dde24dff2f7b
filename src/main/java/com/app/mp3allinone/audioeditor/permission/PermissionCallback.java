/*
 * PermissionHelper calls exactly one of these two methods for each request it takes.
 */
package com.app.mp3allinone.audioeditor.permission;

/**
 * Answer to a PermissionHelper request: granted when every asked permission was granted.
 */
public interface PermissionCallback {

    void onPermissionGranted();

    void onPermissionDenied();
}
