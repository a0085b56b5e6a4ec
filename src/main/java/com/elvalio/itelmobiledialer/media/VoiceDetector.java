/*
 * Frame-based voice activity detector whose levels and thresholds live in static fields shared by
 * every caller and every call. Each 80-sample frame's RMS level is compared with a threshold
 * blended from a slowly rising floor (`minLevel`) and the loudest level seen (`peakLevel`). The
 * first frame above the threshold ends the scan as active.
 */
package com.elvalio.itelmobiledialer.media;

public final class VoiceDetector {

    private static double minLevel; 

    private static double peakLevel;

    private static double decay = 0.95;
    private static boolean firstRun = true;
    private static double increase = 1.0001;
    
    /**
     * Returns true when every 80-sample frame of the buffer is below the
     * adaptive threshold, false as soon as an active frame is found.
     */
    public static boolean detectVoice(short [] buffer, int size) {
    	int i, end;
        double sample;
        long level;
        long threshold;
        int frame = 80;
        float sample_256;
        
        // `size` is expected to be a multiple of 80. Otherwise the last frame reads on to the next
        // multiple of 80.
        for(i = 0; i < size; ) {
        	end = i + frame;
        	sample = 0;
            for(sample_256 = 1.0F / frame; i < end; i++){
            	// Each squared sample is scaled by 1/80 and truncated to a whole number before
            	// summing. Example: a frame of all 100s gives 80 × 125 = 10000, so the level is
            	// 100.
            	sample += (long) ((long) (buffer[i] * buffer[i]) * sample_256);
            }
            level = (long) Math.pow(sample, 0.5);
            
            if(firstRun == true) {
                peakLevel = level;
                // The first frame seeds the peak with its own level and the floor with 100.
                minLevel  = 100;
                
                firstRun = false;
            }
            
            if(level > peakLevel){
                peakLevel = level;
            }
            
            if(level < minLevel){
                
                if(((int) level)==0){
                    // A silent frame with level 0 resets the floor to 100 rather than 0.
                    minLevel = 100;
                } else {
                    minLevel = level;	
                }
                
                increase = 1.0001;
            } else {
                // While no new minimum is seen, the growth factor compounds each frame, so the
                // floor rises geometrically.
                increase *= 1.0001; 
            }
            
            
            // Uses the `decay` from the previous frame, because `decay` is recomputed only
            // afterwards. Example on the first frame at level 100: 100 × 0.95 + 100 × 0.05 = 100,
            // which is not exceeded, so the frame counts as silent.
            threshold = (long)((minLevel*decay)+(peakLevel*(1-decay)));
            if(peakLevel > 0){
                decay = (peakLevel-minLevel)/peakLevel;
            }
            minLevel = minLevel*increase;

            if(level > threshold){
                //active packet
                return false;
            }      
        }
        return true;
    }

}
