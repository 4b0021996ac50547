/*
 * Turns an Android Address into display strings, using the Context only to load string resources.
 * Both label methods start from extractAddressBody, which reads the last address line and keeps
 * the text after the postal code when that line has the postal mark. getLocationLabel appends a
 * resource to that text or falls back to another resource, and getAddressAfterAdminArea drops the
 * admin-area prefix. The other getters return "" or 0.0 when the address is null.
 */
package app.device;

import android.content.Context;
import android.location.Address;

import java.io.Serializable;

import app.util.ValidationUtils;
import elveto.activity.R;

public class AddressInfo implements Serializable {
    private Address address;
    private Context  context;

    public AddressInfo(final Address address,final Context context) {
        this.context = context;
        this.address = address;
    }

    private String extractAddressBody() {
        String s = "";
        if (address == null) {
            return s;
        }

        // Android returns -1 here when the Address has no lines, so that case yields "".
        final int maxAddressLineIndex = this.address.getMaxAddressLineIndex();
        if (maxAddressLineIndex < 0) {
            return s;
        }

        if (!ValidationUtils.isNonEmpty(this.address.getAddressLine(maxAddressLineIndex))) {
            return s;
        }

        String addressLine = this.address.getAddressLine(maxAddressLineIndex);

        // Only lines carrying the postal mark are used; the part after the postal code is kept
        if (addressLine.indexOf("\u3012") != -1) {
            final String replace = addressLine;
            if (address.getPostalCode() == null) {
                return s;
            }
            // split treats the postal code as a regex and drops trailing empty parts: with code
            // 100-0001, a line of the mark followed by "100-0001 Chiyoda" splits into two parts
            // and gives "Chiyoda", while a line ending in the code gives one part and "".
            final String[] array = replace.split(address.getPostalCode());
            if (array.length == 1) {
                return s;
            }
            s = array[1];
            return s.trim();
        }
        return s;
    }

    public String getAdminArea() {
        if (this.address == null) {
            return "";
        }
        return address.getAdminArea();
    }

    public String getCountryName() {
        if (this.address == null) {
            return "";
        }
        return address.getCountryName();
    }

    public String getLocationLabel() {
        final String extractAddressBody = this.extractAddressBody();
        String string;
        if (ValidationUtils.isNonEmpty(extractAddressBody)) {
            final StringBuilder sb = new StringBuilder();
            sb.append(extractAddressBody);
            sb.append(this.context.getString(R.string.common_location_environs));
            string = sb.toString();
        }
        else {
            string = this.context.getString(R.string.common_location_info_ng);
        }
        return string;
    }

    public Double getLatitude() {
        if (this.address == null) {
            return 0.0;
        }
        return address.getLatitude();
    }

    public String getAddressAfterAdminArea() {
        final String extractAddressBody = this.extractAddressBody();
        if (!ValidationUtils.isNonEmpty(extractAddressBody)) {
            return "";
        }
        final String adminArea = address.getAdminArea();
        // Cuts by length only, without checking that the body starts with the admin area: body
        // "Tokyo Chiyoda" with admin area "Tokyo" returns " Chiyoda", untrimmed.
        if (adminArea == null || adminArea.length() > extractAddressBody.length()) {
            return extractAddressBody;
        }
        return extractAddressBody.substring(adminArea.length());
    }

    public Double getLongitude() {
        if (this.address == null) {
            return 0.0;
        }
        return address.getLongitude();
    }
}
