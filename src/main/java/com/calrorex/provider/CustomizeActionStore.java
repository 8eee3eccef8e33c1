/*
 * Gives the content URIs and column names for the customized-action table, at path
 * customize_action under the shared provider authority. Its columns repeat the action columns of
 * ActionStore, using the same strings, but have no FILE_PATH or DOMAIN entries. The id overload of
 * getContentUri appends the id as a path segment to address a single row.
 */
package com.calrorex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 自定义动作文件存更信息表
 */
public final class CustomizeActionStore {

    private CustomizeActionStore() {
    }

    /**
     * The authority is private here, so callers build URIs only through getContentUri; the string
     * matches the other stores.
     */
    private static final String AUTHORITY = "com.calrorex.providers.action";

    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY;

    public static final class CustomizeAction {

        private CustomizeAction() {
        }

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/customize_action");
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/customize_action/" + id);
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
             * Maps to the same motor_ids column string as ActionStore.
             */
            String REQUIRED_MOTORS = "motor_ids";
        }
    }
}
