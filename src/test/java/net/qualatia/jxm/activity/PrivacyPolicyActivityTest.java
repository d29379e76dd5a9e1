package net.qualatia.jxm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import net.qualatia.jxm.R;
import net.qualatia.jxm.hooks.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void agreeingStoresConsentAndOpensTheShop() {
        AppState.current().agreePortocolClicked = false;
        Activity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        activity.findViewById(R.id.btn_agree).performClick();

        assertTrue(activity.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE)
                .getBoolean("agreePortocolClicked", false));
        assertTrue(AppState.current().agreePortocolClicked);
        assertOpensShopAndFinishes(activity);

        Activity again = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertOpensShopAndFinishes(again);
    }

    @Test
    public void decliningClosesWithoutConsent() {
        Activity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        activity.findViewById(R.id.btn_disagree).performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!activity.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE)
                .getBoolean("agreePortocolClicked", false));
    }

    private static void assertOpensShopAndFinishes(Activity activity) {
        assertEquals(SimpleWebActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
