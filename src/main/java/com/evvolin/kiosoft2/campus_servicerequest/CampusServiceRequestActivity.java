/*
 * Runs a three-step service-request flow inside one fragment container. Step one takes a machine
 * code, either typed or scanned as a QR code. The code is checked for shape, upper-cased and
 * looked up on the server, and a machine that is found opens the request form. Submitting the form
 * posts a repair request, and a returned WashWorkOrderId opens the confirmation step. Every switch
 * goes through showFragment, which keeps currentFragment as the visible step; back navigation
 * reads that field, and the fragments call back through listener interfaces that are set again
 * whenever an instance is replaced.
 */
package com.evvolin.kiosoft2.campus_servicerequest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.evvolin.kiosoft2.AnyOrientationCaptureActivity;
import com.evvolin.kiosoft2.BaseActivity;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CampusServiceRequestActivity extends BaseActivity
        implements
        CampusServiceRequest1Fragment.CampusFragment1InteractionListener,
        CampusServiceRequest2Fragment.CampusFragment2InteractionListener,
        CampusServiceRequest3Fragment.CampusFragment3InteractionListener {

    /**
     * Created in onCreate. Each is swapped for a new instance only when it is not attached, so an
     * attached fragment keeps its state between visits.
     */
    public CampusServiceRequest1Fragment fragment1;
    public CampusServiceRequest2Fragment fragment2;
    public CampusServiceRequest3Fragment fragment3;

    public FragmentManager fragmentManager;
    /**
     * Must never be null before showFragment runs, because it is passed to hide(). It starts as a
     * bare Fragment and is set to fragment1 once onCreate has added it.
     */
    public Fragment currentFragment;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
        }
    };

    /**
     * On a press-down outside the focused EditText, compares the raw touch point with the field's
     * global visible rectangle, then clears focus and hides the keyboard. The event still goes to
     * super, so the tap also reaches whatever was touched.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view != null && view instanceof EditText) {
                Rect r = new Rect();
                view.getGlobalVisibleRect(r);

                if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A backed-out scan does nothing.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Only the zxing scanner's request code is handled; "SCAN_RESULT" is the extra where the
        // scanner puts the decoded text.
        switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE:
                String contents = data.getStringExtra("SCAN_RESULT");
                if (!isMachineCode(contents)) {
                    CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", getString(R.string.scan_valid_qr_code));
                } else {
                    // Subtracting 32 turns ASCII a–z into A–Z and leaves every other character
                    // alone, so "abc123" becomes "ABC123" before the lookup.
                    char[] chars = contents.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        char c = chars[i];
                        if (c >= 'a' && c <= 'z') {
                            chars[i] = (char) (c - 32);
                        }
                    }
                    loadMachineInfo(new String(chars));
                }
                break;
        }
    }

    /**
     * Steps back by the class of the visible fragment. From confirmation it returns to the form
     * with setClearForm(false), and from the form it returns to step one with setIfempty(false),
     * so entered data is kept. In any other case, including step one, the default back behaviour
     * runs.
     */
    public final void onBackAction() {
        if (currentFragment.getClass().getName().equals(CampusServiceRequest3Fragment.class.getName())) {
            fragment2.setClearForm(false);
            showFragment(fragment2);
        } else if (currentFragment.getClass().getName().equals(CampusServiceRequest2Fragment.class.getName())) {
            fragment1.setIfempty(false);
            showFragment(fragment1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    @Override
    public void onClickfragmentOneNext(String str) {
        if (!Utils.isNetworkAvailable(CampusServiceRequestActivity.this)) {
            progressBarOff();
            CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (!isMachineCode(str)) {
            CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", getString(R.string.request_service_prompt_scan));
        } else {
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (c >= 'a' && c <= 'z') {
                    chars[i] = (char) (c - 32);
                }
            }
            loadMachineInfo(new String(chars));
        }
    }

    /**
     * Static entry point that the machine-lookup callback uses to reach the form step.
     */
    public static void openSubFragment(CampusServiceRequestActivity mFragmentActivity, String washMachineId) {
        mFragmentActivity.showSubFragment(washMachineId);
    }

    /**
     * A detached fragment2 is rebuilt with the machine id. An attached one is reused with its form
     * cleared. The title and listener are set in both cases, because a fresh instance does not
     * carry the listener set in onCreate.
     */
    public final void showSubFragment(String washMachineId) {
        if (!fragment2.isAdded()) {
            fragment2 = CampusServiceRequest2Fragment.newInstance(washMachineId, "");
        } else {
            fragment2.setClearForm(true);
        }
        fragment2.setTitle(washMachineId);
        fragment2.setSubClickListenet(this);
        showFragment(fragment2);
    }

    @Override
    public void onClickfragmentSub(String email, String name, String phone, String description, String machineId, String code) {
        progressBarOn();
        if (!Utils.isNetworkAvailable(CampusServiceRequestActivity.this)) {
            progressBarOff();
            CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            return;
        }

        // The server fields are filled from the form. The description is sent as both CallerUnit
        // and ServiceDescription; Site, Severity and ExternalId are empty, and the order is always
        // a low-priority Repair.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ULN", AppConfig.LOCATION_CODE);
        params.put("Site", "");
        params.put("InstalledProduct", machineId);
        params.put("ProblemCode", code);
        params.put("CallerName", name);
        params.put("CallerPhone", phone);
        params.put("CallerEmail", email);
        params.put("CallerUnit", description);
        params.put("ServiceDescription", description);
        params.put("OrderType", "Repair");
        params.put("Severity", "");
        params.put("Priority", "Low");
        params.put("ExternalId", "");

        WbApiModule.postServiceRequest(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBarOff();
                CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Runs first, so the spinner stops whatever the outcome. A reply that can't be read
                // shows the request error.
                progressBarOff();
                try {
                    // Retrofit returns a null body for an unsuccessful status, so the else branch
                    // reads errorBody. Both branches expect {"message": {...}}.
                    if (response.body() != null) {
                        String str = response.body().string();
                        JSONObject datajson = new JSONObject(str);
                        if (datajson.has("message")) {
                            JSONObject jsonObject = datajson.getJSONObject("message");
                            // With no WashWorkOrderId, the server's inner message is shown. An
                            // empty message is only logged, and a missing "message" key throws
                            // into the catch below.
                            if (!jsonObject.has("WashWorkOrderId")) {
                                if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                                    CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", jsonObject.getString("message"));
                                } else {
                                    Log.e("devlog", "onResponse: 没有message");
                                }
                            } else {
                                if (!fragment3.isAdded()) {
                                    fragment3 = CampusServiceRequest3Fragment.newInstance(jsonObject.getString("WashWorkOrderId"), "");
                                }
                                fragment3.setWorkOrderId(jsonObject.getString("WashWorkOrderId"));
                                fragment3.setokClickListenet(CampusServiceRequestActivity.this);
                                showFragment(fragment3);
                            }
                        } else {
                            CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", getString(R.string.request_service_err));
                        }
                    } else {
                        String str = response.errorBody().string();
                        JSONObject datajson = new JSONObject(str);
                        if (datajson.has("message")) {
                            JSONObject jsonObject = datajson.getJSONObject("message");
                            // Even an error reply moves to confirmation if it carries a
                            // WashWorkOrderId.
                            if (jsonObject.has("WashWorkOrderId")) {
                                if (!fragment3.isAdded()) {
                                    fragment3 = CampusServiceRequest3Fragment.newInstance(jsonObject.getString("WashWorkOrderId"), "");
                                }
                                fragment3.setWorkOrderId(jsonObject.getString("WashWorkOrderId"));
                                fragment3.setokClickListenet(CampusServiceRequestActivity.this);
                                showFragment(fragment3);
                            } else {
                                if (TextUtils.isEmpty(jsonObject.getString("message"))) {
                                    CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", getString(R.string.request_service_err));
                                } else {
                                    CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", jsonObject.getString("message"));
                                }
                            }
                        } else {
                            CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", getString(R.string.request_service_err));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", getString(R.string.request_service_err));
                }
            }
        }, params);
    }

    /**
     * Called from the confirmation step. It returns to step one with setIfempty(true), unlike the
     * back path, which passes false.
     */
    @Override
    public void onClickfragmentback() {
        if (!fragment1.isAdded()) {
            fragment1 = CampusServiceRequest1Fragment.newInstance("", "");
        }
        fragment1.setIfempty(true);
        fragment1.setItemOnClickInterface(this);
        showFragment(fragment1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_service_request);
        ButterKnife.bind(this);
        mTitle.setText(getString(R.string.navi_sr));
        mNavigationView.getMenu().findItem(R.id.nav_service_request).setChecked(true);

        // Placeholder only; replaced by fragment1 below once it is added.
        currentFragment = new Fragment();
        fragment1 = CampusServiceRequest1Fragment.newInstance("", "");
        fragment2 = CampusServiceRequest2Fragment.newInstance("", "");
        fragment3 = CampusServiceRequest3Fragment.newInstance("", "");

        getSupportFragmentManager().beginTransaction();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // fragment1 is added directly rather than through showFragment, since nothing is visible
        // to hide yet. fragment2 and fragment3 are added on their first showFragment.
        transaction.add(R.id.service_request_fragment_container, fragment1);

        fragment2.setSubClickListenet(this);
        fragment3.setokClickListenet(this);
        fragment1.setItemOnClickInterface(this);
        transaction.commit();


        currentFragment = fragment1;
        // When started with the "signin" extra, the menu button becomes a return button that runs
        // the same step-back logic as the system back key.
        if (getIntent().getBooleanExtra("signin", false)) {
            mMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performBack(CampusServiceRequestActivity.this);
                }
            });
            mMenuBtn.setImageResource(R.drawable.btn_title_return);
        }
    }

    private static void performBack(CampusServiceRequestActivity activity) {
        activity.onBackAction();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the service-request menu item each time the activity returns to the
        // foreground.
        mNavigationView.getMenu().findItem(R.id.nav_service_request).setChecked(true);
    }

    /**
     * Static, so one dialog slot is shared by every instance of this activity.
     */
    public static AlertDialog singleDialog;

    /**
     * Dismisses any dialog already showing before building a new one. The check that follows
     * reduces to "still showing", so it returns only when dismiss failed. The new dialog cannot be
     * cancelled, and its OK button only closes it, which fires the optional dismiss listener.
     */
    public void openSingleDialog(final Context context, String title, String msg, @Nullable DialogInterface.OnDismissListener listener) {
        try {
            if (singleDialog != null && singleDialog.isShowing()) {
                singleDialog.dismiss();
            }
        } catch (Exception e) {
            if (context != null) {
                new StringBuilder().append("context==").append(context.getClass().getSimpleName());
            }
            e.printStackTrace();
        }
        if (singleDialog != null && (singleDialog == null || singleDialog.isShowing())) {
            new StringBuilder().append("else    vDialog==").append(singleDialog);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dialog_ok, null);
        if (listener != null) {
            builder.setOnDismissListener(listener);
        }
        singleDialog = builder.create();
        try {
            singleDialog.show();
        } catch (Exception e) {
            Log.e("devlog", e.getMessage());
        }
    }

    /**
     * Needs exactly six characters: three letters, then three characters that match an optional
     * leading + or - followed by digits. So "abc123" passes, "AB1234" fails, and "ABC-12" also
     * passes. null or any other length returns FALSE.
     */
    public Boolean isMachineCode(String str) {
        if (str != null && str.length() == 6) {
            String letters = str.substring(0, 3);
            String digits = str.substring(3, 6);
            Matcher matcher = Pattern.compile("^[A-Za-z]+$").matcher(letters);
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
            return matcher.matches() && pattern.matcher(digits).matches();
        }
        return Boolean.FALSE;
    }

    /**
     * Checks the network, then asks the server for the machine with this code. A 200 reply with a
     * non-empty machineDetail.id opens the form using the upper-cased code, not the returned id. A
     * non-200 reply shows the server's "error" text when present. Every other outcome shows the
     * scan prompt.
     */
    public final void loadMachineInfo(String code) {
        if (!Utils.isNetworkAvailable(CampusServiceRequestActivity.this)) {
            progressBarOff();
            CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            return;
        }
        progressBarOn();

        Map<String, String> params = new HashMap<>();
        params.put("machineID", code);
        WbApiModule.getWashMachineInfo(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBarOff();
                try {
                    // Only 200 counts as found. Any other code reads errorBody, and a parse
                    // failure there falls into the catch.
                    if (response.code() == 200) {
                        String str = response.body().string();
                        if (!TextUtils.isEmpty(str)) {
                            JSONObject datajson = new JSONObject(str);
                            JSONObject machineDetail = datajson.getJSONObject("machineDetail");
                            String id = machineDetail.getString("id");
                            if (!TextUtils.isEmpty(id)) {
                                openSubFragment(CampusServiceRequestActivity.this, code);
                            } else {
                                CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", getString(R.string.request_service_prompt_scan));
                            }
                        } else {
                            CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", getString(R.string.request_service_prompt_scan));
                        }
                    } else {
                        String str = response.errorBody().string();
                        JSONObject datajson = new JSONObject(str);
                        if (datajson.has("error")) {
                            CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", datajson.getString("error"));
                        } else {
                            CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", getString(R.string.request_service_prompt_scan));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", getString(R.string.request_service_prompt_scan));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBarOff();
                CommonDialog.openSingleDialog(CampusServiceRequestActivity.this, "", getString(R.string.request_service_prompt_scan));
            }
        }, params);
    }

    /**
     * Opens the zxing scanner in a capture activity that rotates freely, with no beep. The result
     * comes back to onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    @Override
    public void onClickscanQRCode() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
        integrator.setPrompt(getString(R.string.request_service_scan_qrcode));
        integrator.setOrientationLocked(false);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    /**
     * Hides the current step and either adds the target to the container or shows it if it is
     * already attached, all in one transaction. currentFragment is updated afterwards, so hide()
     * acts on the old step. commitAllowingStateLoss lets network callbacks switch steps after the
     * activity's state is saved without throwing; such a change can be lost if the activity is
     * restored.
     */
    public final void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.hide(currentFragment).add(R.id.service_request_fragment_container, fragment)
                    .commitAllowingStateLoss();

        } else {
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();

        }

        currentFragment = fragment;
    }
}
