/*
 * String keys for the values carried inside Param Bundles, shared by the code that builds requests
 * and the code that reads responses. In the calls shown, ObjectDetectApi writes COMMON_TYPE,
 * COMMON_TIMEOUT and OBJECT_MODE, and BundleParamUtils writes COMMON_TIMEOUT. When ObjectDetectApi
 * reads responses, it uses a literal "result" key rather than one of these.
 */
package com.velrerix.sauron.api;

public class ParamKeys {

    // ---------common param

    /** ID **/
    public static final String FACE_ID = "id";
    /** ID **/
    public static final String FACE_IDS = "ids";
    /** 注册人脸的名字 **/
    public static final String FACE_NAME = "name";
    /** 目标ID **/
    public static final String FACE_USERID = "userId";
    /** 性别 **/
    public static final String FACE_GENDER = "gender";
    /** 是否需要跟踪 **/
    public static final String FACE_NEED_TRACK = "needTrack";

    /** 超时 **/
    public static final String COMMON_TIMEOUT = "timeout";
    /** 是否静默 **/
    public static final String COMMON_SILENCE = "silence";
    /** 查询结果 **/
    public static final String COMMON_LIST = "list";
    /** 分页：页码 **/
    public static final String COMMON_PAGE = "page";
    /** 分页：单页大小 **/
    public static final String COMMON_PAGE_SIZE = "pageSize";

    // 返回码
    public static final String COMMON_RESULT_CODE = "resultCode";
    /** 检测目标 **/
    public static final String COMMON_TYPE = "type";

    // 检测等级
    public static final String DETECT_LEVEL = "detectLevel";

    public static final String COMMAND_ID = "commandId";

    /**
     * 物体识别模式
     */
    public static final String OBJECT_MODE = "objectMode";

}
