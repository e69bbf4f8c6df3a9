/*
 * Collects a trial-plot record for one farmer from a form and uploads it to the server with up to
 * four images and the device location in one multipart request. init looks up the views and fills
 * three spinners from fixed lists. It loads crops and irrigation types from the server when
 * online, searches farmers as the user types, and counts a farmer as chosen only when a suggestion
 * is picked. Submit checks farmer, crop, to date and remark, registers localBroadcastReceiver,
 * shows a wait dialog and asks for location updates; the first broadcast after that calls
 * submitPlotsDetails once, gated by callSubmitFunction. If no broadcast arrives within
 * locationTryTimeout seconds, a delayed runnable reads a location itself and broadcasts it, so
 * submission still goes through the receiver.
 */
package com.selnoren.making;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.AttachmentPath;
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.CropDetails;
import com.selnoren.model.FarmerDetails;
import com.selnoren.model.IrrigationType;
import com.selnoren.utils.CameraUtils;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.GPSTracker;
import com.selnoren.utils.GetLocationUsingGoogleApi;
import com.selnoren.utils.MyRetrofit;
import com.selnoren.utils.My_AutoCompleteTextView;
import com.selnoren.utils.Utilities;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPlotTrialPlot extends Fragment {

    /**
     * Search spinner, taken as the last entry of progressBar_Array in init and hidden when a
     * farmer search response arrives.
     */
    ProgressBar progressBar;
    /**
     * Location wait dialog, shared by showDialog, its timeout runnable and the receiver; each of
     * them dismisses it only while it is showing, so whichever runs first closes it and the other
     * does nothing.
     */
    private ProgressDialog dialog;

    /**
     * Seconds to wait for a location broadcast before the fallback runs; read from preferences
     * with a default of 30 and multiplied by 1000 when posted.
     */
    int locationTryTimeout;
    /**
     * Timeout runnable and its handler; the receiver removes the runnable, so once a real location
     * arrives the fallback does not also fire.
     */
    private Runnable progressRunnable;
    private Handler pdCanceller;

    EditText etLastUsedProduct, etRefGivenBy,
            etArea, etPlantationDate, etLastYearProductionCost, etProblemStatement, etProblemSolveInPast, etStepsToSolveProblem,
            etVariety, etLastYearProduction, etLastYearPrice, etLastYearIncome, etLastYearNetProfit, etFromDate, etToDate, etRemark,
            etDescription1, etDescription2, etDescription3, etDescription4;
    EditText etCultivationDate;
    TextInputLayout tvLastYearProduction,tvLastYearPrice,tvLastYearIncome,tvLastYearProductionCost,tvLastYearProfit;


    ClassConnectionDetector cd;
    Spinner spLandType, spCropSelection, spTrialPlotType, spIrrigationType;
    Spinner spProblemStatus;

    /**
     * Single Calendar shared by both date-picker helpers; every picker opens on its current value
     * and writes the picked date back into it, so a picker starts on the last date chosen in any
     * date field.
     */
    Calendar calendar;
    Date toDate, fromDate;
    /**
     * strTrialPeriod holds the month count as text and is sent as trialCropPeriod; it stays null
     * until a to date has been picked.
     */
    String strProblemStatus, strTrialPeriod;

    Utilities utilities;

    Act_Home actHome;

    ImageView ivFragmentHeader;
    TextView tvHeaderText, tvTrialPeriod;
    CheckBox cbMulchingPaper;
    Button btnSubmit;
    SharedPreferences prefs;
    View rootview;
    boolean is_login;
    /**
     * Month count from the last to-date pick; getDate resets it to 0 each time it opens a picker.
     */
    int month;
    ArrayList<String> problemStatusArrayList = new ArrayList<>();
    ArrayAdapter<String> landTypeAdapter, problemStatusdAdapter, trialPlotTypeArrayAdapter;
    ArrayAdapter<CropDetails> cropArrayAdapter;
    ArrayAdapter<IrrigationType> irrigationTypeArrayAdapter;

    String filename1 = "";
    String filename2 = "";
    String filename3 = "";
    String filename4 = "";
    /**
     * Extensions are cut at the last dot and keep the dot, for example ".jpg" from a path ending
     * in "photo.jpg".
     */
    String file_extension1 = "";
    String file_extension2 = "";
    String file_extension3 = "";
    String file_extension4 = "";
    String attach_image1, attach_image2, attach_image3, attach_image4;
    /**
     * Sent as trialPlotId: the position of the trial plot type as text, so "Old" gives "1" and
     * "New" gives "2", while the placeholder gives a single space.
     */
    String strTrialPlotid = " ", problemStatusId;
    /**
     * Multipart image parts; each stays null unless its attachment path is non-empty at submit,
     * and they are passed to the upload call as they stand.
     */
    MultipartBody.Part uploadImage1 = null, uploadImage2 = null, uploadImage3 = null, uploadImage4 = null;
    private ArrayList<CropDetails> cropArrayList = new ArrayList<>();
    private ArrayList<String> trialPlotTypeArrayList = new ArrayList<>();
    private ArrayAdapter<FarmerDetails> farmerDetailsArrayAdapter;
    private SharedPreferences prefs1;
    String branchId;

    private ArrayList<IrrigationType> irrigationTypeArrayList = new ArrayList<>();

    /**
     * Public static, so all instances share them and each init overwrites them with the views of
     * the newest layout.
     */
    public static ImageView ivDescription1, ivDescription2, ivDescription3, ivDescription4;
    /**
     * Image paths are copied from Act_Home.attachmentPath when submitting, not when the images are
     * taken.
     */
    private String attachment_path1 = "", attachment_path2 = "", attachment_path3 = "", attachment_path4 = "";
    private ArrayList<FarmerDetails> farmerList = new ArrayList<>();
    /**
     * Server ids of the selected crop and irrigation type, set by the spinner listeners; both stay
     * empty until the server lists load and an item is selected.
     */
    String strCropId = "", strIrrigationId = "";
    /**
     * farmerId is empty whenever no suggestion has been picked since the last edit of the farmer
     * text; the submit check relies on this.
     */
    String strFarmerName = "",  farmerId = "",
            user_name, user_id;
    My_AutoCompleteTextView autocompleteFarmerName;
    /**
     * Copy of the search text, taken when a farmer search response arrives.
     */
    String strOldFarmername = "";

    List<ProgressBar> progressBar_Array = new ArrayList<>();
    ProgressBar progressBar_ajax;
    /**
     * Parsed from the date fields once both hold text; submit sends them with Date.toString, so
     * they must be set, which a to-date pick guarantees.
     */
    Date toDateSelction = null, fromDateSelection = null;
    /**
     * Becomes true only when a to date is picked and is reset by every from-date click, so Submit
     * needs a to date chosen after the latest from date.
     */
    boolean isSetToDate = false;
    /**
     * Time in milliseconds of the from date picked in this session; the to-date picker uses it as
     * its minimum, and it stays 0 until a from date is picked.
     */
    long longFromDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.xml_plot_add, container,
                false);
        // cd and calendar must exist before init runs, because init checks connectivity with cd
        // and its date handlers read calendar.
        cd = new ClassConnectionDetector(getActivity());
        calendar = Calendar.getInstance();

        init();
        // Same preference file init reads; the branch id is sent as branchId with each submission.
        prefs1 = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        branchId = prefs1.getString("user_branch", "");
        return rootview;
    }

    /**
     * Builds the whole form: finds every view, fills the fixed spinners, attaches click, selection
     * and text listeners, and starts the crop and irrigation loads. Listeners set here read and
     * write the fragment fields that submitPlotsDetails later sends, so these fields are the only
     * link between the form and the upload.
     */
    private void init() {
        prefs = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        progressBar_ajax = rootview.findViewById(R.id.progressBar_ajax);
        // Inserts at index 0 and then takes the last entry; with the single bar added here both
        // are the same view.
        progressBar_Array.add(0, progressBar_ajax);
        progressBar = progressBar_Array.get(progressBar_Array.size() - 1);
        utilities = new Utilities(getActivity());
        actHome = (Act_Home) getActivity();
        // A fresh AttachmentPath clears image paths left from an earlier form, because
        // submitPlotsDetails reads its paths from this shared object.
        ClassGlobal.SIGNATURE_IMAGE_NAME = "";
        Act_Home.attachmentPath = new AttachmentPath();

        locationTryTimeout = prefs.getInt("locationTryTimeout", 30);

        spCropSelection = rootview.findViewById(R.id.spCropSelection);
        spLandType = rootview.findViewById(R.id.spLandType);
        spIrrigationType = rootview.findViewById(R.id.spIrrigationType);
        spTrialPlotType = rootview.findViewById(R.id.spTrialPlotType);
        spProblemStatus = rootview.findViewById(R.id.spProblemStatus);

        etVariety = rootview.findViewById(R.id.etVariety);
        etArea = rootview.findViewById(R.id.etArea);
        etFromDate = rootview.findViewById(R.id.etFromDate);
        etToDate = rootview.findViewById(R.id.etToDate);
        etPlantationDate = rootview.findViewById(R.id.etPlantationDate);
        etRefGivenBy = rootview.findViewById(R.id.etRefGivenBy);

        etLastYearProduction = rootview.findViewById(R.id.etLastYearProduction);
        etLastYearPrice = rootview.findViewById(R.id.etLastYearPrice);
        etLastYearIncome = rootview.findViewById(R.id.etLastYearIncome);
        etLastYearProductionCost = rootview.findViewById(R.id.etLastYearProductionCost);
        etLastYearNetProfit = rootview.findViewById(R.id.etLastYearNetProfit);

        etCultivationDate = rootview.findViewById(R.id.etCultivationDate);
        etLastUsedProduct = rootview.findViewById(R.id.etLastUsedProduct);
        etProblemStatement = rootview.findViewById(R.id.etProblemStatement);
        etProblemSolveInPast = rootview.findViewById(R.id.etProblemSolveInPast);
        etStepsToSolveProblem = rootview.findViewById(R.id.etStepsToSolveProblem);

        tvTrialPeriod = rootview.findViewById(R.id.tvTrialPeriod);
        etRemark = rootview.findViewById(R.id.etRemark);

        tvLastYearProduction = rootview.findViewById(R.id.tvLastYearProduction);
        tvLastYearPrice = rootview.findViewById(R.id.tvLastYearPrice);
        tvLastYearIncome = rootview.findViewById(R.id.tvLastYearIncome);
        tvLastYearProductionCost = rootview.findViewById(R.id.tvLastYearProductionCost);
        tvLastYearProfit = rootview.findViewById(R.id.tvLastYearProfit);

        cbMulchingPaper = rootview.findViewById(R.id.cbMulchingPaper);   //Mulching Paper
        btnSubmit = rootview.findViewById(R.id.btnSubmit);

        trialPlotTypeArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_dropdown);

        trialPlotTypeArrayAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown);

        // The list is a field, so it is cleared first to keep a second init from doubling the
        // entries; entry 0 is a placeholder that submit turns into a single space.
        trialPlotTypeArrayList.clear();
        trialPlotTypeArrayList.add("SELECT TRIAL PLOT TYPE");
        trialPlotTypeArrayList.add("Old");
        trialPlotTypeArrayList.add("New");


        trialPlotTypeArrayAdapter.addAll(trialPlotTypeArrayList);

        spTrialPlotType.setAdapter(trialPlotTypeArrayAdapter);

        // Date fields are filled only through the date pickers
        etFromDate.setInputType(InputType.TYPE_NULL);
        etToDate.setInputType(InputType.TYPE_NULL);

        etFromDate.setInputType(InputType.TYPE_NULL);
        etToDate.setInputType(InputType.TYPE_NULL);

        etPlantationDate.setInputType(InputType.TYPE_NULL);
        // Reference field stays free text, unlike the date fields, which only accept picker input.
        etRefGivenBy.setInputType(InputType.TYPE_CLASS_TEXT);
        /**GET TODAY'S DATE**/
        String strcurdate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        Calendar cal = Calendar.getInstance();
        // Format shared by the cultivation and plantation handlers below, which write the shared
        // calendar's date in dd-MM-yyyy form.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // Passes tomorrow's time to getDate and empties the to date with isSetToDate, so any new
        // from date needs a new to date before Submit passes.
        etFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();

                cal.add(Calendar.DATE, 1);
                getDate(etFromDate, cal.getTimeInMillis(), "from");
                etToDate.setText("");
                isSetToDate = false;
            }
        });
        // A to date can only be picked after a from date; the from text is parsed and handed to
        // getDate, whose to branch limits the picker to longFromDate.
        etToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etFromDate.getText().toString().trim().isEmpty()) {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        fromDate = dateFormat.parse(etFromDate.getText().toString());
                        getDate(etToDate, fromDate.getTime(), "to");
                        toDate = dateFormat.parse(etToDate.getText().toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a from date no picker opens and only this message is shown.
                    Toast.makeText(getActivity(), "Please Enter From Date.!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        autocompleteFarmerName = rootview.findViewById(R.id.autocompleteFarmerName);

        etDescription1 = rootview.findViewById(R.id.etDescription1);
        etDescription2 = rootview.findViewById(R.id.etDescription2);
        etDescription3 = rootview.findViewById(R.id.etDescription3);
        etDescription4 = rootview.findViewById(R.id.etDescription4);

        ivDescription1 = rootview.findViewById(R.id.ivTreatedImage1);    //TreatedImage1
        ivDescription2 = rootview.findViewById(R.id.ivTreatedImage2);    //TreatedImage2
        ivDescription3 = rootview.findViewById(R.id.ivTreatedImage3);    //TreatedImage3
        ivDescription4 = rootview.findViewById(R.id.ivTreatedImage4);    //TreatedImage4

        // Cultivation date starts as today's date, so it is never empty when sent.
        final Calendar c = Calendar.getInstance();
        String currentDate1 = new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
        etCultivationDate.setText(currentDate1);


        // Entry 0 is a placeholder; submit sends a single space when it is still selected and the
        // full label, including the bracketed text, otherwise.
        landTypeAdapter = new ArrayAdapter(getActivity(),
                R.layout.spinner_dropdown);
        landTypeAdapter.add("SELECT LAND TYPE");
        landTypeAdapter.add("SANDY SOIL (वालुकामय माती)");
        landTypeAdapter.add("SLIT SOIL (गाळ माती)");
        landTypeAdapter.add("CLAY SOIL (चिकणमाती माती)");
        landTypeAdapter.add("LOAMY SOIL (लॅमी माती)");

        spLandType.setAdapter(landTypeAdapter);

        // Yes shows the three problem fields, No hides and empties them so hidden text is not
        // sent. problemStatusId is the position as text, "0" for Yes and "1" for No, since Yes is
        // added first below.
        spProblemStatus.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                strProblemStatus = parent.getSelectedItem().toString();
                problemStatusId = String.valueOf(parent.getSelectedItemPosition());

                if (strProblemStatus.equals("Yes")) {

                    etProblemStatement.setVisibility(View.VISIBLE);
                    etProblemSolveInPast.setVisibility(View.VISIBLE);
                    etStepsToSolveProblem.setVisibility(View.VISIBLE);
                } else if (strProblemStatus.equals("No")) {
                    etProblemStatement.setVisibility(View.GONE);
                    etProblemSolveInPast.setVisibility(View.GONE);
                    etStepsToSolveProblem.setVisibility(View.GONE);

                    etProblemStatement.getText().clear();
                    etProblemSolveInPast.getText().clear();
                    etStepsToSolveProblem.getText().clear();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Yes is added before No, so the spinner starts on Yes with the problem fields shown.
        problemStatusdAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_dropdown);

        problemStatusdAdapter
                .setDropDownViewResource(R.layout.spinner_dropdown);

        problemStatusArrayList.clear();
        problemStatusArrayList.add("Yes");
        problemStatusArrayList.add("No");


        problemStatusdAdapter.addAll(problemStatusArrayList);

        spProblemStatus.setAdapter(problemStatusdAdapter);

        // selectDate only opens the picker; the next line then writes the shared calendar's
        // current date at once, and the picker's listener replaces it when a date is chosen.
        etCultivationDate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();

                cal.add(Calendar.DATE, 1);
                selectDate(etCultivationDate);
                etCultivationDate.setText(simpleDateFormat.format(calendar.getTime()));
            }
        });

        // Same pattern as the cultivation date: the field is filled from the shared calendar
        // immediately and overwritten once the picker returns a date.
        etPlantationDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();

                cal.add(Calendar.DATE, 1);
                selectDate(etPlantationDate);
                etPlantationDate.setText(simpleDateFormat.format(calendar.getTime()));
            }
        });

        // Opens the activity's image capture for slot 1 only when the permission check passes;
        // otherwise the tap does nothing. The slot constant tells the activity which path in
        // attachmentPath to fill.
        ivDescription1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraUtils.checkPermissionsUpdated(getActivity())) {
                    try {
                        actHome.openImage(ClassGlobal.TRAIL_PLOT_IMAGE_1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        ivDescription2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraUtils.checkPermissionsUpdated(getActivity())) {
                    try {
                        actHome.openImage(ClassGlobal.TRAIL_PLOT_IMAGE_2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        ivDescription3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraUtils.checkPermissionsUpdated(getActivity())) {
                    try {
                        actHome.openImage(ClassGlobal.TRAIL_PLOT_IMAGE_3);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        ivDescription4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraUtils.checkPermissionsUpdated(getActivity())) {
                    try {
                        actHome.openImage(ClassGlobal.TRAIL_PLOT_IMAGE_4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Crop and irrigation lists load only when online; offline, both spinners stay empty and
        // their ids stay empty.
        if (cd.isConnectingToInternet()) {
            getCropDetails();
            getIrrigationTypeDetails();
        }


        // Validation and submit start. Passing the checks does not send anything yet; it starts a
        // location request whose broadcast leads to submitPlotsDetails.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String strFromDate = etFromDate.getText().toString();
                String strToDate = etToDate.getText().toString();

                // Checks run in order and stop at the first failure: farmer, crop, to date,
                // remark. farmerId is set only by picking a suggestion and cleared by any later
                // edit, so typed text alone does not pass.
                if (farmerId.equals("")) {
                    Toast.makeText(getActivity(), "Please Select Farmer", Toast.LENGTH_LONG).show();
                    autocompleteFarmerName.requestFocus();
                } else if (strCropId.equals("") && spCropSelection.getSelectedItem() == null) {
                    Toast.makeText(getActivity(), "Please Select Crop", Toast.LENGTH_LONG).show();
                } else if (!isSetToDate) {
                    Toast.makeText(getActivity(), "Please Select Crop Schedule Date", Toast.LENGTH_LONG).show();
                    etToDate.requestFocus();
                } else if (etRemark.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Give Remark", Toast.LENGTH_LONG).show();
                    etRemark.requestFocus();
                } else {

                    // Registers the receiver each time the checks pass; on Android O and later it
                    // adds the not-exported flag. Any exception is printed and submission
                    // continues.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Check the SDK version first
                            getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog and its timeout start before location updates are requested, so
                    // the fallback timer covers the whole wait.
                    showDialog();
                    // Resets the shared location counters before asking for fresh updates.
                    GetLocationUsingGoogleApi.locationCallCount = 0;
                    GetLocationUsingGoogleApi.locationRequestCount = 0;
                    GetLocationUsingGoogleApi.checkLocationForCount = true;
                    Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();

                    // Set after the request, still on the main thread, so it is true before the
                    // receiver handles any broadcast from this request.
                    callSubmitFunction = true;


                }
            }
        });


        // Position indexes irrigationTypeArrayList directly; that list has no placeholder entry,
        // so the first loaded item's id is taken as soon as the spinner selects it.
        spIrrigationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                IrrigationType irrigationType = irrigationTypeArrayList.get(position);
                strIrrigationId = irrigationType != null ? String.valueOf(irrigationType.getFld_id()) : "";

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Old shows the five last-year fields; New hides them and empties their text so nothing
        // stale is sent. The placeholder changes neither.
        spTrialPlotType.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedItem = parent.getSelectedItem().toString();
                if (selectedItem.equals("Old")) {
                    tvLastYearProduction.setVisibility(View.VISIBLE);
                    tvLastYearPrice.setVisibility(View.VISIBLE);
                    tvLastYearIncome.setVisibility(View.VISIBLE);
                    tvLastYearProductionCost.setVisibility(View.VISIBLE);
                    tvLastYearProfit.setVisibility(View.VISIBLE);
                } else if (selectedItem.equals("New")) {
                    tvLastYearProduction.setVisibility(View.GONE);
                    tvLastYearPrice.setVisibility(View.GONE);
                    tvLastYearIncome.setVisibility(View.GONE);
                    tvLastYearProductionCost.setVisibility(View.GONE);
                    tvLastYearProfit.setVisibility(View.GONE);

                    etLastYearProduction.getText().clear();
                    etLastYearPrice.getText().clear();
                    etLastYearIncome.getText().clear();
                    etLastYearProductionCost.getText().clear();
                    etLastYearNetProfit.getText().clear();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position indexes cropArrayList, the same list the crop adapter was built on, so position
        // and item agree.
        spCropSelection.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                CropDetails cropDetails = cropArrayList.get(position);
                strCropId = cropDetails != null ? String.valueOf(cropDetails.getFld_crop_id()) : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        autocompleteFarmerName.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 50;

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Every edit clears farmerId first. Empty text resets the suggestions to an empty
            // adapter and closes the dropdown. Two or more characters start a server search when
            // online, so typing "R" sends nothing and "Ra" sends a search.
            @Override
            public void afterTextChanged(final Editable s) {

                try {
                    // Any edit drops the picked farmer; picking a suggestion sets it again after
                    // this.
                    farmerId = "";
                    strFarmerName = autocompleteFarmerName.getText().toString();
                    if (strFarmerName.length() == 0) {
                        strFarmerName = "";
                        farmerList.clear();
                        farmerDetailsArrayAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_dropdown);
                        farmerDetailsArrayAdapter.clear();
                        farmerDetailsArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                        farmerDetailsArrayAdapter.addAll(farmerList);
                        autocompleteFarmerName.setAdapter(farmerDetailsArrayAdapter);
                        autocompleteFarmerName.dismissDropDown();
                    }

                    System.out.println("Length is :" + strFarmerName.length());
                    // Each further keystroke sends another search; responses are handled in the
                    // order they arrive, so the last one to arrive fills the dropdown.
                    if (strFarmerName.length() > 1) {

                        if (cd.isConnectingToInternet()) {

                            getFarmerList(strFarmerName);

                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        // Runs after the text change caused by the pick, so the farmerId set here survives the
        // afterTextChanged reset. A farmer with a null id leaves farmerId empty and Submit still
        // refuses.
        autocompleteFarmerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FarmerDetails farmerDetails = (FarmerDetails) adapterView.getAdapter().getItem(position);
                if (farmerDetails != null && farmerDetails.getFarmerId() != null) {
                    farmerId = farmerDetails.getFarmerId();
                } else {
                    farmerId = "";
                }
            }
        });
    }

    /**
     * True only between a passed submit check and the next location broadcast; it stops stray
     * broadcasts from sending a plot.
     */
    private boolean callSubmitFunction;

    // Receives the current location and submits the plot once a submit is pending
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels the timeout first, so a broadcast that arrives in time stops the fallback
            // from reading and broadcasting a second location.
            try {
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                // When no submit is pending, the broadcast is ignored and the flag stays false.
                if (callSubmitFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Missing extras default to 0 for both coordinates.
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);
                    // Offline at this point means nothing is sent, yet the flag is still cleared,
                    // so the user must press Submit again.
                    if (cd.isConnectingToInternet()) {
                        submitPlotsDetails(latitude, longitude);
                    }
                    callSubmitFunction = false;
                } else {
                    callSubmitFunction = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Shows a non-cancelable wait dialog and schedules the fallback on the main-thread handler.
     */
    private void showDialog() {
        Context context = getActivity();
        dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // Falls back to the last known location if no broadcast arrives in time
        progressRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // The fallback acts only while the dialog is still up; it fills latitude and
                    // longitude through getLocation and hands them to utilities.broadcastLocation.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(context, latitude, longitude);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        // For example, the default timeout of 30 posts the runnable 30000 ms later.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Fields kept between calls; getLocation only overwrites them when a location is available, so
     * earlier values remain otherwise.
     */
    double latitude, longitude;

    //******** GPS Coordinates
    public void getLocation() {
        // Reads coordinates from Act_Home.getLocationUsingGoogleApi when it can supply a location,
        // otherwise replaces that shared object with a new one. If either coordinate is still 0,
        // it tries once more, which may read from the instance just created.
        Act_Home.gpsTracker = new GPSTracker(getActivity());
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
        if (latitude == 0 || longitude == 0) {
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }
    }

    /**
     * Posts the typed name as farmerName. A successful response with a true status and at least
     * one farmer replaces farmerList and rebuilds the dropdown. An empty or false result shows
     * "Farmer Not Available", and a null body ends in the catch's "Please Try Later" message.
     */
    public void getFarmerList(String name) {

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("farmerName", name);
            MyRetrofit.getRetrofitAPI().getFarmerList(params).enqueue(new Callback<BaseRetroResponse<ArrayList<FarmerDetails>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<FarmerDetails>>> call, Response<BaseRetroResponse<ArrayList<FarmerDetails>>> response) {
                    // A response arriving after the fragment is detached is dropped before any
                    // view or context is touched.
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);
                    strOldFarmername = strFarmerName;
                    try {
                        BaseRetroResponse<ArrayList<FarmerDetails>> farmerDetailsList = response.body();

                        call.cancel();
                        farmerList.clear();
                        // A null result becomes an empty list, so the size check below never sees
                        // null.
                        farmerList = farmerDetailsList.getResult() != null ? farmerDetailsList.getResult() : new ArrayList<>();
                        String message = farmerDetailsList.getMessage();
                        if (farmerList.size() > 0 && farmerDetailsList.getStatus()) {
                            farmerDetailsArrayAdapter = new ArrayAdapter<FarmerDetails>(getActivity(),
                                    R.layout.spinner_dropdown);
                            farmerDetailsArrayAdapter.clear();
                            farmerDetailsArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            farmerDetailsArrayAdapter.addAll(farmerList);
                            autocompleteFarmerName.setAdapter(farmerDetailsArrayAdapter);
                            autocompleteFarmerName.showDropDown();
                        } else {
                            Toast.makeText(getActivity(), "Farmer Not Available", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Please Try Later.!", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<FarmerDetails>>> call, Throwable t) {
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), "Internal Server Error.!Please Try Later.!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Opens a picker on the shared calendar's date and, once a date is set, writes it into the
     * calendar and shows it as dd-MM-yyyy. The picker's month is zero-based like Calendar.MONTH,
     * so it is stored unchanged.
     */
    private void selectDate(final TextView tvDate1) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // set calendar value to date variable
                        //set selected date into date textview
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat format = new SimpleDateFormat(
                                "dd-MM-yyyy", Locale.US);

                        tvDate1.setText(format.format(calendar.getTime()));
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.show();

    }

    /**
     * Opens a picker for the from or to field, depending on commingfrom. Its listener stores the
     * picked date in the shared calendar and the field, and records longFromDate for the from
     * field. On a to pick with both fields filled, it sets the trial period from monthsBetween.
     * For example, the 5th of one month to the 4th three months later gives 2.
     */
    public void getDate(final EditText tvDate1, long minDate, String commingfrom) {
        month = 0;
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {


                        // set calendar value to date variable
                        //set selected date into date textview
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat format = new SimpleDateFormat(
                                "dd-MM-yyyy", Locale.US);
                        view.setMinDate(minDate);
                        tvDate1.setText(format.format(calendar.getTime()));
                        // Compares the view objects, so only the from field records longFromDate.
                        if (tvDate1.equals(etFromDate)) {
                            longFromDate = calendar.getTimeInMillis();
                        }

                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            // Both fields must hold text; after a from pick the to field was just
                            // emptied, so only a to pick reaches the month count.
                            if (!etToDate.getText().toString().equals("") && !etFromDate.getText().toString().equals("")) {
                                toDateSelction = sdf.parse(etToDate.getText().toString());
                                fromDateSelection = sdf.parse(etFromDate.getText().toString());
                                if (commingfrom.equals("to")) {
                                    month = monthsBetween(fromDateSelection, toDateSelction);
                                    tvTrialPeriod.setText(String.valueOf(month));
                                    strTrialPeriod = String.valueOf(month);
                                    // Set only once a to date is picked, so Submit is blocked
                                    // until then.
                                    isSetToDate = true;
                                }
                            }


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));

        datePickerDialog.setTitle("Select Date");
        // The to picker's minimum is longFromDate, the from date as picked, so the to date cannot
        // fall before it. If the from text fails to parse, the exception is printed and no picker
        // is shown.
        if (commingfrom.equals("to")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date resultDate = sdf.parse(etFromDate.getText().toString());
                Calendar startCal = Calendar.getInstance();
                startCal.setTimeInMillis(resultDate.getTime());
                startCal.add(Calendar.DATE, 365);
                datePickerDialog.getDatePicker().setMinDate(longFromDate);
                datePickerDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // The from picker opens with no minimum set on it.
            try {
                Calendar startCal = Calendar.getInstance();
                startCal.setTimeInMillis(System.currentTimeMillis());
                DatePicker mDatePicker = datePickerDialog.getDatePicker();
                datePickerDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }

    /**
     * Counts whole calendar months between two dates in either order, because the earlier date is
     * always used as the start. The loop steps one month at a time until it reaches or passes the
     * later date, then returns the step count, less one when the last step passed it. For example,
     * 1 Jan to 15 Jan is one step, giving 0; 1 Jan to 1 Apr is three steps, giving 3; 1 Jan to
     * 2 Apr is four steps, giving 3. Equal dates take no steps and give 0.
     */
    static int monthsBetween(Date a, Date b) {
        Calendar cal = Calendar.getInstance();
        if (a.before(b)) {
            cal.setTime(a);
        } else {
            cal.setTime(b);
            b = a;
        }
        int c = 0;
        while (cal.getTime().before(b)) {
            // Calendar clamps the day when a month is shorter, and later steps keep the clamped
            // day, so a start on the 31st steps to the 28th or 29th and then to the 28th or 29th
            // of the following months.
            cal.add(Calendar.MONTH, 1);
            c++;
        }
        // A step that lands exactly on the later date is a whole month, so it is not taken off.
        if (!cal.getTime().after(b)) {
            return c;
        } else {
            return c - 1;
        }
    }


    /**
     * Loads crops into the crop spinner behind a non-cancelable dialog. While this screen is up,
     * the dialog is dismissed on every path.
     */
    private void getCropDetails() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading ..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {
            MyRetrofit.getRetrofitAPI().getCropDetails().enqueue(new Callback<BaseRetroResponse<ArrayList<CropDetails>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<CropDetails>>> call, Response<BaseRetroResponse<ArrayList<CropDetails>>> response) {
                    // A response after detach returns before dismissing, so the dialog is closed
                    // only while the fragment is still added.
                    if (!isAdded()) return;
                    dialog.dismiss();

                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // The server list replaces the field and the adapter is built on that
                            // same list, which the crop listener indexes by position.
                            cropArrayList = response.body().getResult();
                            cropArrayAdapter = new ArrayAdapter<CropDetails>(getActivity(),
                                    R.layout.spinner_dropdown, cropArrayList);

                            cropArrayAdapter
                                    .setDropDownViewResource(R.layout.spinner_dropdown);

                            spCropSelection.setAdapter(cropArrayAdapter);
                        } else {
                            Toast.makeText(getActivity(),
                                    "Something went wrong..\nPlease try again..",
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(getActivity(),
                                "Something went wrong..\nPlease try again..",
                                Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<CropDetails>>> call, Throwable t) {
                    if (!isAdded()) return;
                    dialog.dismiss();
                    Toast.makeText(getActivity(),
                            "Something went wrong..\nPlease try again..",
                            Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex) {
            dialog.dismiss();
            Toast.makeText(getActivity(),
                    "Something went wrong..\nPlease try again..",
                    Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Loads irrigation types into their spinner behind a non-cancelable dialog, using the same
     * pattern as getCropDetails; every path that runs while the fragment is added dismisses the
     * dialog.
     */
    private void getIrrigationTypeDetails() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading ..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {
            MyRetrofit.getRetrofitAPI().getIrrigationTypeDetails().enqueue(new Callback<BaseRetroResponse<ArrayList<IrrigationType>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<IrrigationType>>> call, Response<BaseRetroResponse<ArrayList<IrrigationType>>> response) {
                    if (!isAdded()) return;
                    dialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // The adapter is built on this same list, so the irrigation listener's
                            // position lookup matches the shown item.
                            irrigationTypeArrayList = response.body().getResult();
                            irrigationTypeArrayAdapter = new ArrayAdapter<IrrigationType>(getActivity(),
                                    R.layout.spinner_dropdown, irrigationTypeArrayList);

                            irrigationTypeArrayAdapter
                                    .setDropDownViewResource(R.layout.spinner_dropdown);

                            spIrrigationType.setAdapter(irrigationTypeArrayAdapter);
                        } else {
                            Toast.makeText(getActivity(),
                                    "Something went wrong..\nPlease try again..",
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(getActivity(),
                                "Something went wrong..\nPlease try again..",
                                Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<IrrigationType>>> call, Throwable t) {
                    if (!isAdded()) return;
                    dialog.dismiss();
                    Toast.makeText(getActivity(),
                            "Something went wrong..\nPlease try again..",
                            Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex) {
            dialog.dismiss();
            Toast.makeText(getActivity(),
                    "Something went wrong..\nPlease try again..",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds an image part for each non-empty attachment path, then a text part for each form
     * field, and sends them in one multipart call. Each image is named plotN_ddMMyyyy_seconds plus
     * its extension, for example plot2_ followed by today's date, the current Unix seconds and
     * ".jpg".
     */
    private void submitPlotsDetails(double latitude, double longitude) {
        attachment_path1 = Act_Home.attachmentPath.getPlotImage1();
        attachment_path2 = Act_Home.attachmentPath.getPlotImage2();
        attachment_path3 = Act_Home.attachmentPath.getPlotImage3();
        attachment_path4 = Act_Home.attachmentPath.getPlotImage4();
        if (attachment_path1 != null && !attachment_path1.isEmpty()) {
            String timeStamp = Long.valueOf((System.currentTimeMillis() / 1000)).toString();
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
            String seq = sdf.format(today);
            final File file = new File(attachment_path1);
            // The path must contain a dot; otherwise substring(-1) throws outside the try below,
            // the receiver's catch takes it, and nothing is sent.
            file_extension1 = attachment_path1.substring(attachment_path1.lastIndexOf("."));

            final RequestBody requestFile = RequestBody.create(MediaType.parse("image*//*"), file);

            attach_image1 = "plot1_" + seq + "_" + timeStamp + file_extension1;
            uploadImage1 = MultipartBody.Part.createFormData("upload_image1", attach_image1, requestFile);

        }
        if (attachment_path2 != null && !attachment_path2.isEmpty()) {
            String timeStamp = Long.valueOf((System.currentTimeMillis() / 1000)).toString();
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
            String seq = sdf.format(today);
            final File file = new File(attachment_path2);
            file_extension2 = attachment_path2.substring(attachment_path2.lastIndexOf("."));

            final RequestBody requestFile = RequestBody.create(MediaType.parse("image*//*"), file);

            attach_image2 = "plot2_" + seq + "_" + timeStamp + file_extension2;
            uploadImage2 = MultipartBody.Part.createFormData("upload_image2", attach_image2, requestFile);

        }
        if (attachment_path3 != null && !attachment_path3.isEmpty()) {
            String timeStamp = Long.valueOf((System.currentTimeMillis() / 1000)).toString();
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
            String seq = sdf.format(today);
            final File file = new File(attachment_path3);
            file_extension3 = attachment_path3.substring(attachment_path3.lastIndexOf("."));

            final RequestBody requestFile = RequestBody.create(MediaType.parse("image*//*"), file);

            attach_image3 = "plot3_" + seq + "_" + timeStamp + file_extension3;
            uploadImage3 = MultipartBody.Part.createFormData("upload_image3", attach_image3, requestFile);

        }
        if (attachment_path4 != null && !attachment_path4.isEmpty()) {
            String timeStamp = Long.valueOf((System.currentTimeMillis() / 1000)).toString();
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
            String seq = sdf.format(today);
            final File file = new File(attachment_path4);
            file_extension4 = attachment_path4.substring(attachment_path4.lastIndexOf("."));

            final RequestBody requestFile = RequestBody.create(MediaType.parse("image*//*"), file);

            attach_image4 = "plot4_" + seq + "_" + timeStamp + file_extension4;
            uploadImage4 = MultipartBody.Part.createFormData("upload_image4", attach_image4, requestFile);

        }


        // The wait dialog starts only after the image parts are built, and every callback path
        // below dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading ..!!");
        dialog.setCancelable(false);
        dialog.show();

        String multchingPaper;


        // Checked sends "1" and unchecked sends "0".
        multchingPaper = String.valueOf(cbMulchingPaper.isChecked() ? 1 : 0);

        // The placeholder is sent as a single space rather than as its label.
        String landType = spLandType.getSelectedItem().toString().equalsIgnoreCase("SELECT LAND TYPE") ? " " : spLandType.getSelectedItem().toString();


        // The placeholder is sent as a single space; Old and New are sent as their positions, "1"
        // and "2".
        strTrialPlotid = spTrialPlotType.getSelectedItem().toString().equalsIgnoreCase("SELECT TRIAL PLOT TYPE") ? " " : String.valueOf(spTrialPlotType.getSelectedItemPosition());

        try {
            // Runs inside the try, so a failure in the address lookup or in building the
            // parameters dismisses the dialog and shows an error.
            String geoAddress = ClassGlobal.getGeoAddress(getActivity(), latitude, longitude);

            // An empty plantation date becomes "00-00-0000" before conversion by
            // Utilities.getDatabaseDateFormat.
            String plantationDate = etPlantationDate.getText().toString().trim();
            if (plantationDate == null || plantationDate.isEmpty()) {
                plantationDate = "00-00-0000";
            }

            HashMap<String, RequestBody> params = new HashMap<>();
            params.put("userId", toRequestBody(user_id));
            params.put("farmerId", toRequestBody(farmerId));
            params.put("cropId", toRequestBody(strCropId));
            params.put("branchId", toRequestBody(branchId));
            params.put("variety", toRequestBody(etVariety.getText().toString()));
            params.put("area", toRequestBody(etArea.getText().toString()));                                //area
            // Both trial dates are sent in Date.toString form, for example a day name, month name,
            // time and zone, not in the dd-MM-yyyy form shown in the fields.
            params.put("trialFromDate", toRequestBody(fromDateSelection.toString()));       //trialFromDate
            params.put("trialToDate", toRequestBody(toDateSelction.toString()));            //trialToDate
            params.put("cultivationDate", toRequestBody(etCultivationDate.getText().toString().trim()));    //cultivationDate
            params.put("landType", toRequestBody(landType));               //landType
            params.put("irrigationId", toRequestBody(strIrrigationId));     //irrigation
            params.put("lastUsedProducts", toRequestBody(etLastUsedProduct.getText().toString()));      //lastUsedProducts
            params.put("multchingPaper", toRequestBody(multchingPaper));                         //multchingPaper
            params.put("remark", toRequestBody(etRemark.getText().toString().trim()));                             //remark
            params.put("description1", toRequestBody(etDescription1.getText().toString().trim()));
            params.put("description2", toRequestBody(etDescription2.getText().toString().trim()));
            params.put("description3", toRequestBody(etDescription3.getText().toString().trim()));
            params.put("description4", toRequestBody(etDescription4.getText().toString().trim()));
            params.put("latitude", toRequestBody(String.valueOf(latitude)));                                  //latitude
            params.put("longitude", toRequestBody(String.valueOf(longitude)));                        //longitude
            params.put("geoAddress", toRequestBody(geoAddress));                                //geoAddress
            params.put("trialCropPeriod", toRequestBody(strTrialPeriod));                   //trialCropPeriod
            params.put("plantationDate", toRequestBody(Utilities.getDatabaseDateFormat(plantationDate)));                    //plantationDate
            params.put("trialPlotId", toRequestBody(strTrialPlotid));
            params.put("lastYearProduction", toRequestBody(etLastYearProduction.getText().toString().trim()));     //lastYearProduction
            params.put("lastYearPrice", toRequestBody(etLastYearPrice.getText().toString().trim()));                //lastYearPrice
            params.put("lastYearIncome", toRequestBody(etLastYearIncome.getText().toString().trim()));              //lastYearIncome
            params.put("lastYearProductionCost", toRequestBody(etLastYearProductionCost.getText().toString().trim()));   //lastYearProductionCost
            params.put("lastYearNetProfit", toRequestBody(etLastYearNetProfit.getText().toString().trim()));
            params.put("plotReferenceGivenBy", toRequestBody(etRefGivenBy.getText().toString().trim()));     // plotReferenceGivenBy
            // "0" means Yes and "1" means No, taken from the problem status position.
            params.put("problemStatusId", toRequestBody(problemStatusId.trim()));                             //problemStatusId
            params.put("problemStatement", toRequestBody(etProblemStatement.getText().toString()));
            params.put("problemSolvedInPast", toRequestBody(etProblemSolveInPast.getText().toString()));
            params.put("stepsToSolveProblem", toRequestBody(etStepsToSolveProblem.getText().toString()));

            // On a true status, it shows the server's message, hides the keyboard and starts
            // Act_Home; a false status or null body shows a generic error and keeps the form as it
            // is.
            MyRetrofit.getRetrofitAPI().submitPlotsDetails(params, uploadImage1, uploadImage2, uploadImage3, uploadImage4).enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                    if (!isAdded()) return;
                    dialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                            ClassGlobal.hideKeyboard(getActivity());
                            Intent intent = new Intent(getActivity(), Act_Home.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(),
                                    "Something went wrong..\nPlease try again..",
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(getActivity(),
                                "Something went wrong..\nPlease try again..",
                                Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                    if (!isAdded()) return;
                    // Reads the failure message without using it; the user sees only the generic
                    // error.
                    t.getMessage();
                    dialog.dismiss();
                    Toast.makeText(getActivity(),
                            "Something went wrong..\nPlease try again..",
                            Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(getActivity(),
                    "Something went wrong..\nPlease try again..",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Wraps one form value as a text/plain part; every text field of the upload goes through here.
     */
    RequestBody toRequestBody(String str) {
        return RequestBody.create(MediaType.parse("text/plain"), str);
    }

    @Override
    public void onResume() {
        // Calls ClassGlobal's resume hook before the framework's onResume; onPause below calls the
        // matching pause hook.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Submit registers the location receiver; it goes with this screen.
        try {
            // If Submit was never pressed, the receiver was never registered and unregistering
            // throws, which is caught and printed here.
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
