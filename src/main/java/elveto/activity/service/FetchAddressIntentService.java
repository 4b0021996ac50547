/*
 * Turns a Location passed in an intent into a postal Address and hands it back through a
 * ResultReceiver. onHandleIntent reads the receiver and the location from the extras and checks
 * the network. It then asks the platform Geocoder for up to five candidates and passes them to
 * selectBestAddress. That method scores each candidate with getUsableAddressLine and keeps the one
 * whose usable last address line is longest. After the receiver is found, each outcome goes out
 * through deliverResultToReceiver: code 0 when the geocoder returned candidates, and -1 for no
 * network, no location or no candidates.
 */
package elveto.activity.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.util.ValidationUtils;
import app.util.DisasterLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import elveto.activity.R;

/**
 * 位置情報から住所を取得するIntentService
 */
public class FetchAddressIntentService extends IntentService {
    //	Result receiver.
    protected ResultReceiver resultReceiver = null;

    /**
     * The name given to super labels the worker thread on which IntentService runs onHandleIntent.
     */
    public FetchAddressIntentService() {
        super("FetchAddress");
    }
    /**
     * 住所取得結果を呼び出し元へ返す。
     */
    private void deliverResultToReceiver(int resultCode, Address location) {
        DisasterLog.logDebugWithTag("FetchAddress", "deliverResultToReceiver resultCode:" + resultCode);

        // The bundle is sent even when it is empty, so a receiver must check for the location_data
        // key; with a null address the caller gets only the result code.
        Bundle bundle = new Bundle();
        if (location != null)
            bundle.putParcelable("location_data", location);
        if (resultReceiver != null) {
            resultReceiver.send(resultCode, bundle);
        }
    }

    /**
     * Select the location data with the longest address string.
     *
     * @param addressList - List of address candidates.
     *
     * @return Address - Address data (API Location data) If valid candidate cannot be found, null will be returned.
     */
    private Address selectBestAddress(List<Address> addressList) {
        // Because the best length starts at 0, an address whose usable line is empty can never
        // win. If no candidate yields a usable line the method returns null.
        Address selectedAddress = null;
        int selectedAddressLength = 0;

        for (int i = 0; i < addressList.size(); i++) {
            String addressLine = getUsableAddressLine(addressList.get(i));
            if (addressLine == null) {
                continue;
            }
            int len = addressLine.length();
            // Strict greater-than keeps the first of equally long lines: for lengths 12, 20, 20
            // the second candidate wins, not the third.
            if (len > selectedAddressLength) {
                selectedAddressLength = len;
                selectedAddress = addressList.get(i);
            }
        }
        return selectedAddress;
    }

    /**
     * Get address string from the location data.
     *
     * @param location - Location Data
     *
     * @return String - Address string If cannot be obtained, null will be returned.
     */
    private String getUsableAddressLine(Address location) {
        // getMaxAddressLineIndex is -1 when the Address has no lines, so this guard also keeps
        // getAddressLine below from being asked for index -1.
        if (location == null || location.getMaxAddressLineIndex() < 0) {
            return null;
        }

        // A candidate without an administrative area is treated as unusable even if it has address
        // lines.
        String tempAdmin = location.getAdminArea();
        if (tempAdmin == null) {
            return null;
        }

        // Only the last address line is used, and it is this line whose length selectBestAddress
        // compares.
        String result = location.getAddressLine(location.getMaxAddressLineIndex());
        // A line that mentions an unnamed road is rejected, so such a candidate cannot be chosen
        // no matter how long its line is.
        if (result.contains("Unnamed Road")) {
            return null;
        }
        return result;
    }


    /**
     * @param intent - Location data receiving broadcast intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        DisasterLog.logEnter();
        if (intent == null) {
            DisasterLog.logWarnWithTag("FetchAddress", "No intent");
            return;
        }
        // Without a receiver there is nowhere to report, so this and the null-intent case are the
        // only exits that send nothing.
        resultReceiver = intent.getParcelableExtra("param_receiver");
        if (resultReceiver == null) {
            DisasterLog.logWarnWithTag("FetchAddress", "No receiver received.");
            return;
        }
        // The network is checked before the location because the Geocoder lookup needs it. Either
        // failure reports -1 with an empty bundle.
        if (!ValidationUtils.isNetworkConnected(this.getApplicationContext())) {
            DisasterLog.logWarnWithTag("FetchAddress","Network disconnected!");
            deliverResultToReceiver(-1, null);
            return;
        }

        Location location =  intent.getParcelableExtra("param_location");
        if (location == null) {
            DisasterLog.logWarnWithTag("FetchAddress", getString(R.string.common_location_info_ng));
            deliverResultToReceiver(-1, null);
            return;
        }
        DisasterLog.logDebugWithTag("FetchAddress", "Geo coder create");
        // The default locale decides the language of the returned address lines.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;

        //  Get addresses from location data.
        try {
            DisasterLog.logDebugWithTag("FetchAddress", "Get addresses");
            // At most five candidates are requested. On IOException, or on a latitude or longitude
            // out of range, the list stays null and the code falls into the failure branch below.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    5);

        } catch (IllegalArgumentException | IOException illegalArgumentException) {
            DisasterLog.logErrorWithTag("FetchAddress", illegalArgumentException.getMessage());
        }

        //  Send address data.
        DisasterLog.logDebugWithTag("FetchAddress", "Fetch addresses");
        // On failure the caller still gets an Address carrying the original coordinates, with
        // result code -1, so it can use the position without a street address.
        if (addresses == null || addresses.size() == 0) {
            DisasterLog.logDebugWithTag("FetchAddress", getString(R.string.common_location_info_ng));
            Address resultLocation = new Address(Locale.getDefault());
            resultLocation .setLatitude(location.getLatitude());
            resultLocation .setLongitude(location.getLongitude());
            deliverResultToReceiver(-1, resultLocation );
        } else {
            DisasterLog.logDebugWithTag("FetchAddress", "住所の取得に成功");
            DisasterLog.logDebugWithTag("FetchAddress", addresses.toString());
            // selectBestAddress returns null when no candidate is usable. Code 0 is still sent in
            // that case, but with no location_data in the bundle.
            Address resultAddress = selectBestAddress(addresses);
            deliverResultToReceiver(0, resultAddress);
        }
    }

}
