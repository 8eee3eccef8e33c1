package com.calrorex.provider;

import android.content.ContentUris;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProviderContractTest {

    @Test
    public void tablesShareOneProviderAndAddressRowsById() {
        // Each row pairs a table's base URI with its URI for row 7, in the same order as paths
        // below.
        Uri[][] tables = {
                {ActionStore.Action.getContentUri(), ActionStore.Action.getContentUri(7)},
                {CustomizeActionStore.CustomizeAction.getContentUri(), CustomizeActionStore.CustomizeAction.getContentUri(7)},
                {BehaviorStore.Behavior.getContentUri(), BehaviorStore.Behavior.getContentUri(7)},
                {CustomizeBehaviorStore.CustomizeBehavior.getContentUri(), CustomizeBehaviorStore.CustomizeBehavior.getContentUri(7)},
                {ExpressStore.Express.getContentUri(), ExpressStore.Express.getContentUri(7)},
                {CustomizeExpressStore.CustomizeExpress.getContentUri(), CustomizeExpressStore.CustomizeExpress.getContentUri(7)},
        };
        String[] paths = {"action", "customize_action", "behavior", "customize_behavior", "express",
                "customize_express"};
        for (int i = 0; i < tables.length; i++) {
            // All six tables use ActionStore.AUTHORITY, so they share one provider.
            assertEquals("content://" + ActionStore.AUTHORITY + "/" + paths[i], tables[i][0].toString());
            // The row URI must equal the base URI with the id appended, not merely end in "/7".
            assertEquals(ContentUris.withAppendedId(tables[i][0], 7), tables[i][1]);
            // The id read back from the row URI is the 7 put in.
            assertEquals(7, ContentUris.parseId(tables[i][1]));
        }
    }
}
