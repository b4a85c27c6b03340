/*
 * Turns the entries gathered by LocationManager into the JSON string for a getLocation reply.
 * toJson first picks one index, with an accuracy of -1 (the LocationInfo default) marking an entry
 * as unusable. It then fills the coordinate and address keys from the chosen entry, or fills them
 * with empty strings when neither entry is usable. Last, it appends a root flag taken from
 * AppUtils.
 */
package app.bridge.result;

import app.location.LocationInfo;
import app.support.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationResult {

    private ArrayList<LocationInfo> locations = new ArrayList<>(2);

    public LocationResult(ArrayList<LocationInfo> locations) {
        this.locations = locations;
    }

    public String toJson() {
        JSONObject resultObj = new JSONObject();

        // pick the location with the smaller accuracy radius; -1 means no valid location
        int goodLoc = 0;
        // Any count other than two goes straight to index 0 without looking at accuracy; only a
        // list of exactly two is compared.
        if (locations.size() != 2) {
            goodLoc = 0;
        } else if (locations.get(0).getAccuracy() == -1 && locations.get(1).getAccuracy() == -1) {
            goodLoc = -1;
        } else if (locations.get(0).getAccuracy() == -1) {
            goodLoc = 1;
        } else if (locations.get(1).getAccuracy() == -1) {
            goodLoc = 0;
        } else if (locations.get(0).getAccuracy() > locations.get(1).getAccuracy()) {
            // The smaller accuracy radius wins and a tie keeps index 0. For example, accuracies 30
            // and 12 give index 1, while 30 and -1 give index 0 through the branch above.
            goodLoc = 1;
        }

        // Stays empty if a JSONException is thrown, so the caller gets an empty string rather than
        // partial JSON.
        String result = "";
        try {
            if (goodLoc != -1) {
                resultObj.put("errMsg", "getLocation:ok");
                resultObj.put("latitude", locations.get(goodLoc).getLatitude());
                resultObj.put("longitude", locations.get(goodLoc).getLongitude());
                // speed, township and number are always empty strings here, and area further down
                // repeats district.
                resultObj.put("speed", "");
                resultObj.put("accuracy", locations.get(goodLoc).getAccuracy());

                resultObj.put("address", locations.get(goodLoc).getAddress());
                resultObj.put("country", locations.get(goodLoc).getCountry());
                resultObj.put("province", locations.get(goodLoc).getProvince());
                resultObj.put("city", locations.get(goodLoc).getCity());
                resultObj.put("district", locations.get(goodLoc).getDistrict());
                resultObj.put("township", "");
                resultObj.put("street", locations.get(goodLoc).getStreet());
                resultObj.put("number", "");
                resultObj.put("area", locations.get(goodLoc).getDistrict());
            } else {
                resultObj.put("errMsg", "getLocation:fail");
                // On failure, coordinates and accuracy are reported as empty strings rather than
                // numbers, so accuracy never appears as -1.
                resultObj.put("latitude", "");
                resultObj.put("longitude", "");
                resultObj.put("accuracy", "");

                resultObj.put("country", "");
                resultObj.put("province", "");
                resultObj.put("city", "");
                resultObj.put("area", "");
                resultObj.put("street", "");
                resultObj.put("address", "");
            }

            // Set after either branch, so hasRoot is present whenever serialization succeeds.
            resultObj.put("hasRoot", (AppUtils.isRooted()) ? "1" : "0");

            result = resultObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
