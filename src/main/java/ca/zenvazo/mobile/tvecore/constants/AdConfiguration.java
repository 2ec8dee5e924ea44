/*
 * Maps a Google ad size to the Amazon bid slot used alongside it, choosing phone or tablet slots
 * by the device form from HelperMethods, and supplies the Amazon app key. Callers get a slot for
 * each known size, or null when the size has no Amazon slot.
 */
package ca.zenvazo.mobile.tvecore.constants;

import android.content.Context;

import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.AdManager;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;

import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.AdSize;

public final class AdConfiguration
{
    private static final DTBAdSize PHONE_INTERSTITIAL = new DTBAdSize.DTBInterstitialAdSize("YOUR_PHONE_INTERSTITIAL_SLOT_UUID");
    private static final DTBAdSize TABLET_INTERSTITIAL = new DTBAdSize.DTBInterstitialAdSize("YOUR_TABLET_INTERSTITIAL_SLOT_UUID");
    /**
     * Phone and tablet banner slots share the 300x250 size and differ only in slot id.
     */
    private static final DTBAdSize PHONE = new DTBAdSize(300, 250, "YOUR_PHONE_SLOT_UUID");
    private static final DTBAdSize TABLET = new DTBAdSize(300, 250, "YOUR_TABLET_SLOT_UUID");
    private static final DTBAdSize FULLSCREEN = new DTBAdSize(970, 550, "YOUR_FULLSCREEN_SLOT_UUID");
    private static final DTBAdSize TALL_BOX = new DTBAdSize(300, 600, "YOUR_TALL_BOX_SLOT_UUID");

    /**
     * Sizes are compared with ==, so only the identical AdSize instance matches; any other size
     * returns null.
     */
    public static DTBAdSize getDTBAdSize(Context context, AdSize adSize)
    {
        if(adSize == AdSize.MEDIUM_RECTANGLE)
        {
            if(HelperMethods.getDeviceForm(context) == DeviceForm.Phone)
            {
                return PHONE;
            }
            return TABLET;
        }
        else if(adSize == AdManager.getCustomAdSize(AdManager.CustomAdSize.HALF_PAGE))
        {
            return TALL_BOX;
        }
        else if(adSize == AdManager.getCustomAdSize(AdManager.CustomAdSize.LARGE_BILLBOARD))
        {
            return FULLSCREEN;
        }
        else if(adSize == AdManager.getCustomAdSize(AdManager.CustomAdSize.PHONE_MEDIUM_BANNER))
        {
            // Phone medium banners get no Amazon slot, the same null as an unmatched size.
            return null;
        }
        return null;
    }

    public static DTBAdSize getDTBInterstitialSize(Context context)
    {
        // Every form other than Phone gets the tablet interstitial slot.
        return HelperMethods.getDeviceForm(context) == DeviceForm.Phone ? PHONE_INTERSTITIAL : TABLET_INTERSTITIAL;
    }

    public static String getAmazonAdAppKey()
    {
        return "YOUR_AMAZON_AD_APP_KEY";
    }
}
