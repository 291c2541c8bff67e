/*
 * Abstract base for activities that use the RTC engine. Subclasses build their views in initView,
 * get onLayoutReady once after the content view's first global layout, and free resources in
 * releaseResources before the superclass is destroyed. About 500 ms after onPostCreate it asks for
 * record-audio, camera and write-storage permissions one at a time. Each grant in
 * onRequestPermissionsResult leads to the next request, and any denial finishes the activity.
 * Session state, engine, RTM client and worker all come from the AppContext worker, and every RTC
 * event callback has an empty default.
 */
package com.evvelio.common.baseview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.AppContext;
import app.core.RtcManager;
import app.core.RtcSessionState;
import app.rtc.RtcEngineWrapper;
import app.rtc.RtmClientWrapper;
import app.rtc.events.RtcEventCallback;

import com.evvelio.uicorelib.baseview.SupportActivity;

import io.agora.rtc.IRtcEngineEventHandler;

public abstract class BaseActivity extends SupportActivity implements RtcEventCallback {

    public abstract void initView();

    public abstract void onLayoutReady();

    public abstract void releaseResources();

    /**
     * Returns true only when the permission is already granted; otherwise it starts an
     * asynchronous request and returns false, and the answer arrives in onRequestPermissionsResult
     * under requestCode.
     */
    public boolean requestPermissionIfNeeded(String permission, int requestCode) {
        boolean result;
        Log.d("checkSelfPermission", "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            result = false;
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            result = true;
        }
        return result;
    }

    public final boolean requestAllPermissions() {
        // The && chain stops at the first permission not yet granted, so at most one system dialog
        // is open at a time. Codes 2, 3 and 4 must match the cases in onRequestPermissionsResult.
        // Example: with audio granted and camera not, this requests camera, returns false and
        // leaves storage for case 3.
        return requestPermissionIfNeeded(Manifest.permission.RECORD_AUDIO, 2)
                && requestPermissionIfNeeded(Manifest.permission.CAMERA, 3)
                && requestPermissionIfNeeded(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
    }

    public final RtcSessionState getSessionState() {
        return AppContext.INSTANCE.getWorker().getSessionState();
    }

    public RtcEngineWrapper getRtcEngine() {
        return AppContext.INSTANCE.getWorker().getRtcEngine();
    }

    public RtmClientWrapper getRtmManager() {
        return AppContext.INSTANCE.getWorker().getRtmManager();
    }

    public final RtcManager getRtcWorker() {
        return AppContext.INSTANCE.getWorker();
    }

    /**
     * Unlike closeIMEWithoutFocus, this also clears the view's focus after hiding the keyboard.
     */
    public final void closeIME(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * 关闭键盘事件，只关闭不清除焦点
     */
    public final void closeIMEWithoutFocus(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView runs before android.R.id.content is looked up, so whatever layout it sets is
        // what the listener below waits on.
        initView();

        final View contentView = findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // prior to jellybean, removeOnGlobalLayoutListener was named differently
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // The listener removes itself before calling onLayoutReady, so the
                            // hook runs once rather than on every later layout pass.
                            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        onLayoutReady();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Subclass cleanup runs before super.onDestroy, while the activity has not yet been torn
        // down.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 约500毫秒后申请权限
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                requestAllPermissions();
            }
        }, 500);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Each case continues the chain started by requestAllPermissions. An empty grantResults,
        // meaning the request was interrupted, counts as a denial and finishes the activity.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage is requested here only when camera is already granted; otherwise the
                    // camera answer arrives later under case 3.
                    if (requestPermissionIfNeeded(Manifest.permission.CAMERA, 3)) {
                        requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                    }
                } else {
                    finish();
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                } else {
                    finish();
                }
                break;
            case 4:
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty defaults for the RTC callbacks, so subclasses override only the events they handle.
     */
    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onError(int err, int stat, int options) {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onUserMuteVideo(int uid, int muted) {

    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

    }

    @Override
    public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats localVideoStats) {

    }

    @Override
    public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats remoteVideoStats) {

    }

    @Override
    public void onUserOffline(int uid, int reason) {

    }

    @Override
    public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats remoteAudioStats) {

    }

    @Override
    public void onTokenPrivilegeWillExpire(String token, int a, int b) {

    }

    @Override
    public void onWarning(int warn, int a) {

    }

}
