/*
 * Accumulates heart-rate and RR-interval samples and derives rounded summary figures from them:
 * min, max, mean, standard deviation, RMSSD-style successive-difference value and beat count. RR
 * samples first pass through a sliding 7-sample median filter, and only filtered values are stored
 * and summarised. init must run before any sample is added, because the sample lists are null
 * until then. resetAnalysis clears statistics, while resetFilter separately clears the median
 * window.
 */
package elritia.com.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataAnalysis {

    /**
     * A non-static inner class, so creating one needs an enclosing DataAnalysis instance.
     */
    public class Historgram {
        public long n;
        public float max;
        public float min;

    }

    /**
     * Null until init creates it; resetAnalysis clears it in place.
     */
    private List<Float> lHR;
    private List<Float> lRRI;

    private int NSampleHR = 0;
    private int NSampleRRI = 0;
    private float sumHR = 0;
    private float sumRRI = 0;

    /**
     * Sliding window for the median filter; after the first six samples it holds six values
     * between calls and briefly seven inside addRRISample.
     */
    private ArrayList<Float> filteredValue = new ArrayList<Float>();
    Float tmpFilteredValue[] = new Float[7];

    float lastFilteredValue;

    private float minHR = Float.MAX_VALUE;
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one, so any positive
     * sample replaces this starting maximum.
     */
    private float maxHR = Float.MIN_VALUE;

    private float minRRIv = Float.MAX_VALUE;
    private float maxRRIv = Float.MIN_VALUE;

    public DataAnalysis() {
    }

    /**
     * Samples 0, 72, 80 give min 72 (zero skipped), max 80, and mean 152/3 = 50.67, rounded to 51,
     * since zeros still count toward the sum and sample count.
     */
    public void addHRSample(float currentSample) {
        if (currentSample > maxHR) {
            maxHR = currentSample;
        }
        // in caso di minimo assoluto il valore campionato deve essere maggiore
        // di zero
        // perchè può capitare di non prendere le misure e restituire 0
        if ((currentSample > 0) && (currentSample < minHR)) {
            minHR = currentSample;
        }
        lHR.add(currentSample);
        sumHR += currentSample;
        NSampleHR++;
    }

    public float getMinHR() {
        return Math.round(minHR);
    }

    public float getMaxHR() {
        return Math.round(maxHR);
    }

    public float getMinRRI() {
        return Math.round(minRRIv);
    }

    /**
     * Returns the number of RR samples added, which is one per beat.
     */
    public float getTHB() {
        return NSampleRRI;
    }

    public float getMaxRRI() {
        return Math.round(maxRRIv);
    }

    public int getLastFiltewredValue() {
        return Math.round(lastFilteredValue);
    }

    /**
     * Window 800, 810, 790, 1200, 805, 795, 800 sorts to 790, 795, 800, 800, 805, 810, 1200; index
     * 3 gives 800, dropping the 1200 outlier. The oldest value is then removed. The first six
     * samples pass through unfiltered.
     */
    public void addRRISample(float currentSample) {
        filteredValue.add(currentSample);

        // median filter over the last 7 samples
        if (filteredValue.size() >= 7) {
            for (int i = 0; i < 7; i++) {
                tmpFilteredValue[i] = filteredValue.get(i);
            }
            Arrays.sort(tmpFilteredValue);
            lastFilteredValue = tmpFilteredValue[3];
            filteredValue.remove(0);
        } else {
            lastFilteredValue = currentSample;
        }

        if (lastFilteredValue > maxRRIv) {
            maxRRIv = lastFilteredValue;
        }

        if (lastFilteredValue < minRRIv) {
            minRRIv = lastFilteredValue;
        }
        // The stored list holds filtered values, so mean, deviation and successive differences all
        // use the median output.
        lRRI.add(lastFilteredValue);
        sumRRI += lastFilteredValue;
        NSampleRRI++;
    }

    public List<Float> getRRISample() {
        return lRRI;
    }

    /**
     * Each mean is sum over count, rounded; with no samples the division is 0/0 and yields NaN.
     */
    public float[] avarageValues() {
        float m[] = new float[2];
        m[0] = sumHR / NSampleHR;
        m[1] = sumRRI / NSampleRRI;
        m[0] = Math.round(m[0]);
        m[1] = Math.round(m[1]);
        return m;
    }

    /**
     * Deviations are taken from the already rounded means and divided by n - 1 (sample standard
     * deviation); the long from Math.round is stored back into a float.
     */
    public float[] standardDeviationdValues() {
        float std[] = new float[2];
        float m[] = avarageValues();
        double tmpstd;
        tmpstd = 0.0;
        for (Float value : lHR) {
            tmpstd += (Math.pow(value - m[0], 2.0));
        }
        std[0] = Math.round(Math.sqrt(tmpstd / (NSampleHR - 1)));
        tmpstd = 0.0;
        for (Float value : lRRI) {
            tmpstd += (Math.pow(value - m[1], 2.0));
        }
        std[1] = Math.round(Math.sqrt(tmpstd / (NSampleRRI - 1)));
        return std;
    }

    /**
     * Squared differences between successive filtered RRI values, summed and divided by their
     * count, NSampleRRI - 1.
     */
    public float getRMSDDValues() {
        float rmssdd;
        avarageValues();
        double tmpstd;
        tmpstd = 0.0;
        // Filtered 800, 810, 790 give differences 10 and -20, so 100 + 400 = 500, over 2 is 250,
        // whose square root 15.8 rounds to 16.
        for (int i = 1; i < lRRI.size(); i++) {
            tmpstd += (Math.pow(lRRI.get(i) - lRRI.get(i - 1), 2.0));
        }
        rmssdd = Math.round(Math.sqrt(tmpstd / (NSampleRRI - 1)));
        return rmssdd;
    }

    /**
     * Creates fresh lists and zeroes sums and counts, but leaves min/max and the filter window as
     * they were.
     */
    public void init() {
        this.sumHR = 0;
        this.sumRRI = 0;
        this.NSampleHR = 0;
        this.NSampleRRI = 0;
        this.lHR = new ArrayList<Float>();
        this.lRRI = new ArrayList<Float>();
    }

    /**
     * Clears the lists in place, so init must have run at least once or this throws
     * NullPointerException.
     */
    public void resetAnalysis() {
        this.minHR = Float.MAX_VALUE;
        this.maxHR = Float.MIN_VALUE;
        this.minRRIv = Float.MAX_VALUE;
        this.maxRRIv = Float.MIN_VALUE;
        lHR.clear();
        lRRI.clear();
        this.sumHR = 0;
        this.sumRRI = 0;
        this.NSampleHR = 0;
        this.NSampleRRI = 0;
    }

    /**
     * After clearing, the next six RR samples again pass through unfiltered until the window
     * refills.
     */
    public void resetFilter() {
        if (filteredValue != null)
            filteredValue.clear();
    }

}
