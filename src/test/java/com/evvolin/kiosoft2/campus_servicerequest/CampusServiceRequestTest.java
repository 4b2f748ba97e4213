package com.evvolin.kiosoft2.campus_servicerequest;

import static com.evvolin.kiosoft2.TestApp.await;
import static com.evvolin.kiosoft2.TestApp.dialogMessage;
import static com.evvolin.kiosoft2.TestApp.openFromLauncher;
import static com.evvolin.kiosoft2.TestApp.startStub;
import static com.evvolin.kiosoft2.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evvolin.kiosoft2.AnyOrientationCaptureActivity;
import com.evvolin.kiosoft2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class CampusServiceRequestTest {
    private ApiStub stub;
    private CampusServiceRequestActivity campus;

    @Before
    public void openFromTheBottomBar() throws Exception {
        stub = startStub();
        campus = openFromLauncher(R.id.bottom_request_service, CampusServiceRequestActivity.class);
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    private void type(int field, String value) {
        ((EditText) campus.findViewById(field)).setText(value);
    }

    /** ButterKnife takes one click a frame, so the main looper runs after each. */
    private void tap(int button) {
        campus.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enterCode(String code) {
        type(R.id.et_machine_code, code);
        tap(R.id.btn_next);
    }

    private void openForm(String code) throws InterruptedException {
        enterCode(code);
        await(() -> campus.fragment2.isVisible() && code.toUpperCase().equals(text(campus.fragment2.getView(), R.id.tv_machine_id)));
    }

    private void submit(String email, String name, String description) {
        type(R.id.et_email, email);
        type(R.id.et_name, name);
        type(R.id.et_phone, "555-0100");
        type(R.id.et_description, description);
        tap(R.id.btn_submit);
    }

    private void awaitWorkOrder(String id) throws InterruptedException {
        await(() -> campus.fragment3.isVisible() && id.equals(text(campus.fragment3.getView(), R.id.tv_work_order)));
    }

    @Test
    public void aTypedCodeLeadsThroughTheFormToAWorkOrderAndBack() throws Exception {
        openForm("abc102");
        submit("ann@example.org", "Ann", "Does not spin");
        awaitWorkOrder("WO1001");
        tap(R.id.btn_ok);
        await(() -> campus.fragment1.isVisible());
        assertEquals("", text(campus.fragment1.getView(), R.id.et_machine_code));

        openForm("ABC201");
        assertEquals("", text(campus.fragment2.getView(), R.id.et_email));
        submit("bob@example.org", "Bob", "Does not heat");
        awaitWorkOrder("WO1002");
    }

    @Test
    public void aWrongCodeOrUnknownMachineShowsItsMessage() throws Exception {
        enterCode("AB1234");
        assertEquals(campus.getString(R.string.request_service_prompt_scan), dialogMessage());
        enterCode("ABC999");
        await(() -> "Unknown machine ABC999".equals(dialogMessage()));
        assertTrue(campus.fragment1.isVisible());
    }

    @Test
    public void aFormMissingAFieldShowsTheServerMessage() throws Exception {
        openForm("ABC102");
        submit("", "Ann", "Leaks");
        await(() -> "CallerEmail is required".equals(dialogMessage()));
        assertTrue(campus.fragment2.isVisible());
    }

    @Test
    public void backWalksTheStepsThenLeaves() throws Exception {
        openForm("ABC102");
        submit("ann@example.org", "Ann", "Leaks");
        awaitWorkOrder("WO1001");
        campus.onBackPressed();
        await(() -> campus.fragment2.isVisible());
        assertEquals("ann@example.org", text(campus.fragment2.getView(), R.id.et_email));
        campus.onBackPressed();
        await(() -> campus.fragment1.isVisible());
        campus.onBackPressed();
        assertTrue(campus.isFinishing());
    }

    @Test
    public void aScanResultGoesTheWayOfATypedCode() throws Exception {
        for (String scanned : new String[]{"12ABCD", "abc102"}) {
            tap(R.id.btn_scan);
            Intent scan = shadowOf(campus).getNextStartedActivity();
            assertEquals(AnyOrientationCaptureActivity.class.getName(), scan.getComponent().getClassName());
            shadowOf(campus).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanned));
        }
        await(() -> campus.fragment2.isVisible() && "ABC102".equals(text(campus.fragment2.getView(), R.id.tv_machine_id)));
        assertEquals(campus.getString(R.string.scan_valid_qr_code), dialogMessage());
    }
}
