/*
 * Switch listener that shows one of a WebNewActivity's five WebViews for each tab position. It
 * loads that view's addUrl entry through urlFilter only while the view is still blank. It reads
 * and writes the activity's package-visible fields directly, stores the position in mode, and
 * shows or hides the second dictionary button through getDic2. Positions 0 to 4 each show their
 * own view and hide the button. Position 5 hides all five views, shows the button, and still loads
 * view 5 if it is blank.
 */
package com.belvatix.koreandictionary;

import android.view.View;

import lib.kingja.switchbutton.SwitchMultiButton;

class WebNewSwitchListener implements SwitchMultiButton.OnSwitchListener{
    /**
     * Every method call goes through this reference, so the listener depends on the activity's
     * fields having been set up in initUI and init.
     */
    final WebNewActivity activity;

    WebNewSwitchListener(WebNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwitch(int position, String tabText) {
        switch (position){
            case 0:
                // A view still on about:blank, or with no URL at all, has not loaded its tab yet,
                // so it gets its address now.
                if (activity.mWebView1.getUrl()=="" || activity.mWebView1.getUrl()==null || activity.mWebView1.getUrl().equals("about:blank")) {
                    activity.mWebView1.loadUrl(activity.urlFilter(activity.addUrl[0]));
                }
                // Stores the tab position itself, 0 to 5, as the mode value.
                activity.mode = 0;
                activity.mWebView1.setVisibility(View.VISIBLE);
                activity.mWebView2.setVisibility(View.GONE);
                activity.mWebView3.setVisibility(View.GONE);
                activity.mWebView4.setVisibility(View.GONE);
                activity.mWebView5.setVisibility(View.GONE);
                // Tabs 0 to 4 all hide the button and show only their own view.
                activity.getDic2().setVisibility(View.GONE);
                break;
            case 1:
                if (activity.mWebView2.getUrl()=="" || activity.mWebView2.getUrl()==null || activity.mWebView2.getUrl().equals("about:blank")) {
                    activity.mWebView2.loadUrl(activity.urlFilter(activity.addUrl[1]));
                }
                activity.mode = 1;
                activity.mWebView1.setVisibility(View.GONE);
                activity.mWebView2.setVisibility(View.VISIBLE);
                activity.mWebView3.setVisibility(View.GONE);
                activity.mWebView4.setVisibility(View.GONE);
                activity.mWebView5.setVisibility(View.GONE);
                activity.getDic2().setVisibility(View.GONE);
                break;
            case 2:
                if (activity.mWebView3.getUrl()=="" || activity.mWebView3.getUrl()==null || activity.mWebView3.getUrl().equals("about:blank")) {
                    activity.mWebView3.loadUrl(activity.urlFilter(activity.addUrl[2]));
                }
                activity.mode = 2;
                activity.mWebView1.setVisibility(View.GONE);
                activity.mWebView2.setVisibility(View.GONE);
                activity.mWebView3.setVisibility(View.VISIBLE);
                activity.mWebView4.setVisibility(View.GONE);
                activity.mWebView5.setVisibility(View.GONE);
                activity.getDic2().setVisibility(View.GONE);
                break;
            case 3:
                if (activity.mWebView4.getUrl()=="" || activity.mWebView4.getUrl()==null || activity.mWebView4.getUrl().equals("about:blank")) {
                    activity.mWebView4.loadUrl(activity.urlFilter(activity.addUrl[3]));
                }
                activity.mode = 3;
                activity.mWebView1.setVisibility(View.GONE);
                activity.mWebView2.setVisibility(View.GONE);
                activity.mWebView3.setVisibility(View.GONE);
                activity.mWebView4.setVisibility(View.VISIBLE);
                activity.mWebView5.setVisibility(View.GONE);
                activity.getDic2().setVisibility(View.GONE);
                break;
            case 4:
                if (activity.mWebView5.getUrl()=="" || activity.mWebView5.getUrl()==null || activity.mWebView5.getUrl().equals("about:blank")) {
                    activity.mWebView5.loadUrl(activity.urlFilter(activity.addUrl[4]));
                }
                activity.mode = 4;
                activity.mWebView1.setVisibility(View.GONE);
                activity.mWebView2.setVisibility(View.GONE);
                activity.mWebView3.setVisibility(View.GONE);
                activity.mWebView4.setVisibility(View.GONE);
                activity.mWebView5.setVisibility(View.VISIBLE);
                activity.getDic2().setVisibility(View.GONE);
                break;
            // The sixth position reuses slot 4 and view 5 for its load check while keeping every
            // view hidden.
            case 5:
                if (activity.mWebView5.getUrl()=="" || activity.mWebView5.getUrl()==null || activity.mWebView5.getUrl().equals("about:blank")) {
                    activity.mWebView5.loadUrl(activity.urlFilter(activity.addUrl[4]));
                }
                activity.mode = 5;
                activity.mWebView1.setVisibility(View.GONE);
                activity.mWebView2.setVisibility(View.GONE);
                activity.mWebView3.setVisibility(View.GONE);
                activity.mWebView4.setVisibility(View.GONE);
                activity.mWebView5.setVisibility(View.GONE);
                // This is the only position that makes the button visible.
                activity.getDic2().setVisibility(View.VISIBLE);
                break;
        }
    }
}
