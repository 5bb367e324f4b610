/*
 * Holds process-wide request settings in mutable static fields and judges a request's success from
 * its status code.
 */
package com.evvirix.journey.http.util;

import com.evvirix.journey.http.JourneyBaseRequest;
import com.evvirix.journey.http.SignedJourneyRequest;

/*
*   服务端接口配置类
* */
public class ApiConfig {
    /**
     * Returns true only when the status code is exactly 200; every other code, including other 2xx
     * codes, counts as failure.
     */
    public static boolean isSuccess(SignedJourneyRequest request){
        if(request.getStatusCode() != 0&&request.getStatusCode() == 200){
            return true;
        }
        return false;
    }
    public static boolean isSuccess(JourneyBaseRequest request){
        if(request.getStatusCode() != 0&&request.getStatusCode() == 200){
            return true;
        }
        return false;
    }
    /**
     * None of these fields is final, so any code can change them and every reader in the process
     * sees the change.
     */
    public static boolean hardwareSupported = false;
    public static boolean hasAccelerometer = true;
    public static String drivingUrl = "https://api.journey-service.example/pjms/driving/";
    public static String procOffboardTripUrl = "https://api.journey-service.example/telemetry/procOffboardTrip";
    public static float hdop = 999f;

}
