/*
 * Checks under Robolectric, with a plain Application, that HelperMethods.getDeviceForm reads Phone
 * on the default configuration and Tablet once the sw600dp qualifier is applied.
 */
package ca.zenvazo.mobile.tvecore.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import ca.zenvazo.mobile.tvecore.enums.DeviceForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device form picks the phone or tablet layouts and ad units: it follows the tablet resources' qualifier. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperMethodsTest {

    @Test
    public void smallScreenIsPhone() {
        assertEquals(DeviceForm.Phone, HelperMethods.getDeviceForm(RuntimeEnvironment.getApplication()));
    }

    /**
     * sw600dp sets the smallest screen width to 600dp; the test expects the switch to Tablet to
     * follow that qualifier alone.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void largeScreenIsTablet() {
        assertEquals(DeviceForm.Tablet, HelperMethods.getDeviceForm(RuntimeEnvironment.getApplication()));
    }
}
