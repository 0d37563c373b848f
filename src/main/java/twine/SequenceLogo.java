package twine;

import java.awt.Color;
import java.util.HashMap;

/**
 * Builds the heights of a sequence logo. The height of each nucleotide in a column is its
 * frequency times the column's information content in bits. Rows are always A, C, G, T.
 */
public class SequenceLogo
    {

    // Member variables
    private float[][] sequenceLogoValues;
    // Colors
    public static final Color COLOR_A = Color.GREEN;
    public static final Color COLOR_C = Color.BLUE;
    public static final Color COLOR_G = Color.ORANGE;
    public static final Color COLOR_T = Color.RED;

    // Static methods
    public static SequenceLogo getSequenceLogoFromSequences(String[] sequences)
        {
        // Passing 0 observations means no small-sample correction is applied. An empty array
        // yields a null matrix, which the constructor turns into a logo with no values.
        return new SequenceLogo(convertSequenceArrayToPFM(sequences), 0);
        }
    
    // Public Methods

    /**
     * Sequence Logo constructor.  Generates the sequence logo based upon a
     * normalized position frequency matrix (that is to say, each column sums
     * up to 1).  Frequencies must be A, C, G, T in that order.
     *
     * @param frequencyMatrix - PFM with 4 rows and n columns
     * @param numSeqs - total number of observations.  (Can be set to 0, which
     * makes no correction.)
     */
    public SequenceLogo(float[][] frequencyMatrix, int numSeqs)
        {
        // Error re: passed-in frequencyMatrix
        if (frequencyMatrix == null
                || frequencyMatrix.length != 4
                || frequencyMatrix[0] == null
                || frequencyMatrix[0].length < 1)
            {
            // On bad input the values stay null, and getLogoLength reports 0. Only row 0 is
            // checked, so all four rows are assumed to be as long as it.
            return;
            }

        // Create a grouping of floats if everything's good.
        sequenceLogoValues = new float[frequencyMatrix.length][frequencyMatrix[0].length];
       
        // Nucleotide calculation loop
        for (int column = 0; column < frequencyMatrix[0].length; column++)
            {
            // Collect column into array
            float[] columnFrequencyData =
                    {
                    frequencyMatrix[0][column], frequencyMatrix[1][column],
                    frequencyMatrix[2][column], frequencyMatrix[3][column]
                    };

            // Uncertainty
            float uncertainty = calcUncertainty(columnFrequencyData);
            
            // Height for each nucleotide
            for (int row = 0; row < 4; row++)
                {
                // The same column uncertainty is applied to all four rows. Only the frequency
                // differs between them.
                sequenceLogoValues[row][column] =
                        calcHeight(frequencyMatrix[row][column], numSeqs, uncertainty);
                }
            } // for column


        } // SequenceLogo(float[][], int)

    /**
     * Converts an array of strings to a position frequency matrix. Each
     * sequence contributes a weight of 12 per position, split evenly across
     * the nucleotides an IUPAC ambiguity letter stands for; the columns are
     * then normalized.
     *
     * @param sequences - String array of sequences.  Shorter sequences only
     * contribute to their own positions.
     * @return - normalized position frequency matrix, or null if no sequences
     * were given
     */
    public static float[][] convertSequenceArrayToPFM(String[] sequences)
        {
        // Error-checking
        if (sequences.length == 0)
            {
            return null;
            }

     
        // Determine size of the sequences
        int longestSequence = 0;
        for (String sequence : sequences)
            {
            // The matrix is as wide as the longest sequence. Shorter sequences leave zero counts
            // in the columns past their end.
            longestSequence = (sequence.length() > longestSequence) ? sequence.length() : longestSequence;
            }
    
        // Weighted counts, 12 per sequence at each position
        float[][] pseudoPFM = new float[4][longestSequence];
        for (String sequence : sequences)
            {
            for (int pos = 0; pos < sequence.length(); pos++)
                {
                // Input is uppercased, so lowercase letters count the same. The weight 12 divides
                // evenly by 2, 3 and 4, so every ambiguity letter adds whole numbers that total
                // 12; for example R adds 6 to A and 6 to G. Any other character, such as a gap,
                // adds nothing.
                switch (Character.toUpperCase(sequence.charAt(pos)))
                    {
                    case 'A':
                        pseudoPFM[0][pos] += 12;
                        break;
                    case 'C':
                        pseudoPFM[1][pos] += 12;
                        break;
                    case 'G':
                        pseudoPFM[2][pos] += 12;
                        break;
                    case 'T':
                        pseudoPFM[3][pos] += 12;
                        break;
                        
                    case 'R':
                        pseudoPFM[0][pos] += 6;
                        pseudoPFM[2][pos] += 6;
                        break;
                    case 'Y':
                        pseudoPFM[1][pos] += 6;
                        pseudoPFM[3][pos] += 6;
                        break;
                    case 'M':
                        pseudoPFM[0][pos] += 6;
                        pseudoPFM[1][pos] += 6;
                        break;
                    case 'K':
                        pseudoPFM[2][pos] += 6;
                        pseudoPFM[3][pos] += 6;
                        break;
                    case 'W':
                        pseudoPFM[0][pos] += 6;
                        pseudoPFM[3][pos] += 6;
                        break;
                    case 'S':
                        pseudoPFM[1][pos] += 6;
                        pseudoPFM[2][pos] += 6;
                        break;
                    case 'B':
                        pseudoPFM[1][pos] += 4;
                        pseudoPFM[2][pos] += 4;
                        pseudoPFM[3][pos] += 4;
                        break;
                    case 'D':
                        pseudoPFM[0][pos] += 4;
                        pseudoPFM[2][pos] += 4;
                        pseudoPFM[3][pos] += 4;
                        break;
                    case 'H':
                        pseudoPFM[0][pos] += 4;
                        pseudoPFM[1][pos] += 4;
                        pseudoPFM[3][pos] += 4;
                        break;
                    case 'V':
                        pseudoPFM[0][pos] += 4;
                        pseudoPFM[1][pos] += 4;
                        pseudoPFM[2][pos] += 4;
                        break;
                    case 'N':
                        pseudoPFM[0][pos] += 3;
                        pseudoPFM[1][pos] += 3;
                        pseudoPFM[2][pos] += 3;
                        pseudoPFM[3][pos] += 3;
                        break;
                    default:
                        // Ignore characters
                        break;      
                    } // switch(letter)
                   System.out.println("Am I getting stuck on this letter:" + sequence.charAt(pos));
                }
            }
        // Normalize to 1 (call inherent method)
        return PWMMotif.normalizeFreqColumns(pseudoPFM);
        } // convertSequenceArrayToPFM(String[])

    /**
     * For example, a frequency of 0.5 in a column with 1 bit of information gives a height of 0.5.
     */
    private float calcHeight(float frequency, int numSeqs, float uncertainty)
        {
        // Information content for nucleotide
        float informationContent = calcInformationContent(frequency, numSeqs, uncertainty);
        // Height for the nucleotide is its frequency * the information content.
        float height = frequency * informationContent;
        return height;
        }

    /**
     * Four letters give at most log2(4) = 2 bits. For example, a column of [1,0,0,0] has 0
     * uncertainty and 2 bits of information, while a uniform column has 0. A nonzero correction
     * can push the result below 0.
     */
    private float calcInformationContent(float frequency, int numSeqs, float uncertainty)
        {

        // Corrected uncertainty
        float smallSampleCorrectionValue = calcSmallSampleCorrection(numSeqs);
        // Information Content = log2(n) - uncertainty (n=4)
        // (log2(n) = 2)
        float informationContent = 2 - (uncertainty + smallSampleCorrectionValue);
        return informationContent;
        }

    // Accepts the whole n=4 array of frequences as float.
    private float calcUncertainty(float[] columnFrequencyData)
        {
        float uncertainty = 0.0f;

        // Each nucleotide needs to contribute to uncertainty
        for (float frequency : columnFrequencyData)
            {
            uncertainty += frequency * (float) calcLog2(frequency);
            }
        
        // The logs of frequencies of 1 or less are 0 or negative, so the sum is negated to make it
        // positive.
        uncertainty *= -1f;
        return uncertainty;
        }

    // = log base 10 / log10(2)

    private double calcLog2(double value)
        {
        // log10(0) is negative infinity, and 0 times infinity is NaN. Returning the smallest
        // positive double makes a zero frequency contribute exactly 0 to the entropy instead.
        if (value == 0)
            {
            // Warning to console if value was zero.
            System.out.println("Zero frequency.");
            return Double.MIN_VALUE;
            }
        // This uses the change-of-base rule. For example, log2(0.25) = -0.602 / 0.301 = -2.
        double logOf2 = Math.log10(2);
        double logOfValue = Math.log10(value);
        return logOfValue / logOf2;
        }

    private float calcSmallSampleCorrection(int numSeqs)
        {
        // No seqs, no correction
        if (numSeqs == 0)
            {
            return 0;
            }

        // Small sample correction: (size - 1) / (2 * ln(2) * numSeqs)
        int size = 4; // Always going to be 4

        // For example, 10 sequences give 3 / (2 × 0.693 × 10) = 0.216 bits.
        float correctionValue = (float) ((size - 1) / (2 * Math.log(2) * numSeqs));
        return correctionValue;

        }

    public float[][] getSequenceLogoValues()
        {
        return sequenceLogoValues;
        }

    public int getLogoLength()
        {
        // Only row 0 is checked, and a logo built from bad input reports a length of 0.
        if (sequenceLogoValues == null
                || sequenceLogoValues[0].length < 1)
            {
            return 0;
            }
        else
            {
            return sequenceLogoValues[0].length;
            }
        }

    /**
     * This returns a new array holding the four heights of one column, or null if the column is
     * out of range.
     */
    public float[] getSequenceLogoValues(int column)
        {
        int logoLength = getLogoLength();
        if (column >= 0 && column < logoLength)
            {
            float[] returnArray = new float[4];
            for (int row = 0; row < 4; row++)
                {
                returnArray[row] = sequenceLogoValues[row][column];
                }
            return returnArray;
            }
        else
            {
            return null;
            }
        }

    /**
     * Maps each nonzero height to its letter, so letters with a height of 0 are left out and the
     * map may hold fewer than four entries. HashMap keeps no order, so callers that stack letters
     * by height must sort the keys themselves.
     */
    public HashMap<Float, Character> getSequenceLogoValuesHashMap(int column)
        {
        HashMap<Float, Character> returnMap = new HashMap<Float, Character>();

        float[] sequenceLogoValues = getSequenceLogoValues(column);
        if (sequenceLogoValues == null)
            {
            System.out.printf("in getSequenceLogoValuesHashMap, column %d was incorrect%n",
                    column);
            return null;
            }
        for (int row = 0; row < 4; row++)
            {
            if (sequenceLogoValues[row] != 0f)
                {
                // Figure out if this number's already been used.  While it has, increment by tiny amount
                while (returnMap.containsKey(sequenceLogoValues[row]))
                    {
                    // Equal heights would overwrite each other as keys, so later rows are nudged
                    // up until their key is unique. For example, A and C both at 0.5 become 0.5
                    // and 0.5001. Only the local copy is changed, not the stored values.
                    sequenceLogoValues[row] += 0.0001f;
                    }

                Character currentChar;
                switch (row)
                    {
                    case 0:
                        currentChar = 'A';
                        break;
                    case 1:
                        currentChar = 'C';
                        break;
                    case 2:
                        currentChar = 'G';
                        break;
                    case 3:
                        currentChar = 'T';
                        break;
                    default:
                        // row only runs from 0 to 3, so this branch is never taken.
                        currentChar = 'N';
                        break;

                    } // Switch row

                // Add current Float:Character mapping!
                returnMap.put(sequenceLogoValues[row], currentChar);
                } // case where height>0

            } // for row
        return returnMap;
        } // getSequenceLogoValuesHashMap()


    } // SequenceLogo Class
