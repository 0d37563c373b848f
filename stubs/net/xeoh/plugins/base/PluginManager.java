/*
 * Stand-in for the plug-in framework the program was written against, which no package registry
 * here serves. It holds only what twine.Twine calls. See README.md, "stubs/".
 */
package net.xeoh.plugins.base;

import java.net.URI;

import net.xeoh.plugins.base.options.getplugin.OptionCapabilities;

/**
 * Loads plug-ins and hands them out by type and capabilities.
 */
public interface PluginManager {

    /**
     * Loads the plug-ins found at the given place: "classpath://*" looks on the program's own
     * class path, a folder URI loads every jar in that folder.
     */
    public void addPluginsFrom(URI url);

    /**
     * Returns the first loaded plug-in of the asked type that holds every asked capability, or
     * null when there is none.
     */
    public <P extends Plugin> P getPlugin(Class<P> plugin, OptionCapabilities... options);
}
