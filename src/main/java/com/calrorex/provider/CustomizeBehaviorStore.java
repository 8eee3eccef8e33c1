/*
 * Gives the content URIs and column names for the customized-behavior table, at path
 * customize_behavior under the shared provider authority. The id overload of getContentUri appends
 * the id as a path segment for one row.
 */
package com.calrorex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CustomizeBehaviorStore {

    private CustomizeBehaviorStore() {
    }

    static final String AUTHORITY = "com.calrorex.providers.action";

    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY;

    public static final class CustomizeBehavior {

        private CustomizeBehavior() {
        }

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/customize_behavior");
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/customize_behavior/" + id);
        }

        /**
         * These are the same column strings as BehaviorStore, with the description constant named
         * BEHAVIOR_DESC rather than DESC.
         */
        public interface Columns extends BaseColumns {

            /**
             * BEHAVIOR_ID
             * <P>TEXT</P>
             */
            String BEHAVIOR_ID = "behavior_id";

            /**
             * BEHAVIOR_NAME
             * <P>TEXT</P>
             */
            String BEHAVIOR_NAME = "behavior_name";

            /**
             * BEHAVIOR_DESC
             * <P>TEXT</P>
             */
            String BEHAVIOR_DESC = "behavior_desc";

            /**
             * FILE_PATH
             *
             */
            String FILE_PATH = "file_path";

            /**
             * dangerous
             *
             */
            String DANGEROUS = "dangerous";
        }
    }
}
