/*
 * Holds a position weight matrix with one row for each nucleotide (A, C, G, T in that order) and
 * one column for each motif position, and scores DNA strings against it. A sequence scores as the
 * product of its per-position matrix values, and it matches when that product reaches the
 * threshold, first on the given strand and then on the reverse complement. Every constructor sends
 * its matrix through initPWM, which caches the best and worst possible products once. Those cached
 * values are later used by setThreshold to clamp new thresholds. Static helpers parse matrices
 * from comma lists or whitespace tables, turn counts into frequencies, and write matrices back out
 * in forms the parsers read.
 */
package twine;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

public class PWMMotif extends Motif 
{
    
    /**
     * Row index is the nucleotide and column index is the position, so the column count is the
     * motif length.
     */
    private float[][] positionWeightMatrix;
    /**
     * Both cached scores are computed once in initPWM, so editing the array returned by getPWM
     * leaves them stale.
     */
    private float bestScore;
    private float worstScore;
    private float threshold;
    
    public PWMMotif(String mName, String pwmString, Color mColor, float threshold) 
    {
        // Length 0 is passed here because the matrix is not parsed yet; getMotifLength reads the
        // real length from the matrix columns instead.
        super(PWM_TYPE, mName, 0, mColor);
        
        initPWM(parseFourLinePWMString(pwmString), threshold);
    }
    
    public PWMMotif(String mName, float[][] pwm, Color mColor, float threshold) 
    {
        super(PWM_TYPE, mName, pwm[0].length, mColor);
        
        initPWM(pwm, threshold);
    }
    
    /**
     * Returns null when the name or the matrix cannot be parsed. A missing colour falls back to
     * black, and a bad threshold falls back to 0. Drift and cons-only are applied after
     * construction.
     */
    public static PWMMotif makePWMMotifFromStringHashMap(HashMap<String, String> pwmMotifStringHashMap)
    {        
        String motifName = Motif.parseMotifNameString(pwmMotifStringHashMap.get("MOTIF_NAME"));
        
        //check to see if the string was parseable
        if (motifName == null)
        {
            return null;
        }
        else
        {
            float[][] motifMatrix = parseMotifMatrixString(pwmMotifStringHashMap.get("MOTIF_MATRIX"));
            
            //final check to make sure that parse was good.
            if (motifMatrix==null || motifMatrix.length < 1)
            {
                return null;
            }
            else
            {
                Color motifColor = Motif.parseMotifColorString(pwmMotifStringHashMap.get("MOTIF_COLOR"));
                if (motifColor==null)
                {
                    motifColor = Color.BLACK;
                }
                float motifThreshold = parseMotifThresholdString(pwmMotifStringHashMap.get("MOTIF_THRESHOLD"));
                
                // The constructor stores the threshold as given, without the clamping that
                // setThreshold applies.
                PWMMotif returnPWMMotif = new PWMMotif(motifName, motifMatrix, motifColor, motifThreshold);
                
                int motifDrift = Motif.parseMotifDriftString(pwmMotifStringHashMap.get("MOTIF_DRIFT"));
                boolean motifConsOnly = Motif.parseMotifConsOnlyString(pwmMotifStringHashMap.get("MOTIF_CONS_ONLY"));

                returnPWMMotif.setDriftAllowed(motifDrift);
                returnPWMMotif.setConsOnly(motifConsOnly);

                return returnPWMMotif;
            }
        }
    }
    
    public int getMotifLength()
    {
        return positionWeightMatrix[0].length;
    }
    
    public PWMMotif(String mName, int[][] countMatrix, Color mColor, float threshold) 
    {
        super(PWM_TYPE, mName, countMatrix[0].length, mColor);
        initPWM(convertCountsToFreqs(countMatrix), threshold);
    }

    private void initPWM(float[][] pwm, float threshold)
    {
        this.positionWeightMatrix=pwm;
        this.threshold = threshold;
        this.bestScore = calcBestScore(positionWeightMatrix);
        this.worstScore = calcWorstScore(positionWeightMatrix);
        
    }
    
    /**
     * Writes row by row, which is the order parseMotifMatrixString expects. The trailing comma is
     * stripped so the split does not produce an extra element.
     */
    public String getMotifMatrixAsParseableString()
    {
        StringBuilder pwmSB = new StringBuilder();
        for (float[] pwmRow : positionWeightMatrix)
        {
            for (float pwmFloat : pwmRow)
            {
                pwmSB.append(pwmFloat).append(",");
            }
        }
        return pwmSB.toString().replaceFirst(",$", "");
    }
    
    public static float[][] parseMotifMatrixString(String matrixString)
    {
        String[] matrixElementStrings = matrixString.split(",");
        int motifLength = matrixElementStrings.length / 4;
        // Fewer than four values, or a count that is not a multiple of four, cannot fill one column
        // for each nucleotide, so null is returned.
        if (motifLength < 1 || matrixElementStrings.length % 4 != 0)
        {
            return null;
        }
        else
        {
            // Values fill whole rows in order: with 8 values motifLength is 2, so i=5 gives row
            // 5/2=2 (G) and column 5%2=1.
            float[][] returnArray = new float[4][motifLength];
            for (int i = 0; i < matrixElementStrings.length; i++)
            {
                try {
                    returnArray[i / motifLength][i % motifLength] = Float.parseFloat(matrixElementStrings[i]);
                } catch (NumberFormatException nfe) {
                    System.err.println("Couldn't parse motif matrix string:"+nfe.toString()); 
                    return null;
                }
            }
            return returnArray;
        }
    }
    
    /**
     * Takes the string of nucleotides (can be a window view or a region) and check to see if it matches.
     * @param nucSequence must not be longer than the motifLength or you'll get an error.  also, should be "ACTG" only.
     * @return 1 if the PWM matches this region, -1 if the reverse complement matches 0 if no match
     */
    public int isMatch(String nucSequence)
    {
        // Starting at 1 makes an empty string score 1, which passes any threshold up to 1.
        float matchScore = 1.0f;
        for (int nucPos = 0; nucPos < nucSequence.length(); nucPos++)
        {
            matchScore = matchScore * getNucScore(nucSequence.charAt(nucPos), nucPos);
            
            //if the matchScore is already under the threshold, no point in continuing
            if (matchScore < this.threshold)
            {
                break;
            }
        }

        // Example: with threshold 0.1 and position values 0.5, 0.5 and 0.5, the product is 0.125,
        // so this returns forward. The forward strand is tested first, so a string matching both
        // strands reports forward.
        if (matchScore >= this.threshold)
        {
            return Match.FORWARD_ORIENTATION;
        }
        else
        {
            // The reverse complement is scored against the same columns from position 0, so it is
            // compared to the motif read left to right.
            nucSequence = revComp(nucSequence);
            matchScore = 1.0f;
            for (int nucPos = 0; nucPos < nucSequence.length(); nucPos++)
            {
                matchScore = matchScore * getNucScore(nucSequence.charAt(nucPos), nucPos);

                //if the matchScore is already under the threshold, no point in continuing
                if (matchScore < this.threshold)
                {
                    break;
                }
            }
            if (matchScore >= this.threshold)
            {
                return Match.REVERSE_ORIENTATION;
            }
            else
            {
                return Match.NO_MATCH;
            }
        }
    }
    
    /**
     * Transposes the matrix, for example turning a positions-by-nucleotides table into the
     * nucleotide-row layout used here. The width comes from the first row, so all rows must have
     * at least that many entries.
     */
    public static float[][] rotateMatrix(float[][] originalMatrix)
    {
        if (originalMatrix == null || originalMatrix.length < 1 || originalMatrix[0].length < 1)
        {
            return null;
        }
        else
        {
            float[][] rotatedMatrix = new float[originalMatrix[0].length][originalMatrix.length];
            for (int i=0; i < originalMatrix.length; i++)
            {
                for (int j=0; j < originalMatrix[i].length; j++)
                {
                    rotatedMatrix[j][i] = originalMatrix[i][j];
                }
            }
            return rotatedMatrix;
        }
    }
    
    /**
     * returns a score from 0 to 1.  If the char is not one of "ACGT" or "acgt" then the response will be 0
     * @param nuc the nucleotide
     * @param nucPos the position within the motif
     * @return the matrix value for this nucleotide at this position
     */
    public float getNucScore(char nuc, int nucPos)
    {
        int nucArrayRow = 0;
        switch (nuc)
        {
            // This row order must match the row order of parsed matrices and the labels in
            // printPWM.
            case 'A': case 'a': nucArrayRow=0; break;
            case 'C': case 'c': nucArrayRow=1; break;
            case 'G': case 'g': nucArrayRow=2; break;
            case 'T': case 't': nucArrayRow=3; break;
            default: nucArrayRow= -1; break;
        }
        if (nucArrayRow < 0)
        {
            return 0.0f;
        }
        else
        {
            return this.positionWeightMatrix[nucArrayRow][nucPos];
        }
    }
    
     /**
      * Each line becomes one matrix row, split on runs of whitespace. The width comes from the
      * first line, through parseFloat2dArray.
      */
     public static float[][] parseFourLinePWMString(String pwmString)
    {
        Scanner pwmScanner=new Scanner(pwmString);

        ArrayList<String[]> parsedLineArrayList = new ArrayList<String[]>();

        while (pwmScanner.hasNext())
        {
            String nextLineString=pwmScanner.nextLine();
            String[] parsedLine=nextLineString.trim().split("\\s+");
            parsedLineArrayList.add(parsedLine);
        }
        
        // This array sizes the result for toArray; the rows themselves are the parsed line arrays.
        String[][] parsedLineArrays=new String[parsedLineArrayList.size()][parsedLineArrayList.get(0).length];
        parsedLineArrays=parsedLineArrayList.toArray(parsedLineArrays);
    
        float[][] pwmArray=parseFloat2dArray(parsedLineArrays);
        
        return pwmArray;
    }
    
    public float[][] getPWM()
    {
        return this.positionWeightMatrix;
    }
    
    /**
     * Turns a negative natural log back into a probability: 0 gives 1, and about 0.693 gives 0.5.
     */
    public static float convertNegLogToProb(float negLog)
    {
        return (float) Math.exp(-1.0f*negLog);
    }
    
    /**
     * This is the inverse of convertNegLogToProb; a probability of 0 gives positive infinity.
     */
    public static float convertProbToNegLog(float prob)
    {
        return -1.0f*(float) Math.log(prob);
    }
    
    /**
     * Returns the highest possible score: the product of the best value at each nuc position.
     * @return the best possible score
     */
    public float getBestPossibleScore()
    {
        return this.bestScore;
    }
    
    public float getWorstPossibleScore()
    {
        return this.worstScore;
    }
    
    /**
     * Takes the largest value in each column and multiplies these together. Example: columns
     * {0.7,0.1,0.1,0.1} and {0.4,0.4,0.1,0.1} give 0.7*0.4=0.28.
     */
    public static float calcBestScore(float[][] pwm)
    {
        float bestTotalScore = 1.0f;
        for (int nucPos = 0; nucPos < pwm[0].length; nucPos++)
        {
            float bestNucScore = 0.0f;
            for (int pwmRow = 0; pwmRow < pwm.length; pwmRow++)
            {
                bestNucScore = bestNucScore < pwm[pwmRow][nucPos] ? pwm[pwmRow][nucPos] : bestNucScore;
            }
            bestTotalScore = bestTotalScore * bestNucScore;
        }
        return bestTotalScore;
    }
    
    /**
     * Takes the smallest nonzero value in each column and multiplies these together; a column that
     * is all zeros contributes 1. For the same columns as above the result is 0.1*0.1=0.01.
     */
    public static float calcWorstScore(float[][] pwm)
    {
        float worstTotalScore = 1.0f;
        for (int nucPos = 0; nucPos < pwm[0].length; nucPos++)
        {
            float worstNucScore = 1.0f;
            for (int pwmRow = 0; pwmRow < pwm.length; pwmRow++)
            {
                // Zeros are skipped because a single zero would make the worst score 0.
                if (pwm[pwmRow][nucPos]==0.0f)
                {
                    continue;
                }
                else
                {
                    worstNucScore = worstNucScore > pwm[pwmRow][nucPos] ? pwm[pwmRow][nucPos] : worstNucScore;
                }
            }
            worstTotalScore = worstTotalScore * worstNucScore;
        }
        return worstTotalScore;
    }
    
    /**
     * Values within a row are separated by tabs and rows are separated by newlines. The last tab
     * of each row and the final newline are deleted, so the result has no trailing separator.
     */
    public static String getPWMAsString(float[][] pwm, int decimalPrecision)
    {
        StringBuilder pwmStringBuilder = new StringBuilder();
        for (float[] pwmLine : pwm)
        {
            for (float pwmPosition : pwmLine)
            {
                // String.format uses the default locale, so the decimal separator follows that
                // locale.
                pwmStringBuilder.append(String.format("%."+decimalPrecision+"f", pwmPosition));
                pwmStringBuilder.append('\t');
            }
            pwmStringBuilder.deleteCharAt(pwmStringBuilder.length()-1);
            pwmStringBuilder.append('\n');
        }
        pwmStringBuilder.deleteCharAt(pwmStringBuilder.length()-1);
        return pwmStringBuilder.toString();
    }
    
    /**
     * The width is taken from the first row, and each cell must be a plain integer or parseInt
     * throws NumberFormatException.
     */
    public static int[][] parseInt2dArray(String[][] parsedLineArrays)
    {
        int[][] parsed2dArray = new int[parsedLineArrays.length][parsedLineArrays[0].length];
        for (int row=0; row < parsed2dArray.length; row++)
        {
            for (int column=0; column < parsed2dArray[row].length; column++)
            {
                parsed2dArray[row][column] = Integer.parseInt(parsedLineArrays[row][column]);
            }
        }
        return parsed2dArray;
    }
    
    /**
     * Same as parseInt2dArray, except it parses floats. Float.parseFloat throws
     * NumberFormatException on bad text, and the exception is not caught here.
     */
    public static float[][] parseFloat2dArray(String[][] parsedLineArrays)
    {
        float[][] parsed2dArray = new float[parsedLineArrays.length][parsedLineArrays[0].length];
        for (int row=0; row < parsed2dArray.length; row++)
        {
            for (int column=0; column < parsed2dArray[row].length; column++)
            {
                parsed2dArray[row][column] = Float.parseFloat(parsedLineArrays[row][column]);
            }
        }
        return parsed2dArray;
    }
    
    /**
     * Divides each count by its column total. A column {3,1,0,0} becomes {0.75,0.25,0,0}, and a
     * column summing to 0 becomes NaN through float division.
     */
    public static float[][] convertCountsToFreqs(int[][] countMatrix)
    {
        int[] totalCount = new int[countMatrix[0].length];
        float[][] pwm = new float[countMatrix.length][countMatrix[0].length];
        
        for (int currentColumn=0; currentColumn < totalCount.length; currentColumn++)
        {
            for (int[] nucCounts : countMatrix)
            {
                totalCount[currentColumn] = totalCount[currentColumn] + nucCounts[currentColumn];
            }
        }
        
        for (int nucRow = 0; nucRow < countMatrix.length; nucRow++)
        {
            for (int positionColumn = 0; positionColumn < countMatrix[nucRow].length; positionColumn++)
            {
                // The cast to float happens before the division, so this is float division rather
                // than integer division.
                pwm[nucRow][positionColumn] = (float) countMatrix[nucRow][positionColumn] / totalCount[positionColumn];
            }
        }
       return pwm;
    }
    
    /**
     * Not really a conversion function.  Assumes that starting data is already a valid frequency matrix.
     * Simply normalizes columns so that they add to 1.  The given matrix is modified in place.
     * @param freqMatrix the frequency matrix to normalize
     * @return the normalized matrix
     */
    public static float[][] normalizeFreqColumns(float[][] freqMatrix)
    {
        float[] totalFreq = new float[freqMatrix[0].length];
        
        for (int currentColumn=0; currentColumn < totalFreq.length; currentColumn++)
        {
            for (float[] nucFreqs : freqMatrix)
            {
                totalFreq[currentColumn] = totalFreq[currentColumn] + nucFreqs[currentColumn];
            }
        }
        
        for (int nucRow = 0; nucRow < freqMatrix.length; nucRow++)
        {
            for (int positionColumn = 0; positionColumn < freqMatrix[nucRow].length; positionColumn++)
            {
                freqMatrix[nucRow][positionColumn] = freqMatrix[nucRow][positionColumn] / totalFreq[positionColumn];
            }
        }
       return freqMatrix;
    }
    
    public float getThreshold()
    {
        return this.threshold;
    }
    
    
    /**
     * Float.toString output is accepted by parseMotifThresholdString, so the threshold survives a
     * save and reload.
     */
    public String getMotifThresholdAsParseableString()
    {
        return Float.toString(this.threshold);
    }
    
        /**
     * 
     * @param thresholdString string containing the threshold as float
     */
    public static float parseMotifThresholdString(String thresholdString)
    {
        float motifThreshold;
        
        try{
            motifThreshold=Float.parseFloat(thresholdString);
        } catch (NumberFormatException | NullPointerException nfe) {    
            System.err.println("Couldn't parse drift string, so set to 0:"+nfe.toString());
            motifThreshold=0.0f;
        } 
        
        return motifThreshold;
    }
    
    /**
     * Clamps the value to the range [worstScore, bestScore]. With best 0.28 and worst 0.01, an
     * input of 0.5 becomes 0.28 and 0.001 becomes 0.01.
     */
    public void setThreshold(float newThreshold)
    {
        if (newThreshold > this.bestScore)
        {
            this.threshold = this.bestScore;
        }
        else if (newThreshold < this.worstScore)
        {
            this.threshold = this. worstScore;
        }
        else
        {
            this.threshold = newThreshold;
        }
    }
    
     /**
      * Labels rows A, C, G, T in order, so the matrix must have at most four rows.
      */
     public void printPWM()
    {
        System.out.println(super.getMotifName());
        char[] charLabels = {'A','C','G','T'};
        for (int row=0; row < this.positionWeightMatrix.length; row++)
        {
            System.out.print(charLabels[row]);
            for (int column=0; column < this.positionWeightMatrix[row].length; column++)
            {
                System.out.print("\t"+positionWeightMatrix[row][column]);
            }
            System.out.println();
        }
        System.out.println("Threshold="+this.threshold);
    }
   
}
