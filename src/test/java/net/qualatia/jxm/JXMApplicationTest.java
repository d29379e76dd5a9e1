package net.qualatia.jxm;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import net.qualatia.jxm.hooks.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JXMApplicationTest {

    @Test
    public void manifestApplicationStoresItsContext() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof JXMApplication);
        assertSame(app, AppState.current().getContext());
        assertSame(app, JXMApplication.getContext());
    }
}
