/*
 * Gives the content URIs and column names for the expression table, at path express under the
 * shared provider authority. Its columns hold an expression's id, name, description, duration,
 * frames, format, intrinsic width and file path.
 */
package com.calrorex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ExpressStore {

    private ExpressStore() {
    }

    static final String AUTHORITY = "com.calrorex.providers.action";

    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY;

    public static final class Express {

        private Express() {
        }

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/express");
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/express/" + id);
        }

        /**
         * The same column strings appear in CustomizeExpressStore, so a row can be read with
         * either constant set.
         */
        public interface Columns extends BaseColumns {

            /**
             * EXPRESS_ID
             * <P>TEXT</P>
             */
            String EXPRESS_ID = "express_id";

            /**
             * EXPRESS_NAME
             * <P>TEXT</P>
             */
            String EXPRESS_NAME = "express_name";

            /**
             * EXPRESS_DESC
             * <P>TEXT</P>
             */
            String EXPRESS_DESC = "express_desc";

            /**
             * DURATION
             *
             */
            String DURATION = "duration";

            /**
             * FRAMES
             *
             */
            String FRAMES = "frames";

            /**
             * FORMAT
             *
             */
            String FORMAT = "format";

            /**
             * INTRINSIC_WIDTH
             *
             */
            String INTRINSIC_WIDTH = "intrinsic_width";

            /**
             * FILE_PATH
             *
             */
            String FILE_PATH = "file_path";
        }
    }
}
