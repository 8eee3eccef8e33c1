/*
 * Gives the content URIs and column names for the behavior table, under the same authority as the
 * action store. The id overload of getContentUri appends the id as a path segment to address a
 * single row.
 */
package com.calrorex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BehaviorStore {

    private BehaviorStore() {
    }

    /**
     * This field is package-private, unlike ActionStore's public one, so code outside the package
     * can't read it through this class.
     */
    static final String AUTHORITY = "com.calrorex.providers.action";

    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY;

    public static final class Behavior {

        private Behavior() {
        }

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/behavior");
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/behavior/" + id);
        }

        /**
         * The description column is named DESC here but still maps to behavior_desc, the same
         * string CustomizeBehaviorStore uses.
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
            String DESC = "behavior_desc";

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
