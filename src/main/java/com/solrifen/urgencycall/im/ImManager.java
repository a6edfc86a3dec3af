/*
 * Wraps the IM SDK in a process-wide singleton that sets the SDK up, logs users in and out, sends
 * and receives JSON custom messages, manages groups and starts or stops video recording.
 * Asynchronous results go out through one ImCallback. init must run first, because login refuses
 * to go ahead until initSdk has succeeded and set initialized. Each outgoing message carries the
 * caller's activity tag in its custom int, and SendCallback reads that tag back to say which send
 * finished. Incoming messages arrive in onNewMessages, which hands custom elements to
 * dispatchCustomMessage for JSON decoding. release detaches the SDK listeners and clears the
 * singleton, so the next getInstance builds a fresh object.
 */
package com.solrifen.urgencycall.im;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.common.util.Logger;
import com.ecguard.soscall.R;
import com.solrifen.urgencycall.ConversationKind;
import com.solrifen.urgencycall.model.CustomMsgInfo;
import com.solrifen.urgencycall.model.CustomParam;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageOfflinePushSettings;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;
import com.tencent.av.TIMAvManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connection, message and offline-push listener interfaces so that initSdk can
 * register this one object for all three kinds of SDK event.
 */
public final class ImManager implements TIMConnListener, TIMMessageListener, TIMOfflinePushListener {
	/**
	 * 单例模型
	 */
	private static Object lock = new Object();
	private static ImManager instance = null;
	/**
	 * Creates the instance lazily under lock, so concurrent first calls get the same object. After
	 * release() has nulled instance, the next call builds a new ImManager with no context and
	 * initialized false, so init must run again.
	 */
	public static ImManager getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new ImManager();
			}

			return instance;
		}
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private ImManager() {}

	/**
	 * Becomes true only when initSdk finishes without throwing. login checks it, and init and
	 * release reset it.
	 */
	private boolean initialized = false;
	private static String TAG = "IM_Manager";


	/**
	 * Application context stored by init. It is needed for the notification sound URIs and for
	 * doNotify, and release clears it.
	 */
	private Context context;
	/**
	 * 初始化操作
	 * @throws Exception
	 */
	private void initSdk() throws Exception {
		//关闭 beacon 上报
		TIMManager.getInstance().disableBeaconReport();
		//关闭最近联系人
		TIMManager.getInstance().disableRecentContact();
		//关闭存储
		TIMManager.getInstance().disableStorage();

		TIMManager.getInstance().setEnv(0);
		TIMManager.getInstance().initLogSettings(false, null);// 禁止将 log 打印到 console 和存储中
		TIMManager.getInstance().setLogLevel(TIMLogLevel.OFF);

		//初始化SDK
		TIMManager.getInstance().init(context);

		// The listener reads callback each time an event fires, so a callback set after init still
		// receives forced-offline and signature-expiry events.
		TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
			@Override
			public void onForceOffline() {
				if (null != callback) {
					callback.onForceOffline();
				}
			}

			@Override
			public void onUserSigExpired() {
				if (null != callback) {
					callback.onUserSigExpired();
				}
			}
		});


		/***消息回调监听器*****************************************/
		//设置消息监听器，只有注册了消息监听器才可以接收到新消息
		TIMManager.getInstance().addMessageListener(this);
		//set离线推送监听
		TIMManager.getInstance().setOfflinePushListener(this);
		// 设置连接监听器
		TIMManager.getInstance().setConnectionListener(this);

		// Logged only after every listener has been registered, so this line marks a complete
		// setup.
		Logger.info(TAG, "IMSDK version: %s", TIMManager.getInstance().getVersion());
	}

	/**
	 *  @brief 停止录像操作。
	 * @param roomId 房间id
	 * @see {@link #startVideoRecord(int, String)}
	 * @return 0
	 */
	public int stopVideoRecord(int roomId) {
		Logger.info(TAG, "stop record room id = %d", roomId);
		TIMAvManager tim = TIMAvManager.getInstance();
		// RoomInfo is an inner class of TIMAvManager, so it is created through the manager
		// instance. The room id fills both the relation id and the room id, the same way
		// startVideoRecord does.
		TIMAvManager.RoomInfo rtRoom = tim.new RoomInfo();
		rtRoom.setRelationId(roomId);
		rtRoom.setRoomId(roomId);

		// On success the video list goes out with errId 0 and an empty errinfo. On failure the
		// list is null and the SDK's code and text are passed through.
		tim.requestMultiVideoRecorderStop(rtRoom, new TIMValueCallBack<List<String>>() {
			public void handleResult(List<String> videoList) {
				if (callback != null) callback.onStopRecordResult(videoList, 0, "");
			}
			@Override
			public void onError(int i, String s) {
				if (callback != null) callback.onStopRecordResult(null, i, s);
			}

			@Override
			public void onSuccess(List<String> videoList) {
				handleResult(videoList);
			}
		});

		// Returns 0 however the stop request ends; the real outcome reaches the caller only
		// through onStopRecordResult.
		return 0;
	}

	/**
	 * @param chatType 聊天室类型
	 * @param identifier 聊天会话用户或者群组ID
	 * @param requestAction 消息请求码
	 * @param reqMsg 消息内容
	 * @return 0为接口调用成功，10081为获取会话失败
	 */
	public int sendCustomMessage(int activityTag, int chatType, String identifier, int requestAction, String reqMsg) {
		// Delegates with push turned off and an empty description, which also becomes the custom
		// element's desc.
		return sendCustomMessageWithPush(activityTag, chatType, identifier, requestAction, reqMsg, false, "");
	}

	/**
	 * @param chatType 聊天室类型
	 * @param identifier 聊天会话用户或者群组ID
	 * @param requestAction 消息请求码
	 * @param reqMsg 当前消息内容
	 * @param desc 离线通知展示消息
	 * @param isPush 是否允许离线推送
	 * @return 0为接口调用成功，10081为获取会话失败
	 */
	public int sendCustomMessageWithPush(int activityTag, int chatType, String identifier, int requestAction, String reqMsg, boolean isPush, String desc) {
		// Stays 0 unless no conversation can be obtained.
		int errorCode = 0;

		// 1.创建自定义消息
		JSONObject jsonObject = new JSONObject();
		// The payload is a JSON object {"action": requestAction, "param": reqMsg}, the same two
		// keys dispatchCustomMessage reads on receipt. For example, action 3 with reqMsg "7"
		// becomes {"action":3,"param":"7"}.
		try {
			jsonObject.put("action", requestAction);
			jsonObject.put("param", reqMsg);
		} catch (JSONException e) {
			Logger.error(e);
		}

		String customMsg = jsonObject.toString();
		Logger.debug(TAG, "send cmd : " + requestAction + "|" + customMsg);

		TIMMessage msg = new TIMMessage();
		// Stores the activity tag in the message itself, so SendCallback can return it through
		// onMessageSent once the send completes.
		msg.setCustomInt(activityTag);



		// 2.1 创建转发自定义的消息内容
		TIMCustomElem customElem = new TIMCustomElem();
		customElem.setData(customMsg.getBytes());
		customElem.setDesc(desc);
		msg.addElement(customElem);

		// 2.2 如果允许离线推送
		if(isPush) {
			// Per-message push settings are attached only when isPush is true. desc serves both as
			// the push text and as the element description.
			TIMMessageOfflinePushSettings offlineSetting = new TIMMessageOfflinePushSettings();
			offlineSetting.setEnabled(true);
			offlineSetting.setDescr(desc);

			TIMMessageOfflinePushSettings.AndroidSettings andSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
			// The Android push plays the app's raw camera sound and shows the local user's uid as
			// its title.
			andSettings.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.camera));
			andSettings.setTitle(MySelfInfo.getInst().getUid());

			// iOS 离线推送设置
			TIMMessageOfflinePushSettings.IOSSettings iosSettings = new TIMMessageOfflinePushSettings.IOSSettings();
			// iOS receives the same resource URI, passed as a string.
			iosSettings.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.camera).toString());

			offlineSetting.setAndroidSettings(andSettings);
			offlineSetting.setIosSettings(iosSettings);
			msg.setOfflinePushSettings(offlineSetting);
		}

		// 3.设置对话类型
		TIMConversation conversation = getConversation(chatType, identifier);
		// When no conversation is returned, nothing is sent and no onMessageSent follows, so the
		// 10081 return value is the caller's only signal.
		if(null != conversation) {
			conversation.sendMessage(msg, new SendCallback(msg));
		}else {
			errorCode = 10081;
		}

		return errorCode;
	}

	/**
	 * The context must be stored before initSdk runs, because initSdk hands it to the SDK. Any
	 * exception is swallowed and leaves initialized false, so a later login returns 10081. init
	 * itself returns 0 either way.
	 */
	public int init(Context context) {
		this.context = context;
        try {
        	initSdk();
        	initialized = true;
		} catch (Exception expt) {
			initialized = false;
		}


		return 0;
	}

	/**
	 * 回调接口
	 */
	private ImCallback callback;
	/**
	 * Replaces any earlier callback. Null is accepted, because every notifier in this class checks
	 * callback for null before calling it.
	 */
	public int setCallback(ImCallback callback) {
		this.callback = callback;
		return 0;
	}


	/**
	 *  @brief 获取群成员接口
	 * @param groupId 群组id
	 * @return 0
	 */
	public int getGroupMembers(String groupId) {
		// Maps each member info to its user identifier in the order the SDK returns them. A
		// failure is reported as onOperationError with what 20.
		TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
			public void handleMembers(List<TIMGroupMemberInfo> data) {
				List<String> members = new ArrayList<String>();
				for (TIMGroupMemberInfo memInfo : data) {
					members.add(memInfo.getUser());
				}

				if (callback != null) callback.onGroupMembers(members);
			}

			@Override
			public void onError(int i, String s) {
				if (null != callback) {
					callback.onOperationError(20, i, s);
				}
			}

			@Override
			public void onSuccess(List<TIMGroupMemberInfo> data) {
				handleMembers(data);
			}
		});
		return 0;
	}



	/**
	 * Returns 10081 at once when the SDK is not initialised or either argument is empty. Otherwise
	 * it starts the asynchronous login and returns 0. The outcome arrives later as
	 * onUserStateChanged(true, identifier) or onLoginFailed(true, code, desc).
	 */
	public int login(final String identifier, String backendSign) {
		int errorCode = 0;

        if(!initialized || TextUtils.isEmpty(identifier) || TextUtils.isEmpty(backendSign)) {
			errorCode = 10081;
        }else {
        	/**登陆操作*/
        	TIMUser user = new TIMUser();
			user.setAccountType(String.valueOf(5796));
			user.setAppIdAt3rd(String.valueOf(1400011151));
        	user.setIdentifier(identifier);

			// The same numeric app id goes here and, as a string, into the user's third-party app
			// id above.
			TIMManager.getInstance().login(1400011151, // SDKAppId
            		user,// 用户帐号
            		backendSign,// 用户签名
              	  	new TIMCallBack() {// 回调接口
						public void onError(int code, String desc) {
							//错误码code和错误描述desc，可用于定位请求失败原因
							//错误码code列表请参见错误码表
							Logger.info(TAG, "loginIM fail ："+code+"|"+desc);
							if(null != callback) {
								callback.onLoginFailed(true, code, desc);
							}
						}
						@Override
						public void onSuccess() {
							Logger.debug(TAG, "loginIM IMLogin succ !");
							// After a successful login, account-wide offline push is switched on
							// with the camera sound as the group reminder, before the caller hears
							// of the state change.
							TIMOfflinePushSettings offlineSetting = new TIMOfflinePushSettings();
							offlineSetting.setEnabled(true);

							offlineSetting.setGroupMsgRemindSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.camera));


							TIMManager.getInstance().configOfflinePushSettings(offlineSetting);

							if(null != callback) {
								callback.onUserStateChanged(true, identifier);
							}
						}
			});

			errorCode = 0;
        }

        return errorCode;
	}

	public int createGroup(String groupName, String nickname, List<String> memlist) {
		// Creates a "Private" group. Failure is reported with what 16. onGroupCreated can also be
		// raised by onNewMessages when a create-group system message arrives.
		TIMGroupManager.getInstance().createGroup("Private", memlist, groupName, nickname, new TIMValueCallBack<String>() {
			@Override
			public void onError(int i, String s) {
				Logger.warn(TAG, "create group error = %d, msg: %s", i, s);
				if (null != callback) {
					callback.onOperationError(16, i, s);
				}
			}

			@Override
			public void onSuccess(String s) {
				handleCreated(s);
			}

			public void handleCreated(String groupId) {
				Logger.warn(TAG, "create group : %s", groupId);
				if (null != callback) {
					callback.onGroupCreated(groupId);
				}
			}
		});

		return 0;
	}

	public int deleteGroupMembers(String groupId, List<String> memlist) {
		// Only users whose result is non-zero go into the list, so an empty list means every
		// member was removed. A request failure is reported with what 19.
		TIMGroupManager.getInstance().deleteGroupMember(groupId, memlist, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
			public void handleResults(List<TIMGroupMemberResult> result) {
				List<String> failed = new ArrayList<String>();
				for(TIMGroupMemberResult tgm: result) {
					if(tgm.getResult() != 0) {
						failed.add(tgm.getUser());
					}
				}

				if (callback != null) callback.onMembersDeleted(failed);
			}

			@Override
			public void onError(int i, String s) {
				if(callback != null) {
					callback.onOperationError(19, i, s);
				}
			}

			@Override
			public void onSuccess(List<TIMGroupMemberResult> result) {
				handleResults(result);
			}
		});

		return 0;
	}

	/**
	 * Any chatType other than the C2C ordinal, including unknown values, selects a group
	 * conversation.
	 */
	TIMConversation getConversation(int chatType, String identifier){
		TIMConversation conversation;
		if(chatType == TIMConversationType.C2C.ordinal()){
			conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, identifier);
		}else{
			conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, identifier);
		}

		return conversation;
	}

	/**
	 *  @brief 解析消息自定义字段
	 * @param elem 自定义字段内容
	 */
	void dispatchCustomMessage(String sender, int chatType, String identifier, TIMCustomElem elem) {
		// A null element is ignored without notifying anyone.
		if(null != elem) {
			try {
				String data = new String(elem.getData());
				JSONObject jsonObject = new JSONObject(data);

				// "action" is required. If it is missing or not numeric, getInt throws, and the
				// outer catch logs the error and drops the message.
				int nRequestType = jsonObject.getInt("action");
				String reqData = "";
				// "param" is optional and defaults to an empty string.
				if(jsonObject.has("param")) {
					reqData = jsonObject.getString("param");
				}

				if(null != callback) {
					CustomParam custParam = null;
					// The param is tried first as a JSON object, then as an integer. "{\"a\":1}"
					// becomes a JSON param and "42" becomes INT 42. For "abc" both attempts fail,
					// custParam stays null, and the raw string goes to the String constructor
					// below.
					if(!TextUtils.isEmpty(reqData)) {
						// 解析消息
						boolean isJSon = false;
						try {
							JSONObject json = new JSONObject(reqData);
							custParam = new CustomParam(CustomParam.ParamType.JSON, json);
							isJSon = true;
						}catch(Exception e) {
							Logger.error(e);
						}

						if(!isJSon) {
							try {
								// A failed integer parse is ignored on purpose, leaving custParam
								// null.
								int rsp = new Integer(reqData);
								custParam = new CustomParam(CustomParam.ParamType.INT, rsp);
							}catch(Exception e) {

							}
						}
					}

					// 抛出消息
					CustomMsgInfo custmsgInfo = (null == custParam)?
							(new CustomMsgInfo(chatType, identifier, nRequestType, reqData)):
							(new CustomMsgInfo(chatType, identifier, nRequestType, custParam));
					// onNewMessages() passes tmsg.getSender() as sender.
					custmsgInfo.setSender(sender);
					// The message type is the ordinal of the element's own type.
					custmsgInfo.setMsgType(elem.getType().ordinal());
					callback.onCustomMessage(custmsgInfo);
				}
			} catch(Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Removes the four listeners that initSdk registered, then clears callback, initialized,
	 * context and the singleton reference. It does not log the user out.
	 */
	public int release() {

		TIMManager.getInstance().setOfflinePushListener(null);
		TIMManager.getInstance().setConnectionListener(null);
		TIMManager.getInstance().removeMessageListener(this);
		TIMManager.getInstance().setUserStatusListener(null);

		callback = null;
		initialized = false;
		instance = null;
		context = null;
		return 0;
	}

	/**
	 * fileName is final because both result callbacks echo it. The result is reported through
	 * onVideoRecordResult, with errId 0 on success.
	 */
	public int startVideoRecord(int roomId, final String fileName) {
        TIMAvManager timAvManager = TIMAvManager.getInstance();
        TIMAvManager.RoomInfo rtRoom = timAvManager.new RoomInfo();
        rtRoom.setRelationId(roomId);
		rtRoom.setRoomId(roomId);
		
		TIMAvManager.RecordParam timRecordParam = timAvManager.new RecordParam();
        // Tags the recording with the local user's uid.
        timRecordParam.addTag(MySelfInfo.getInst().getUid());
        timRecordParam.setFilename(fileName);
        timRecordParam.setClassId(20804);
		timRecordParam.setSreenShot(true); //开启录制屏幕共享功能
        
		timAvManager.requestMultiVideoRecorderStart(rtRoom, timRecordParam, new TIMCallBack() {         //开始录制
            public void onError(int i, String s) {
                Logger.info(TAG, "Video recorder start error = " + i + ", desc = " + s);
				if(callback != null) callback.onVideoRecordResult(fileName, i, s);
            }

            public void onSuccess() {
                Logger.info(TAG, "Video recorder start success.");
				if(callback != null) callback.onVideoRecordResult(fileName, 0, "");
            }
        });

		return 0;
	}


	/**
	 * @param groupId 群id
	 * @param members 拉取成员号码
	 * @return 0
	 */
	public int inviteGroupMembers(String groupId, List<String> members) {
		// Works like deleteGroupMembers: users with a non-zero result are reported through
		// onMembersInvited, and a request failure is reported with what 18.
		TIMGroupManager.getInstance().inviteGroupMember(groupId, members, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
			public void handleResults(List<TIMGroupMemberResult> result) {
				List<String> failed = new ArrayList<String>();
				for(TIMGroupMemberResult tgm: result) {
					if(tgm.getResult() != 0) {
						failed.add(tgm.getUser());
					}
				}

				if(callback != null) callback.onMembersInvited(failed);
			}
			@Override
			public void onError(int i, String s) {
				if(callback != null) callback.onOperationError(18, i, s);
			}

			@Override
			public void onSuccess(List<TIMGroupMemberResult> result) {
				handleResults(result);
			}
		});
		return 0;
	}


	/**
	 * 查询群所有者异步操作
	 * @param groupId 群组ID
	 */
    public void queryGroupOwner(String groupId) {
    	// The SDK queries details for a list of groups, so the single id is wrapped in one.
    	List<String> ids = new ArrayList<String>();
    	ids.add(groupId);

    	TIMGroupManager.getInstance().getGroupDetailInfo(ids, new TIMValueCallBack<List<TIMGroupDetailInfo>>(){
    		public void handleDetails(List<TIMGroupDetailInfo> data) {
    			// Only the first entry's owner is reported, and null data produces no callback at
    			// all.
    			if (null != callback && data != null) {
					callback.onGroupOwner(data.get(0).getGroupOwner());
				}
    		}

			@Override
			public void onError(int i, String s) {
				// A failed query is reported with what 22.
				if(null != callback) {
					callback.onOperationError(22, i, s);
				}
			}

			@Override
			public void onSuccess(List<TIMGroupDetailInfo> data) {
				handleDetails(data);
			}
    	});
    }

	public int logout() {
		// Returns 0 at once. Success reports onUserStateChanged(false, null), and failure reports
		// onLoginFailed(false, code, desc).
		TIMManager.getInstance().logout(new TIMCallBack() {
			public void onError(int code, String desc) {
				if(null != callback) {
					callback.onLoginFailed(false, code, desc);
				}
			}

			@Override
			public void onSuccess() {
				if(null != callback) {
					callback.onUserStateChanged(false, null);
				}
			}
		});
		return 0;
	}

	/**
	 *  @brief 检查用户是否已经登陆。
	 * @return 当前登陆状态
	 */
	public boolean isLoggedIn() {
		// Logged in means the SDK reports a non-empty login user.
		return !TextUtils.isEmpty(TIMManager.getInstance().getLoginUser());
	}


	/**
	 *  @brief 离线消息处理。做消息推送时此函数才会被调用。
	 * @param notification
	 */
	@Override
	public void handleNotification(TIMOfflinePushNotification notification) {
		Logger.info(TAG, "Offline notification: %s", notification.getSenderIdentifier());
		String senderId = notification.getSenderIdentifier();
		String session = notification.getConversationId();
		TIMConversationType type = notification.getConversationType();
		if(null != callback) {
			// Passes the conversation id as identifier and the sender as sessionid, in the
			// parameter order onOfflinePush declares.
			callback.onOfflinePush(type.ordinal(), session, senderId);
		}
		// The system notification is shown with the app's notify icon even when no callback is
		// set.
		notification.doNotify(context, R.mipmap.icon_notify);
	}

	///////////////////////////////////////////////////////////////////////
	//
	//                 消息类型分割线
	//
	///////////////////////////////////////////////////////////////////////

	@Override
	public void onConnected() {
		// Connection changes are only logged and never reach the callback.
		Logger.info(TAG, "TIM Manager connected.");
	}

	@Override
	public void onDisconnected(int i, String s) {
		Logger.info(TAG, "TIM Manager disconnected(%d): %s", i, s);
	}


	/**
	 * 处理收到的新消息
	 */
	@Override
	public boolean onNewMessages(List<TIMMessage> list) {
		// An empty list does nothing.
		if(list.size() >= 1) {
			Logger.info(TAG, "recv new message count = %d", list.size());
			for(TIMMessage tmsg: list) {
				long msgCnt = tmsg.getElementCount();
				final TIMConversation conversation;
				if(null != tmsg.getConversation()) {
					conversation = tmsg.getConversation();
					// Marks the conversation as read up to this message.
					conversation.setReadMessage(tmsg);

					Logger.info(TAG, "new conv identity = %s, peer = %s", conversation.getIdentifer(), conversation.getPeer());
				}else {
					// Some messages carry no conversation; the custom-message branch below then
					// falls back to defaults.
					conversation = null;
				}

				String sender = tmsg.getSender();

				for(int i = 0; i < msgCnt; ++i) {
					// Null elements are skipped, so the other elements of the same message are
					// still processed.
					if(null == tmsg.getElement(i)) {
						continue;
					}

					TIMElem telem = tmsg.getElement(i);
					TIMElemType elemType = telem.getType();
					Logger.info(TAG, "message sender = %s, type = %s", sender, elemType);
					switch(elemType) {
						case Location:
							// A location element is no text element; it is only logged above.
							break;
						case Text:
							// 处理文本消息
							TIMTextElem textElem = (TIMTextElem) telem;
							Logger.info(TAG, "Message text = %s", textElem.getText());
                            break;
						case Custom:
							// 处理自定义消息
							TIMCustomElem customElem = (TIMCustomElem)telem;
							String data = new String(customElem.getData());
							Logger.info(TAG, "Custom message: %s", data);
							// Without a conversation, the message is dispatched as
							// ConversationKind.GROUP_TYPE with an empty identifier.
							dispatchCustomMessage(sender, (null != conversation)? (conversation.getType().ordinal()):(ConversationKind.GROUP_TYPE), (null != conversation)?(conversation.getPeer()):(""), customElem);
                            break;
						case GroupSystem:
							//群系统消息，只通知创建群组
							TIMGroupSystemElem subElem = (TIMGroupSystemElem)telem;
							Logger.info(TAG, "subtype = %s, %s, %s", subElem.getSubtype(), subElem.getOpReason(), subElem.getOpUser());

							// Only the create-group subtype is forwarded; other group system
							// subtypes are only logged.
							if(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CREATE_GROUP_TYPE == subElem.getSubtype()) {
								if(null != callback) {
									callback.onGroupCreated(subElem.getGroupId());
								}
							}
							break;
					}

				}
			}
		}


		return false;
	}

	/**
	 * @brief 当前 Wi-Fi 需要认证
	 */
	@Override
	public void onWifiNeedAuth(String wifiName) {
		// Only logged; the callback has no method for this event.
		Logger.info(TAG, "TIM Manager onWifiNeedAuth: %s", wifiName);
	}

	/**
	 * IM消息发送回调
	 */
	public class SendCallback implements TIMValueCallBack {
		/**
		 * Kept for onError, which does not receive the message, so the tag can still be reported.
		 */
		TIMMessage message;
		public SendCallback (TIMMessage message) {
			this.message = message;
		}
		@Override
		public void onError(int i, String s) {
			if(callback != null) {
				// Reports the stored activity tag together with failure.
				callback.onMessageSent(message.getCustomInt(), false   );

			}
		}

		@Override
		public void onSuccess(Object o) {
			// The raw TIMValueCallBack hands over an Object, which is cast back to the sent
			// message so its tag can be read.
			TIMMessage msg = (TIMMessage) o;
			notifySendResult(msg);
		}

		public void notifySendResult(TIMMessage msg) {
			if(callback != null) {
				callback.onMessageSent(msg.getCustomInt(), true);
			}
		}
	}

}
