/*
 * Stand-in for the plug-in framework the program was written against, which no package registry
 * here serves. It holds only what twine.Twine calls. See README.md, "stubs/".
 */
package net.xeoh.plugins.base;

/**
 * Marker interface of every plug-in. A plug-in jar lists its classes in
 * META-INF/services/net.xeoh.plugins.base.Plugin, which is how the manager finds them.
 */
public interface Plugin {
}
