/*
 * Shows the settings screen and connects each row to a dialog or action: profile, daily goal, step
 * size, language, notification sound, rate, contact, follow links and disclaimer. Values are read
 * and written through AppSettings and AppUtils. The goal, step size and sound index are stored as
 * soon as they are chosen. The keep-status switch only changes a field on the shared AppSettings
 * instance, and onPause saves that instance. onResume calls refreshSummaries, so the goal, step
 * size and sound rows show the stored values. The language and follow rows cast the host activity
 * to AppMainActivity, so this fragment must be hosted by that activity.
 */
package com.mirebex.pedometer.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirebex.pedometer.pro.PedoApplication;
import com.mirebex.pedometer.pro.R;
import com.mirebex.pedometer.pro.model.AppSettings;
import com.mirebex.pedometer.pro.util.AppUtils;

import java.util.Locale;

/**
 * SettingsFragment
 * Displays all the settings to the user.
 */
public class SettingsFragment extends Fragment {

    private Button saveButton;
    private TextView goalText;
    private TextView stepSizeText;
    private Spinner soundSpinner;
    /**
     * Index of the language entry shown: 1 when the language code is "es" and 0 for any other
     * code. setupViews sets it and the language row passes it to showLanguageDialog.
     */
    private int languageIndex = 0;

    public SettingsFragment() {
    }

    /**
     * Display the profile dialog
     */
    private void showProfileDialog() {
        ProfileDialogFragment profileDialogFragment = new ProfileDialogFragment();
        profileDialogFragment.show(getActivity().getSupportFragmentManager(), "profilefragment");
    }

    /**
     * Display the goal dialog
     */
    private void showGoalDialog() {

        // The current goal is read before the dialog is built and is used only to fill the text
        // field below.
        int goal = AppSettings.getGoal(getActivity());
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.steps);
        // Because the dialog can't be cancelled by back or an outside touch, the OK button is the
        // only way to close it.
        dialog.setCancelable(false);

        final EditText steps = (EditText) dialog.findViewById(R.id.edSteps);
        View btnOk = dialog.findViewById(R.id.btnOkStep);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only a positive whole number is saved and closes the dialog. Input such as
                    // "0" or "-5" is ignored. Input such as "abc", or an empty field, throws
                    // NumberFormatException, which is caught. In both cases the dialog stays open
                    // until a valid goal is typed.
                    int goal = Integer.parseInt(steps.getText().toString());
                    if (goal > 0) {
                        AppSettings.setGoal(getActivity(), goal);
                        // The summary is updated at once, since the new goal is already stored.
                        goalText.setText(getString(R.string.goal_summary, goal));
                        dialog.dismiss();
                    }
                }
                catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        });

        steps.setText(new Integer(goal).toString());
        dialog.show();
    }

    /**
     * Display the step size dialog
     */
    private void showStepSizeDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.stepsize);
        // This dialog is also not cancellable, so the OK button closes it.
        dialog.setCancelable(false);

        TextView tv = (TextView) dialog.findViewById(R.id.unit);
        final EditText height = (EditText) dialog.findViewById(R.id.value);
        View btnOk = dialog.findViewById(R.id.btnOkStepSize);

        tv.setText(AppSettings.getStepsUnit(getActivity()));
        // Step size is stored in centimetres. In feet mode it is converted for display here, and
        // converted back to centimetres when saved. The text has a point, as Float.valueOf reads.
        if (AppSettings.getStepsUnit(getActivity()).compareTo("ft") == 0) {
            height.setText(String.format(Locale.US, "%.2f", AppUtils.toFeet(new Double(AppSettings.getStepsSize(getActivity())))));
        }
        else {
            Float h = new Float(AppSettings.getStepsSize(getActivity()));
            height.setText(String.format(Locale.US, "%.2f", h));
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the text does not parse, the exception skips both the save and the summary
                // update. The dialog is still dismissed below, so the old step size stays.
                try {
                    if (AppSettings.getStepsUnit(getActivity()).compareTo("ft") == 0) {
                        AppSettings.setStepsSize(getActivity(), (float) AppUtils.feetToCentimeters(Double.valueOf(height.getText().toString())));
                    }
                    else {
                        AppSettings.setStepsSize(getActivity(), Float.valueOf(height.getText().toString()));
                    }

                    // The summary is built from the value just stored, read back and converted
                    // again in feet mode. It therefore shows the stored value with two decimals,
                    // not the raw text typed.
                    if (AppSettings.getStepsUnit(getActivity()).compareTo("ft") == 0) {
                        stepSizeText.setText(getString(R.string.step_size_summary) + " " + String.format("%.2f", AppUtils.toFeet(new Double(AppSettings.getStepsSize(getActivity())))) + " " + AppSettings.getStepsUnit(getActivity()));
                    }
                    else {
                        stepSizeText.setText(getString(R.string.step_size_summary) + " " + String.format("%.2f", AppSettings.getStepsSize(getActivity())) + " " + AppSettings.getStepsUnit(getActivity()));
                    }
                }
                catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Setup all the views.
     */
    private void setupViews(View view) {
        // keep status
        SwitchCompat keepStatusSwitch = (SwitchCompat) view.findViewById(R.id.swNotification);
        // The switch starts from the keep-status value on the shared settings instance.
        keepStatusSwitch.setChecked(AppSettings.getInstance(getActivity()).isKeepStatus());
        keepStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This only sets the field on the shared settings instance. It is written to
                // storage when onPause() calls save.
                AppSettings.getInstance(getActivity()).notifyKeepStatus = (isChecked ? 1 : 0);
            }
        });

        // profile
        LinearLayout layoutProfile = (LinearLayout) view.findViewById(R.id.layoutProfile);
        layoutProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfileDialog();
            }
        });

        // goal
        goalText = (TextView) view.findViewById(R.id.tvGoal);
        LinearLayout layoutGoal = (LinearLayout) view.findViewById(R.id.layoutGoal);
        layoutGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGoalDialog();
            }
        });

        // step size
        stepSizeText = (TextView) view.findViewById(R.id.tvStepsSize);
        LinearLayout layoutStepSize = (LinearLayout) view.findViewById(R.id.layoutStepsSize);
        layoutStepSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStepSizeDialog();
            }
        });

        // language
        TextView language = (TextView) view.findViewById(R.id.tv7);
        String lang = AppUtils.getSavedLanguage(getActivity());
        // With no saved language, the device's default language code is used instead.
        if (lang == null) {
            lang = Locale.getDefault().getLanguage();
        }
        String languages[] = getResources().getStringArray(R.array.lang_arr);
        // Only "es" selects entry 1 of lang_arr. Any other code, for example "fr", shows entry 0.
        if (lang.compareTo("es") == 0) {
            language.setText(languages[1]);
            languageIndex = 1;
        }
        else {
            language.setText(languages[0]);
            languageIndex = 0;
        }
        LinearLayout layoutLanguage = (LinearLayout) view.findViewById(R.id.layoutChooseLanguage);
        layoutLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppMainActivity) getActivity()).showLanguageDialog(languageIndex);
            }
        });

        // sound
        soundSpinner = (Spinner) view.findViewById(R.id.spinnerSound);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.notif_sound, R.layout.spinner_list_item_settings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        soundSpinner.setAdapter(adapter);
        soundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection is stored at once. The setSelection calls below and in
                // refreshSummaries can also fire this listener, which then stores the index that
                // was just read back.
                AppUtils.saveSoundIndex(getActivity(), position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
        // The stored index is applied after the adapter and listener are set, so the spinner opens
        // on the saved sound.
        soundSpinner.setSelection(AppUtils.getSoundIndex(getActivity()));

        // save button
        saveButton = (Button) view.findViewById(R.id.btnSave);
        // The save button is hidden, since each setting is stored when it changes or when the
        // fragment pauses.
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // rate us layout
        LinearLayout layoutRateUs = (LinearLayout) view.findViewById(R.id.layoutRateUs);
        layoutRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = getResources().getString(R.string.app_link);
                link = getResources().getString(R.string.app_link_pro);
                AppUtils.openUrl(getActivity(), link);
            }
        });
        // contact us layout
        LinearLayout layoutContactUs = (LinearLayout) view.findViewById(R.id.layoutContactUs);
        layoutContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddress = "support@app.example";
                AppUtils.sendMail(getActivity(), emailAddress, 1);
            }
        });

        // hide the download entries
        LinearLayout layoutDownload1 = (LinearLayout) view.findViewById(R.id.layoutDonwload1);
        // Each download row is hidden together with the view that follows it, five pairs in all.
        layoutDownload1.setVisibility(View.GONE);
        View layoutView1 = view.findViewById(R.id.layoutView1);
        layoutView1.setVisibility(View.GONE);
        LinearLayout layoutDownload2 = (LinearLayout) view.findViewById(R.id.layoutDonwload2);
        layoutDownload2.setVisibility(View.GONE);
        View layoutView2 = view.findViewById(R.id.layoutView2);
        layoutView2.setVisibility(View.GONE);
        LinearLayout layoutDownload3 = (LinearLayout) view.findViewById(R.id.layoutDonwload3);
        layoutDownload3.setVisibility(View.GONE);
        View layoutView3 = view.findViewById(R.id.layoutView3);
        layoutView3.setVisibility(View.GONE);
        LinearLayout layoutDownload4 = (LinearLayout) view.findViewById(R.id.layoutDonwload4);
        layoutDownload4.setVisibility(View.GONE);
        View layoutView4 = view.findViewById(R.id.layoutView4);
        layoutView4.setVisibility(View.GONE);
        LinearLayout layoutDownload5 = (LinearLayout) view.findViewById(R.id.layoutDonwload5);
        layoutDownload5.setVisibility(View.GONE);
        View layoutView5 = view.findViewById(R.id.layoutView5);
        layoutView5.setVisibility(View.GONE);

        // follow us
        LinearLayout layoutFollow1 = (LinearLayout) view.findViewById(R.id.layoutFollow1);
        // Follow rows 1 to 4 each pass their own number to openSocialLink on the host activity.
        layoutFollow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainActivity mainActivity = (AppMainActivity) getActivity();
                mainActivity.openSocialLink(1);
            }
        });
        LinearLayout layoutFollow2 = (LinearLayout) view.findViewById(R.id.layoutFollow2);
        layoutFollow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainActivity mainActivity = (AppMainActivity) getActivity();
                mainActivity.openSocialLink(2);
            }
        });
        LinearLayout layoutFollow3 = (LinearLayout) view.findViewById(R.id.layoutFollow3);
        layoutFollow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainActivity mainActivity = (AppMainActivity) getActivity();
                mainActivity.openSocialLink(3);
            }
        });
        LinearLayout layoutFollow4 = (LinearLayout) view.findViewById(R.id.layoutFollow4);
        layoutFollow4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMainActivity mainActivity = (AppMainActivity) getActivity();
                mainActivity.openSocialLink(4);
            }
        });

        // disclaimer
        LinearLayout layoutDisclaimer = (LinearLayout) view.findViewById(R.id.layoutDisclaimer);
        layoutDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disclaimer uses the dark device-default theme and is not cancellable, so
                // only its OK button closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                AlertDialog alert = builder.setTitle(getResources().getString(R.string.disclaimer_title)).setMessage(
                        getResources().getString(R.string.disclaimer_text)).setCancelable(false)
                        .setPositiveButton(getString(R.string.button_ok_title), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        // One screen event is sent each time the view is created.
        trackSettingsScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_d, container, false);
        setupViews(rootView);
        return rootView;
    }

    /**
     * Refreshes _all_ the summaries
     */
    public void refreshSummaries() {
        // refresh sound spinner
        soundSpinner.setSelection(AppUtils.getSoundIndex(getActivity()));

        // goal summary
        goalText.setText(getString(R.string.goal_summary, AppSettings.getGoal(getActivity())));

        // step size summary
        if (AppSettings.getWeightUnit(getActivity()).compareTo("kg") == 0) {
            // The step-size unit here follows the weight unit. "kg" shows the stored centimetres
            // with " cm", and any other weight unit takes the branch below, which converts to feet
            // and appends " ft". The step-size dialog instead picks its unit from the steps unit.
            stepSizeText.setText(getString(R.string.step_size_summary) + " " + String.format("%.2f", AppSettings.getStepsSize(getActivity())) + " cm");
        }
        else {
            stepSizeText.setText(getString(R.string.step_size_summary) + " " + String.format("%.2f", AppUtils.toFeet(new Double(AppSettings.getStepsSize(getActivity())))) + " ft");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Track the current screen
     */
    public void trackSettingsScreen() {
        ((PedoApplication) getActivity().getApplication()).sendEvent("Activity", "Settings");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the shared settings instance to storage on every pause, including the keep-status
        // value set by the switch. The goal and step size were already stored by their dialogs.
        AppSettings.getInstance(getActivity()).save(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the goal, step-size and sound rows from stored values on every resume, after
        // setupViews has set up the views.
        refreshSummaries();
    }
}
