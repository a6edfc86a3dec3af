package com.solrifen.urgencycall.im;

import com.solrifen.urgencycall.model.CustomMsgInfo;

import java.util.List;

/**
 *  @brief IM 事件回调接口，用于监听登陆、消息、群组及录像相关状态。
 *
 * 通过{@link ImManager#setCallback}设置，调用{@link ImManager#release()}后清除。<br/>
 */
public interface ImCallback {

	/**
	 *  @brief 登陆状态通知，即本地用户通知。
	 *
	 * @param status - 当前用户登陆状态，false为登出用户，true为登陆用户
	 * @param msg 当前用户的identifier
	 */
	void onUserStateChanged(boolean status, String msg);

	/**
	 *  @brief 用户被强制下线。
	 */
	void onForceOffline();

	/**
	 *  @brief 用户签名过期，需要重新获取签名并登陆。
	 */
	void onUserSigExpired();

	/**
	 *  @brief 消息发送结果通知。
	 *
	 * 由于网络请求是异步的，此接口为异步通知，即直接通过参数传递网络信令的发送结果。
	 *
	 * @param activityTag 此消息的对应activity标记
	 * @param succ true发送消息请求成功，false为失败
	 */
	void onMessageSent(int activityTag,boolean succ);

	/**
	 *  @brief 收到自定义消息通知。
	 */
	void onCustomMessage(CustomMsgInfo info);

	/**
	 *  @brief 录像开始接口回调，用于记录当前录像文件名称。
	 * @param fileName 录像文件名称
	 * @param errId 0-成功，非0 失败
	 * @param errinfo 对错误信息描述
	 */
	void onVideoRecordResult(String fileName, int errId, String errinfo);

	/**
	 *  @brief 邀请用户加入群成功失败回调接口
	 *
	 * @param list 没有成功加入用户信息
	 */
	void onMembersInvited(List<String> list);

	/**
	 *  @brief 停止录像接口回调, videoList为录像文件列表。
	 * @param videoList 录像文件列表
	 * @param errId 0-成功，非0 失败
	 * @param errinfo 错误描述
	 */
	void onStopRecordResult(List<String> videoList, int errId, String errinfo);

	/**
	 * @brief 登陆失败回调
	 * @param isLogin true为登陆接口登陆失败，false为登出接口登出失败。
	 * @param errId 错误码信息
	 * @param errinfo 错误信息
	 */
	void onLoginFailed(boolean isLogin, int errId, String errinfo);

	/**
	 * @brief 有新离线消息回复
	 * @param chatType 消息对应的会话类型
	 * @param identifier 离线消息对应的会话id
	 * @param sessionid 消息发送者identifier
	 */
	void onOfflinePush(int chatType, String identifier,String sessionid);

	/**
	 *  @brief 从群删除成员失败回调接口
	 *
	 * @param list 删除失败的群成员
	 */
	void onMembersDeleted(List<String> list);

	/**
	 *  @brief 获取群成员
	 *
	 * @param list 群成员列表
	 */
	void onGroupMembers(List<String> list);

	/**
	 *  @brief 创建群组成功回调
	 *
	 * @param groupId 返回新建群组id
	 */
	void onGroupCreated(String groupId);

	/**
	 * 群操作失败回调
	 * @param what 操作类型
	 * @param errCode 错误码
	 * @param logInfo 错误描述
	 */
	void onOperationError(int what, int errCode, String logInfo);


	/**
	 * @brief 群主用户id
	 * @param identifier 群主用户identifier
	 */
	void onGroupOwner(String identifier);


}
