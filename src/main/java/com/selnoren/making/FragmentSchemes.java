/*
 * Shows the schemes for a chosen month and year, fetched from the server into a RecyclerView. On
 * view creation the month and year spinners are filled with the current month and year selected,
 * and their listeners keep monthPosition and strSelectedYear up to date. getSchemes is called on
 * creation, when the search icon is tapped and after a swipe-to-refresh, always with the current
 * spinner values. A successful non-empty reply installs a new SchemeAdapter; an empty or
 * unsuccessful one shows a dialog whose OK button leaves this screen through the back stack.
 */
package com.selnoren.making;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.making.adapter.SchemeAdapter;
import com.selnoren.model.BaseRetroResponse;
import com.selnoren.model.Scheme;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.MyRetrofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSchemes extends Fragment {

    private View mRootview;
    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created on the empty list in inIt but set on the RecyclerView only once a non-empty reply
     * arrives.
     */
    private SchemeAdapter schemeAdapter;
    private ArrayList<Scheme> schemeArrayList = new ArrayList<>();
    private ArrayList<String> yearsArraylist = new ArrayList<>();
    private ArrayList<String> monthsArray = new ArrayList<>();
    private ArrayAdapter<String> yearsArrayAdapter;
    private ArrayAdapter<String> monthsArrayAdapter;
    private Spinner spYear,spMonth;
    private ImageView imgSearch;
    private String strSelectedYear;
    private int defaultSelectedYearPos;
    /**
     * Zero-based like Calendar.MONTH, and it doubles as the month spinner index; the request sends
     * it plus one.
     */
    private int monthPosition;
    private SharedPreferences preferences;
    /**
     * One dialog instance serves both no-data cases; its content view is set again each time it is
     * shown.
     */
    Dialog customeDialog;
    Button btnOk;
TextView tvHeaderText;
ImageView ivFragmentHeader;

private ClassConnectionDetector cd;

    String userType="";
    String userId="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootview = inflater.inflate(R.layout.xml_schemes, container, false);
        cd = new ClassConnectionDetector(getActivity());
        inIt();
        return mRootview;
    }

    private void inIt() {
        preferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id", "");
        // userType decides in getSchemes whether the dealer filter fields are sent.
        userType = sharedPreferences.getString("user_type", "");

        schemeAdapter = new SchemeAdapter(schemeArrayList,getActivity());
        customeDialog=new Dialog(getContext());

        swipeRefreshLayout = mRootview.findViewById(R.id.swipeToRefresh);
        recyclerView = mRootview.findViewById(R.id.recyclerView);
        spYear = mRootview.findViewById(R.id.spYear);
        spMonth = mRootview.findViewById(R.id.spMonth);
        imgSearch = mRootview.findViewById(R.id.imgSearch);

        // Both spinners are filled and preselected before any fetch, so the initial getSchemes
        // call below already has a year and a month to send.
        monthCalculations();
        yearCalculations();
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The year is sent to the server exactly as it is shown in the spinner.
                strSelectedYear = spYear.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                monthPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh runs two seconds after the swipe, and the spinner is stopped
                // straight after getSchemes enqueues, without waiting for the reply.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached during the delay, and getSchemes needs
                        // getActivity().
                        if (!isAdded()) return;
                        getSchemes();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });


        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cd.isConnectingToInternet()){
                    getSchemes();
                }
            }
        });

        if(cd.isConnectingToInternet()){
            getSchemes();
        }


    }

    private void monthCalculations() {
        // The values are Calendar month constants, January = 0 to December = 11, so index i of the
        // spinner is month i.
        int[] monthsArr = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        monthPosition = Calendar.getInstance().get(Calendar.MONTH);
        for (int i = 0; i < 12; i++) {
            // The day is set to the 1st before the month, so that on a 29th-31st a shorter month
            // does not roll over into the next one.
            Calendar cal = Calendar.getInstance();
            // "MMMM" gives the full month name in the device's default locale, so the spinner
            // labels follow the phone's language.
            SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MONTH, monthsArr[i]);
            String month_name = month_date.format(cal.getTime());
            monthsArray.add(month_name);
        }

        monthsArrayAdapter=new ArrayAdapter<String>(getActivity(),R.layout.spinner_dropdown,monthsArray);
        monthsArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spMonth.setAdapter(monthsArrayAdapter);
        // Preselects the current month; the month listener does not have to fire for monthPosition
        // to hold it, because it was set above.
        spMonth.setSelection(monthPosition);
    }

    private void yearCalculations() {
        int yearCounter=2018;
        int currentYear =  Calendar.getInstance().get(Calendar.YEAR);

        // The list runs from a fixed starting year through the year after the current one, so
        // whenever the current year is not before that starting year it sits second from last.
        for (int i=yearCounter; i<=currentYear+1; i++){
            yearsArraylist.add(Integer.toString(i));
        }

        for (int i = 0; i < yearsArraylist.size(); i++) {
            // If the current year is not in the list, defaultSelectedYearPos stays 0 and the first
            // year is preselected.
            if (yearsArraylist.get(i).equals(String.valueOf(currentYear))) {
                defaultSelectedYearPos = i;
            }
        }

        yearsArrayAdapter=new ArrayAdapter<String>(getActivity(),R.layout.spinner_dropdown,yearsArraylist);
        yearsArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spYear.setAdapter(yearsArrayAdapter);
        spYear.setSelection(defaultSelectedYearPos);
        // Set directly because the initial fetch in inIt can run before the spinner reports its
        // first selection to the listener.
        strSelectedYear = spYear.getSelectedItem().toString();
    }

    public void getSchemes() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Wait while loading..!!");

        progressDialog.setCancelable(false);
        progressDialog.show();

        // This outer catch covers exceptions raised while building the map or creating and
        // enqueuing the call; exceptions inside the callbacks are handled by their own catch.
        try {
            Map<String,String> map=new HashMap<>();
            map.put("year",strSelectedYear);
            // Converts the zero-based position to a calendar month number, e.g. position 2 (March)
            // is sent as "3".
            map.put("month",String.valueOf(monthPosition+1));
            // Only dealers send userType and their id as dealerId; other users' requests carry
            // just the year and month.
            if(userType.equals("Dealer"))
            {
                map.put("userType",userType);
                map.put("dealerId",userId);
            }

            MyRetrofit.getRetrofitAPI().getSchemes(map).enqueue(new Callback<BaseRetroResponse<ArrayList<Scheme>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Scheme>>> call, Response<BaseRetroResponse<ArrayList<Scheme>>> response) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();

                    try {
                        // The old list is emptied and the adapter told first, so a failed or empty
                        // reply leaves nothing stale on screen.
                        schemeArrayList.clear();
                        schemeAdapter.notifyDataSetChanged();
                        if (response.body()!=null && response.body().getStatus()) {

                            // The field now points at the server's list; a null result makes
                            // size() throw, and the catch below shows the error toast.
                            schemeArrayList = response.body().getResult();
                            if(schemeArrayList.size()>0){
                                schemeAdapter = new SchemeAdapter(schemeArrayList, getActivity());
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(schemeAdapter);
                                schemeAdapter.notifyDataSetChanged();

                            }


                            else{
                                customeDialog.setContentView(R.layout.custom_dialog_layout);
                                customeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                btnOk=customeDialog.findViewById(R.id.btnok);
                                customeDialog.show();

                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Pops this fragment off the back stack, so OK on an empty
                                        // result returns the user to the previous screen instead
                                        // of leaving an empty list.
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        customeDialog.dismiss();
                                    }
                                });


                            }
                        }
                        else {

                            // Reached when the body is null or its status is false; it shows the
                            // same dialog as an empty result.
                            customeDialog.setContentView(R.layout.custom_dialog_layout);
                            customeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            btnOk = customeDialog.findViewById(R.id.btnok);
                            customeDialog.show();

                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    schemeAdapter.notifyDataSetChanged();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    customeDialog.dismiss();
                                }
                            });


                        }
                    }
                    catch (Exception ex){
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Scheme>>> call, Throwable t) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // Resuming does not refetch; schemes load only from inIt, the search icon and
        // swipe-to-refresh.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
