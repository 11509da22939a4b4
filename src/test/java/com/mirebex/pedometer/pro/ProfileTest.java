/*
 * Robolectric test of ProfileDialogFragment, which the launcher shows under the tag
 * profilefragment. The test fills in the form, saves it, then reopens it to update the profile. It
 * checks what a save writes to DatabaseHelper and AppSettings, that a save sends the updateUI
 * broadcast, and that an invalid goal keeps the old one.
 */
package com.mirebex.pedometer.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.mirebex.pedometer.pro.activity.ProfileDialogFragment;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.model.AppSettings;
import com.mirebex.pedometer.pro.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Singletons.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog(FragmentManager fm, String tag) {
        // The DialogFragment holds the Dialog, through which the form's views are found.
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void continueSavesProfileThenUpdatesIt() throws Exception {
        FragmentManager fm = ((AppCompatActivity) Launch.startLauncher()).getSupportFragmentManager();
        // The launcher shows the profile dialog on this first start.
        Dialog dialog = dialog(fm, "profilefragment");
        ((EditText) dialog.findViewById(R.id.edMyGoal)).setText("8000");
        ((EditText) dialog.findViewById(R.id.edWeight)).setText("80");
        dialog.findViewById(R.id.tvUnit).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog.findViewById(R.id.btnContinue).performClick();
        idle();
        DatabaseHelper db = DatabaseHelper.getInstance(ctx);
        assertEquals("lb", db.getUser().getWeightUnit());
        // Weight 80 is stored under today's start, the latest entry before now.
        assertEquals(80, db.getWeightBefore(System.currentTimeMillis()).value);
        assertEquals(AppUtils.getTodayStartMillis(), db.getWeightBefore(System.currentTimeMillis()).date);
        assertEquals(8000, AppSettings.getGoal(ctx));
        // Choosing lb also set the steps unit to ft.
        assertEquals("ft", AppSettings.getStepsUnit(ctx));
        // The save's first broadcast is updateUI, the same action DrawerTest shows Home reacting
        // to.
        assertEquals("com.mirebex.pedometer.pro.updateUI", shadowOf(ctx).getBroadcastIntents().get(0).getAction());

        // The stored weight unit goes back to kg before reopening, so the second save is checked
        // against it.
        AppSettings.setWeightUnit(ctx, "kg");
        new ProfileDialogFragment().show(fm, "again");
        idle();
        dialog = dialog(fm, "again");
        // The reopened form is filled from the stored profile.
        assertEquals("80", ((EditText) dialog.findViewById(R.id.edWeight)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edMyGoal)).setText("many");
        dialog.findViewById(R.id.btnContinue).performClick();
        idle();
        // The second save updates the one user instead of adding another. The non-number goal
        // leaves 8000 in place, and kg brings the steps unit back to cm.
        assertEquals(1, db.countUsers());
        assertEquals("kg", db.getUser().getWeightUnit());
        assertEquals(8000, AppSettings.getGoal(ctx));
        assertEquals("cm", AppSettings.getStepsUnit(ctx));
    }
}
