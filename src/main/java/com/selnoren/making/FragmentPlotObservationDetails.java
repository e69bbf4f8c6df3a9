/*
 * Runs the screen where a field user records one observation visit for a farmer's plot, then
 * uploads it as a single multipart request. On creation it fills the header from the fragment
 * arguments and, when online, loads the stage list and the farmer's visit count. Three product
 * fields share one debounced server search. Images come from Act_Home and the signature from
 * FragmentSignature. Submit validates the form, asks for a location, and waits for the location
 * broadcast or a timeout fallback; only then does localBroadcastReceiver call
 * submitObservationsDetails, which builds the text and image parts and posts them.
 */
package com.selnoren.making;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.ObservationAttachmentPath;
import com.selnoren.model.ProductAutoComplete;
import com.selnoren.model.Stage;
import com.selnoren.model.StageParameter;
import com.selnoren.utils.CameraUtils;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.FragmentCallback;
import com.selnoren.utils.GPSTracker;
import com.selnoren.utils.GetLocationUsingGoogleApi;
import com.selnoren.utils.MyRetrofit;
import com.selnoren.utils.My_AutoCompleteTextView;
import com.selnoren.utils.Utilities;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements FragmentCallback so that the FragmentSignature opened from the signature image can
 * report back through sendMessageToParent.
 */
public class FragmentPlotObservationDetails extends Fragment implements FragmentCallback {

    private View rootview;
    private ClassConnectionDetector cd;
    /**
     * strStageId starts empty, and Submit refuses to proceed while it is empty; only the stage
     * spinner's selection listener fills it.
     */
    private String userId, strStageId = "";
    private TextView tvPlotName, tvPlotCultivationDate;
    /**
     * strVisitDetails holds the spVisit text, "Yes" or "No". It controls which inputs are visible,
     * whether a signature is required, and whether the farmer and employee images are uploaded.
     */
    private String plotName, plotCultivationDate, plotId, farmerId, farmerName, strVisitDetails;
    private TextView tvFarmerName;
    private EditText etRemark1, etRemark2, etRemark3, etRemark4, etRemark, etObservationalImage, etVisitCount, etDiagonosis, etFarmerFeedback,
            etVAPLFeedback, etCultural;
    private EditText etNonTriteRemark1;
    private EditText etLastYearProduction, etLastYearPrice, etLastYearIncome, etLastYearProductionCost, etLastYearNetProfit;
    /**
     * These are static, so they refer to the views of the most recently created instance of this
     * screen, not one set per instance.
     */
    public static ImageView ivTreatedImage1, ivTreatedImage2, ivTreatedImage3, ivTreatedImage4, ivFarmerImage, ivEmployeeImage;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    Act_Home actHome;
    /**
     * The six slots line up across these four field groups: slots 1 to 4 are the plot images, slot
     * 5 is the farmer image and slot 6 is the employee image.
     */
    String file_extension1 = "", file_extension2 = "", file_extension3 = "", file_extension4 = "", file_extension5 = "", file_extension6 = "";
    /**
     * Each path is copied from Act_Home.observationAttachmentPath at submit time; a null or empty
     * path means the slot has no image.
     */
    private String attachment_path1 = "", attachment_path2 = "", attachment_path3 = "", attachment_path4 = "", attachment_path5 = "", attachment_path6 = "";
    /**
     * Multipart parts for the six slots. Submit assigns a slot only when its path is present;
     * otherwise the slot keeps its current value, which is null until that slot is first built.
     */
    MultipartBody.Part uploadImage1 = null, uploadImage2 = null, uploadImage3 = null, uploadImage4 = null, uploadImage5 = null, uploadImage6 = null;
    /**
     * File names generated at submit, shaped as prefix_ddMMyyyy_seconds plus the extension, for
     * example plot1_<date>_<seconds>.jpg.
     */
    String attach_image1, attach_image2, attach_image3, attach_image4, attach_image5, attach_image6;
    private Spinner spStage, spVisit;
    private ArrayList<Stage> stageArrayList;
    private ArrayAdapter<Stage> stageArrayAdapter;
    private ArrayList<StageParameter> stageParameterArrayList = new ArrayList<>();
    private Button btnSubmit, btnCancel;
    Utilities utilities;
    private CheckBox cbYield;
    private ProgressDialog dialog;
    /**
     * Submit sets this flag to arm the receiver, and the first broadcast that sees it true clears
     * it again. A broadcast that arrives while it is false only cancels the timeout and sends
     * nothing.
     */
    private boolean callSubmitFunction;
    /**
     * pdCanceller and progressRunnable together form the location timeout. The receiver removes
     * the runnable, so a location that arrives in time stops the fallback.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;
    /**
     * Only getLocation writes these fields, and they keep their values between calls, so an
     * earlier fix survives a later lookup that finds nothing.
     */
    double latitude, longitude;
    ArrayAdapter<String> FarmerVisitdAdapter;
    TextInputLayout tvLastYearProduction, tvLastYearPrice, tvLastYearIncome, tvLastYearProductionCost, tvLastYearProfit;
    private My_AutoCompleteTextView atvRecommendation, atvDrip, atvFoliar;
    /**
     * Product ids chosen from the three autocomplete fields. They stay null until a suggestion is
     * tapped, and toRequestBody then sends them as empty strings.
     */
    private String recommendationId, dripID, foliarId;
    /**
     * All three autocomplete fields share this one adapter slot. Each search builds a new adapter
     * and attaches it only to the field that ran the search.
     */
    private ArrayAdapter<ProductAutoComplete> productAutoCompleteArrayAdapter;
    private RecyclerView recyclerView;
    private LinearLayout llFarmerImage, llEmployeeImage;
    ArrayList<String> FarmerVisitArrayList = new ArrayList<>();
    /**
     * Holds the results of the latest product search. Whether it is empty decides if the next
     * debounce firing searches again or clears the suggestions.
     */
    ArrayList<ProductAutoComplete> modelSearchProductArrayList = new ArrayList<>();
    private String parameterDetailsJson;
    /**
     * Debounce pause in milliseconds between the last edit of a product field and its search.
     */
    private final long DELAY = 2000;
    public static ImageView img_signature;
    /**
     * Starts at "0", so the visit count sent at submit parses and becomes "1" even if the count
     * request never succeeds.
     */
    private String farmerVisitCount = "0";
    /**
     * Number of seconds showDialog waits for a location broadcast before its fallback runs. It is
     * read from preferences with a default of 30.
     */
    int locationTryTimeout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run after rootview is assigned, because every view lookup in it goes through
        // rootview.
        rootview = inflater.inflate(R.layout.xml_plot_observation_details, container, false);
        cd = new ClassConnectionDetector(getActivity());
        init();
        return rootview;
    }

    private void init() {
        actHome = (Act_Home) getActivity();
        // The signature name and Act_Home.observationAttachmentPath are static and shared.
        // Resetting them here starts each form with no signature and no image paths left over from
        // an earlier form.
        ClassGlobal.SIGNATURE_IMAGE_NAME = "";
        Act_Home.observationAttachmentPath = new ObservationAttachmentPath();
        img_signature = rootview.findViewById(R.id.img_signature);
        try {
            if (!ClassGlobal.SIGNATURE_IMAGE_NAME.equals("")) {
                img_signature.setImageBitmap(BitmapFactory.decodeFile(Environment.DIRECTORY_PICTURES + "/SampleCrop/" +
                        ClassGlobal.SIGNATURE_IMAGE_NAME));
            } else {
                img_signature.setImageResource(R.mipmap.signature);
            }
        } catch (Exception e) {
            e.printStackTrace();
            img_signature.setImageResource(R.mipmap.signature);
        }
        // Opens FragmentSignature over this screen with this fragment as its callback, so
        // sendMessageToParent runs when signing ends. The transaction is added to the back stack,
        // so Back returns to this form.
        img_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSignature fragmentSignature = new FragmentSignature();
                FragmentManager fragmentManager = getFragmentManager();
                Bundle bundle = new Bundle();
                bundle.putString("FormName", "ObservationDetails");
                fragmentSignature.setFragmentCallback(FragmentPlotObservationDetails.this);
                fragmentSignature.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The transaction uses add rather than replace, so this fragment stays added
                // underneath the signature screen.
                fragmentTransaction.add(R.id.content_frame, fragmentSignature);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        // userId is empty when nothing is stored under "user_id", and that empty value is still
        // sent in the requests below.
        userId = sharedpreferences.getString("user_id", "");
        Bundle arguments = getArguments();
        // Without arguments the farmer, plot and date fields stay null. The header TextViews then
        // show nothing, and the ids go to the server as null or, at submit, as empty strings.
        if (arguments != null) {
            farmerName = arguments.getString("farmerName", "");
            farmerId = arguments.getString("farmerId", "");
            plotId = arguments.getString("plotId", "");
            plotName = arguments.getString("plotName", "");
            plotCultivationDate = arguments.getString("plotCultivationDate", "");
        }
        spStage = rootview.findViewById(R.id.spStage);
        tvFarmerName = rootview.findViewById(R.id.tvFarmerName);
        tvPlotName = rootview.findViewById(R.id.tvPlotName);
        tvPlotCultivationDate = rootview.findViewById(R.id.tvPlotCultivationDate);
        ivEmployeeImage = rootview.findViewById(R.id.ivEmployeeImage);
        // The stored value is in seconds; showDialog multiplies it by 1000 for the Handler delay.
        locationTryTimeout = sharedpreferences.getInt("locationTryTimeout", 30);
        utilities = new Utilities(getActivity());
        etVisitCount = rootview.findViewById(R.id.etVisitCount);
        etDiagonosis = rootview.findViewById(R.id.etDiagonosis);
        etFarmerFeedback = rootview.findViewById(R.id.etFarmerFeedback);
        etVAPLFeedback = rootview.findViewById(R.id.etVAPLFeedback);
        atvDrip = rootview.findViewById(R.id.atvDrip);
        atvRecommendation = rootview.findViewById(R.id.atvRecommendation);
        atvFoliar = rootview.findViewById(R.id.atvFoliar);
        etCultural = rootview.findViewById(R.id.etCultural);
        cbYield = rootview.findViewById(R.id.cbYield);
        etDiagonosis = rootview.findViewById(R.id.etDiagonosis);
        etFarmerFeedback = rootview.findViewById(R.id.etFarmerFeedback);
        etVAPLFeedback = rootview.findViewById(R.id.etVAPLFeedback);
        spVisit = rootview.findViewById(R.id.spVisit);
        ivTreatedImage1 = rootview.findViewById(R.id.ivTreatedImage1);
        ivTreatedImage2 = rootview.findViewById(R.id.ivTreatedImage2);
        ivTreatedImage3 = rootview.findViewById(R.id.ivTreatedImage3);
        ivTreatedImage4 = rootview.findViewById(R.id.ivTreatedImage4);
        ivFarmerImage = rootview.findViewById(R.id.ivFarmerImage);
        etRemark1 = rootview.findViewById(R.id.etRemark1);
        etRemark2 = rootview.findViewById(R.id.etRemark2);
        etRemark3 = rootview.findViewById(R.id.etRemark3);
        etRemark4 = rootview.findViewById(R.id.etRemark4);
        etObservationalImage = rootview.findViewById(R.id.etFarmerImage);
        etRemark = rootview.findViewById(R.id.etRemark);
        btnSubmit = rootview.findViewById(R.id.btnSubmit);
        tvLastYearProduction = rootview.findViewById(R.id.tvLastYearProduction);
        tvLastYearPrice = rootview.findViewById(R.id.tvLastYearPrice);
        tvLastYearIncome = rootview.findViewById(R.id.tvLastYearIncome);
        tvLastYearProductionCost = rootview.findViewById(R.id.tvLastYearProductionCost);
        tvLastYearProfit = rootview.findViewById(R.id.tvLastYearProfit);
        etLastYearProduction = rootview.findViewById(R.id.etLastYearProduction);
        etLastYearPrice = rootview.findViewById(R.id.etLastYearPrice);
        etLastYearIncome = rootview.findViewById(R.id.etLastYearIncome);
        etLastYearProductionCost = rootview.findViewById(R.id.etLastYearProductionCost);
        etLastYearNetProfit = rootview.findViewById(R.id.etLastYearNetProfit);
        llFarmerImage = rootview.findViewById(R.id.llFarmerImage);
        llEmployeeImage = rootview.findViewById(R.id.llEmployeeImage);

        // The tapped position is looked up in the shared productAutoCompleteArrayAdapter. That
        // adapter is the one built by the latest search, which getSearchProducts attached to this
        // field when the search was for "recommendation".
        atvRecommendation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductAutoComplete productAutoComplete = productAutoCompleteArrayAdapter.getItem(position);
                if (productAutoComplete != null) {
                    recommendationId = productAutoComplete.getFld_product_id();
                }
            }
        });
        // Debounced search: every edit cancels the pending timer and schedules a new one DELAY
        // milliseconds later. Only the last edit in a burst reaches the server; for example,
        // typing "urea" quickly leads to one check, two seconds after the final "a".
        atvRecommendation.addTextChangedListener(new TextWatcher() {
            String strSearchText;
            Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Compares against this field's live Editable, so only edits to this field
                // schedule a search.
                if (s == atvRecommendation.getEditableText()) {
                    try {
                        strSearchText = atvRecommendation.getText().toString().trim();
                        // A java.util.Timer cannot schedule tasks after cancel(), so a fresh Timer
                        // is created for every edit.
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The timer runs on its own thread and may fire after the fragment
                                // is detached. In that case getActivity would be null, so the task
                                // returns early.
                                if (!isAdded()) return;
                                // Hops to the main thread, because the adapter, the views and the
                                // progress dialog in getSearchProducts must be touched there.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Example: "ure" with an empty result list triggers a
                                            // search for "ure", while "ur" (length 2) takes the
                                            // clear branch. After a search has filled the list,
                                            // the next firing also takes the clear branch, even
                                            // for long text, so another edit is needed before the
                                            // next search.
                                            if (strSearchText.length() > 2 && modelSearchProductArrayList.size() == 0) {
                                                // The text is lowercased before sending, so "UREA"
                                                // and "urea" produce the same request.
                                                getSearchProducts(strSearchText.trim().toLowerCase(), "recommendation");
                                            } else {
                                                strSearchText = "";
                                                modelSearchProductArrayList.clear();
                                                productAutoCompleteArrayAdapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }, DELAY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Uses the same shared-adapter lookup as the recommendation field, but stores the id in
        // dripID.
        atvDrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductAutoComplete productAutoComplete = productAutoCompleteArrayAdapter.getItem(position);
                if (productAutoComplete != null) {
                    dripID = productAutoComplete.getFld_product_id();
                }
            }
        });
        // Same debounce and search rules as the recommendation field. The "drip" tag makes
        // getSearchProducts attach the results to atvDrip.
        atvDrip.addTextChangedListener(new TextWatcher() {
            String strSearchText;
            Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (s == atvDrip.getEditableText()) {
                    try {
                        strSearchText = atvDrip.getText().toString().trim();
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (!isAdded()) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (strSearchText.length() > 2 && modelSearchProductArrayList.size() == 0) {
                                                getSearchProducts(strSearchText.trim().toLowerCase(), "drip");
                                            } else {
                                                strSearchText = "";
                                                modelSearchProductArrayList.clear();
                                                productAutoCompleteArrayAdapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }, DELAY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Uses the same shared-adapter lookup, storing the id in foliarId.
        atvFoliar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductAutoComplete productAutoComplete = productAutoCompleteArrayAdapter.getItem(position);
                if (productAutoComplete != null) {
                    foliarId = productAutoComplete.getFld_product_id();
                }
            }
        });
        // Same debounce again, tagged "foliar". getSearchProducts sends any tag other than
        // "recommendation" or "drip" to atvFoliar.
        atvFoliar.addTextChangedListener(new TextWatcher() {
            String strSearchText;
            Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (s == atvFoliar.getEditableText()) {
                    try {
                        strSearchText = atvFoliar.getText().toString().trim();
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (!isAdded()) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (strSearchText.length() > 2 && modelSearchProductArrayList.size() == 0) {
                                                getSearchProducts(strSearchText.trim().toLowerCase(), "foliar");
                                            } else {
                                                strSearchText = "";
                                                modelSearchProductArrayList.clear();
                                                productAutoCompleteArrayAdapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }, DELAY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        tvFarmerName.setText(farmerName);
        tvPlotName.setText(plotName);
        tvPlotCultivationDate.setText(plotCultivationDate);
        // Both loads run only when a connection is reported. Offline, the stage spinner has no
        // adapter, so Submit keeps failing the stage check.
        if (cd.isConnectingToInternet()) {
            getStageDetails();
            getFarmerVisitCount();
        }
        // The selected Stage supplies strStageId. Once getStageDetails sets a non-empty adapter,
        // the Spinner selects the first item by itself, so the first stage counts as chosen
        // without a tap.
        spStage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Stage stage = (Stage) spStage.getSelectedItem();
                if (stage != null) {
                    strStageId = stage.getFld_stage_id();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // "Yes" is added first, so the spinner starts on "Yes". The selection listener then runs
        // once for it and hides the extra inputs.
        FarmerVisitdAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
        FarmerVisitdAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        FarmerVisitArrayList.clear();
        FarmerVisitArrayList.add("Yes");
        FarmerVisitArrayList.add("No");
        FarmerVisitdAdapter.addAll(FarmerVisitArrayList);
        spVisit.setAdapter(FarmerVisitdAdapter);
        spVisit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                strVisitDetails = spVisit.getSelectedItem().toString();
                // "No" shows the last-year figures and the farmer and employee photo blocks. It
                // also makes the signature mandatory at submit.
                if (strVisitDetails.equals("No")) {
                    tvLastYearProduction.setVisibility(View.VISIBLE);
                    tvLastYearPrice.setVisibility(View.VISIBLE);
                    tvLastYearIncome.setVisibility(View.VISIBLE);
                    tvLastYearProductionCost.setVisibility(View.VISIBLE);
                    tvLastYearProfit.setVisibility(View.VISIBLE);
                    llFarmerImage.setVisibility(View.VISIBLE);
                    llEmployeeImage.setVisibility(View.VISIBLE);
                } else if (strVisitDetails.equals("Yes")) {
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
                    llFarmerImage.setVisibility(View.GONE);
                    llEmployeeImage.setVisibility(View.GONE);
                    ClassGlobal.SIGNATURE_IMAGE_NAME = "";
                    etObservationalImage.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each tap is gated by the camera permission check. The plot images go through openImage
        // with a slot constant, and submit later reads the resulting paths from
        // Act_Home.observationAttachmentPath.
        ivTreatedImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraUtils.checkPermissionsUpdated(getActivity())) {
                    try {
                        actHome.openImage(ClassGlobal.OBSERVATIONAL_IMAGE_1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ivTreatedImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraUtils.checkPermissionsUpdated(getActivity())) {
                    try {
                        actHome.openImage(ClassGlobal.OBSERVATIONAL_IMAGE_2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ivTreatedImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraUtils.checkPermissionsUpdated(getActivity())) {
                    try {
                        actHome.openImage(ClassGlobal.OBSERVATIONAL_IMAGE_3);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ivTreatedImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraUtils.checkPermissionsUpdated(getActivity())) {
                    try {
                        actHome.openImage(ClassGlobal.OBSERVATIONAL_IMAGE_4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The farmer and employee photos use openCamera rather than openImage, each with its own
        // slot constant. Their paths are uploaded only when the visit answer is "No".
        ivFarmerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraUtils.checkPermissionsUpdated(getActivity())) {
                    try {
                        actHome.openCamera(ClassGlobal.OBSERVATIONAL_FARMER_IMAGE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ivEmployeeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraUtils.checkPermissionsUpdated(getActivity())) {
                    try {
                        actHome.openCamera(ClassGlobal.OBSERVATIONAL_EMPLOYEE_IMAGE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure: stage, then remark, then
                // the signature, which is required only when the visit answer is "No".
                if (strStageId.equals("")) {
                    Toast.makeText(getActivity(), "Please Select Stage", Toast.LENGTH_SHORT).show();
                } else if (etRemark.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Give Remark", Toast.LENGTH_SHORT).show();
                } else if (strVisitDetails.equals("No") && ClassGlobal.SIGNATURE_IMAGE_NAME.equals("")) {
                    Toast.makeText(getActivity(), "Please Add Digital Signature..!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The receiver is registered only once Submit passes validation. With the
                        // RECEIVER_NOT_EXPORTED flag it receives only broadcasts from this app; if
                        // registration fails, the exception is logged and the location request
                        // still goes ahead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME), Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ClassGlobal.BROADCAST_NAME));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The order matters: the dialog and timeout start first, then the
                    // GetLocationUsingGoogleApi counters and flag are reset, then updates are
                    // requested, and finally the receiver is armed.
                    showDialog();
                    GetLocationUsingGoogleApi.locationCallCount = 0;
                    GetLocationUsingGoogleApi.locationRequestCount = 0;
                    GetLocationUsingGoogleApi.checkLocationForCount = true;
                    Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();
                    // Until this flag is true, an incoming broadcast only cancels the timeout and
                    // does not submit.
                    callSubmitFunction = true;
                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog and asks the server for the visit count for this employee and
     * farmer. On success it stores the result as text in farmerVisitCount and shows it in
     * etVisitCount; submit sends that value plus one.
     */
    private void getFarmerVisitCount() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Wait while loading ..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("empId", userId);
        map.put("farmerId", farmerId);
        try {
            MyRetrofit.getRetrofitAPI().getFarmerVisitCount(map).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                    // Returns early if the fragment was detached before the reply arrived, so no
                    // view or toast is touched.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // The count is kept as text and parsed with Integer.parseInt at
                            // submit. If it is not a plain integer there, the submit's catch block
                            // handles the error.
                            farmerVisitCount = response.body().getResult().toString();
                            etVisitCount.setText(farmerVisitCount);
                        } else {
                            Toast.makeText(getActivity(), "Something went wrong..\nPlease try again..", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong..\nPlease try again..", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong..\nPlease try again..", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // If building or enqueuing the call throws, the dialog is closed here as well.
            progressDialog.dismiss();
            Toast.makeText(getActivity(), "Something went wrong..\nPlease try again..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * FragmentSignature calls this method. Only a true value reloads the preview: it decodes the
     * saved signature from the app's external pictures folder, in the subfolder named here. It
     * falls back to the placeholder when no name is set or when decoding throws.
     */
    @Override
    public void sendMessageToParent(boolean value) {
        if (value == true) {
            try {
                if (!ClassGlobal.SIGNATURE_IMAGE_NAME.equals("")) {
                    img_signature.setImageBitmap(BitmapFactory.decodeFile(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/Adasca/" +
                            ClassGlobal.SIGNATURE_IMAGE_NAME));
                    Log.e("TAG", "this Path: " + getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + ClassGlobal.SIGNATURE_IMAGE_NAME);
                } else {
                    img_signature.setImageResource(R.mipmap.signature);
                }
            } catch (Exception e) {
                e.printStackTrace();
                img_signature.setImageResource(R.mipmap.signature);
            }
        }
    }

    /**
     * Loads the stage list behind a non-cancelable dialog and installs it as a fresh adapter on
     * spStage. On any failure the spinner stays empty, so submit stays blocked.
     */
    private void getStageDetails() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Wait while loading ..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            MyRetrofit.getRetrofitAPI().getStageDetails().enqueue(new Callback<BaseRetroResponse<ArrayList<Stage>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Stage>>> call, Response<BaseRetroResponse<ArrayList<Stage>>> response) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // A new adapter is built from the response list each time, replacing
                            // any earlier one. The Spinner then selects its first stage, which
                            // fills strStageId.
                            stageArrayList = response.body().getResult();
                            stageArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stageArrayList);
                            stageArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            spStage.setAdapter(stageArrayAdapter);
                        } else {
                            Toast.makeText(getActivity(), "Something went wrong..\nPlease try again..", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong..\nPlease try again..", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Stage>>> call, Throwable t) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong..\nPlease try again..", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(getActivity(), "Something went wrong..\nPlease try again..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every submission passes through this receiver, whether the location comes from a real update
     * or from the showDialog fallback.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Removes the pending timeout first, so the fallback cannot also run after a real
                // location arrives.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if (callSubmitFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Missing extras are read as 0.0, and those zeros are then sent as the
                    // coordinates.
                    double latitude = intent.getDoubleExtra("latitude", 0.00);
                    double longitude = intent.getDoubleExtra("longitude", 0.00);
                    // When offline, the flag is still cleared below, so the user has to press
                    // Submit again.
                    if (cd.isConnectingToInternet()) {
                        submitObservationsDetails(latitude, longitude);
                    }
                    callSubmitFunction = false;
                } else {
                    callSubmitFunction = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showDialog() {
        // The activity is captured now so the delayed runnable uses the same context it started
        // with.
        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();
        // The fallback acts only while the location dialog is still showing. The receiver
        // dismisses that dialog on success, so a late run after a real fix does nothing.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        // The fallback reads a position through getLocation and passes the
                        // latitude and longitude fields to utilities.broadcastLocation. If that
                        // broadcast reaches localBroadcastReceiver, submission goes ahead with
                        // these coordinates.
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        // The delay is in milliseconds; the default of 30 seconds gives 30000.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Fills the latitude and longitude fields from the shared Act_Home.getLocationUsingGoogleApi.
     * When no position is available, it replaces that shared instance and leaves the fields
     * unchanged.
     */
    public void getLocation() {
        // Act_Home.gpsTracker is replaced on every call, but the fields below read only from
        // getLocationUsingGoogleApi.
        Act_Home.gpsTracker = new GPSTracker(getActivity());
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
        // A second attempt runs when either coordinate is exactly zero. For example, if the first
        // branch had to recreate the instance, this check asks the new instance for a position.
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
     * Builds up to six image parts and about thirty text parts, then posts them in one call. The
     * latitude and longitude parameters shadow the fields, so the coordinates come from the
     * broadcast or from the fallback.
     */
    private void submitObservationsDetails(double latitude, double longitude) {
        attachment_path1 = Act_Home.observationAttachmentPath.getObservationalImage1();
        attachment_path2 = Act_Home.observationAttachmentPath.getObservationalImage2();
        attachment_path3 = Act_Home.observationAttachmentPath.getObservationalImage3();
        attachment_path4 = Act_Home.observationAttachmentPath.getObservationalImage4();
        // With "Yes", the farmer and employee images are dropped even if they were captured.
        if (strVisitDetails.equals("Yes")) {
            attachment_path5 = "";
            attachment_path6 = "";
        } else {
            attachment_path5 = Act_Home.observationAttachmentPath.getFarmerImage();
            attachment_path6 = Act_Home.observationAttachmentPath.getEmployeeImage();
        }
        // Each image slot is added only when its path is non-null and non-empty. Each non-empty
        // path must contain a dot, because the extension is cut at the last one.
        if (attachment_path1 != null && !attachment_path1.isEmpty()) {
            // The timestamp is whole seconds: for example, 1234567 milliseconds gives "1234".
            String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            Date currentTime = Calendar.getInstance().getTime();
            // ddMMyyyy means a two-digit day, a two-digit month and a four-digit year, with no
            // separators.
            DateFormat formatter = new SimpleDateFormat("ddMMyyyy");
            String dat = formatter.format(currentTime);
            File sourceFile = new File(attachment_path1);
            // The extension keeps its dot. For example, "/p/IMG_7.jpg" gives ".jpg", and the
            // upload name becomes plot1_<date>_<seconds>.jpg.
            file_extension1 = attachment_path1.substring(attachment_path1.lastIndexOf("."));
            attach_image1 = "plot1" + "_" + dat + "_" + timeStamp + file_extension1;
            RequestBody plainRequestBody = RequestBody.create(MediaType.parse("image*//*"), sourceFile);
            // The form field name upload_image1 carries the generated file name, not the name on
            // the device.
            uploadImage1 = MultipartBody.Part.createFormData("upload_image1", attach_image1, plainRequestBody);
        }
        if (attachment_path2 != null && !attachment_path2.isEmpty()) {
            String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            Date currentTime = Calendar.getInstance().getTime();
            DateFormat formatter = new SimpleDateFormat("ddMMyyyy");
            String dat = formatter.format(currentTime);
            File sourceFile = new File(attachment_path2);
            file_extension2 = attachment_path2.substring(attachment_path2.lastIndexOf("."));
            attach_image2 = "plot2" + "_" + dat + "_" + timeStamp + file_extension2;
            RequestBody plainRequestBody = RequestBody.create(MediaType.parse("image*//*"), sourceFile);
            uploadImage2 = MultipartBody.Part.createFormData("upload_image2", attach_image2, plainRequestBody);
        }
        if (attachment_path3 != null && !attachment_path3.isEmpty()) {
            String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            Date currentTime = Calendar.getInstance().getTime();
            DateFormat formatter = new SimpleDateFormat("ddMMyyyy");
            String dat = formatter.format(currentTime);
            File sourceFile = new File(attachment_path3);
            file_extension3 = attachment_path3.substring(attachment_path3.lastIndexOf("."));
            attach_image3 = "plot3" + "_" + dat + "_" + timeStamp + file_extension3;
            RequestBody plainRequestBody = RequestBody.create(MediaType.parse("image*//*"), sourceFile);
            uploadImage3 = MultipartBody.Part.createFormData("upload_image3", attach_image3, plainRequestBody);
        }
        if (attachment_path4 != null && !attachment_path4.isEmpty()) {
            String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            Date currentTime = Calendar.getInstance().getTime();
            DateFormat formatter = new SimpleDateFormat("ddMMyyyy");
            String dat = formatter.format(currentTime);
            File sourceFile = new File(attachment_path4);
            file_extension4 = attachment_path4.substring(attachment_path4.lastIndexOf("."));
            attach_image4 = "plot4" + "_" + dat + "_" + timeStamp + file_extension4;
            RequestBody plainRequestBody = RequestBody.create(MediaType.parse("image*//*"), sourceFile);
            uploadImage4 = MultipartBody.Part.createFormData("upload_image4", attach_image4, plainRequestBody);
        }
        // Slots 5 and 6 follow the same steps as slots 1 to 4, using the prefixes farmerImage and
        // employeeImage.
        if (attachment_path5 != null && !attachment_path5.isEmpty()) {
            String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            Date currentTime = Calendar.getInstance().getTime();
            DateFormat formatter = new SimpleDateFormat("ddMMyyyy");
            String dat = formatter.format(currentTime);
            File sourceFile = new File(attachment_path5);
            file_extension5 = attachment_path5.substring(attachment_path5.lastIndexOf("."));
            attach_image5 = "farmerImage" + "_" + dat + "_" + timeStamp + file_extension5;
            RequestBody plainRequestBody = RequestBody.create(MediaType.parse("image*//*"), sourceFile);
            uploadImage5 = MultipartBody.Part.createFormData("upload_image5", attach_image5, plainRequestBody);
        }
        if (attachment_path6 != null && !attachment_path6.isEmpty()) {
            String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            Date currentTime = Calendar.getInstance().getTime();
            DateFormat formatter = new SimpleDateFormat("ddMMyyyy");
            String dat = formatter.format(currentTime);
            File sourceFile = new File(attachment_path6);
            file_extension6 = attachment_path6.substring(attachment_path6.lastIndexOf("."));
            attach_image6 = "employeeImage" + "_" + dat + "_" + timeStamp + file_extension6;
            RequestBody plainRequestBody = RequestBody.create(MediaType.parse("image*//*"), sourceFile);
            uploadImage6 = MultipartBody.Part.createFormData("upload_image6", attach_image6, plainRequestBody);
        }
        // The yield checkbox is sent as "1" when ticked and "0" otherwise.
        String isYield = cbYield.isChecked() ? "1" : "0";
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Wait while loading ..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            Location locations = new Location("");
            locations.setLatitude(latitude);
            locations.setLongitude(longitude);
            // The address text is looked up by ClassGlobal.getGeoAddress for the same coordinates
            // that are sent below.
            String addressText = ClassGlobal.getGeoAddress(getActivity(), latitude, longitude);
            // Every value is wrapped by toRequestBody as a text/plain part, so null ids and names
            // arrive as empty strings.
            HashMap<String, RequestBody> map = new HashMap<>();
            map.put("userId", toRequestBody(userId));
            map.put("farmerId", toRequestBody(farmerId));
            map.put("plotId", toRequestBody(plotId));
            map.put("stageId", toRequestBody(strStageId));
            map.put("remark", toRequestBody(etRemark.getText().toString().trim()));
            map.put("description1", toRequestBody(etRemark1.getText().toString().trim()));
            map.put("description2", toRequestBody(etRemark2.getText().toString().trim()));
            map.put("description3", toRequestBody(etRemark3.getText().toString().trim()));
            map.put("description4", toRequestBody(etRemark4.getText().toString().trim()));
            map.put("yield", toRequestBody(isYield));
            // For example, a stored count of "3" is sent as "4", and the default "0" is sent as
            // "1". A non-integer value throws NumberFormatException, which the catch below turns
            // into a toast.
            map.put("visitCount", toRequestBody(String.valueOf(Integer.parseInt(farmerVisitCount) + 1)));
            // Diagnosis, both feedback fields and the cultural text are sent untrimmed, unlike the
            // remarks and the last-year figures.
            map.put("diagnosis", toRequestBody(etDiagonosis.getText().toString()));
            map.put("recommendation", toRequestBody(recommendationId));
            map.put("farmerFeedback", toRequestBody(etFarmerFeedback.getText().toString()));
            map.put("vaplFeedback", toRequestBody(etVAPLFeedback.getText().toString()));
            map.put("visitDetails", toRequestBody(strVisitDetails));
            map.put("drip", toRequestBody(dripID));
            map.put("foliar", toRequestBody(foliarId));
            map.put("cultural", toRequestBody(etCultural.getText().toString()));
            map.put("latitude", toRequestBody(String.valueOf(latitude)));
            map.put("longitude", toRequestBody(String.valueOf(longitude)));
            map.put("geoAddress", toRequestBody(addressText));
            // This is empty when no signature was made, or when switching the visit answer to
            // "Yes" cleared it.
            map.put("digitalSignature", toRequestBody(ClassGlobal.SIGNATURE_IMAGE_NAME.trim()));
            map.put("lastYearProduction", toRequestBody(etLastYearProduction.getText().toString().trim()));
            map.put("lastYearPrice", toRequestBody(etLastYearPrice.getText().toString().trim()));
            map.put("lastYearIncome", toRequestBody(etLastYearIncome.getText().toString().trim()));
            map.put("lastYearProductionCost", toRequestBody(etLastYearProductionCost.getText().toString().trim()));
            map.put("lastYearNetProfit", toRequestBody(etLastYearNetProfit.getText().toString().trim()));

            MyRetrofit.getRetrofitAPI().submitObservationsDetails(map, uploadImage1, uploadImage2, uploadImage3, uploadImage4, uploadImage5,
                    uploadImage6).enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    try {
                        // On success the shared signature name is cleared, the keyboard is hidden,
                        // the server's message is shown and the form is popped off the back stack.
                        if (response.body() != null && response.body().getStatus()) {
                            ClassGlobal.SIGNATURE_IMAGE_NAME = "";
                            ClassGlobal.hideKeyboard(getActivity());
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            // A reply with a false status or no body leaves the form as it is, so
                            // the user can press Submit again.
                            Toast.makeText(getActivity(), "Something went wrong..\nPlease try again..", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong..\nPlease try again..", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                    if (!isAdded()) return;
                    t.getMessage();
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong..\nPlease try again..", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(getActivity(), "Something went wrong..\nPlease try again..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns null into an empty string before wrapping the value; for example, an unpicked dripID
     * becomes an empty "drip" part.
     */
    RequestBody toRequestBody(String value) {
        if (value == null) {
            value = "";
        }
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Nothing waits for the scan, and the completion callback is empty.
     */
    public void refreshGallery(Context context, String filePath) {
        // ask the MediaScannerConnection class to 'scan' the new file
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Shows a progress dialog, sends the search text and, on a non-empty result, builds a new
     * shared adapter and attaches it to the field named by type.
     */
    private void getSearchProducts(String strSearchText, final String type) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading ");
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // Empty or null text sends no searchText key at all.
        if (strSearchText != null && !strSearchText.isEmpty()) {
            map.put("searchText", strSearchText);
        }
        try {
            MyRetrofit.getRetrofitAPI().getProductsForSearch(map).enqueue(new Callback<BaseRetroResponse<ArrayList<ProductAutoComplete>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<ProductAutoComplete>>> call, Response<BaseRetroResponse<ArrayList<ProductAutoComplete>>> response) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    // The old list is cleared before it is replaced, so the debounce check sees it
                    // as empty if this reply fails.
                    modelSearchProductArrayList.clear();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // A null result becomes a new empty list. In that case no adapter is
                            // built, and the field keeps whatever suggestions it had.
                            modelSearchProductArrayList = response.body().getResult() != null ? response.body().getResult() : new ArrayList<>();
                            if (modelSearchProductArrayList != null && modelSearchProductArrayList.size() > 0) {
                                productAutoCompleteArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
                                productAutoCompleteArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                                productAutoCompleteArrayAdapter.addAll(modelSearchProductArrayList);
                                // Any type other than "recommendation" or "drip", including null,
                                // falls through to atvFoliar.
                                if (type != null && type.equals("recommendation")) {
                                    atvRecommendation.setAdapter(productAutoCompleteArrayAdapter);
                                    atvRecommendation.showDropDown();
                                } else if (type != null && type.equals("drip")) {
                                    atvDrip.setAdapter(productAutoCompleteArrayAdapter);
                                    atvDrip.showDropDown();
                                } else {
                                    atvFoliar.setAdapter(productAutoCompleteArrayAdapter);
                                    atvFoliar.showDropDown();
                                }
                            }
                        } else {
                            // If the body itself is null, reading its message throws, and the
                            // catch below shows the generic error instead.
                            String _message = (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) ? response.body().getMessage() : getString(R.string.error_message);
                            Toast.makeText(getActivity(), _message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<ProductAutoComplete>>> call, Throwable t) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // ClassGlobal is called with the activity before the framework's own onResume; onPause
        // likewise calls ClassGlobal before super.onPause.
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
            // If Submit was never pressed, the receiver was never registered and
            // unregisterReceiver throws IllegalArgumentException. The catch absorbs it so
            // onDestroy still reaches super.
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
