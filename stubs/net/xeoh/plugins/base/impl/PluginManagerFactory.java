/*
 * Stand-in for the plug-in framework the program was written against, which no package registry
 * here serves. It holds only what twine.Twine calls. See README.md, "stubs/".
 */
package net.xeoh.plugins.base.impl;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import net.xeoh.plugins.base.Plugin;
import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.annotations.Capabilities;
import net.xeoh.plugins.base.options.getplugin.OptionCapabilities;

public class PluginManagerFactory {

    public static PluginManager createPluginManager() {
        return new ServiceLoaderPluginManager();
    }

    /**
     * Finds plug-ins with java.util.ServiceLoader over net.xeoh.plugins.base.Plugin. A plug-in
     * class is loaded once, however many places list it.
     */
    public static class ServiceLoaderPluginManager implements PluginManager {

        private final List<Plugin> plugins = new LinkedList<Plugin>();
        private final HashSet<String> loadedClassNames = new HashSet<String>();

        public void addPluginsFrom(URI url) {
            ClassLoader programLoader = PluginManagerFactory.class.getClassLoader();
            if ("classpath".equals(url.getScheme())) {
                load(programLoader);
                return;
            }
            File place = new File(url);
            File[] jars = place.isDirectory()
                    ? place.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"))
                    : new File[]{place};
            if (jars == null || jars.length == 0 || !jars[0].exists()) {
                return;
            }
            Arrays.sort(jars);
            URL[] jarUrls = new URL[jars.length];
            try {
                for (int i = 0; i < jars.length; i++) {
                    jarUrls[i] = jars[i].toURI().toURL();
                }
            } catch (MalformedURLException ex) {
                System.err.println("Couldn't read plug-in jar: " + ex);
                return;
            }
            // The jars' classes see the program's classes through the parent loader.
            load(new URLClassLoader(jarUrls, programLoader));
        }

        private void load(ClassLoader loader) {
            try {
                // This stub finds plug-ins only through META-INF/services listings read by
                // ServiceLoader, unlike JSPF, which scans the class path or the given jars for
                // classes annotated @PluginImplementation.
                for (Plugin plugin : ServiceLoader.load(Plugin.class, loader)) {
                    if (loadedClassNames.add(plugin.getClass().getName())) {
                        plugins.add(plugin);
                    }
                }
            } catch (ServiceConfigurationError ex) {
                System.err.println("Couldn't load a plug-in: " + ex);
            }
        }

        public <P extends Plugin> P getPlugin(Class<P> plugin, OptionCapabilities... options) {
            for (P candidate : getPlugins(plugin)) {
                List<String> held = Arrays.asList(getCapabilities(candidate));
                boolean holdsAll = true;
                for (OptionCapabilities option : options) {
                    holdsAll = holdsAll && held.containsAll(Arrays.asList(option.getCapabilities()));
                }
                if (holdsAll) {
                    return candidate;
                }
            }
            return null;
        }

        public <P extends Plugin> Collection<P> getPlugins(Class<P> plugin) {
            Collection<P> matching = new ArrayList<P>();
            for (Plugin candidate : plugins) {
                if (plugin.isInstance(candidate)) {
                    matching.add(plugin.cast(candidate));
                }
            }
            return matching;
        }

        /**
         * The capabilities a plug-in states through its one method marked @Capabilities, or none.
         */
        private static String[] getCapabilities(Plugin plugin) {
            for (Method method : plugin.getClass().getMethods()) {
                if (method.isAnnotationPresent(Capabilities.class)) {
                    try {
                        return (String[]) method.invoke(plugin);
                    } catch (ReflectiveOperationException ex) {
                        System.err.println("Couldn't read plug-in capabilities: " + ex);
                    }
                }
            }
            return new String[0];
        }
    }
}
