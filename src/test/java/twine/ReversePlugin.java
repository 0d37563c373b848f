package twine;

import AlignedSequencePlugin.AlignedSequencePlugin_2;
import net.xeoh.plugins.base.annotations.Capabilities;

/**
 * A plug-in for the tests, found on the class path: it returns every alignment it gets as its
 * reverse complement, named after it with "_rev".
 */
public class ReversePlugin implements AlignedSequencePlugin_2 {

    public String getPluginName() {
        return "Reverse";
    }

    @Capabilities
    public String[] capabilities() {
        return new String[]{"pluginName:" + getPluginName()};
    }

    public AlignedSequence[] manipAlignedSequence(AlignedSequence[] alignedSequences) {
        AlignedSequence[] reversed = new AlignedSequence[alignedSequences.length];
        for (int i = 0; i < alignedSequences.length; i++) {
            AlignedSequence alignment = alignedSequences[i];
            StringBuilder fasta = new StringBuilder();
            for (String species : alignment.getSpeciesLabels()) {
                fasta.append('>').append(species).append('\n')
                        .append(Motif.revComp(alignment.getSequenceData(species))).append('\n');
            }
            reversed[i] = new AlignedSequence(alignment.getSequenceName() + "_rev", fasta.toString(),
                    alignment.getMotifMap());
        }
        return reversed;
    }

    /**
     * Found only through a jar in plugins/, whose service list names it.
     */
    public static class FromFolder extends ReversePlugin {

        @Override
        public String getPluginName() {
            return "Reverse from folder";
        }
    }
}
