/*
 * Exercises settings section 3 of AppMainActivity: the notification switch, the goal, step-size
 * and language dialogs, and the rate, contact, follow and disclaimer rows. setUp clears
 * singletons, stores a profile, runs the activity through its full lifecycle and shows section 3,
 * then idles the looper so the section's views exist. open clicks a row and returns the latest
 * dialog. started takes the next started activity from the shadow, so each call uses up one
 * intent.
 */
package com.mirebex.pedometer.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirebex.pedometer.pro.activity.AppMainActivity;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.model.AppSettings;
import com.mirebex.pedometer.pro.model.UserProfile;
import com.mirebex.pedometer.pro.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context ctx;
    private ActivityController<AppMainActivity> ac;
    private AppMainActivity a;

    @Before
    public void setUp() {
        Singletons.reset();
        ctx = RuntimeEnvironment.getApplication();
        DatabaseHelper.getInstance(ctx).insertUser(new UserProfile("Male", "70", "kg"));
        // setup runs create, start and resume; the controller is kept so tests can pause the
        // activity and pick up the instance that replaces it after a recreate.
        ac = Robolectric.buildActivity(AppMainActivity.class).setup();
        a = ac.get();
        a.showSection(3);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog open(int id) {
        a.findViewById(id).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void keepStatusSwitchIsSavedOnPause() {
        SwitchCompat sw = a.findViewById(R.id.swNotification);
        assertTrue(sw.isChecked());
        sw.performClick();
        // The switch value is saved on pause, and resetting the singletons then forces AppSettings
        // to reread storage instead of returning its cached instance.
        ac.pause();
        Singletons.reset();
        assertFalse(AppSettings.getInstance(ctx).isKeepStatus());
    }

    @Test
    public void goalDialogKeepsOnlyPositiveNumbers() {
        Dialog d = open(R.id.layoutGoal);
        EditText steps = d.findViewById(R.id.edSteps);
        // Zero, a negative number and text are all rejected: the dialog stays open and the goal
        // keeps its default of 10000.
        for (String bad : new String[]{"0", "-5", "many"}) {
            steps.setText(bad);
            d.findViewById(R.id.btnOkStep).performClick();
            assertTrue(d.isShowing());
        }
        assertEquals(10000, AppSettings.getGoal(ctx));
        steps.setText("7000");
        d.findViewById(R.id.btnOkStep).performClick();
        assertFalse(d.isShowing());
        assertEquals(7000, AppSettings.getGoal(ctx));
        // The summary row is formatted with the goal_summary string and the new goal.
        assertEquals(a.getString(R.string.goal_summary, 7000), ((TextView) a.findViewById(R.id.tvGoal)).getText());
    }

    @Test
    public void stepSizeInFeetIsSavedInCentimetres() {
        Dialog d = open(R.id.layoutStepsSize);
        // the US locale's defaults: 1.7 ft
        assertEquals("ft", ((TextView) d.findViewById(R.id.unit)).getText().toString());
        // The value is shown with two decimals in the locale's default unit.
        assertEquals("1.70", ((EditText) d.findViewById(R.id.value)).getText().toString());
        ((EditText) d.findViewById(R.id.value)).setText("2.5");
        d.findViewById(R.id.btnOkStepSize).performClick();
        // 2.5 ft × 30.48 cm per foot = 76.2 cm, so the step size is stored in centimetres whatever
        // unit is shown.
        assertEquals(76.2f, AppSettings.getStepsSize(ctx), 0.01f);
    }

    @Test
    public void languageDialogSavesSpanishAndRecreatesInIt() {
        // A known 70 cm step size lets the test check below how the value is shown and read back
        // under Spanish.
        AppSettings.setStepsUnit(ctx, "cm");
        AppSettings.setStepsSize(ctx, 70);
        Dialog d = open(R.id.layoutChooseLanguage);
        ((RadioButton) d.findViewById(R.id.radioButton2)).setChecked(true);
        d.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals("es", AppUtils.getSavedLanguage(ctx));
        // The language change recreates the activity, so the controller now holds a new instance
        // and the old reference is stale.
        assertNotSame(a, ac.get());
        assertEquals("Inicio", ac.get().getSupportActionBar().getTitle());
        a = ac.get();
        // The recreated activity starts on its default section, so settings must be opened again.
        a.showSection(3);
        idle();
        d = open(R.id.layoutStepsSize);
        EditText size = d.findViewById(R.id.value);
        // The shown text is edited in place rather than replaced, which checks that the value as
        // formatted under Spanish parses back: 70 becomes 80.
        size.setText(size.getText().toString().replace('7', '8'));
        d.findViewById(R.id.btnOkStepSize).performClick();
        assertEquals(80f, AppSettings.getStepsSize(ctx), 0.01f);
    }

    @Test
    public void linksOpenStoreMailSocialPagesAndDisclaimer() {
        a.findViewById(R.id.layoutRateUs).performClick();
        assertEquals(a.getString(R.string.app_link_pro), started().getDataString());
        a.findViewById(R.id.layoutContactUs).performClick();
        assertEquals(Intent.ACTION_SEND, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        int[] follow = {R.id.layoutFollow1, R.id.layoutFollow2, R.id.layoutFollow3, R.id.layoutFollow4};
        for (int i = 0; i < 4; i++) {
            a.findViewById(follow[i]).performClick();
            Intent view = started();
            // Calling openSocialLink(i + 1) right after clicking row i and comparing the data of
            // the two intents checks that row i opens link i + 1.
            a.openSocialLink(i + 1);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(started().getData(), view.getData());
        }
        a.findViewById(R.id.layoutDisclaimer).performClick();
        // The disclaimer row opens an alert dialog titled with disclaimer_title.
        assertEquals(a.getString(R.string.disclaimer_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
