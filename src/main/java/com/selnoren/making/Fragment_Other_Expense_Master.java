/*
 * Records one "other expense" entry for the signed-in user. On creation it reads the user id from
 * preferences, builds the form with today's date and asks the server for the user's dealers, which
 * fill a spinner led by a placeholder whose id is "0". The submit button checks the fields in a
 * fixed order and toasts the first one that fails; when all pass, it posts them to
 * add_other_expense_details. A "success" status then opens Act_Home. Both requests share one
 * lazily created Volley queue that onDestroy stops, and every reply is ignored once the fragment
 * is detached.
 */
package com.selnoren.making;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.Model_Spinner_Dealer;
import com.selnoren.utils.ClassConnectionDetector;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Other_Expense_Master extends Fragment implements View.OnClickListener {

    private View myview;
    /**
     * These hold the trimmed form text captured in onClick; the submit request's getParams reads
     * them when the body is built, so onClick must fill them before
     * add_details_other_expenses_master runs.
     */
    private String user_id, user_name, expenses_name, str_date, location, venue, tentative_member, expected_food_cost;
    private String gift_qty, other, faculty, remark, total_amount, daily_total, expenses_date, dealer_name, employee_name;
    TextView tv_expenses_date, tv_location, tv_dealer_name, tv_other, tv_venue, tv_tentative_member, tv_remark,
            tv_faculty, tv_gift_qty, tv_expected_food_cost, tv_daily_total, tv_total_amount, tv_title,
            tv_date_text, tv_employee_name, tv_expenses_name;
    ImageView img_calender;
    EditText et_location, et_venue, et_gift_qty, et_other, et_remark, et_faculty, et_tentative_member, et_expected_food_coste;
    /**
     * Parsed copies of three numeric fields, set only after every text check passes; here they
     * only confirm that the text parses as a number.
     */
    Double expected_food_cost1, gift_qty1, tentative_member1;
    Button bt_submit;
    private LinearLayout coordinatorLayout;
    private ClassGlobal class_global;
    private TextView dateView;
    private Calendar myCalendar;
    private int year;
    private int month;
    private int day;
    private int fractionLimit;
    private Spinner sp_dealer;
    private ArrayAdapter<Model_Spinner_Dealer> arrayadapter_dealer;
    /**
     * Backing list of the dealer spinner's adapter; index 0 holds the placeholder added in init,
     * and the parser keeps that entry when it reloads.
     */
    ArrayList<Model_Spinner_Dealer> List_Dealer = new ArrayList<Model_Spinner_Dealer>();
    private ClassConnectionDetector cd = new ClassConnectionDetector(getActivity());
    /**
     * dealer_id starts as "0", the same id as the placeholder, which onClick treats as no dealer
     * chosen.
     */
    private String status, dealer, dealer_id = "0";
    /**
     * Created by whichever request is sent first and reused by the other.
     */
    private RequestQueue requestQueue;

    public Fragment_Other_Expense_Master() {
        // Required empty public constructor
    }


    /**
     * Reads user_id from the "adasca" preferences, falling back to an empty string when the key is
     * absent. myview must be inflated before init runs, because init finds every widget inside it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        myview = inflater.inflate(R.layout.xml_other_expense_master, container, false);
        SharedPreferences spref = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        user_id = spref.getString("user_id", "");
        user_name = spref.getString("user_name", "");

        init();


        class_global = new ClassGlobal();
        // Lifts all thread-policy checks on the calling thread; this is set after init has already
        // queued the dealer request.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        return myview;
    }


    /**
     * Shows the host activity's app bar, logo and menu, and looks up the form widgets. It starts
     * the dealer load and binds the spinner to a list that holds only the placeholder.
     */
    public void init() {
        // Replaces the field's connection checker with one built from the attached activity.
        cd = new ClassConnectionDetector(getActivity());
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo = getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);


        tv_expenses_date = myview.findViewById(R.id.tv_expenses_date);
        tv_location = myview.findViewById(R.id.tv_location);
        tv_dealer_name = myview.findViewById(R.id.tv_dealer_name);
        tv_other = myview.findViewById(R.id.tv_other);
        tv_venue = myview.findViewById(R.id.tv_venue);
        tv_tentative_member = myview.findViewById(R.id.tv_tentative_member);
        tv_remark = myview.findViewById(R.id.tv_remark);
        tv_faculty = myview.findViewById(R.id.tv_faculty);
        tv_gift_qty = myview.findViewById(R.id.tv_gift_qty);
        tv_expected_food_cost = myview.findViewById(R.id.tv_expected_food_cost);
        bt_submit = myview.findViewById(R.id.bt_submit);

        et_location = myview.findViewById(R.id.et_location);
        et_venue = myview.findViewById(R.id.et_venue);
        et_gift_qty = myview.findViewById(R.id.et_gift_qty);
        et_other = myview.findViewById(R.id.et_other);
        et_remark = myview.findViewById(R.id.et_remark);
        et_faculty = myview.findViewById(R.id.et_faculty);
        et_faculty = myview.findViewById(R.id.et_faculty);
        et_tentative_member = myview.findViewById(R.id.et_tentative_member);
        et_expected_food_coste = myview.findViewById(R.id.et_expected_food_coste);
        sp_dealer = myview.findViewById(R.id.sp_dealer);
        coordinatorLayout = myview.findViewById(R.id.coordinatorLayout1);

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // Opening date uses the picker's "dd-MM-yyyy" in Locale.US, so the server gets one form.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String formattedDate = df.format(c.getTime());
        tv_expenses_date.setText(formattedDate);


        bt_submit = myview.findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);

        tv_expenses_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker always opens on the current day, not on the date already shown in the
                // field.
                myCalendar = Calendar.getInstance();
                new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        tv_expenses_date.setFocusable(false);

        // Volley delivers the reply later on the main thread, after init has returned, so the
        // placeholder added below is already in the list when the parser runs.
        if (cd.isConnectingToInternet()) {
            get_dealer_details();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_LONG).show();
        }

        // dealer array list binding....
        List_Dealer.clear();
        // Selecting this entry leaves dealer_id at "0", and onClick then refuses to submit.
        List_Dealer.add(new Model_Spinner_Dealer("0", "Select Dealer",
                "Shop", ""));
        arrayadapter_dealer = new ArrayAdapter<Model_Spinner_Dealer>(getActivity(),
                R.layout.spinner_work_type, List_Dealer);
        arrayadapter_dealer
                .setDropDownViewResource(R.layout.spinner_dropdown);
        sp_dealer.setAdapter(arrayadapter_dealer);


    }

    /**
     * The picker's month is zero-based, as Calendar.MONTH is, so it is stored without adjustment.
     * The text uses the same dd-MM-yyyy Locale.US form as the opening date, with day and month
     * padded to two digits.
     */
    private DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // myCalendar is set by the click listener just before the dialog is shown, so it is
            // not null here.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            tv_expenses_date.setText(sdf.format(myCalendar.getTime()));
        }
    };

    /**
     * Posts user_id to get_dealer_details and shows a progress dialog that cannot be cancelled.
     * Either listener dismisses it, and the reply reaches the parser only while the fragment is
     * still added.
     */
    private void get_dealer_details() {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_dealer_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // The dialog is dismissed before the attachment check so that it closes
                        // even when the fragment has gone.
                        if (!isAdded()) return;
                        ParseJSONDealerDetails(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getActivity(), error.toString(),
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);

                return params;
            }

        };
        // Allows 25 seconds per attempt, with Volley's default retry count and backoff.
        int socketTimeout = 25000;// 25 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strRequest.setRetryPolicy(policy);
        // One request queue serves this fragment; it is stopped in onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(strRequest);

    }

    /**
     * Expects a JSON object with a "dealers" array whose items carry fld_outlet_id,
     * fld_outlet_person, fld_outlet_name and fld_outlet_city as strings.
     */
    private void ParseJSONDealerDetails(String response) {

        try {
            // Drops the earlier results but keeps the placeholder, so a repeat load does not
            // duplicate dealers: for example, size 4 clears subList(1, 4) and leaves size 1.
            if (List_Dealer.size() > 1) {
                List_Dealer.subList(1, List_Dealer.size()).clear();

            }
            JSONObject jsonobj = new JSONObject(response);
            // A missing "dealers" key or a malformed item ends the loop here, and the dealers
            // added before it stay in the list.
            try {
                JSONArray jsonarray = jsonobj.getJSONArray("dealers");
                if (jsonarray.length() > 0) {
                    JSONObject jsonobject;
                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonobject = jsonarray.getJSONObject(i);
                        List_Dealer.add(new Model_Spinner_Dealer(jsonobject.getString("fld_outlet_id"),
                                jsonobject.getString("fld_outlet_person"),
                                jsonobject.getString("fld_outlet_name"),
                                jsonobject.getString("fld_outlet_city")));

                    }
                }

            } catch (Exception e) {
                // keep the dealers read so far
            } finally {

                // Runs in finally, so the spinner is rebound to the updated list and reset to the
                // placeholder even after a partial parse; the false argument selects without
                // animation.
                sp_dealer.setAdapter(arrayadapter_dealer);
                sp_dealer.setSelection(0, false);

            }
        } catch (Exception e) {
            // Reached when the response is not a JSON object at all.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Called from onClick only after validation. getParams runs when Volley builds the body, so it
     * sees the field values captured by that click.
     */
    public void add_details_other_expenses_master() {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "add_other_expense_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        if (!isAdded()) return;
                        ParseSubmitResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getActivity(), error.toString(),
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The date is read from the view again at send time and stored in str_date.
                str_date = tv_expenses_date.getText().toString().trim();
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("expenses_date", str_date);
                params.put("location", location);
                params.put("dealer_id", dealer_id);
                params.put("venue", venue);
                params.put("tentative_member", tentative_member);
                params.put("expected_food_cost", expected_food_cost);
                params.put("gift_qty", gift_qty);
                params.put("other", other);
                params.put("faculty", faculty);
                params.put("remark", remark);
                return params;
            }

        };
        int socketTimeout = 25000;// 25 seconds
        // No retry: a timed-out insert may already be stored, and sending it again would store it twice.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strRequest.setRetryPolicy(policy);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(strRequest);

    }

    /**
     * Only a "status" equal to "success" counts as saved. Any other status, a missing key or a
     * body that is not JSON all produce the same error toast, and the form stays open.
     */
    private void ParseSubmitResponse(String response) {

        try {
            JSONObject jsonobj = new JSONObject(response);

            status = jsonobj.getString("status");

            if (status.equals("success")) {
                // Opens Act_Home and finishes the host activity, so the form is not returned to
                // with Back.
                Intent in = new Intent(getActivity(), Act_Home.class);
                startActivity(in);
                getActivity().finish();
                Toast.makeText(getActivity(), "Record Inserted Successfully.!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {

            Toast.makeText(getActivity(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_submit) {
            // A blank gift quantity is written back into the field as "0", so it passes the
            // numeric parse below and is sent as "0". Other and faculty are never checked.
            if (et_gift_qty.getText().toString().equals("")) {
                et_gift_qty.setText("0");
            }
            DecimalFormat df = new DecimalFormat("##.##");
            expenses_date = tv_expenses_date.getText().toString().trim();
            location = et_location.getText().toString().trim();
            venue = et_venue.getText().toString().trim();
            tentative_member = et_tentative_member.getText().toString().trim();
            expected_food_cost = et_expected_food_coste.getText().toString().trim();
            gift_qty = et_gift_qty.getText().toString().trim();
            other = et_other.getText().toString().trim();
            faculty = et_faculty.getText().toString().trim();
            remark = et_remark.getText().toString().trim();
            // The spinner always holds at least the placeholder, so a selected item exists to
            // cast.
            dealer_id = ((Model_Spinner_Dealer) sp_dealer.getSelectedItem()).getFld_outlet_id();
            try {

                // Only the first failing check is reported. Date and location fail only when
                // empty, while venue, tentative member, expected food cost and remark also fail on
                // the exact text "0".
                if (expenses_date.equals("") || expenses_date.length() == 0) {
                    Toast.makeText(getActivity(), "Please Expenses Date..!", Toast.LENGTH_LONG).show();
                } else if (location.equals("") || location.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Location..!", Toast.LENGTH_LONG).show();
                } else if (dealer_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Dealer!", Toast.LENGTH_LONG).show();
                } else if (venue.equals("0") || venue.equals("")) {
                    Toast.makeText(getActivity(), "Please Enter Venue!", Toast.LENGTH_LONG).show();
                } else if (tentative_member.equals("0") || tentative_member.equals("")) {
                    Toast.makeText(getActivity(), "Please Enter Tentative Member!", Toast.LENGTH_LONG).show();
                } else if (expected_food_cost.equals("0") || expected_food_cost.equals("")) {
                    Toast.makeText(getActivity(), "Please Enter Expected Food Cost!", Toast.LENGTH_LONG).show();
                } else if (remark.equals("0") || remark.equals("")) {
                    Toast.makeText(getActivity(), "Please Enter Remark!", Toast.LENGTH_LONG).show();
                } else {

                    // Non-numeric text in food cost, gift quantity or tentative member throws
                    // NumberFormatException. The catch below swallows it, so nothing is sent and
                    // no message is shown.
                    expected_food_cost1 = Double.parseDouble(expected_food_cost);
                    gift_qty1 = Double.parseDouble(gift_qty);
                    tentative_member1 = Double.parseDouble(tentative_member);
                    if (cd.isConnectingToInternet()) {
                        add_details_other_expenses_master();
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connectivity..!", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {

            }

        }
    }


    public void onResume() {
        // Notifies ClassGlobal before the superclass resumes; onPause below mirrors this.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }


    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still queued are not processed
        // after the fragment is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }


}
