/*
 * Checked exception with one fixed message, so callers must catch or declare it.
 */
package com.calrorex.service;

/**
 * Thrown by ServiceModules.getModuleCreator() for a module class that was never declared.
 */
public class ModuleNotFoundException extends Exception {

    public ModuleNotFoundException() {
        super("Module not declared.");
    }
}
