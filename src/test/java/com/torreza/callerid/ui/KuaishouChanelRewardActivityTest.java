/*
 * Checks that the reward popup activity shows its button inside its content view and that a click
 * on that button finishes the activity.
 */
package com.torreza.callerid.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.billion.yishow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KuaishouChanelRewardActivityTest {

    @Test
    public void popupShowsOverTheContentAndClosesOnItsButton() {
        KuaishouChanelRewardActivity activity =
                Robolectric.buildActivity(KuaishouChanelRewardActivity.class).setup().get();
        // The button is searched for under android.R.id.content, so it must be part of the
        // activity's own content view.
        View button = activity.findViewById(android.R.id.content).findViewById(R.id.recive_tx);
        assertTrue(button.isShown());
        assertFalse(activity.isFinishing());

        button.performClick();

        assertTrue(activity.isFinishing());
    }
}
