/*
 * Checks the ServiceModules lifecycle in one test: appContext throws before initialize, initialize
 * keeps the application, and each module class is declared once and then looked up by class.
 */
package com.calrorex.service;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ServiceModulesTest {

    @Test
    public void declaresAndFindsModulesOnceInitialized() throws Exception {
        // Another test may have initialized it already; start from the state of a fresh process.
        ReflectionHelpers.setStaticField(ServiceModules.class, "sAppContext", null);
        try {
            ServiceModules.appContext();
            fail("used before initialize");
        } catch (IllegalStateException expected) {
        }

        android.app.Application app = RuntimeEnvironment.getApplication();
        ServiceModules.initialize(app);
        // A second initialize with the base context leaves appContext as the Application, as the
        // assertSame below shows.
        ServiceModules.initialize(app.getBaseContext());
        assertSame(app, ServiceModules.appContext());

        ServiceModules.declare(StringBuilder.class, new ModuleCreator<StringBuilder>() {
            @Override
            public StringBuilder create() {
                return new StringBuilder("module");
            }
        });
        assertEquals("module", ServiceModules.getModuleCreator(StringBuilder.class).create().toString());
        try {
            // Declaring an already declared class throws IllegalStateException; the null creator
            // passed here is never used.
            ServiceModules.declare(StringBuilder.class, null);
            fail("declared twice");
        } catch (IllegalStateException expected) {
        }
        try {
            // An undeclared class throws ModuleNotFoundException rather than returning null.
            ServiceModules.getModuleCreator(Integer.class);
            fail("not declared");
        } catch (ModuleNotFoundException expected) {
        }
    }
}
