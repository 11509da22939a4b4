/*
 * Non-cancelable dialog that collects gender, current weight with its unit, and the daily step
 * goal, prefilled from AppSettings, the latest weight record and the stored user. On Continue it
 * inserts a user row when none was loaded and updates it otherwise, saves today's weight and the
 * goal when each parses as an integer, sets the steps unit from the weight unit, and broadcasts an
 * update action. The profile field is filled at the end of setUpViews, after the Continue handler
 * is attached; the handler reads it only when clicked, so it sees the loaded value.
 */
package com.mirebex.pedometer.pro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirebex.pedometer.pro.R;
import com.mirebex.pedometer.pro.model.AppSettings;
import com.mirebex.pedometer.pro.model.UserProfile;
import com.mirebex.pedometer.pro.model.WeightRecord;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.Constants;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

public class ProfileDialogFragment extends DialogFragment {

    private EditText goalEdit;
    private EditText weightEdit;
    private TextView unitView;
    private UserProfile profile;


    /**
     * The picker starts at index 0, so it opens on the first unit rather than the current one. The
     * chosen unit is saved to AppSettings on OK, even if the user never presses Continue.
     */
    private void showUnitPicker() {
        final MaterialNumberPicker numberPicker = AppUtils.createNumberPicker(getActivity(), Constants.getWeightUnits(), 0);
        new AlertDialog.Builder(getActivity())
                .setTitle("Unit")
                .setView(numberPicker)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() { // int whichButton
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int newVal = numberPicker.getValue();
                        String unit = Constants.getWeightUnits()[newVal];
                        unitView.setText(unit);
                        AppSettings.setWeightUnit(getActivity(), unit);
                    }
                }).show();
    }

    private void setUpViews(final Dialog dialog) {

        final Spinner genderSpinner = (Spinner) dialog.findViewById(R.id.spinnerGender);
        ArrayAdapter<CharSequence> adapterGender = ArrayAdapter.createFromResource(getActivity(),
                R.array.gender, R.layout.simple_spinner_item);

        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapterGender);




        goalEdit = (EditText) dialog.findViewById(R.id.edMyGoal);
        goalEdit.setText("" + AppSettings.getGoal(getActivity()));
        weightEdit = (EditText) dialog.findViewById(R.id.edWeight);
        // Uses the latest weight record dated before now; when there is none, the field shows 65.
        WeightRecord record = DatabaseHelper.getInstance(getActivity())
                .getWeightBefore(System.currentTimeMillis());
        String weight = record != null ? record.getValueText() : "65";
        weightEdit.setText(weight);
        unitView = (TextView) dialog.findViewById(R.id.tvUnit);
        unitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUnitPicker();
            }
        });
        Button btnContinue = (Button) dialog.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before its fields are read; the views stay readable
                // through the captured references.
                dialog.dismiss();
                String gender = genderSpinner.getSelectedItem().toString();
                String weightText = weightEdit.getText().toString();
                String unitText = unitView.getText().toString();
                // With no stored user a new row is inserted; otherwise the loaded id is copied so
                // updateUser changes the same row.
                if (profile==null) {
                    UserProfile userProfile = new UserProfile(gender, weightText, unitText);
                    DatabaseHelper.getInstance(getActivity()).insertUser(userProfile);
                }else{
                    UserProfile userProfile = new UserProfile(gender, weightText, unitText);
                    userProfile.id= profile.id;
                    DatabaseHelper.getInstance(getActivity()).updateUser(userProfile);
                    ((AppMainActivity)getActivity()).onResume();
                }

                // A weight such as "65.5" or an empty field makes parseInt throw, and the
                // exception is swallowed. In that case no weight record is saved, while the
                // profile still stores the raw text.
                try{
                    int weightValue = Integer.parseInt(weightText);
                    DatabaseHelper.getInstance(getActivity()).saveWeight(AppUtils.getTodayStartMillis(),weightValue);

                }catch (Exception e){}

                // An empty or non-numeric goal leaves the stored goal unchanged.
                try {
                    int goal = Integer.parseInt(goalEdit.getText().toString());
                    AppSettings.setGoal(getActivity(), goal);

                } catch (Exception e) {
                }

                // The height unit follows the chosen weight unit
                String unit = AppSettings.getWeightUnit(getActivity());
                // The match is exact and case-sensitive: "kg" selects "cm", and any other stored
                // unit selects "ft".
                if (unit.compareTo("kg")==0){
                    AppSettings.setStepsUnit(getActivity(), "cm");
                }else{
                    AppSettings.setStepsUnit(getActivity(), "ft");
                }


                // Sent as an implicit broadcast with this action string, so only receivers
                // registered for that action react.
                Intent intent = new Intent();
                intent.setAction("com.mirebex.pedometer.pro.updateUI");
                getActivity().sendBroadcast(intent);
            }
        });


        profile = DatabaseHelper.getInstance(getActivity()).getUser();
        if (profile!=null){
            int selection = AppUtils.indexOfIgnoreCase(getResources().getStringArray(R.array.gender), profile.getGender());
            genderSpinner.setSelection(selection);
            unitView.setText(profile.getWeightUnit());
        }

        // This runs after the profile branch and overrides the unit set from the profile, so the
        // shown unit always comes from AppSettings.
        unitView.setText(AppSettings.getWeightUnit(getActivity()));

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // A transparent window background lets the popup layout's own background define the
        // dialog's look.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.popup_profile);

        dialog.setCancelable(false);


        setUpViews(dialog);


        return dialog;

    }


}
