/*
 * Stand-in for the plug-in framework the program was written against, which no package registry
 * here serves. It holds only what twine.Twine calls. See README.md, "stubs/".
 */
package net.xeoh.plugins.base.util;

import java.util.Collection;

import net.xeoh.plugins.base.Plugin;
import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.impl.PluginManagerFactory;

/**
 * Helper over a PluginManager made by PluginManagerFactory.
 */
public class PluginManagerUtil {

    private final PluginManager pluginManager;

    public PluginManagerUtil(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    /**
     * Every loaded plug-in of the given type, in load order.
     */
    public <P extends Plugin> Collection<P> getPlugins(Class<P> plugin) {
        return ((PluginManagerFactory.ServiceLoaderPluginManager) pluginManager).getPlugins(plugin);
    }
}
