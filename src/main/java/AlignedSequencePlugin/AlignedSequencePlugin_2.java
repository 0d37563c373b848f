package AlignedSequencePlugin;

import net.xeoh.plugins.base.Plugin;

import twine.AlignedSequence;

/**
 * A plug-in that works on the open alignments. Its menu item in the Plugins menu is named by
 * getPluginName(), and the program finds the plug-in again by the capability
 * "pluginName:" + getPluginName(), which the plug-in must state with a method marked
 * net.xeoh.plugins.base.annotations.Capabilities.
 */
public interface AlignedSequencePlugin_2 extends Plugin {

    public String getPluginName();

    /**
     * Gets all open alignments; every alignment returned is opened like a newly read file.
     */
    public AlignedSequence[] manipAlignedSequence(AlignedSequence[] alignedSequences);
}
