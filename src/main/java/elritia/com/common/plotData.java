/*
 * Holds one plotted sample, a BPM value with its timestamp, and turns a queue of such samples into
 * rectified values for plotting. GetEMGArray copies the queue's elements into a second queue
 * through its iterator and drains that copy, so the caller's queue keeps its elements and order.
 * GetRectBPM applies the same rectification to a single value.
 */
package elritia.com.common;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class plotData {
    private static final String TAG = "plotdata";
    private float BPM = 0;
    private float TimeStamp = 0;

    //--------------------------------------------------------------------------------
    // Method used to get the private BPM value
    //--------------------------------------------------------------------------------
    public float GetBPM()
    {
        return BPM;
    }
    //--------------------------------------------------------------------------------
    // Method used to get the private TimeStamp value
    //--------------------------------------------------------------------------------
    public float GetTimeStamp()
    {
        return TimeStamp;
    }

    //--------------------------------------------------------------------------------
    // Method used to set the BPM and Timestamp values
    //--------------------------------------------------------------------------------
    public void SetData(float timeStamp, float BPM)
    {
        this.BPM = BPM;
        this.TimeStamp = timeStamp;

    }

    /**
     * Returns one boxed Float per queued sample, in iteration order, each the absolute distance of
     * its BPM from START_VALUE_EMG. With START_VALUE_EMG 512, BPM values 500 and 530 become 12.0
     * and 18.0. An empty queue gives an empty array.
     */
    public Object[] GetEMGArray(Queue<plotData> queue, int START_VALUE_EMG)
    {
        Object[] result = new Object[queue.size()];

        Queue<plotData> cola2 = new LinkedList<>();


        Iterator<plotData> iterator= queue.iterator();
        while (iterator.hasNext())
        {
            // Polling only this copy leaves the caller's queue untouched.
            cola2.add(iterator.next());

        }
        int i=0;
        plotData punto;
        while (!cola2.isEmpty())
        {
            punto = cola2.poll();
            result[i]=Math.abs(punto.GetBPM()-START_VALUE_EMG);
            i=i+1;
        }
        return result;
    }
    /**
     * Rectifies one double value the same way: 100.5 with START_VALUE_EMG 100 gives 0.5.
     */
    public double GetRectBPM(double BPM,int START_VALUE_EMG){
        return Math.abs(BPM-START_VALUE_EMG);
    }
}
