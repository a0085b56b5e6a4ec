/*
 * Display labels for quality levels, ordered from highest to lowest, so index 0 is "HD".
 */
package com.elvalio.itelmobiledialer.util;

public interface QualityConstants {
    String[] qualityLabels = {"HD", "High", "Medium", "Low"};
}
