/*
 * Base activity that groups runtime permission requests and checks for microphone, camera,
 * location, storage and screen overlay. Permission requests go through askPermissions, and the
 * result comes back through handlePermissionResult, which forwards to the onPermissionsGranted
 * hook. The overlay flow instead opens the system settings screen and reports back through
 * onActivityResult to onOverlayPermissionResult. Subclasses override the two empty hooks to react.
 */
package com.solrifen.urgencycall.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.common.util.Logger;
import com.ecguard.soscall.R;

public class BasePermissionActivity extends BaseActivity {

  protected MessageDialog permissionDialog;

  /**
   * Calls onPermissionsGranted after every result without reading grantResults, so a subclass that
   * needs the outcome checks again with the has methods.
   */
  @Override protected void handlePermissionResult(String[] permissions, int[] grantResults) {
    Logger.log("PERMISSION", "result:" + grantResults.length);
    onPermissionsGranted();
  }

  protected void onPermissionsGranted() {
  }

  protected void onOverlayPermissionResult(boolean granted) {

  }

  protected void requestMediaAndLocationPermissions() {

    String[] permissions = {
        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    askPermissions(permissions);
  }

  protected void requestStoragePermission() {

    String[] permissions = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    askPermissions(permissions);
  }

  protected boolean hasCameraPermission() {
    return hasPermission(Manifest.permission.CAMERA);
  }

  protected boolean hasMicrophonePermission() {
    return hasPermission(Manifest.permission.RECORD_AUDIO);
  }

  protected boolean hasCameraAndMicPermission() {
    return hasCameraPermission() && hasMicrophonePermission();
  }

  protected boolean hasStoragePermission() {
    return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * Either fine or coarse location counts as granted.
   */
  protected boolean hasLocationPermission() {
    return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  /**
   * Below Android M overlays need no runtime grant, so this returns true at once. Otherwise, when
   * the grant is missing, it opens the overlay settings screen for this package with request code
   * 4113 and returns false.
   */
  protected boolean checkOverlayPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
      Intent intent =
          new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
              Uri.parse("package:" + getPackageName()));
      startActivityForResult(intent, 4113);
      Toast.makeText(this, R.string.txt_text_message_request_overlay_permission, Toast.LENGTH_LONG)
          .show();
      return false;
    }
    return true;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The grant is read again from Settings.canDrawOverlays rather than from resultCode.
    if (requestCode == 4113 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      onOverlayPermissionResult(Settings.canDrawOverlays(this));
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
