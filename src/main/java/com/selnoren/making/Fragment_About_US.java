/*
 * Displays the About Us HTML kept in shared preferences inside a WebView, with a default font size
 * from a dimension resource. The stored text is Base64-encoded before loadData, so characters such
 * as '#' or '%' are not read as URL syntax. Nothing is loaded when the text is empty.
 */
package com.selnoren.making;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.utils.SharedPreferencesGlobal;

public class Fragment_About_US extends Fragment {

    View myview;
    WebView webViewAboutUs;
    float fontSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myview = inflater.inflate(R.layout.xml_about_us, container, false);
        init();

        return myview;
    }

    private void init() {

        webViewAboutUs = myview.findViewById(R.id.webview);
        if (webViewAboutUs != null) {
            WebSettings settings = webViewAboutUs.getSettings();
            settings.setJavaScriptEnabled(true);     // enables javascript, disabled by default

            // getDimension returns pixels as a float, and the cast truncates, e.g. 14.7 becomes
            // 14.
            fontSize = getResources().getDimension(R.dimen.webview_text_size);
            settings.setDefaultFontSize((int) fontSize);
            String strAboutText = SharedPreferencesGlobal.getInstance(getActivity()).getAboutUsData();
            // NO_PADDING omits trailing '=' characters. The "base64" encoding argument to loadData
            // tells the WebView to decode this string.
            String encodedData = Base64.encodeToString(strAboutText.getBytes(), Base64.NO_PADDING);
            if (encodedData != null && !strAboutText.isEmpty()) {

                webViewAboutUs.loadData(encodedData, "text/html", "base64");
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
