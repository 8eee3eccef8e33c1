/*
 * Gives the content URIs and column names for the customized-expression table, at path
 * customize_express under the shared provider authority. The column strings match those of
 * ExpressStore. This class is not declared final, unlike the other stores, but its private
 * constructor still blocks outside instantiation.
 */
package com.calrorex.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class CustomizeExpressStore {

    private CustomizeExpressStore() {
    }

    static final String AUTHORITY = "com.calrorex.providers.action";

    private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY;

    public static final class CustomizeExpress {

        private CustomizeExpress() {
        }

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/customize_express");
        }

        public static Uri getContentUri(long id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "/customize_express/" + id);
        }

        /**
         * Unlike the ID, name and description entries, DURATION, FRAMES, FORMAT, INTRINSIC_WIDTH
         * and FILE_PATH have no documented column type.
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
