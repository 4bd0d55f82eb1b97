package com.belvatix.koreandictionary;

import android.view.View;

import lib.kingja.switchbutton.SwitchMultiButton;

/**
 * Switch listener that works on WebNewActivity's package-visible fields; it supports a sixth
 * position that shows the dic2 button.
 */
class WebNewSwitchListener implements SwitchMultiButton.OnSwitchListener{
    final WebNewActivity outer;

    WebNewSwitchListener(WebNewActivity outer) {
        this.outer = outer;
    }

    /**
     * Each position from 0 to 4 shows the matching WebView and hides dic2. A view loads its addUrl
     * slot only while it is still empty or blank.
     */
    @Override
    public void onSwitch(int position, String tabText) {
        switch (position){
            case 0:
                if (outer.mWebView1.getUrl()=="" || outer.mWebView1.getUrl()==null || outer.mWebView1.getUrl().equals("about:blank")) {
                    outer.mWebView1.loadUrl(outer.urlFilter(outer.addUrl[0]));
                }
                // This listener stores the position from 0 to 5 in mode, not a WEB_DIC_ value.
                outer.mode = 0;
                outer.mWebView1.setVisibility(View.VISIBLE);
                outer.mWebView2.setVisibility(View.GONE);
                outer.mWebView3.setVisibility(View.GONE);
                outer.mWebView4.setVisibility(View.GONE);
                outer.mWebView5.setVisibility(View.GONE);
                outer.getDic2().setVisibility(View.GONE);
                break;
            case 1:
                if (outer.mWebView2.getUrl()=="" || outer.mWebView2.getUrl()==null || outer.mWebView2.getUrl().equals("about:blank")) {
                    outer.mWebView2.loadUrl(outer.urlFilter(outer.addUrl[1]));
                }
                outer.mode = 1;
                outer.mWebView1.setVisibility(View.GONE);
                outer.mWebView2.setVisibility(View.VISIBLE);
                outer.mWebView3.setVisibility(View.GONE);
                outer.mWebView4.setVisibility(View.GONE);
                outer.mWebView5.setVisibility(View.GONE);
                outer.getDic2().setVisibility(View.GONE);
                break;
            case 2:
                if (outer.mWebView3.getUrl()=="" || outer.mWebView3.getUrl()==null || outer.mWebView3.getUrl().equals("about:blank")) {
                    outer.mWebView3.loadUrl(outer.urlFilter(outer.addUrl[2]));
                }
                outer.mode = 2;
                outer.mWebView1.setVisibility(View.GONE);
                outer.mWebView2.setVisibility(View.GONE);
                outer.mWebView3.setVisibility(View.VISIBLE);
                outer.mWebView4.setVisibility(View.GONE);
                outer.mWebView5.setVisibility(View.GONE);
                outer.getDic2().setVisibility(View.GONE);
                break;
            case 3:
                if (outer.mWebView4.getUrl()=="" || outer.mWebView4.getUrl()==null || outer.mWebView4.getUrl().equals("about:blank")) {
                    outer.mWebView4.loadUrl(outer.urlFilter(outer.addUrl[3]));
                }
                outer.mode = 3;
                outer.mWebView1.setVisibility(View.GONE);
                outer.mWebView2.setVisibility(View.GONE);
                outer.mWebView3.setVisibility(View.GONE);
                outer.mWebView4.setVisibility(View.VISIBLE);
                outer.mWebView5.setVisibility(View.GONE);
                outer.getDic2().setVisibility(View.GONE);
                break;
            case 4:
                if (outer.mWebView5.getUrl()=="" || outer.mWebView5.getUrl()==null || outer.mWebView5.getUrl().equals("about:blank")) {
                    outer.mWebView5.loadUrl(outer.urlFilter(outer.addUrl[4]));
                }
                outer.mode = 4;
                outer.mWebView1.setVisibility(View.GONE);
                outer.mWebView2.setVisibility(View.GONE);
                outer.mWebView3.setVisibility(View.GONE);
                outer.mWebView4.setVisibility(View.GONE);
                outer.mWebView5.setVisibility(View.VISIBLE);
                outer.getDic2().setVisibility(View.GONE);
                break;
            // Position 5 fills the fifth WebView from addUrl[4] when it is blank, but hides all
            // five views and shows the dic2 button instead.
            case 5:
                if (outer.mWebView5.getUrl()=="" || outer.mWebView5.getUrl()==null || outer.mWebView5.getUrl().equals("about:blank")) {
                    outer.mWebView5.loadUrl(outer.urlFilter(outer.addUrl[4]));
                }
                outer.mode = 5;
                outer.mWebView1.setVisibility(View.GONE);
                outer.mWebView2.setVisibility(View.GONE);
                outer.mWebView3.setVisibility(View.GONE);
                outer.mWebView4.setVisibility(View.GONE);
                outer.mWebView5.setVisibility(View.GONE);
                outer.getDic2().setVisibility(View.VISIBLE);
                break;
        }
    }
}
