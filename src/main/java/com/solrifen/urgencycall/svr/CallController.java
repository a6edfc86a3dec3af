/*
 * Drives the local side of an AV call through the SDK controls held by the AvContext singleton.
 * startLive installs the optional frame callback, opens the camera chosen by frontCamera and turns
 * on mic and speaker; stopLive turns camera, mic and speaker off again. Camera opens and switches
 * finish asynchronously, and only their success callbacks update frontCamera and notify the
 * CallControllerListener. requestViews asks the room for at most two remote video streams, and the
 * listener hears of each identifier once that request succeeds. micEnabled and frontCamera are
 * this object's own record of device state and change only through its methods and callbacks.
 */
package com.solrifen.urgencycall.svr;

import android.hardware.Camera;

import com.common.util.Logger;
import com.solrifen.urgencycall.av.AvContext;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.av.sdk.AVView;

import java.util.ArrayList;
import java.util.List;

/**
 *  通话接口
 */
public class CallController {

	/**
	 * 通话监听
	 */
	public interface CallControllerListener {

		void onViewStateChanged(boolean isRemove, String viewId);

		void onCameraSwitched(int cameraId);

		void onFrame(byte[] buffer, int len, int format, int height, int width);
	}

	/**
	 * True after startLive or a successful enableMic, false after muteMic or a successful
	 * disableMic; toggleMic reads it to pick which way to switch.
	 */
	private boolean micEnabled = false;
	
	/**
	 * Set in enableCamera before the SDK reports any result, so it records the last request rather
	 * than a confirmed state.
	 */
	private Boolean cameraEnabled = false;
	/**
	 * Selects camera id 0 when true and 1 when false for openCurrentCamera, disableCamera and
	 * switchCamera.
	 */
	private boolean frontCamera = true;
	private boolean needPreview = true;

	/**
	 * Two fixed slots refilled by each requestViews call; slots past the count of the latest
	 * request keep their earlier values.
	 */
	private AVView[] remoteViews = new AVView[2];
	private String[] requestIdentifiers = new String[2];
	
	private CallControllerListener listener;

	public CallController(CallControllerListener l) {
		listener = l;
	}
	
	public CallController(CallControllerListener l, boolean frontCamera) {
		this(l);
		this.frontCamera = frontCamera;
	}
	
	public CallController(CallControllerListener l, boolean frontCamera, boolean needPreview) {
		this(l, frontCamera);
		this.needPreview = needPreview;
	}

	/**
	 * Writes preview changes into AvContext (id 0 counts as front) rather than into frontCamera,
	 * and is active only after initPreviewChangeCallback installs it.
	 */
	private AVVideoCtrl.CameraPreviewChangeCallback cameraPreviewCallback = new AVVideoCtrl.CameraPreviewChangeCallback() {
		@Override
		public void onCameraPreviewChangeCallback(int newCameraId) {
			Logger.verbose("LiveHelper", "mCameraPreviewChangeCallback.onCameraPreviewChangeCallback cameraId = " + newCameraId, new Object[0]);
			AvContext.getInstance().setFrontCamera(newCameraId == 0);
		}
	};
	
	private AVVideoCtrl.LocalVideoPreProcessCallback preProcessCallback = new AVVideoCtrl.LocalVideoPreProcessCallback(){

		private int frameCount = 0;
		
		@Override
		public void onFrameReceive(AVVideoCtrl.VideoFrame frame) {
			// The counter never resets, so the listener gets just the fifth frame this callback
			// receives: frames 1 to 4 and 6 onward are dropped.
			frameCount++;
			if ((frameCount == 5) && (listener != null)) {
				Logger.verbose("Video preview call: %d - %d, - %d", frame.dataLen, frame.height, frame.width);
				listener.onFrame(frame.data, frame.dataLen, frame.videoFormat, frame.height, frame.width);
			}
		}
		
	};

	private AVVideoCtrl.SwitchCameraCompleteCallback switchCameraCallback = new AVVideoCtrl.SwitchCameraCompleteCallback() {
		@Override
		protected void onComplete(int srcId, int result) {
			super.onComplete(srcId, result);
			// Only a completion whose result is 0 flips frontCamera. The listener gets 0 when srcId
			// was 1, and 1 otherwise.
			if (result == 0) {
				frontCamera = !frontCamera;
				if (listener != null) {
					listener.onCameraSwitched(srcId == 1 ? 0 : 1);
				}
			}
		}
	};

	/**
	 * Does nothing when the AV context has no video control.
	 */
	public void initPreviewChangeCallback() {
		AVVideoCtrl videoCtrl = AvContext.getInstance().getAvContext().getVideoCtrl();
		if (videoCtrl != null) {
			videoCtrl.setCameraPreviewChangeCallback(cameraPreviewCallback);
		}
	}

	/**
	 * 请求成员视频画面，最多2路
	 */
	public void requestViews(ArrayList<String> identifiers) {
		Logger.debug("LiveHelper", "requestViewList " + identifiers, new Object[0]);
		// No request is made when the list is empty or its first identifier has no endpoint in the
		// current room; the other identifiers are not checked.
		if (identifiers.size() == 0) {
			return;
		}
		AVEndpoint ep = AvContext.getInstance().getAvContext().getRoom().getEndpointById(identifiers.get(0));
		Logger.verbose("LiveHelper", "requestViewList hostIdentifier " + identifiers + " endpoint " + ep, new Object[0]);
		if (ep == null) {
			return;
		}
		ArrayList<String> alreadyIds = AvContext.getInstance().getViewIds();

		Logger.debug("LiveHelper", "requestViewList identifiers : " + identifiers.size(), new Object[0]);

		Logger.debug("LiveHelper", "requestViewList alreadyIds : " + alreadyIds.size(), new Object[0]);
		
		for (String id : identifiers) {
			// 当前id如果已经加入alreadyIds，就不需要再加入，防止出现两份id
			if (!alreadyIds.contains(id)) {
				alreadyIds.add(id);
			}
		}
		// Example: alreadyIds [a] and identifiers [b, c] merge into [a, b, c], so this loop fills
		// the slots with a and b, leaves c out and ends with index 2.
		int index = 0;
		for (String id : alreadyIds) {
			if (index >= 2) {
				break;
			}
			AVView remoteView = new AVView();
			remoteView.videoSrcType = 1;
			remoteView.viewSizeType = 1;

			remoteViews[index] = remoteView;

			requestIdentifiers[index] = id;
			index++;
		}
		// Uses the room that RoomController stores in AvContext after a successful entry; index is
		// passed as the number of filled slots.
		AvContext.getInstance().getRoom().requestViewList(requestIdentifiers, remoteViews, index, requestViewCallback);
	}

	private boolean pending = false;
	private AVRoomMulti.RequestViewListCompleteCallback requestViewCallback = new AVRoomMulti.RequestViewListCompleteCallback() {
		@Override
		public void OnComplete(String[] identifiers, AVView[] views, int result, int errorcode, String errorinfo) {
			String shownIds = "";

			// Only a request that succeeded (result and errorcode both 0) reports its identifiers
			// as shown (isRemove false); a failed one reports none.
			if (result != 0 || errorcode != 0) {
				return;
			}
			for (String id : identifiers) {
				listener.onViewStateChanged(false, id);

				shownIds += " " + id;
			}

			Logger.info("LiveHelper", "show %s", shownIds);
			Logger.verbose("LiveHelper", "RequestViewListCompleteCallback.OnComplete", new Object[0]);
		}
	};

	public void startLive() {
		if(needPreview){
			// Only with needPreview set does onFrame ever fire.
			AvContext.getInstance().getAvContext().getVideoCtrl().setLocalVideoPreProcessCallback(preProcessCallback);
		}
		openCurrentCamera();
		AVAudioCtrl audioCtrl = AvContext.getInstance().getAvContext().getAudioCtrl();
		audioCtrl.enableMic(true);
		audioCtrl.enableSpeaker(true);
		// Set whatever enableMic returned.
		micEnabled = true;
    }

	public void stopLive() {
		disableCamera();
		muteMic();
		disableSpeaker();
    }
	
	public boolean toggleMic()
	{
		// Returns the SDK result; micEnabled changes only when that result is true.
		return micEnabled ? disableMic() : enableMic();
	}

	public boolean toggleAudioOutput() {
		AVAudioCtrl ac = AvContext.getInstance().getAvContext().getAudioCtrl();
		int mode = ac.getAudioOutputMode();
		// Swaps modes 0 and 1; any other mode is written back unchanged, and the SDK's boolean
		// result is returned.
		switch (mode) {
		case 0:
			mode = 1;
			break;
		case 1:
			mode = 0;
			break;
		}
		return ac.setAudioOutputMode(mode);
	}

	private void enableCamera(final int cameraId, boolean isEnable) {
		if (isEnable) {
			cameraEnabled = true;
		} else {
			cameraEnabled = false;
		}

		Logger.debug("LiveHelper", "createlive enableCamera camera " + cameraId + "  isEnable " + isEnable, new Object[0]);

		// The completion handler runs when disabling too. On errCode 0 it sets up focus, sets
		// frontCamera from cameraId (0 is front) and reports cameraId to the listener. The
		// returned code is only logged.
		int result = AvContext.getInstance().getAvContext().getVideoCtrl().enableCamera(cameraId, isEnable, new AVVideoCtrl.EnableCameraCompleteCallback() {
					@Override
					protected void onComplete(boolean enabled, int errCode) {
						super.onComplete(enabled, errCode);

						Logger.debug("LiveHelper", "createlive enableCamera result " + errCode, new Object[0]);
						if (errCode == 0) {
							enableContinuousFocus();
							if (cameraId == 0) {
								frontCamera = true;
							} else {
								frontCamera = false;
							}
							if (listener != null) {
								listener.onCameraSwitched(cameraId);
							}
						}
					}
				});
		Logger.debug("LiveHelper", "enableCamera " + result, new Object[0]);
	} 

	public void openCurrentCamera() {
		if (frontCamera) {
			enableCamera(0, true);
		} else {
			enableCamera(1, true);
		}
	}

	public void disableCamera() {
		if (frontCamera) {
			enableCamera(0, false);
		} else {
			enableCamera(1, false);
		}
	}

	public void muteMic() {
		AVAudioCtrl audioCtrl = AvContext.getInstance().getAvContext().getAudioCtrl();
		audioCtrl.enableMic(false);
		micEnabled = false;
	}

	public void disableSpeaker() {
		AvContext.getInstance().getAvContext().getAudioCtrl().enableSpeaker(false);
	}

	public boolean isFrontCamera() {
		return frontCamera;
	}

	public int switchCamera() {
		// Asks for the opposite camera. frontCamera flips only in switchCameraCallback, so a
		// second call before completion asks for the same camera again. Returns the SDK's
		// immediate code.
		int cameraId = frontCamera ? 1 : 0;
		return AvContext.getInstance().getAvContext().getVideoCtrl().switchCamera(cameraId, switchCameraCallback);
	}

	public boolean isMicEnabled() {
		return micEnabled;
	}
	
	public boolean enableMic()
	{
		boolean ret = AvContext.getInstance().getAvContext().getAudioCtrl().enableMic(true);
		if (ret) {
			micEnabled = true;
		}
		return ret;
	}
	
	public boolean disableMic()
	{
		boolean ret = AvContext.getInstance().getAvContext().getAudioCtrl().enableMic(false);
		if (ret) {
			micEnabled = false;
		}
		return ret;
	}

	public void enableContinuousFocus() {
		// Returns quietly if the video control, camera or parameters are absent, or if the device
		// lacks continuous-picture focus.
		AVVideoCtrl videoCtrl = AvContext.getInstance().getAvContext().getVideoCtrl();
		if (videoCtrl == null) {
			return;
		}

		Camera camera = (Camera) videoCtrl.getCamera();
		if (camera == null) {
			return;
		}

		Camera.Parameters parameters = (Camera.Parameters) videoCtrl.getCameraPara();
		if (parameters == null) {
			return;
		}

		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			Logger.debug("LiveHelper", "it can autoFocuse", new Object[0]);
			// The mode is applied and any running focus cancelled before the one-shot autoFocus
			// below, which cancels itself when it succeeds.
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
			camera.cancelAutoFocus();
		} else {
			return;
		}
		if (camera != null && camera instanceof Camera) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						Logger.debug("LiveHelper", " autoFocuse  succ ", new Object[0]);
						camera.cancelAutoFocus();
					}
				}
			});
		}
	}
}
