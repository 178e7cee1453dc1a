/*
 * Measures download speed in bytes per millisecond for the download library. update resamples the
 * bytes so far at most once per minimum interval, against the previous sample; end replaces that
 * with the average since start; getSpeed returns whichever was computed last.
 */
package app.call.util;

import android.os.SystemClock;

import com.liulishuo.filedownloader.IDownloadSpeed;

public class SpeedMeterImpl implements IDownloadSpeed.Monitor, IDownloadSpeed.Lookup{
    
    private long startValue;
    private long startTime;

    private long lastSampleValue;
    private long lastUpdateTime;
    private int minIntervalMillis=1000;
    private int speed;
    @Override
    public void start(long startBytes) {
        startTime=SystemClock.uptimeMillis();
        startValue=startBytes;
    }

    @Override
    public void end(long sofarBytes) {
        // Skips the average if start was never called.
        if(startTime<=0){
            return ;
        }
        long value=sofarBytes-startValue;
        // Clearing the sample time makes the next update only record a new baseline.
        lastUpdateTime=0;
        long averageTime=SystemClock.uptimeMillis()-startTime;
        if(averageTime<=0){
            speed=(int)value;
        }else {
            // Example: 500000 bytes over 2000 ms gives a speed of 250.
            speed=(int)(value/averageTime);
        }

    }

    @Override
    public void update(long sofarBytes) {
        if (minIntervalMillis<=0) {
            return;
        }

        // Resample only once the minimum interval has passed, unless no speed is known yet
        boolean update=false;
        // The first sample after reset or end only records the baseline and leaves speed as it
        // was.
        if(lastUpdateTime==0){
            update=true;
        }else {
            long timeSpan=SystemClock.uptimeMillis()-lastUpdateTime;
            // A skipped sample leaves the baseline untouched, so the next span covers the whole
            // gap. Example: 250000 more bytes after 1000 ms gives 250.
            if(timeSpan<minIntervalMillis && (speed!=0 || timeSpan<=0)){
                update=false;
            }else {
                long valueSpan=sofarBytes-lastSampleValue;
                speed=(int)(valueSpan/timeSpan);
                speed=Math.max(0,speed);
                update=true;
            }
        }

        if(update){
            lastSampleValue=sofarBytes;
            lastUpdateTime=SystemClock.uptimeMillis();
        }

    }

    @Override
    public void reset() {
        speed=0;
        lastUpdateTime=0;
    }

    @Override
    public int getSpeed() {
        return speed;
    }

    @Override
    public void setMinIntervalUpdateSpeed(int minIntervalUpdateSpeed) {
        this.minIntervalMillis=minIntervalUpdateSpeed;
    }
}
