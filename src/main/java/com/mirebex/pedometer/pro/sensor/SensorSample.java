package com.mirebex.pedometer.pro.sensor;

/**
 * A final class with no members; AccelerationFilter declares an array of it.
 */
public final class SensorSample
{
}
