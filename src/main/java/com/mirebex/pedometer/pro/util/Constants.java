/*
 * Application-wide constant values: weight unit labels and the ordered step-goal thresholds that
 * AppUtils indexes into.
 */
package com.mirebex.pedometer.pro.util;

/**
 * Global constants used in the application.
 */
public class Constants {

    /**
     * Builds a new array on each call, so a caller may change it freely; index 0 is "kg" and index
     * 1 is "lb".
     */
    public static String[] getWeightUnits(){
        return new String[]{"kg", "lb"};
    }

    //step goal thresholds, in ascending order
    public static final int[] stepThresholds = {
            2000, 4000, 8000, 12000, 18000, 20000, 30000, 40000
    };


}
