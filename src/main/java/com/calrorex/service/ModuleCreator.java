/*
 * Single-method factory: create() returns the module instance of type M for its class.
 */
package com.calrorex.service;

/**
 * Makes an instance of module M. Declared per module class with ServiceModules.declare() and
 * looked up with ServiceModules.getModuleCreator(); a creator that needs a context takes
 * ServiceModules.appContext().
 */
public interface ModuleCreator<M> {

    M create();
}
