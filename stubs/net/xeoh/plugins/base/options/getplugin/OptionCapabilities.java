/*
 * Stand-in for the plug-in framework the program was written against, which no package registry
 * here serves. It holds only what twine.Twine calls. See README.md, "stubs/".
 */
package net.xeoh.plugins.base.options.getplugin;

/**
 * The capabilities a plug-in asked for by PluginManager.getPlugin must all hold.
 */
public class OptionCapabilities {

    private final String[] capabilities;

    public OptionCapabilities(String... capabilities) {
        this.capabilities = capabilities;
    }

    public String[] getCapabilities() {
        return capabilities;
    }
}
