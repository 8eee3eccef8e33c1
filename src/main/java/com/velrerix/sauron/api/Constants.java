/*
 * String tables shared by the API classes: request paths for skills and services, event paths for
 * face-track and face-find callbacks, method-name tags, and a lookup from a busy reason to an
 * error code. In the calls shown, ObjectDetectApi sends the /api/object/detect path through the
 * camera-common-service proxy. The book, what-is-this and do-you-like paths go through a skills
 * proxy instead.
 */
package com.velrerix.sauron.api;

import java.util.HashMap;
import java.util.Map;

public class Constants {



	/**
	 * Several paths come in pairs with and without the /api prefix (face register, face track,
	 * take picture). The two forms are different strings and cannot be swapped for each other.
	 */
	public static final String SKILL_FACE_ANALYZE = "/api/face/analyze";
	public static final String SKILL_FACE_REGISTER = "/face/register";

	/** 人脸检测 */
	public static final String SKILL_FACE_DETECT = "/api/face/detect";
	/** 人脸识别 */
	public static final String SKILL_FACE_RECOGNIZE = "/api/face/recognize";
	/** 人脸跟踪*/
	public static final String SKILL_API_FACE_TRACK = "/api/face/track";
	/** 停止人脸跟踪*/
	public static final String SKILL_API_FACE_TRACK_STOP = "/api/face/track/stop";
	/** 人脸寻找*/
	public static final String SKILL_FACE_FIND = "/api/face/find";
	/** 暂停人脸寻找*/
	public static final String SKILL_FACE_FIND_PAUSE = "/api/face/find/pause";
	/** 停止人脸寻找*/
	public static final String SKILL_FACE_FIND_STOP = "/api/face/find/stop";
	/** 物体检测 */
	public static final String SKILL_API_OBJECT_DETECT = "/api/object/detect";
	/** 人脸注册 */
	public static final String SKILL_API_FACE_REGISTER = "/api/face/register";
	/** 停止上一个指令*/
	public static final String SKILL_API_STOP_COMMAND = "/api/command/stop";
	/** 开启代理 */
	public static final String SKILL_SAURON_PROXY_START = "/skill/sauron/proxy/start";
	/** 启动相机公共服务 */
	public static final String COMMON_CAMERA_SERVICE_START = "/common/camera/start";
	/** 这是什么 */
	public static final String SKILL_WHAT_IS_THIS = "/object/what_is_this";
	/** 你喜欢吗 */
	public static final String SKILL_DO_YOU_LIKE = "/object/do_you_like";
	/** 立即拍摄 */
	public static final String SKILL_TAKE_PICTURE_IMMEDIATELY = "/api/camera/take_picture_Immediately";
	/** 拍摄图片 */
	public static final String SKILL_API_TAKE_PICTURE = "/api/camera/take_a_picture";
	/**
	 * The unprefixed counterpart of SKILL_API_TAKE_PICTURE, a different path string.
	 */
	public static final String SKILL_TAKE_PICTURE = "/camera/take_a_picture";
	/** 停止全部 */
	public static final String SKILL_API_STOP_All= "/api/stop_all";
	/** 开启读书模式 */
	public static final String SKILL_BOOK_RECOGNIZE = "/book/recognition";
	/** 关闭读书模式 */
	public static final String SKILL_BOOK_RECOGNIZE_STOP = "/book/exit";
	/** 人脸跟踪*/
	public static final String SKILL_FACE_TRACK = "/face/track";
	/** 停止人脸跟踪*/
	public static final String SKILL_FACE_TRACK_STOP = "/face/track/stop";
	/** 人脸跟踪— onFaceChange回调*/
	public static final String EVENT_FACE_TRACK_ON_FACE_CHANGE = "/event/face/track/onFaceChange";
	/** 人脸跟踪— onFinish回调*/
	public static final String EVENT_FACE_TRACK_ON_FINISH = "/event/face/track/onFinish";
	/** 人脸寻找— onFaceChange回调*/
	public static final String EVENT_FACE_FIND_ON_FACE_CHANGE = "/event/face/find/onFaceChange";
	/** 人脸寻找— onFinish回调*/
	public static final String EVENT_FACE_FIND_ON_FINISH = "/event/face/find/onFinish";

	/**
	 * Tags for the list, insert, update, delete, exit and state-check operations. They are plain
	 * strings with no link to the path constants above.
	 */
	public static final String METHOD_LIST	= "method_list";
	public static final String METHOD_INSERT = "method_insert";
	public static final String METHOD_UPDATE = "method_update";
	public static final String METHOD_DELETE = "method_delete";
	public static final String METHOD_EXIT	 = "method_exit";
	public static final String METHOD_CHECK_STATE = "method_check_state";

	/** 启动失败对应的KEY 和ERROR CODE */
	public static final Map<String, Integer> skillStartFailMap = new HashMap<>();
	static {
		// Keys map to the busy codes in ErrorCode, and phone_call and phone_ring share
		// ERROR_ROBOT_BESY_CALL (13). Because faceRegisterMsg is keyed by the same numbers,
		// book_skills gives 11, which getRegisterError turns into the reading message. An absent
		// key makes get return null, not a code.
		skillStartFailMap.put("avatar", ErrorCode.ERROR_ROBOT_BESY_AVATAR);
		skillStartFailMap.put("book_skills", ErrorCode.ERROR_ROBOT_BESY_BOOK);
		skillStartFailMap.put("phone_call", ErrorCode.ERROR_ROBOT_BESY_CALL);
		skillStartFailMap.put("phone_ring", ErrorCode.ERROR_ROBOT_BESY_CALL);
		skillStartFailMap.put("codemaoagent", ErrorCode.ERROR_ROBOT_BESY_CODING);
        skillStartFailMap.put("lowPower", ErrorCode.ERROR_LOW_POWER);
	}
}
