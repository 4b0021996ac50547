/*
 * Sends GetServerDateRequest to the Device rule's server and checks that the datetime it returns
 * is close to the test machine's clock. The value is parsed as a yyyyMMddHHmmss string in Tokyo
 * time.
 */
package app.mypage.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import elveto.activity.Device;

@RunWith(RobolectricTestRunner.class)
public class ServerDateTest {

    @Rule public Device device = new Device();

    @Test
    public void serverDateIsTheCurrentTime() throws Exception {
        GetServerDateRequest request = device.send(new GetServerDateRequest(RuntimeEnvironment.getApplication()));
        assertEquals(200, request.getStatusCode());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        // skew is the server time minus now, in milliseconds. For example, a string 30 s ahead
        // gives 30_000 and passes; the limit allows one minute either way.
        long skew = format.parse(request.getDateHolder().getDatetime()).getTime() - System.currentTimeMillis();
        assertTrue(Math.abs(skew) < 60_000);
    }
}
