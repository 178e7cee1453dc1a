/*
 * Tests the settings screen through its views and the preferences they store. Setup starts the
 * server and builds the activity, keeping the controller so tests can pause, resume and recreate
 * it. nextStarted turns each started intent into a class name or an "action data" string for
 * comparison. The tests cover the switches and the default-dialer flow, the legal and about pages
 * with the five-tap title, and the repair dialog of seven special permissions.
 */
package com.torreza.callerid.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.billion.yishow.R;
import com.billion.yishow.TestHost;

import app.call.util.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Kept so tests can run pause, resume and recreate on the same activity.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity settings;

    @Before
    public void setUp() {
        TestHost.server();
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        settings = controller.get();
    }

    private String nextStarted() {
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Intents with a component give its class name; implicit ones give the action, a space,
        // then the data string, which reads "null" when there is no data.
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void eachSwitchStoresItsPreference() {
        settings.findViewById(R.id.sw_call_show).performClick();
        settings.findViewById(R.id.sw_call_info).performClick();
        // Both preferences default to true here and read false after one click each.
        assertFalse(AppPrefs.get().getBoolean("yishow_enable", true));
        assertFalse(AppPrefs.get().getBoolean("open_call_information_monitor", true));

        // Not the default dialer: the switch shows off, and turning it on asks to become it.
        settings.findViewById(R.id.sw_replace_call_view).performClick();
        // Turning the switch on stores the choice at once, before the system's picker answers.
        assertTrue(AppPrefs.get().getBoolean("faker_setting", false));
        assertEquals("android.telecom.action.CHANGE_DEFAULT_DIALER null", nextStarted());
        // Back from the system's picker unchanged: the choice stays, and shows once the app is the dialer.
        controller.pause().resume();
        assertTrue(AppPrefs.get().getBoolean("faker_setting", false));
        // Making this package the default dialer is what lets the switch show as checked after the
        // next resume.
        shadowOf(settings.getSystemService(TelecomManager.class)).setDefaultDialerPackage(settings.getPackageName());
        controller.pause().resume();
        assertTrue(((android.widget.Switch) settings.findViewById(R.id.sw_replace_call_view)).isChecked());
        settings.findViewById(R.id.sw_replace_call_view).performClick();
        assertFalse(AppPrefs.get().getBoolean("faker_setting", true));

        // After recreation the switch state comes back from the stored preference, so the call
        // show switch is still off.
        controller.recreate();
        settings = controller.get();
        assertFalse(((android.widget.Switch) settings.findViewById(R.id.sw_call_show)).isChecked());
    }

    @Test
    public void legalPagesAboutAndFiveTapInformation() {
        settings.findViewById(R.id.iv_privacy_policy).performClick();
        // Each legal entry opens an ACTION_VIEW intent, compared with its data as a single string.
        assertEquals(Intent.ACTION_VIEW + " https://docs.example/privacy-policy", nextStarted());
        settings.findViewById(R.id.iv_service_agreement).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://docs.example/service-agreement", nextStarted());
        settings.findViewById(R.id.iv_eclaration_of_rights_and_guidelines_for_complaints).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://docs.example/complaint-guidelines", nextStarted());

        settings.findViewById(R.id.iv_enter).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        AboutusActivity aboutUs = Robolectric.buildActivity(AboutusActivity.class, about).setup().get();
        assertEquals("v1.0", ((TextView) aboutUs.findViewById(R.id.tv_version)).getText().toString());

        // Four taps on the title show no dialog; the fifth shows one.
        for (int i = 0; i < 4; i++) {
            settings.findViewById(R.id.tv_title).performClick();
        }
        assertEquals(null, ShadowDialog.getLatestDialog());
        settings.findViewById(R.id.tv_title).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void repairListsTheSevenSpecialPermissionsAndReportsThemGranted() {
        settings.findViewById(R.id.ll_repair).performClick();
        // The dialog is checked after a 100 ms idle.
        TestHost.idle(100);
        Dialog repair = ShadowDialog.getLatestDialog();
        RecyclerView rows = repair.findViewById(R.id.recycler_view);
        // The dialog lists one row for each of the seven special permissions.
        assertEquals(7, rows.getAdapter().getItemCount());
        TextView button = repair.findViewById(R.id.tv_all_open);
        assertEquals(settings.getString(R.string.one_key_open), button.getText().toString());

        // Overlay and notification access are the two missing here; grant them and come back.
        ShadowSettings.setCanDrawOverlays(true);
        // Notification access is read from this secure setting as a list of package/class
        // component names, so one entry for this package is enough.
        Settings.Secure.putString(settings.getContentResolver(), "enabled_notification_listeners",
                settings.getPackageName() + "/com.example.Listener");
        // The pause and resume make the screen check the permissions again while the dialog stays
        // open.
        controller.pause().resume();
        TestHost.idle(100);

        assertTrue(repair.isShowing());
        assertEquals(settings.getString(R.string.no_need_to_repair), button.getText().toString());
        // With nothing to repair, the button is no longer clickable.
        assertFalse(button.isClickable());
        for (int i = 0; i < 7; i++) {
            // findViewHolderForAdapterPosition needs the row to be laid out, so all seven rows
            // must have been bound.
            ImageView mark = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_set);
            assertEquals(R.drawable.icon_alright, shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        repair.findViewById(R.id.iv_cancel).performClick();
        assertFalse(repair.isShowing());
    }
}
