/*
 * Shows contact-us HTML, read through SharedPreferencesGlobal, in a WebView after making the
 * activity's app bar, logo and menu visible. The HTML is Base64-encoded and loaded as data; an
 * empty stored string leaves the WebView unloaded.
 */
package com.selnoren.making;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.utils.SharedPreferencesGlobal;

public class Fragment_Contact_Us extends Fragment {
    View myview;
    WebView webViewContactUs;
    float fontSize;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_contact_us, container, false);
        // ClassGlobal.ll_appbar is a shared static view; each fragment shown here sets its
        // visibility itself when it is created.
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        LinearLayout ll_logo=getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu=getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        init();
        return myview;
    }

    private void init() {
        webViewContactUs = myview.findViewById(R.id.webview);
        if (webViewContactUs != null) {
            WebSettings settings = webViewContactUs.getSettings();
            settings.setJavaScriptEnabled(true);
            // getDimension returns a float pixel value, which is truncated to an int for the
            // default font size.
            fontSize = getResources().getDimension(R.dimen.webview_text_size);
            settings.setDefaultFontSize((int) fontSize);

            String htmlData = SharedPreferencesGlobal.getInstance(getActivity()).getContactUsData();
            // Base64 keeps loadData from reading characters such as '#' or '%' in the HTML as URL
            // syntax; NO_PADDING leaves off trailing '=' characters.
            String encodedHtml = Base64.encodeToString(htmlData.getBytes(), Base64.NO_PADDING);

                // An empty stored string means nothing is loaded.
                if (encodedHtml != null && htmlData.isEmpty() == false) {
                    webViewContactUs.loadData(encodedHtml, "text/html", "base64");
                }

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
