/*
 * Exercises the fee screens a logged-in student opens from the home menu, against the server state
 * that FeeReportTestSupport holds. It covers the fee and status lists, the ICT subscription terms
 * with their running total, card and offline payments, the subscription receipt download, and
 * replies or teardown that come after a screen is gone. Helpers open screens, wait for list rows
 * to reach an exact count, click then idle the main looper, and find shown dialogs. Static fields
 * such as the refresh flags and PayActivity.payableFee outlive a test, so @After resets the flags.
 * PaystackSdk.setTestChargeSucceeds decides whether a card charge succeeds.
 */
package com.cyvaren.app.parent.menu.items.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.menu.items.FeeReportTestSupport;
import com.cyvaren.app.parent.menu.items.report.StudentReportFragment;
import com.cyvaren.stub.State;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.paystack.android.PaystackSdk;

/**
 * The student's fee screen, opened from the student home's menu: the fee lists, card payments
 * through the payment stand-in, the offline receipt and the ICT subscription.
 */
public class FeeTest extends FeeReportTestSupport {
    /**
     * Written to a temporary file as the picked receipt photo, then compared byte for byte with
     * the upload the server stored.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);

    @After
    public void resetScreens() {
        // These flags are static, so without the reset one test's value would reach the next
        // test's fragments.
        FeeTermFragment.flagRefresh = false;
        FeesStatusFragment.flagRefreshStatus = false;
    }

    @Test
    public void feesSubscriptionTermsAndStatusLoadFromTheServer() {
        Activity fees = openSubscriptionTab();

        // Each list is read only once its adapter holds exactly the expected number of rows, so a
        // partial load cannot pass.
        RecyclerView all = list(fees, AllFeeFragment.class, 3);
        assertEquals(Arrays.asList(
                Arrays.asList("2026/2027", "First Term", "Secondary", "JSS 1, JSS 2", "₦ 20,000"),
                Arrays.asList("2026/2027", "First Term", "Secondary", "SS 1", "₦ 99,750"),
                Arrays.asList("2026/2027", "First Term", "Secondary", "JSS 1, JSS 2", "₦ 100,000")), rowTexts(all));

        RecyclerView status = list(fees, FeesStatusFragment.class, 2);
        assertEquals(Arrays.asList(
                Arrays.asList("First Term", "2026/2027", "Outstanding:", "₦ 100,000", "Not Paid"),
                Arrays.asList("First Term", "2026/2027", "Outstanding:", "₦ 20,000", "Not Paid")), rowTexts(status));

        RecyclerView terms = list(fees, FeeTermFragment.class, 3);
        assertEquals(Arrays.asList(
                Arrays.asList("First Term", "2026/2027", "₦ 0.0", "Paid"),
                Arrays.asList("Second Term", "2026/2027", "₦ 2000.0", "Not Paid"),
                Arrays.asList("Third Term", "2026/2027", "₦ 2000.0", "Not Paid")), rowTexts(terms));
        // Ticks the second row, the first unpaid term: 2000 × 1.05 = 2100.
        tick(terms, 1);
        // One term of 2,000 with the 5 % service charge.
        assertEquals("₦ 2,100", total(fees));
    }

    @Test
    public void tickedTermsMakeTheRunningTotalAndTheAmountPaid() {
        Activity fees = openSubscriptionTab();
        RecyclerView terms = list(fees, FeeTermFragment.class, 3);
        View totalBar = fragment(fees, FeeTermFragment.class).getView().findViewById(R.id.linear_total_amount);

        // Two terms give 2 × 2000 × 1.05 = 4200 and unticking one leaves 2100. Unticking the last
        // hides the total bar and sets payableFee back to 0.
        tick(terms, 1);
        tick(terms, 2);
        assertEquals("₦ 4,200", total(fees));
        tick(terms, 1);
        assertEquals("₦ 2,100", total(fees));
        tick(terms, 2);
        assertEquals(View.GONE, totalBar.getVisibility());
        assertEquals(0, PayActivity.payableFee, 0);

        // Tapping the total opens the summary popup. That popup shows subtotal 2000 and total 2100
        // and sets payableFee to the total.
        tick(terms, 2);
        clickView(fragment(fees, FeeTermFragment.class).getView().findViewById(R.id.linear_total_amount).findViewById(R.id.tv_fee));
        View popup = popup();
        assertEquals("₦ 2,000", text(popup, R.id.subtotal));
        assertEquals("₦ 2,100", text(popup, R.id.total_price));
        assertEquals(2100, PayActivity.payableFee, 0);
        // The popup's second row holds the ticked term; columns 1 to 3 are compared and column 0
        // is left out.
        assertEquals(Arrays.asList("Third Term", "2026/2027", "₦ 2,000"), rowTexts(popup.findViewById(R.id.recycler)).get(1).subList(1, 4));
    }

    @Test
    public void refusedFeeRepliesThatComeAfterTheScreenIsGoneAreLetGo() {
        Activity fees = openFromMenu("Fees");
        list(fees, FeesInfoFragment.class, 2);
        // The server ends the session, so each reload is refused.
        server.withState(st -> {
            st.obj("auth_tokens").entrySet().clear();
            return null;
        });
        // Starts three reloads, then recreate tears the screen down before they answer. The test
        // waits for the progress HUD to close and passes if the late refusals throw nothing.
        fragment(fees, FeeFragment.class).getFeeSymbol();
        fragment(fees, FeesStatusFragment.class).getFeesInfo();
        fragment(fees, FeeTermFragment.class).getFeesInfo();
        fees.recreate();
        waitUntil("the replies", () -> !ShowDialog.progressHUD.isShowing());
    }

    @Test
    public void leavingTheFeesBeforeTheirTourStartsLetsTheTourGo() {
        Activity fees = openFromMenu("Fees");
        list(fees, FeesInfoFragment.class, 2);
        // Recreates before the tour's delay has run, then idles four seconds so any delayed tour
        // start meets a gone screen.
        fees.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void closedFeesLeaveNoScreenBehindInTheirAdapters() throws Exception {
        Activity fees = openSubscriptionTab();
        assertEquals(2, rowTexts(list(fees, FeesInfoFragment.class, 2)).size());
        assertEquals(3, rowTexts(list(fees, FeeTermFragment.class, 3)).size());
        // Drives pause, stop and destroy through instrumentation, as the system would.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(fees);
        system.callActivityOnStop(fees);
        system.callActivityOnDestroy(fees);
        // After destroy, every static reference field other than String in the adapters and view
        // holder must be null, so no closed screen stays reachable.
        for (Class<?> type : Arrays.asList(NewFeesInfoAdapter.class, FeesInfoAdapter.class, FeesInfoAdapter.MyViewHolder.class)) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    assertNull(type.getSimpleName() + "." + field.getName(), field.get(null));
                }
            }
        }
    }

    @Test
    public void cardPaymentIsAnsweredUnpaidAndNothingIsRecorded() {
        Activity pay = openCardPaymentForTuition();
        payByCard(pay);

        // The charge fails by default. The app's error toast is matched by its prefix as the app
        // writes it.
        waitUntil("the payment's answer", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Erorro"));
        // fee_payments still holds only its one earlier record, and no transaction mentions
        // tuition.
        assertEquals(1, (int) server.withState(st -> st.records("fee_payments").size()));
        assertFalse(server.withState(st -> String.valueOf(st.obj("registration").get("transactions")).contains("tuition")));
    }

    @Test
    public void chargedCardRecordsTheTuitionPaymentAndTheStatusShowsIt() {
        PaystackSdk.setTestChargeSucceeds(true);
        Activity pay = openCardPaymentForTuition();
        payByCard(pay);

        Dialog success = waitForDialog(R.id.tv_close);
        // Index 1 is the record this payment adds after the one already there; items lists the ids
        // of the fees paid.
        JsonObject payment = server.withState(st -> st.records("fee_payments").get(1));
        assertEquals("online", State.str(payment, "type"));
        assertEquals("paid", State.str(payment, "status"));
        assertEquals(100000, Double.parseDouble(State.str(payment, "amount")), 0);
        assertEquals("[1,2]", payment.get("items").toString());

        // Closing the success dialog reopens the fee screen on page 2, where the first term now
        // shows paid with nothing outstanding.
        clickView(success.findViewById(R.id.tv_close));
        Activity fees = nextActivity();
        RecyclerView status = list(fees, FeesStatusFragment.class, 2);
        assertEquals(Arrays.asList("First Term", "2026/2027", "Outstanding:", "-", "Paid"), rowTexts(status).get(0));
        assertEquals(2, ((ViewPager) fees.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void chargedCardRecordsTheTermSubscriptionAndTheTermShowsPaid() {
        PaystackSdk.setTestChargeSucceeds(true);
        Activity fees = openSubscriptionTab();
        // Ticks the third term; its popup total of 2100 is then charged.
        tick(list(fees, FeeTermFragment.class, 3), 2);
        clickView(fragment(fees, FeeTermFragment.class).getView().findViewById(R.id.linear_total_amount).findViewById(R.id.tv_fee));
        clickView(popup().findViewById(R.id.make_payment));
        Activity pay = nextActivity();
        payByCard(pay);

        waitUntil("the subscription to be stored", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Your ICT Subscription payment was successful.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The record at index 3 is the one added by this payment. Its amount includes the 5 %
        // charge: 2000 × 1.05 = 2100.
        JsonObject stored = server.withState(st -> st.records("subscription_payments").get(3));
        assertEquals("6", State.str(stored, "term_id"));
        assertEquals(2100, Double.parseDouble(State.str(stored, "amount")), 0);

        // A fresh fee screen shows the third term paid with nothing owed.
        Activity again = start(new Intent(fees, FeeActivity.class));
        RecyclerView terms = list(again, FeeTermFragment.class, 3);
        assertEquals(Arrays.asList("Third Term", "2026/2027", "₦ 0.0", "Paid"), rowTexts(terms).get(2));
    }

    @Test
    public void offlineReceiptNeedsAnAmountAndIsStoredWithItsPhoto() throws Exception {
        Activity fees = openFromMenu("Fees");
        RecyclerView info = list(fees, FeesInfoFragment.class, 2);
        // The second fee's amount opens its popup. Submitting a receipt raises a chooser whose
        // item 1 leads to the ACTION_GET_CONTENT pick checked below.
        clickView(row(info, 1).findViewById(R.id.tv_fee));
        clickView(popup().findViewById(R.id.rcpt_submit));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File photo = File.createTempFile("receipt", ".png");
        Files.write(photo.toPath(), PNG);
        Intent pick = shadowOf(fees).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the pick with the temporary photo's file uri, then idles so the amount dialog
        // can open.
        shadowOf(fees).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog receipt = waitForDialog(R.id.et_amount);
        EditText amount = receipt.findViewById(R.id.et_amount);
        assertEquals("₦ 20,000", ((TextView) receipt.findViewById(R.id.fee)).getText().toString());
        // An empty amount and then 25000, above the 20,000 fee, are both refused with field
        // errors, and nothing is stored.
        clickView(receipt.findViewById(R.id.tv_submit));
        assertEquals("Please Enter Amount", amount.getError().toString());
        amount.setText("25000");
        clickView(receipt.findViewById(R.id.tv_submit));
        assertEquals("Please enter payable amount", amount.getError().toString());
        assertEquals(1, (int) server.withState(st -> st.records("fee_payments").size()));

        amount.setText("5000");
        // The amount field inserts thousands separators as the user types.
        assertEquals("5,000", amount.getText().toString());
        clickView(receipt.findViewById(R.id.tv_submit));
        Dialog done = waitForDialog(R.id.tv_close);
        assertTrue(((TextView) done.findViewById(R.id.textView152)).getText().toString().startsWith("Your payment evidence has been received"));
        JsonObject stored = server.withState(st -> st.records("fee_payments").get(1));
        assertEquals("offline", State.str(stored, "type"));
        assertEquals("awaiting", State.str(stored, "status"));
        assertEquals(5000, Double.parseDouble(State.str(stored, "amount")), 0);
        // The attachment is stored as "/files/" followed by the upload's key, so the prefix is
        // stripped to look the upload up.
        String upload = State.str(stored, "attachment").substring("/files/".length());
        assertTrue(Arrays.equals(PNG, server.withState(st -> st.upload(upload).data)));
    }

    @Test
    public void subscriptionTabShowsThePaidTermWithItsReceipt() throws Exception {
        Activity fees = openSubscriptionTab();
        RecyclerView terms = list(fees, FeeTermFragment.class, 3);
        // A paid term has no checkbox, and an unpaid term has a checkbox but no download icon.
        View paid = row(terms, 0);
        assertEquals(View.GONE, paid.findViewById(R.id.checkBox_term).getVisibility());
        assertEquals(View.VISIBLE, row(terms, 1).findViewById(R.id.checkBox_term).getVisibility());
        assertEquals(View.INVISIBLE, row(terms, 1).findViewById(R.id.img_download).getVisibility());

        // The download writes exactly one file under external storage. Reading it as ISO-8859-1
        // maps each byte to one char, so the PDF header and text can be searched.
        clickView(paid.findViewById(R.id.img_download));
        waitUntil("the receipt to download", () -> paid.findViewById(R.id.textView106).getVisibility() == View.VISIBLE);
        File folder = new File(Environment.getExternalStorageDirectory(), "GSS Gwako/SubscriptionReciept");
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        String pdf = new String(Files.readAllBytes(files[0].toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Reference: seed-ict-3)") && pdf.contains("(First Term)"));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Opens the reports, then the fees from the student home, on the ICT subscription tab: the
     * fee screen shows that tab once the reports have told the app the subscription is in force.
     */
    private static Activity openSubscriptionTab() {
        // Reports are opened first; the fee screen shows its tabs only after they have loaded.
        Activity home = loginStudent();
        Activity reports = openFromMenu(home, "Reports");
        RecyclerView sessions = fragment(reports, StudentReportFragment.class).getView().findViewById(R.id.recycler);
        waitUntil("the report sessions", () -> sessions.getAdapter().getItemCount() > 0);
        Activity fees = openFromMenu(home, "Fees");
        TabLayout tabs = fragment(fees, FeeDetailFragment.class).getView().findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Selecting the tab and idling lets the pager move before its position is checked.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) fragment(fees, FeeDetailFragment.class).getView().findViewById(R.id.tabAttendancePager)).getCurrentItem());
        return fees;
    }

    /**
     * Opens the fees, taps the school fee's amount and its "Pay Online" button.
     */
    private Activity openCardPaymentForTuition() {
        Activity fees = openFromMenu("Fees");
        RecyclerView info = list(fees, FeesInfoFragment.class, 2);
        clickView(row(info, 0).findViewById(R.id.tv_fee));
        View popup = popup();
        assertEquals("₦ 100,000", text(popup, R.id.total_price));
        clickView(popup.findViewById(R.id.make_payment));
        Activity pay = nextActivity();
        PayFee payFee = fragment(pay, PayFee.class);
        // Payment is returned only after PayFee's private profileResponse has arrived, since the
        // card flow reads the parent's details from it.
        waitUntil("the student's profile", () -> field(payFee, "profileResponse") != null);
        return pay;
    }

    /**
     * Types a card into the card form, pays, and confirms the parent's e-mail in its popup.
     */
    private static void payByCard(Activity pay) {
        // The card form's EditTexts are collected in layout order: number, expiry, then CVC.
        List<EditText> fields = new ArrayList<>();
        collectEditTexts(pay.findViewById(R.id.card_form), fields);
        fields.get(0).setText("4084 0840 8408 4081");
        fields.get(1).setText("12/30");
        fields.get(2).setText("408");
        clickView(pay.findViewById(R.id.btn_pay));
        View email = popup();
        // The e-mail popup comes prefilled with the parent's stored address before its submit is
        // tapped.
        assertEquals("chinedu.obi@mail.test", ((EditText) email.findViewById(R.id.ed_email)).getText().toString());
        clickView(email.findViewById(R.id.rcpt_submit));
    }

    private static RecyclerView list(Activity activity, Class<? extends Fragment> page, int rows) {
        RecyclerView list = fragment(activity, page).getView().findViewById(R.id.recycler);
        waitUntil(page.getSimpleName() + " rows", () -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static void tick(RecyclerView terms, int position) {
        clickView(row(terms, position).findViewById(R.id.checkBox_term));
    }

    private static String total(Activity fees) {
        return ((TextView) fragment(fees, FeeTermFragment.class).getView().findViewById(R.id.text_amount)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs the work the click posted to the main looper.
     */
    private static void clickView(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the shown dialogs and keeps the last showing one that contains the view. The
     * one-element array lets the lambda set the result.
     */
    private static Dialog waitForDialog(int withView) {
        Dialog[] found = new Dialog[1];
        waitUntil("a dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(withView) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Depth-first, so views are added in the order the layout nests them.
     */
    private static void collectEditTexts(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectEditTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses. A missing or
     * inaccessible field fails the test as an AssertionError.
     */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

}
