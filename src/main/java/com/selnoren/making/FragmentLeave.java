/*
 * Lets the user apply for leave and shows the leave already allocated to them. onCreateView calls
 * init, which wires every view and, when a connection exists, loads the leave types and
 * allocated-leave details through Retrofit callbacks. Picking dates in selectDate stores the
 * whole-day gap in diffInDaysUpdated; the end-day-type listener then adds a half or full day
 * through leaveDaysCount, which sets totalLeaveDays. Submit validates the form, compares
 * totalLeaveDays with the pending balance of the matching leave type, and either shows a dialog or
 * posts the request in insertLeaveDetails. Dates must be picked before the end-day type is chosen,
 * because the count reads the gap that the date pick left behind.
 */
package com.selnoren.making;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.making.adapter.AssignedLeaveAdapter;
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.Leave;
import com.selnoren.model.LeaveDetails;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.DateTimeUtils;
import com.selnoren.utils.MyRetrofit;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listeners share state through fields: strLeaveType and strEndDateLeaveType hold the start- and
 * end-day type texts, diffInDaysUpdated holds the date gap, and totalLeaveDays holds the resulting
 * count read on submit.
 */
public class FragmentLeave extends Fragment {

    /**
     * Inflated view from onCreateView; init finds all its widgets through this reference, so it
     * must be set before init runs.
     */
    View rootview;
    EditText etFromDate, et_remark, etToDate, etReason;

    /**
     * The str fields are filled from the form on each submit click; totalLeaveDays is written only
     * by leaveDaysCount and stays null until a day count has been computed.
     */
    String strFromDate, strToDate, strReason, strEndDate,totalLeaveDays;
    String remark;
    long longFromDate;
    int Year;
    Button btnSubmit;

    Spinner spLeaveDay, spLeaveType;

    TableRow trLeaveType;

    TextView tvLeave, tvLeaveDays;
    ArrayAdapter<String> arrayAdapterLeaveDay;

    ImageView ivClose, ivFragmentHeader;
    TextView tvHeaderText;
    /**
     * differenceInDays is refreshed from totalLeaveDays on each submit and compared with the
     * pending balance.
     */
    float differenceInDays, differenceInHalfDays;
    ArrayAdapter<String> arrayAdapterLeaveDays;
    Dialog popup_dialog;
    private ClassConnectionDetector cd;
    private ArrayAdapter<Leave> leaveTypeArrayAdapter;
    private ArrayList<Leave> leaveTypeArrayList;

    private ProgressDialog dialog;
    private String user_id;
    RecyclerView recyclerViewLeave;
    float diffInDays;
    Date toDate = null;
    Date fromDate = null;
    /**
     * Whole days between the from and end dates, set in the date-set callback of selectDate and
     * forced to 0 when both dates are the same day.
     */
    int diffInDaysUpdated = 0;
    Date toDateSelction = null;
    Date fromDateSelection = null;
    /**
     * Start-day type text from spUpdatedLeaveType and end-day type text from
     * spUpdatedEndDateLeaveType; both are empty until their spinners report a selection.
     */
    String strLeaveType = "", strEndDateLeaveType = "";
    Calendar calendar = Calendar.getInstance();

    private AssignedLeaveAdapter leaveAdapter;
    /**
     * leaveList holds the raw server result; leaveDetails is the flattened list of allocation
     * details that the adapter shows and that submit searches for a matching leave type.
     */
    private ArrayList<Leave> leaveList = new ArrayList<>();
    private ArrayList<LeaveDetails> leaveDetails = new ArrayList<>();
    String userId;
    private EditText etLeaveNoOfDays;
    private Spinner spUpdatedEndDateLeaveType, spLeaveDayType, spUpdatedLeaveType;
    private ArrayAdapter<String> arrayAdapterEndDateLeaveType, arrayAdapterLeaveDayType, arrayAdapterLeaveType;

    private String status;
    private TextInputEditText etUpdateEndDate, etUpdateFromDate, etApplicationDate;
    /**
     * Id of the Leave chosen in spLeaveType, sent as leaveTypeId; it stays empty until that
     * spinner reports a non-null item.
     */
    String strLeaveTypeId = "";
    String strLeaveDay = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must be inflated first, because init looks up every widget inside rootview.
        rootview = inflater.inflate(R.layout.xml_leave, container, false);
        cd = new ClassConnectionDetector(getActivity());

        // Builds a thread policy with every check permitted and installs it for the calling
        // thread, so StrictMode flags nothing done on that thread afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        init();
        return rootview;
    }

    private void init() {

        etApplicationDate = rootview.findViewById(R.id.etUpdatedApplicationDate);

        etUpdateFromDate = rootview.findViewById(R.id.etUpdatedFromDate);
        etUpdateEndDate = rootview.findViewById(R.id.etUpdatedEndDate);
        etLeaveNoOfDays = rootview.findViewById(R.id.etUpdatedLeaveNoOfDays);
        spUpdatedLeaveType = rootview.findViewById(R.id.spUpdatedLeaveType);
        spUpdatedEndDateLeaveType = rootview.findViewById(R.id.spUpdatedEndDateLeaveType);
        spLeaveDay = rootview.findViewById(R.id.spLeaveDay);
        spLeaveType = rootview.findViewById(R.id.spLeaveType);

        etFromDate = rootview.findViewById(R.id.etFromDate);
        etToDate = rootview.findViewById(R.id.etToDate);
        etReason = rootview.findViewById(R.id.etReason);
        btnSubmit = rootview.findViewById(R.id.btnSubmit);
        tvLeaveDays = rootview.findViewById(R.id.tvLeaveDays);
        trLeaveType = rootview.findViewById(R.id.trLeaveType);
        recyclerViewLeave = rootview.findViewById(R.id.recyclerViewLeave);

        // This adapter wraps the same leaveDetails list that getAssignedLeaveList later clears and
        // refills; the RecyclerView only receives an adapter once a successful response arrives.
        leaveAdapter = new AssignedLeaveAdapter(getActivity(), leaveDetails);

        // Position 0 is a prompt entry; submit matches the half-day entries of this spinner by
        // their exact text.
        arrayAdapterLeaveDay = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterLeaveDay.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayAdapterLeaveDay.addAll("SELECT LEAVE DAY TYPE *");
        arrayAdapterLeaveDay.addAll("Full Day");
        arrayAdapterLeaveDay.addAll("First Half Day");
        arrayAdapterLeaveDay.addAll("Second Half Day");
        spLeaveDay.setAdapter(arrayAdapterLeaveDay);


        // The user id comes from the "adasca" preferences under "user_id", defaulting to an empty
        // string, and is sent as empId and userId in the requests.
        SharedPreferences prefs = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");


        // TYPE_NULL keeps the soft keyboard from opening, so these fields are filled only through
        // their date pickers.
        etFromDate.setInputType(InputType.TYPE_NULL);
        etToDate.setInputType(InputType.TYPE_NULL);

        // Both lists are loaded only when a connection is available. Otherwise spLeaveType has no
        // adapter and leaveDetails stays empty, and submit stops at the leave-type check.
        if (cd.isConnectingToInternet()) {
            getLeaveType();
            getAssignedLeaveList();
        }
        etFromDate.setInputType(InputType.TYPE_NULL);
        etToDate.setInputType(InputType.TYPE_NULL);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String currentDateandTime = sdf.format(new Date());

        Calendar c = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String currentDateandTime1 = sdf1.format(c.getTime());


        // Position 0 of leave_types counts as no selection: both submit and the end-date click
        // reject a position below 1.
        arrayAdapterLeaveType = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown_list);
        arrayAdapterLeaveType.setDropDownViewResource(R.layout.spinner_dropdown_list);
        arrayAdapterLeaveType.addAll(getResources().getStringArray(R.array.leave_types));
        spUpdatedLeaveType.setAdapter(arrayAdapterLeaveType);

        // Starts empty; the start-day-type listener and the end-date click fill it with the option
        // list that fits the chosen start-day type.
        arrayAdapterEndDateLeaveType = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown_list);
        arrayAdapterEndDateLeaveType.setDropDownViewResource(R.layout.spinner_dropdown_list);


        // Passes tomorrow as mindate, but for a non-"to" call selectDate limits the picker to the
        // current time and uses mindate only inside its date-set callback.
        etFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, 1);
                selectDate(etFromDate, c.getTimeInMillis(), "from");
            }
        });

        // The from date is parsed in the default locale and becomes the picker minimum; a parse
        // failure is caught and no picker opens.
        etToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(etFromDate.getText().toString().trim().isEmpty())) {

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Date d = sdf.parse(etFromDate.getText().toString());
                        selectDate(etToDate, d.getTime(), "to");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Enter From Date.!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        spLeaveDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps the text of the chosen leave-day entry whenever the selection changes.
                strLeaveDay = spLeaveDay.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spLeaveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter displays each Leave by its toString, and submit compares that same
                // text against the prompt entry and the allocated leave types.
                Leave leave = (Leave) spLeaveType.getSelectedItem();
                if (leave != null) {
                    strLeaveTypeId = leave.getFld_leave_type_id();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // strToDate and strEndDate both come from etUpdateEndDate: one is parsed, the
                // other checked for emptiness.
                strFromDate = etUpdateFromDate.getText().toString().trim();
                strToDate = etUpdateEndDate.getText().toString().trim();
                strReason = etReason.getText().toString().trim();
                strEndDate = etUpdateEndDate.getText().toString().trim();
                // The balance check compares against the half-day-adjusted totalLeaveDays shown to
                // the user (0 until a day count has been computed).
                differenceInDays = totalLeaveDays == null ? 0 : Float.parseFloat(totalLeaveDays);

                // Parsing uses the default locale; a parse failure is printed and leaves the date
                // null.
                SimpleDateFormat dates = new SimpleDateFormat("dd-MM-yyyy");
                Date enddate = null;
                Date startdate = null;


                // The end date is parsed first, so a failure there also skips the start date;
                // startdate then stays null and the from-date check below reports either failure.
                try {
                    enddate = dates.parse(strToDate);
                    startdate = dates.parse(strFromDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Checks run in this order and the first one that fails shows its toast and ends
                // the click, so the form is reported one problem at a time.
                if (spUpdatedLeaveType.getSelectedItemPosition() < 1) {
                    Toast.makeText(getActivity(), "Please Select Leave Type..!", Toast.LENGTH_SHORT).show();
                } else if (strEndDate.equals("")) {
                    Toast.makeText(getActivity(), "Please Enter End Date.!", Toast.LENGTH_SHORT).show();
                } else if (spUpdatedEndDateLeaveType.getSelectedItem().toString().equals("Select Leave Type")) {
                    Toast.makeText(getActivity(), "Please Select  End Leave Type..!", Toast.LENGTH_SHORT).show();
                } else if (startdate == null) {
                    Toast.makeText(getActivity(), "Please Enter From Date.!", Toast.LENGTH_SHORT).show();
                } else if (startdate.compareTo(enddate) > 0) {
                    etUpdateFromDate.setText("");
                    Toast.makeText(getActivity(), "From Date must be Less than To Date.!", Toast.LENGTH_SHORT).show();
                } else if (spLeaveType.getSelectedItem() == null || spLeaveType.getSelectedItem().toString().equals("SELECT LEAVE TYPE *")) {
                    Toast.makeText(getActivity(), "Please Select Leave Type..!", Toast.LENGTH_SHORT).show();
                } else if (strReason.isEmpty() || strReason.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Leave Reason..!", Toast.LENGTH_SHORT).show();
                } else if (leaveDetails.size() == 0) {
                    Toast.makeText(getActivity(), "Assign Leave days..!", Toast.LENGTH_SHORT).show();
                } else {

                    // Each entry whose leave type matches the selected text is checked on its own:
                    // a matching entry within balance calls insertLeaveDetails, while an
                    // over-balance entry shows the dialog and ends the loop. If no entry matches,
                    // nothing is posted and no message appears.
                    for (int i = 0; i < leaveDetails.size(); i++) {

                        /**getPendingLeave**/
                        float pendingLeave = leaveDetails.get(i).getFldPendingLeaves();

                        if (spLeaveType.getSelectedItem().toString().equalsIgnoreCase(leaveDetails.get(i).getFldLeaveType())) {

                            // A one-day request is allowed even when only half a day is pending,
                            // provided the leave-day spinner shows a half day. Any other case goes
                            // on to the greater-than-balance check below.
                            if (differenceInDays == 1 && pendingLeave == 0.5f &&
                                    (spLeaveDay.getSelectedItem().toString().equals("First Half Day") || spLeaveDay.getSelectedItem().toString().equals("Second Half Day"))) {

                                if (cd.isConnectingToInternet()) {
                                    insertLeaveDetails(pendingLeave);
                                }
                            } else {

                                // Example: 2 pending and totalLeaveDays "2.5" gives 2.5 > 2, so
                                // the dialog opens; with "2.0" the request is posted.
                                if (differenceInDays > pendingLeave) {

                                    // The dialog cannot be closed by back or an outside touch;
                                    // only the close icon dismisses it. The 40-pixel transparent
                                    // inset leaves a margin around the full-width window.
                                    popup_dialog = new Dialog(getActivity());
                                    popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    popup_dialog.setContentView(R.layout.dialog_leave);
                                    popup_dialog.setCanceledOnTouchOutside(false);
                                    popup_dialog.setCancelable(false);
                                    ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
                                    InsetDrawable inset = new InsetDrawable(transparentDrawable, 40);
                                    popup_dialog.getWindow().setBackgroundDrawable(inset);
                                    popup_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                    ivClose = popup_dialog.findViewById(R.id.ivClose);
                                    tvLeave = popup_dialog.findViewById(R.id.tvLeave);
                                    tvLeave.setText("Your Pending Leaves Are " + pendingLeave + " " + "and You Have Selected " + differenceInDays);

                                    ivClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            popup_dialog.dismiss();
                                        }
                                    });
                                    popup_dialog.show();

                                    // Returning here ends the click handler, so later entries in
                                    // leaveDetails are not examined.
                                    return;
                                } else {
                                    if (cd.isConnectingToInternet()) {
                                        insertLeaveDetails(pendingLeave);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        });

        // Both fields start at today's date in dd-MM-yyyy, the same pattern the parsers in this
        // class expect.
        etApplicationDate.setText(DateTimeUtils.getCurrentDate("dd-MM-yyyy"));
        etUpdateFromDate.setText(DateTimeUtils.getCurrentDate("dd-MM-yyyy"));

        etUpdateFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar newCalendar = Calendar.getInstance();
                // The picker is limited to the current time; its opening date is read from
                // etFromDate, because selectDate reads that field for every non-"to" call.
                selectDate(etUpdateFromDate, newCalendar.getTimeInMillis(), "from");
            }
        });


        etUpdateEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The day count is cleared because a new end date makes the previous count stale
                // until an end-day type is chosen again.
                etLeaveNoOfDays.setText("");
                // Refreshes the end-type options for a Full Day or Second Half Day start; a First
                // Half Day start has its end date and end type locked by the start-type listener.
                switch (strLeaveType) {
                    case "Full Day":
                        arrayAdapterEndDateLeaveType.clear();
                        arrayAdapterEndDateLeaveType.addAll(getResources().getStringArray(R.array.leave_types_one));
                        spUpdatedEndDateLeaveType.setAdapter(arrayAdapterEndDateLeaveType);
                        break;

                    case "Second Half Day":
                        arrayAdapterEndDateLeaveType.clear();
                        arrayAdapterEndDateLeaveType.addAll(getResources().getStringArray(R.array.leave_types_two));
                        spUpdatedEndDateLeaveType.setAdapter(arrayAdapterEndDateLeaveType);
                        break;

                }

                // The picker opens only when a from date exists and a real start-day type is
                // chosen; the from date becomes its minimum.
                if (etUpdateFromDate.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter From Date.!", Toast.LENGTH_SHORT).show();
                } else if (spUpdatedLeaveType.getSelectedItemPosition() < 1) {
                    Toast.makeText(getActivity(), "Please Select Leave Type..!", Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        Date d = sdf.parse(etUpdateFromDate.getText().toString());
                        selectDate(etUpdateEndDate, d.getTime(), "to");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        spUpdatedLeaveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Stores the start-day type text that the end-date click and the end-type listener
                // both branch on.
                strLeaveType = spUpdatedLeaveType.getSelectedItem().toString();

                switch (strLeaveType) {
                    // A first-half start fixes a one-day request: the end date is copied from the
                    // from date and both end controls are disabled.
                    case "First Half Day":
                        arrayAdapterEndDateLeaveType.clear();
                        arrayAdapterEndDateLeaveType.addAll(getResources().getStringArray(R.array.leave_types_three));
                        spUpdatedEndDateLeaveType.setAdapter(arrayAdapterEndDateLeaveType);
                        spUpdatedEndDateLeaveType.setSelection(0);
                        spUpdatedEndDateLeaveType.setEnabled(false);
                        etUpdateEndDate.setText(etUpdateFromDate.getText().toString());
                        etUpdateEndDate.setEnabled(false);
                        break;
                    // A second-half start also copies the from date into the end date but leaves
                    // the end controls enabled, so the leave can run on to later days.
                    case "Second Half Day":
                        arrayAdapterEndDateLeaveType.clear();
                        arrayAdapterEndDateLeaveType.addAll(getResources().getStringArray(R.array.leave_types_Four));
                        spUpdatedEndDateLeaveType.setAdapter(arrayAdapterEndDateLeaveType);
                        spUpdatedEndDateLeaveType.setSelection(0);
                        spUpdatedEndDateLeaveType.setEnabled(true);
                        etUpdateEndDate.setText(etUpdateFromDate.getText().toString());
                        etUpdateEndDate.setEnabled(true);
                        break;

                    // A full-day start clears the end date and the day count, so both must be
                    // chosen again.
                    case "Full Day":
                        spUpdatedEndDateLeaveType.setSelection(1);
                        spUpdatedEndDateLeaveType.setEnabled(true);
                        arrayAdapterEndDateLeaveType.clear();
                        arrayAdapterEndDateLeaveType.addAll(getResources().getStringArray(R.array.leave_types_one));
                        spUpdatedEndDateLeaveType.setAdapter(arrayAdapterEndDateLeaveType);
                        etUpdateEndDate.setText("");
                        etLeaveNoOfDays.setText("");
                        etUpdateEndDate.setEnabled(true);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spUpdatedEndDateLeaveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Every end-type selection recomputes totalLeaveDays as the date gap plus the
                // amount passed to leaveDaysCount, e.g. Full Day from 10-03 to 12-03 gives gap 2
                // plus 1 = 3.0.
                strEndDateLeaveType = spUpdatedEndDateLeaveType.getSelectedItem().toString();

                switch (strEndDateLeaveType) {
                    case "First Half Day":

                        // A second-half start and a first-half end on one day would leave nothing
                        // between them, so the end date is cleared. On different days the two
                        // halves add up to the gap: 10-03 to 12-03 gives 2 + 0 = 2.0.
                        if (strLeaveType.equals("Second Half Day")) {

                            if (etUpdateFromDate.getText().toString().equals(etUpdateEndDate.getText().toString())) {

                                etUpdateEndDate.setText("");
                                Toast.makeText(getActivity(), "Please Select Greater End Leave Date", Toast.LENGTH_LONG).show();

                            } else {
                                leaveDaysCount(0);
                            }

                        } else {
                            // For a full-day or first-half start, a first-half end adds half a day
                            // to the gap: the same day gives 0 + 0.5, and 10-03 to 12-03 gives
                            // 2.5.
                            if (etUpdateFromDate.getText().toString().equals(etUpdateEndDate.getText().toString())) {

                                diffInDaysUpdated = 0;
                                leaveDaysCount(0.5);
                            } else {
                                leaveDaysCount(0.5);
                            }
                        }
                        break;
                    case "Second Half Day":

                        // A first-half start followed by a second-half end on the same day is
                        // rejected; on different days the count is the gap alone, e.g. 10-03 to
                        // 11-03 gives 1.0.
                        if (strLeaveType.equals("First Half Day")) {

                            if (etUpdateFromDate.getText().toString().equals(etUpdateEndDate.getText().toString())) {

                                etUpdateEndDate.setText("");
                                Toast.makeText(getActivity(), "Please Select Greater End Leave Date", Toast.LENGTH_LONG).show();

                            } else {
                                leaveDaysCount(0);
                            }

                        } else {
                            if (etUpdateFromDate.getText().toString().equals(etUpdateEndDate.getText().toString())) {

                                diffInDaysUpdated = 0;
                                leaveDaysCount(0.5);
                            } else if (!etUpdateFromDate.getText().toString().equals(etUpdateEndDate.getText().toString())) {

                                // On different days half a day is added to the gap. The final
                                // else can never be reached.
                                leaveDaysCount(0.5);

                            } else {
                                leaveDaysCount(0);
                            }
                        }
                        break;

                    case "Full Day":

                        // Full day to full day counts both ends inclusively, so the gap is
                        // increased by one: one day alone gives 0 + 1 = 1.0.
                        if (strLeaveType.equals("Full Day")) {

                            leaveDaysCount(1);

                        } else {
                            // A half-day start with a full-day end needs a later end date; the day
                            // count is then the gap plus 0.5.
                            if (etUpdateFromDate.getText().toString().equals(etUpdateEndDate.getText().toString())) {
                                etUpdateEndDate.setText("");
                                Toast.makeText(getActivity(), "Please Select Greater End Leave Date", Toast.LENGTH_LONG).show();

                            } else {
                                leaveDaysCount(0.5);
                            }
                        }

                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, then fills spLeaveType with the returned Leave
     * items; that dialog is dismissed in both callbacks and in the outer catch.
     */
    private void getLeaveType() {

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading ..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {
            MyRetrofit.getRetrofitAPI().getLeaveType().enqueue(new Callback<BaseRetroResponse<ArrayList<Leave>>>() {

                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Leave>>> call, Response<BaseRetroResponse<ArrayList<Leave>>> response) {

                    dialog.dismiss();
                    // Once the fragment is detached, the callback stops right after dismissing,
                    // before it touches views or the Activity.
                    if (!isAdded()) return;

                    try {

                        if (response.body() != null && response.body().getStatus()) {

                            // The spinner shows the result list as returned; submit depends on one
                            // entry reading "SELECT LEAVE TYPE *" for its prompt check.
                            leaveTypeArrayList = response.body().getResult();

                            leaveTypeArrayAdapter = new ArrayAdapter<Leave>(getActivity(), R.layout.spinner_dropdown, leaveTypeArrayList);
                            leaveTypeArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            spLeaveType.setAdapter(leaveTypeArrayAdapter);

                        } else {
                            Toast.makeText(getActivity(), "Something went wrong..\\nPlease try again..", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong..\\nPlease try again..", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Leave>>> call, Throwable t) {
                    dialog.dismiss();
                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            });

        } catch (Exception e) {
            // Reached when building or enqueuing the call throws synchronously; the progress
            // dialog is closed so the screen is not left blocked.
            dialog.dismiss();
            Toast.makeText(getActivity(), "Something went wrong..\\nPlease try again..", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Requests the allocations for the stored user id and the current calendar year, then shows
     * them in recyclerViewLeave.
     */
    public void getAssignedLeaveList() {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        try {

            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.app_name);
            dialog.setMessage("Wait while loading..!!");
            dialog.setCancelable(false);
            dialog.show();

            HashMap<String, String> params = new HashMap<>();
            params.put("empId", userId);
            params.put("year", String.valueOf(year));

            MyRetrofit.getRetrofitAPI().getAssignedLeaveList(params).enqueue(new Callback<BaseRetroResponse<ArrayList<Leave>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Leave>>> call, Response<BaseRetroResponse<ArrayList<Leave>>> response) {

                    dialog.dismiss();
                    if (!isAdded()) return;

                    // Both lists are cleared before filling so that repeated loads do not stack
                    // duplicate rows.
                    leaveList.clear();
                    leaveDetails.clear();

                    try {

                        if (response.body() != null && response.body().getStatus()) {

                            // leaveList is replaced by the response list, while leaveDetails stays
                            // the same object and receives each leave's allocation details in
                            // result order.
                            leaveList = response.body().getResult();
                            if (leaveList != null && leaveList.size() > 0) {

                                for (int i = 0; i < leaveList.size(); i++) {
                                    leaveDetails.addAll(leaveList.get(i).getAllocatedLeavesDetails());
                                }
                                // A new adapter and layout manager are attached on each successful
                                // load; notifyDataSetChanged then redraws from leaveDetails.
                                leaveAdapter = new AssignedLeaveAdapter(getActivity(), leaveDetails);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                recyclerViewLeave.setLayoutManager(mLayoutManager);
                                recyclerViewLeave.setAdapter(leaveAdapter);
                                leaveAdapter.notifyDataSetChanged();
                            }

                        } else {

                            // A null body also reaches this branch; the getMessage call then
                            // throws and the catch below shows the generic error message instead.
                            String message = "Something Went Wrong..!";

                            if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                message = response.body().getMessage();
                            }
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            leaveAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Leave>>> call, Throwable t) {
                    dialog.dismiss();
                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the request as string parameters: the dates from the updated date fields, the end-day
     * type, the chosen leave type's id and text, the start-day type as leaveDays, totalLeaveDays
     * as dayCount, and the reason read on submit.
     */
    private void insertLeaveDetails(float pendingLeaves) {

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("fromdate", etUpdateFromDate.getText().toString());
            params.put("todate", etUpdateEndDate.getText().toString());
            params.put("spEndLeaveType", strEndDateLeaveType);
            params.put("leaveTypeId", strLeaveTypeId);
            params.put("leaveType", spLeaveType.getSelectedItem().toString());
            params.put("leaveDays", strLeaveType);
            params.put("dayCount", String.valueOf(totalLeaveDays));
            params.put("reason", strReason);

            MyRetrofit.getRetrofitAPI().addLeaveDetails(params).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {

                    try {


                        dialog.dismiss();
                        // Like the loading calls, it returns after dismissing when the fragment is
                        // detached, before it touches any view.
                        if (!isAdded()) return;

                        if (response.body() != null && response.body().getStatus()) {

                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            ClassGlobal.hideKeyboard(getActivity());

                            // On success the form is partly reset and the fragment manager's back
                            // stack is popped, which leaves this screen.
                            etReason.setText("");
                            spLeaveType.setSelection(0);
                            getActivity().getSupportFragmentManager().popBackStack();


                        } else {

                            String message = "Something Went Wrong..!";

                            if (response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                message = response.body().getMessage();
                            }
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                    dialog.dismiss();
                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            });
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    //Select Date
    public void selectDate(final EditText selectedDateEdittext, final long mindate, String comingfrom) {

        final Calendar calendar = Calendar.getInstance();

        // The picker opens on the date already in the field (etUpdateEndDate for "to", etFromDate
        // otherwise), or on today when that text is empty or unparsable, since getDateFromString
        // then returns null.
        String dateStr = "";
        if (comingfrom.equals("to")) {
            dateStr = etUpdateEndDate.getText().toString();
        } else {
            dateStr = etFromDate.getText().toString();
        }

        Date stringDate = getDateFromString(dateStr.trim());
        if (stringDate != null) {
            calendar.setTime(stringDate);
        }

        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "dd-MM-yyyy", Locale.US);
                        view.setMinDate(mindate);
                        // Every pick is written both to the target field and to etUpdateEndDate,
                        // so picking a from date also moves the end date to that day.
                        selectedDateEdittext.setText(dateFormat.format(calendar.getTime()));
                        etUpdateEndDate.setText(dateFormat.format(calendar.getTime()));
                        // After a from-date pick the end-day type is asked for again, so the day
                        // count is worked out anew for the new dates.
                        if (!comingfrom.equals("to")) {
                            spUpdatedEndDateLeaveType.setSelection(0);
                        }

                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                            // The gap is recomputed only when both updated date fields hold text;
                            // a parse failure leaves the previous diffInDaysUpdated unchanged.
                            if (!etUpdateEndDate.getText().toString().equals("") && !etUpdateFromDate.getText().toString().equals("")) {
                                toDate = formatter.parse(etUpdateEndDate.getText().toString());
                                fromDate = formatter.parse(etUpdateFromDate.getText().toString());
                                // Milliseconds between the two dates divided by 86,400,000 and
                                // truncated toward zero: 10-03 to 12-03 gives 2, and the same date
                                // gives 0.
                                diffInDaysUpdated = (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // For an end date the picker runs from mindate up to 30 days after the date in
        // etUpdateFromDate; if that field does not parse, the exception is caught and no picker
        // opens.
        if (comingfrom.equals("to")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                Date d = sdf.parse(etUpdateFromDate.getText().toString());
                Calendar newDate = Calendar.getInstance();
                newDate.setTimeInMillis(d.getTime());
                newDate.add(Calendar.DATE, 30);
                dpd.getDatePicker().setMinDate(mindate);
                dpd.getDatePicker().setMaxDate(newDate.getTimeInMillis());
                dpd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // For a from date the earliest pickable moment is now; the mindate argument is
                // applied only inside the date-set callback.
                Calendar calendar1 = Calendar.getInstance();
                dpd.getDatePicker().setMinDate(calendar1.getTimeInMillis());
                dpd.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Get Date
    private Date getDateFromString(String dateStr) {
        // Returns null instead of throwing when the text does not match dd-MM-yyyy, including for
        // empty text; selectDate then falls back to today.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        try {
            return formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void leaveDaysCount(double daysCount) {

        try {
            // Adds the date gap to the half or full day passed in, giving texts such as "0.5",
            // "2.5" or "3.0" that submit later reads with Float.parseFloat.
            totalLeaveDays = String.valueOf(daysCount + diffInDaysUpdated);
            etLeaveNoOfDays.setText(totalLeaveDays);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Calls ClassGlobal's resume helper with the host Activity before the superclass's
        // onResume.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        // Calls ClassGlobal's pause helper before the superclass's onPause.
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
