/*
 * Plain holder of one returned point that Gson fills, matching each field to the JSON key of the
 * same name.
 */
package com.evvirix.journey.http.bean;

/**
 * One point of a journey's path: type 1 track point, 3 start, 4 end, 13 speeding, 51/151 harsh
 * acceleration, 52/152 harsh braking; speed in km/h, bearing in degrees.
 */
public class JourneyEventModel {
    public double latitude;
    public double longitude;
    public int eventType;
    public double eventSpeed;
    public double bearing;
}
