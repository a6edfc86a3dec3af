/*
 * Enters and leaves one multi-user AV room through the AvContext singleton and reports each
 * outcome to a RoomHelperListener. enterLiveRoom picks the create or join path from MySelfInfo,
 * and both build the same entry parameters in enterRoom, with host rights only for identity status
 * 1. Room events arrive on roomEventListener, which keeps the static inRoom flag, stores the room
 * in AvContext, starts and stops the audio service, and turns camera open and close events into
 * broadcasts. quit either asks the SDK to exit, with the result coming later through
 * onExitRoomComplete, or reports an exit at once when no room was entered.
 */
package com.solrifen.urgencycall.svr;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.common.util.Logger;
import com.solrifen.urgencycall.av.AvContext;
import com.solrifen.urgencycall.model.CurLiveInfo;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;

import java.util.ArrayList;

/**
 * 房间操作接口
 */
public class RoomController {

	private static final String TAG = RoomController.class.getSimpleName();

	private Context context;

	/**
	 * Static, so every RoomController shares it; quitRoom uses it to decide whether an SDK exit is
	 * needed.
	 */
	private static boolean inRoom = false;

	public interface RoomHelperListener {
		void onEnterRoomResult(int idStatus, int errCode);

		void onExitRoomResult(int idStatus, int errCode);

		void onQuitError(int idStatus, int errCode);

		void onStepIn(String[] identifiers);

		void onStepOut(String[] identifiers);

		void onCameraVideo(String[] identifierIds);
	}

	private RoomHelperListener callback;

	/**
	 * 所有已打开摄像头
	 */
	private ArrayList<String> cameraIds = new ArrayList<String>();

	public RoomController(Context context, RoomHelperListener callback) {
		this.context = context;
		this.callback = callback;
	}

	private void createRoom(int roomId) {
		Logger.info(TAG, "To create av roomroom id " + MySelfInfo.getInst().getMyRoomNum());
		enterRoom(roomId);
	}

	private void joinRoom(int roomId) {
		Logger.info(TAG, "join av roomAV room id " + roomId);
		enterRoom(roomId);
	}

	/**
	 * 创建和加入房间都用这个进入房间
	 */
	private void enterRoom(int roomId) {
		AVContext avContext = AvContext.getInstance().getAvContext();

		AVRoomMulti.EnterParam.Builder builder = new AVRoomMulti.EnterParam.Builder(roomId);
		//如果是主播，认证位是-1（拥有所有权限），观众使用受限的权限
		if (MySelfInfo.getInst().getIdStatus() == 1) {
			// Only this host path sets autoCreateRoom true and enables the mic at entry; members
			// enter with the speaker only and an auth value that depends on silent mode.
			builder.auth(-1L, null).avControlRole("host").autoCreateRoom(true)
					.isEnableMic(true).isEnableSpeaker(true);
		} else {
			builder.auth(CurLiveInfo.isSilentMode() ? 42L : 46L,
					null).avControlRole("member").autoCreateRoom(false).isEnableSpeaker(true);

		}

		builder.audioCategory(0);

		//设置视频接收方式
		builder.videoRecvMode(1);

		// Without an AV context nothing is sent, and no enter callback will follow.
		if (avContext != null) {
			avContext.enterRoom(roomEventListener, builder.build());
		}
	}

	private void createLiveRoom() {
		createRoom(CurLiveInfo.getRoomNum());
	}

	private void joinLiveRoom() {
		joinRoom(CurLiveInfo.getRoomNum());
	}

	private void quitRoom() {
		Logger.info(TAG, "quit av room");
		if (inRoom) {
			int result = AvContext.getInstance().getAvContext().exitRoom();
			// A non-zero exit code is reported as a quit error with status 2 and inRoom stays
			// true; on zero the result arrives through onExitRoomComplete.
			if (result != 0) {
				callback.onQuitError(2, result);
			}
		} else {
			// Not in a room, so the exit is reported right away with errCode 0.
			stopAudioService();
			callback.onExitRoomResult(MySelfInfo.getInst().getIdStatus(), 0);
		}
	}

	private AVRoomMulti.EventListener roomEventListener = new AVRoomMulti.EventListener() {
		/**
		 * 进入房间事件的回调
		 *
		 * @param result
		 *            进入房间结果 0成功，其它原因失败。
		 * @param reason
		 *            失败原因
		 */
		@Override
		public void onEnterRoomComplete(int result, String reason) {
			Logger.info(TAG, "enterAVRoom room id = %d, result = %d, %s", MySelfInfo.getInst().getMyRoomNum(), result,
					reason);
			if (0 == result) {
				// CallController.requestViews reads this stored room, so video requests need a
				// successful entry first.
				AvContext.getInstance().setRoom(AvContext.getInstance().getAvContext().getRoom());
				inRoom = true;
				// 启动音频服务
				startAudioService();
			}
			if (callback != null) {
				// Sent on failure too, carrying the SDK's result code.
				callback.onEnterRoomResult(MySelfInfo.getInst().getIdStatus(), result);
			}
		}

		/**
		 * 退出房间事件的回调
		 *
		 */
		@Override
		public void onExitRoomComplete() {
			Logger.info(TAG, "exitRoom complete");
			inRoom = false;
			stopAudioService();
			if (callback != null) {
				callback.onExitRoomResult(MySelfInfo.getInst().getIdStatus(), 0);
			}
		}

		/**
		 * 房间事件通知
		 */
		@Override
		public void onRoomEvent(int event_id, int error, Object message) {
		}

		/**
		 * 房间断开时按退出房间处理
		 */
		@Override
		public void onRoomDisconnect(int errCode, String errMsg) {
			Logger.info(TAG, "onRoomDisconnect: %d, %s", errCode, errMsg);
			// The disconnect code is only logged; the listener sees an ordinary exit with errCode
			// 0.
			onExitRoomComplete();
		}

		/**
		 * 权限变化通知
		 */
		@Override
		public void onPrivilegeDiffNotify(int privilege) {
			Logger.verbose(TAG, "OnPrivilegeDiffNotify. privilege = " + privilege, new Object[0]);

		}

		@Override
		public void onSemiAutoRecvCameraVideo(String[] arrIdentifier) {
			callback.onCameraVideo(arrIdentifier);
		}

		@Override
		public void onSemiAutoRecvScreenVideo(String[] arrIdentifier) {
			Logger.verbose(TAG, "onSemiAutoRecvScreenVideo", new Object[0]);

		}

		@Override
		public void onSemiAutoRecvMediaFileVideo(String[] arrIdentifier) {
			Logger.verbose(TAG, "onSemiAutoRecvMediaFileVideo", new Object[0]);

		}

		@Override
		public void onCameraSettingNotify(int width, int height, int bitrate) {
		}

		@Override
		public void onDisableAudioIssue() {
			Logger.info(TAG, "onDisableAudioIssue");
		}

		@Override
		public void onHwStateChangeNotify(boolean hwEnc, boolean hwDec, boolean change, String message) {
		}

		/**
		 * 房间成员状态发生变化
		 */
		@Override
		public void onEndpointsUpdateInfo(int eventid, String[] arrIdentifier) {
			Logger.info(TAG, "onEndpointsUpdateInfo. eventid = " + eventid);
			// Event ids other than 1 to 4 are ignored.
			switch (eventid) {
			case 1:// 成员进入
				Logger.debug(TAG, "stepin id  " + arrIdentifier.length, new Object[0]);
				callback.onStepIn(arrIdentifier);
				break;
			case 2:// 成员退出
				callback.onStepOut(arrIdentifier);
				break;
			case 3:// 打开摄像头
				// cameraIds is replaced rather than extended, so the open broadcast lists only the
				// identifiers of this event.
				cameraIds.clear();
				for (String id : arrIdentifier) {
					cameraIds.add(id);
					Logger.debug(TAG, "camera id " + id, new Object[0]);
				}

				//发送广播通知摄像头已打开
				Intent cameraNotifier = new Intent("com.solrifen.urgencycall.ACTION_CAMERA_OPEN_IN_LIVE");

				cameraNotifier.putStringArrayListExtra("ids", cameraIds);
				context.sendBroadcast(cameraNotifier);

				break;
			case 4:// 关闭摄像头

				// Close events build a separate list and leave cameraIds untouched.
				ArrayList<String> closeIds = new ArrayList<String>();
				String str = "";
				for (String id : arrIdentifier) {
					closeIds.add(id);
					str += " " + id;
				}
				Logger.info(TAG, "close camera callbackclose ids " + str);

				//发送广播通知摄像头已关闭
				Intent cameraNotifierClose = new Intent("com.solrifen.urgencycall.ACTION_CAMERA_CLOSE_IN_LIVE");

				cameraNotifierClose.putStringArrayListExtra("ids", closeIds);
				context.sendBroadcast(cameraNotifierClose);
				break;
			}
		}

		@Override
		public void onSwitchRoomComplete(int result, String reason) {

		}
	};

	private void startAudioService() {
		// Each getter is checked, so this does nothing until the AV context and its audio control
		// exist.
		if (AvContext.getInstance() != null && AvContext.getInstance().getAvContext() != null && AvContext.getInstance().getAvContext().getAudioCtrl() != null)
			AvContext.getInstance().getAvContext().getAudioCtrl().startTRAEService();
	}

	private void stopAudioService() {
		if (AvContext.getInstance() != null && AvContext.getInstance().getAvContext() != null && AvContext.getInstance().getAvContext().getAudioCtrl() != null)
			AvContext.getInstance().getAvContext().getAudioCtrl().stopTRAEService();
	}

	public void enterLiveRoom() {
		if (MySelfInfo.getInst().isCreateRoom()) {
			createLiveRoom();
		} else {
			Logger.debug(TAG, "joinLiveRoom startEnterRoom ", new Object[0]);
			joinLiveRoom();
		}
	}

	public void setVideoSize(int w, int h) {
		if (AvContext.getInstance().getAvContext() != null) {
			// Skipped when there is no AV context; the application context is passed down rather
			// than the stored context.
			AvContext.getInstance().setVideoSize(context.getApplicationContext(), w, h);
		}
	}

	public void setRenderView(View renderView) {
		if (AvContext.getInstance().getAvContext() != null) {
			AvContext.getInstance().setRenderView(context.getApplicationContext(), renderView);
		}
	}

	public void quit() {
		quitRoom();
	}
}
