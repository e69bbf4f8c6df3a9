/*
 * A non-cancelable dialog with three controls: a shortcut to the system developer options screen,
 * a checkbox that records a preference flag, and a continue control that closes it. showAsDialog
 * creates it and shows it on a FragmentManager. onCreateView then looks up the views,
 * onViewCreated wires their listeners through init, and onStart sizes and styles the dialog
 * window.
 */
package com.selnoren.making;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.utils.SharedPref;

public class FragmentMockLocationAlert extends DialogFragment {

    CheckBox cbDontShowAgain;
    Button btnSettings;
    TextView tvContinue;

    View rootView;

    public FragmentMockLocationAlert() {}

    /**
     * The params become the fragment's arguments, and the fixed tag lets callers find the shown
     * instance through the manager.
     */
    public static void showAsDialog(FragmentManager fragmentManager, Bundle params) {
        FragmentMockLocationAlert fragment = new FragmentMockLocationAlert();
        fragment.setArguments(params);
        fragment.show(fragmentManager, "FragmentMockLocationAlert");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_mock_location_alert, container, false);
        cbDontShowAgain = rootView.findViewById(R.id.cbDontShowAgain);
        btnSettings = rootView.findViewById(R.id.btnSettings);
        tvContinue = rootView.findViewById(R.id.tvContinue);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        // Only a check writes the flag. Unchecking afterwards leaves the saved true in place, so
        // the opt-out cannot be undone from this dialog.
        cbDontShowAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
           if (isChecked) {
               SharedPref.getInstance(getContext()).saveBoolean("is_mock_loc_alert_shown", true);
           }
        });

        btnSettings.setOnClickListener(v -> {
            // Opens the system developer options screen and does not dismiss this dialog.
            Intent i = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            startActivity(i);
        });

        // Within this view, continue is the only control that dismisses the dialog, since onStart
        // makes it non-cancelable.
        tvContinue.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists only once the dialog has started, so it is sized here. Full
        // width and wrapped height replace the default dialog size, and the transparent background
        // lets the layout's own shape show.
        Dialog d = getDialog();
        if (d != null){
            d.setCancelable(false);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            //noinspection ConstantConditions
            getDialog().getWindow().setLayout(width, height);
            //noinspection ConstantConditions
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
