/*
 * Lets the user type a suggestion and submit it to the server. The submit listener rejects empty
 * text, text over 618 GBK bytes, and text in which BadWordFilter finds words, or for which it
 * returns null. Otherwise it shows a progress dialog and sends an "addSuggest" request through an
 * AsyncTask. onPostExecute closes the dialog, shows the outcome and finishes the screen on
 * success.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.tracking.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.util.BadWordFilter;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Set;

public class FeedbackActivity extends AbstractTemplateActivity {
    TextView titleView;
    EditText suggestionInput;
    Button leftButton;
    Button rightButton;
    /**
     * Written by the submit listener and read later by the background task, so it holds the text
     * as it was when submit was pressed.
     */
    String suggestion;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Here the window feature is requested even before super.onCreate; it only has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        InputMethodManager inputManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is toggled at once during creation, before the input field takes focus.
        inputManager.toggleSoftInput(0, 2);

        leftButton = (Button) findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(backListener);
        rightButton = (Button) findViewById(R.id.rightBtn);
        rightButton.setOnClickListener(submitListener);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.feedback);
        suggestionInput = (EditText) findViewById(R.id.suggestion);
        suggestionInput.requestFocus();
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            suggestion = suggestionInput.getText().toString();
            if(suggestion.equals("")){
                Toast.makeText(FeedbackActivity.this,
                        getString(R.string.empty_suggestion), Toast.LENGTH_SHORT).show();
                return;
            }else {
                try {
                    // GBK counts ASCII as one byte and Chinese characters as two. So 309 Chinese
                    // characters (618 bytes) pass and 310 (620) are rejected. If GBK were
                    // unsupported, the exception is printed and the text goes on to the bad-word
                    // check.
                    if(suggestion.getBytes("GBK").length > 618) {
                        Toast.makeText(FeedbackActivity.this,
                                getString(R.string.over_the_limit), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Starts as true so that a null result from the filter blocks submission as well. Only
            // an empty set clears it.
            boolean containBadwords = true;
            BadWordFilter wordFilter = new BadWordFilter();
            Set<String> badwords = wordFilter.findBadWords(suggestion, FeedbackActivity.this);
            if(badwords == null){
                Toast.makeText(FeedbackActivity.this,
                        getString(R.string.get_bad_words_false), Toast.LENGTH_SHORT).show();
            }else if(badwords.size() > 0){
                Toast.makeText(FeedbackActivity.this,
                        getString(R.string.can_not_submit), Toast.LENGTH_SHORT).show();
            }else if(badwords.size() == 0){
                containBadwords = false;
            }
            if(!containBadwords){
                // Kept in a field so that dismissProgressDialog can close this same dialog from
                // onPostExecute.
                progressDialog = showProgressDialog(R.string.submitting);
                new AsyncTask(){
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        String serviceName = ServiceLocator.getService("systemService");
                        RequestInfo requestInfo = new RequestInfo();
                        requestInfo.addProperty("content", suggestion);
                        // The credential is sent as "<userId>|<deviceInfo>".
                        String requestXml = requestInfo.getRequestXml(AppState.userAccount,
                                AppState.userId + "|" + AppState.deviceInfo,
                                serviceName, "addSuggest", "system");
                        // A null reply leaves returnSimpleInfo null, and onPostExecute reports
                        // that as submit_false.
                        String returnXml = RequestExecutor.requestAndParse(FeedbackActivity.this,
                                serviceName, requestXml);
                        ReturnSimpleInfo returnSimpleInfo;
                        if(returnXml != null) {
                            Gson gson = GsonFactory.createGson();
                            returnSimpleInfo = gson.fromJson(returnXml.trim(),
                                    ReturnSimpleInfo.class);
                        }else {
                            returnSimpleInfo = null;
                        }
                        return returnSimpleInfo;
                    }
                    @Override
                    protected void onPostExecute(Object o){
                        ReturnSimpleInfo simpleInfo = (ReturnSimpleInfo) o;
                        // The dialog is dismissed before any branching, so it closes on every
                        // outcome.
                        dismissProgressDialog();
                        if(simpleInfo != null) {
                            // Success shows a toast and finishes the screen, and NULL_VALUE shows
                            // submit_false. Any other code only closes the dialog, leaving the
                            // text in place for another try.
                            if (simpleInfo.getResult() == ResultCode.SUCCESS.getCode()) {
                                Toast.makeText(FeedbackActivity.this,
                                        getString(R.string.submit_success), Toast.LENGTH_SHORT).show();
                                FeedbackActivity.this.finish();
                            }else if(simpleInfo.getResult() ==
                                    ResultCode.NULL_VALUE.getCode()){
                                Toast.makeText(FeedbackActivity.this,
                                        getString(R.string.submit_false), Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(FeedbackActivity.this,
                                    getString(R.string.submit_false), Toast.LENGTH_SHORT).show();
                        }
                        super.onPostExecute(o);
                    }
                }.execute();
            }
        }
    };

    /**
     * Passes the dialog stored by the submit listener to the base class's dismissDialog.
     */
    protected final void dismissProgressDialog() {
        dismissDialog(progressDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.trackPageResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.trackPagePause(this);
    }
}
