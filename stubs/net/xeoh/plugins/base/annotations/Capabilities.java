/*
 * Stand-in for the plug-in framework the program was written against, which no package registry
 * here serves. See README.md, "stubs/".
 */
package net.xeoh.plugins.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the one method of a plug-in, taking no arguments and returning String[], that states the
 * plug-in's capabilities, e.g. "pluginName:Reverse".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Capabilities {
}
