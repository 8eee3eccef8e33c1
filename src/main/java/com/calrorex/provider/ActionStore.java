/*
 * Gives the content URIs and column names for the action table under the provider authority.
 * Action.getContentUri returns the collection URI, and the overload with an id appends that id as
 * a final path segment to address one row. Columns extends BaseColumns, so the standard _ID and
 * _COUNT names are available alongside the action fields.
 */
package com.calrorex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 动作文件存更信息表
 */
public final class ActionStore {

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private ActionStore() {
    }

    /**
     * The other store classes use the same authority string, so all their tables are reached
     * through one provider.
     */
    public static final String AUTHORITY = "com.calrorex.providers.action";

    /**
     * There is no trailing slash here, so each path built below starts with "/".
     */
    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY;

    public static final class Action {

        private Action() {
        }

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/action");
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/action/" + id);
        }

        public interface Columns extends BaseColumns {

            /**
             * ACTION_ID
             * <P>TEXT</P>
             */
            String ACTION_ID = "action_id";

            /**
             * ACTION_NAME
             * <P>TEXT</P>
             */
            String ACTION_NAME = "action_name";

            /**
             * ACTION_DESC
             * <P>TEXT</P>
             */
            String ACTION_DESC = "action_desc";

            /**
             * ACTION_TYPE
             * <P>INT</P>
             */
            String ACTION_TYPE = "action_type";

            /**
             * ACTION_TIME
             * <P>LONG</P>
             */
            String ACTION_TIME = "action_time";

            /**
             * PROTOCOL_VERSION
             * <P>String</P>
             */
            String PROTOCOL_VERSION = "protocol_version";

            /**
             * PROTOCOL_HEADER
             * <P>String</P>
             */
            String PROTOCOL_HEADER = "protocol_header";

            /**
             * UNSAFE_ACTION
             * <P>int</P>
             */
            String UNSAFE_ACTION = "unsafe_action";
            /**
             * The stored column name is motor_ids, not the constant's name, and
             * CustomizeActionStore uses the same string.
             */
            String REQUIRED_MOTORS = "motor_ids";

            /**
             * FILE_PATH
             * <P>String</p>
             */
            String FILE_PATH = "file_path";
            /**
             * domain
             */
            String DOMAIN = "domain";
        }
    }
}
