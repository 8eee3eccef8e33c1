/*
 * Integer error codes with English messages, in three groups: general call failures (timeout,
 * network, parameter, and 403, 404 and 500), face-registration and busy states numbered 1 to 15,
 * and camera-service failures from 2500. getMessage maps the general group through a switch, and
 * getRegisterError maps the 1 to 15 group through the faceRegisterMsg table. The camera group has
 * no message lookup here. ObjectDetectApi reports response-parsing failures with INTERNAL_ERROR.
 */
package com.velrerix.sauron.api;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ErrorCode {

	/**
	 * 超时
	 */
	public static final int TIME_OUT = 1600;
	/**
	 * 网络异常
	 */
	public static final int NETWORK_ERROR  = 1700;
	/**
	 * 参数错误
	 */
	public static final int PARAM_ERROR  = 1800;
	/**
	 * 服务器错误
	 */
	public static final int INTERNAL_ERROR = 500;

	/**
	 * 无权限
	 */
	public static final int FORBIDDEN = 403;

	/**
	 * 未找到
	 */
	public static final int NOT_FOUND = 404;

	/**
	 * Codes without a case, such as PARAM_ERROR 1800 or any camera code, keep the default "Unknown
	 * Reason.", the same text INTERNAL_ERROR returns.
	 */
	public static String getMessage(int code){
		String msg = "Unknown Reason.";
		switch (code) {
			case TIME_OUT:
				msg = "Time Out. ";
				break;
			case NETWORK_ERROR:
				msg = "Network Error.";
				break;
			case INTERNAL_ERROR:
				msg = "Unknown Reason.";
				break;
			case FORBIDDEN:
				msg = "No Right Access.";
				break;
			case NOT_FOUND:
				msg = "Not Found.";
				break;
		}
		return msg;
	}

	/** 用户注册错误码 */
	public static final int	ERROR_NO_FOUND			 = 1;
	/**
	 * Values 1 to 15 are also keys of faceRegisterMsg, so each of these constants has a message
	 * there. Key 0 is a success entry with no constant.
	 */
	public static final int	ERROR_REGISTERED	  	 = 2;
	public static final int	ERROR_COUNT_LIMIT		 = 3;
	public static final int	ERROR_REGISTER_FAIL		 = 4;
	public static final int	ERROR_STATE		 		 = 5;
	public static final int	ERROR_TOO_MANY		 	 = 6;
	public static final int	ERROR_INTERRUPT		 	 = 7;
	public static final int	ERROR_LOW_POWER		 	 = 8;
	public static final int	ERROR_NET_DISCONNECT	 = 9;
	public static final int	ERROR_ROBOT_BESY	 	 = 10;
	public static final int	ERROR_ROBOT_BESY_BOOK    = 11;
	public static final int	ERROR_ROBOT_BESY_AVATAR  = 12;
	public static final int	ERROR_ROBOT_BESY_CALL    = 13;
	public static final int	ERROR_ROBOT_BESY_CODING  = 14;
	public static final int	ERROR_ROBOT_BESY_JIMICAR = 15;

	/**
	 * A code missing from the table gives null, which isEmpty treats as empty. So 16 or -1 returns
	 * "fail", while 0 returns "success".
	 */
	public static String getRegisterError(int code){
		String msg = faceRegisterMsg.get(code);
		if (TextUtils.isEmpty(msg)) {
			msg= "fail";
		}
		return msg;
	}

	/**
	 * Filled once by the static block below. The busy codes 10 to 15 are the same numbers that
	 * Constants.skillStartFailMap hands out.
	 */
	public static final Map<Integer, String> faceRegisterMsg= new HashMap<>();
	static {
	    /*  face-专属错误码*/
	  	faceRegisterMsg.put(0,  "success");
	  	faceRegisterMsg.put(1,  "No human face detected. Please look at Mini's eyes and don't shimmy.");
	  	faceRegisterMsg.put(2,  "Unable to record the same face more than once. Please try again later.");
	  	faceRegisterMsg.put(3,  "Face data quantity has reached the maximum limit. Please try again later.");
	  	faceRegisterMsg.put(4,  "Face collection has failed. Please try again later.");
	  	faceRegisterMsg.put(5,  "Mini is recording someone else's face data. Please try again later.");
	  	faceRegisterMsg.put(6,  "Too many faces detected. Please try again later.");
	  	faceRegisterMsg.put(7,  "Face recording has been interrupted. Please try again later.");
	  	faceRegisterMsg.put(8,  "Mini is low on battery. Cannot add new friends .");
	  	faceRegisterMsg.put(9,  "Network error. Please try again later .");
	  	faceRegisterMsg.put(10, "Mini is performing some amazing skills. Try again in a while.");
	    faceRegisterMsg.put(11, "Mini is reading ,try it later .");
		faceRegisterMsg.put(12,"Mini_is under_surveillance");
		faceRegisterMsg.put(13,"Mini is on Call .");
		faceRegisterMsg.put(14,"Mini is on Code Mode .");
		faceRegisterMsg.put(15,"Mini is Driving car .");
	}

	/** 摄像头服务错误码 */
	public static final int	ERROR_CAMERA_STORAGE_FULL 	 = 2500;
	/**
	 * No message is registered for this range, so both lookups return their fallback text.
	 */
	public static final int	ERROR_CAMERA_STAND_FAIL		 = 2501;
	public static final int	ERROR_CAMERA_INTERRUPT		 = 2502;
	public static final int	ERROR_CAMERA_KEDDING	  	 = 2503;
	public static final int	ERROR_CAMERA_OPEN_FAIL		 = 2504;
	public static final int	ERROR_CAMERA_COVERED		 = 2505;

}
