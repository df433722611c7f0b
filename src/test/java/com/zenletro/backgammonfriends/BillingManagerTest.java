/*
 * Runs BillingManager against PlayStore with a launched CustomUnityActivity and reads what it sent
 * to Unity from log lines tagged Unity. Each test resets the singleton and PlayStore, launches the
 * game, then calls the non-public initialize as Unity would. It idles the main looper after each
 * call so billing callbacks have run before messages are inspected. Purchases end as
 * user-cancelled unless payPurchases(true) is set, and answerSetup makes setup return a chosen
 * response code.
 */
package com.zenletro.backgammonfriends;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.drasavo.customunityactivity.CustomUnityActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private ActivityController<CustomUnityActivity> game;
    private BillingManager billing;

    @Before
    public void launchGame() throws Exception {
        Field instance = BillingManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Set to null so this test's getInstance does not return the previous test's manager.
        instance.set(null, null);
        PlayStore.reset();
        game = Robolectric.buildActivity(CustomUnityActivity.class).setup();
        billing = BillingManager.getInstance();
    }

    @After
    public void closeGame() {
        billing.destroy();
        game.pause().stop().destroy();
    }

    /** As Unity's C# does through JNI, which ignores access. */
    private void initialize(List<String> inApp, List<String> subs) throws Exception {
        Method initialize = BillingManager.class.getDeclaredMethod("initialize", List.class, List.class);
        initialize.setAccessible(true);
        initialize.invoke(billing, inApp, subs);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Unity's "PurchaseManager" got through that method, in order. */
    private static List<String> unity(String method) {
        // Unity messages appear as "PurchaseManager.<method>: <payload>"; only the payloads for
        // the requested method are kept, in log order.
        List<String> messages = new ArrayList<>();
        String prefix = "PurchaseManager." + method + ": ";
        ShadowLog.getLogsForTag("Unity").stream().filter(log -> log.msg.startsWith(prefix))
                .forEach(log -> messages.add(log.msg.substring(prefix.length())));
        return messages;
    }

    private static JSONObject lastValidation() throws Exception {
        List<String> validations = unity("ValidatePurchase");
        // Parses the latest ValidatePurchase payload; if none was sent, get(-1) throws
        // IndexOutOfBoundsException.
        return new JSONObject(validations.get(validations.size() - 1));
    }

    @Test
    public void initializeSendsTheCatalogueDetailsAskedFor() throws Exception {
        initialize(List.of("gems_100", "not_sold"), List.of("vip_monthly"));
        // not_sold is left out, and each product type sends its own message with the details
        // found.
        assertEquals(List.of(
                "{\"productDetails\":[{\"productID\":\"gems_100\",\"localizedPrice\":\"4.99\",\"currencyCode\":\"USD\"}]}",
                "{\"productDetails\":[{\"productID\":\"vip_monthly\",\"localizedPrice\":\"2.99\",\"currencyCode\":\"EUR\"}]}"),
                unity("UpdateProductDetails"));
        initialize(List.of("gems_500"), List.of());
        // A second initialize sends one more details message, and nothing is validated because no
        // purchase is owned.
        assertEquals(3, unity("UpdateProductDetails").size());
        assertTrue(unity("ValidatePurchase").isEmpty());
    }

    @Test
    public void purchaseFailsAtOnceOrEndsUnpaid() throws Exception {
        initialize(List.of("gems_100"), List.of("vip_monthly"));
        assertTrue(billing.startPurchase("gems_100", "pay-1"));
        idle();
        // Without payPurchases the flow ends as cancelled by the user: the validation carries
        // USER_CANCELLED, the product and an empty token.
        JSONObject cancelled = lastValidation();
        assertEquals(ErrorCode.USER_CANCELLED.getCode(), cancelled.getInt("errorCode"));
        assertEquals("gems_100", cancelled.getString("productID"));
        assertEquals("", cancelled.getString("purchaseToken"));

        // after a paid subscription, which leaves its product id behind
        PlayStore.payPurchases(true);
        billing.startPurchase("vip_monthly", "pay-1");
        idle();
        // A product not in the catalogue is refused at once with ITEM_UNAVAILABLE, and an empty
        // payment id with INVALID_ARGUMENT. Both name the product asked for, not the subscription
        // bought before.
        assertFalse(billing.startPurchase("gems_500", "pay-1"));
        assertEquals(ErrorCode.ITEM_UNAVAILABLE.getCode(), lastValidation().getInt("errorCode"));
        assertEquals("gems_500", lastValidation().getString("productID"));
        assertFalse(billing.startPurchase("gems_100", ""));
        assertEquals(ErrorCode.INVALID_ARGUMENT.getCode(), lastValidation().getInt("errorCode"));
        assertEquals("gems_100", lastValidation().getString("productID"));
    }

    @Test
    public void paidPurchaseSucceedsAndAnOwnedOneIsReportedAgain() throws Exception {
        PlayStore.payPurchases(true);
        initialize(List.of("gems_100"), List.of());
        billing.startPurchase("gems_100", "pay-1");
        idle();
        JSONObject paid = lastValidation();
        assertEquals(0, paid.getInt("errorCode"));
        assertFalse(paid.getString("purchaseToken").isEmpty());

        billing.startPurchase("gems_100", "pay-2");
        idle();
        assertEquals(2, unity("ValidatePurchase").size());
        // Buying the still-owned product again sends an identical validation, token included.
        assertEquals(paid.toString(), lastValidation().toString());
    }

    @Test
    public void subscriptionFlowUsesFirstOfferAndPaymentId() throws Exception {
        PlayStore.payPurchases(true);
        initialize(List.of(), List.of("vip_monthly"));
        billing.startPurchase("vip_monthly", "pay-7");
        idle();
        assertEquals(0, lastValidation().getInt("errorCode"));
        // The payment id reaches the store's purchase flow as the account id.
        assertTrue(ShadowLog.getLogsForTag("PlayStore").stream()
                .anyMatch(log -> log.msg.equals("purchase flow for vip_monthly, account pay-7")));
    }

    @Test
    public void finishConsumesOneTimeAndAcknowledgesSubscription() throws Exception {
        PlayStore.payPurchases(true);
        initialize(List.of("gems_100"), List.of("vip_monthly"));
        billing.startPurchase("gems_100", "pay-1");
        idle();
        String token = lastValidation().getString("purchaseToken");
        billing.finishPurchase("gems_100");
        idle();
        assertEquals(List.of("{\"productID\":\"gems_100\",\"purchaseToken\":\"" + token + "\"}"), unity("FinishPurchase"));
        int validations = unity("ValidatePurchase").size();
        initialize(List.of("gems_100"), List.of());
        // Re-initialising validates nothing new, so the finished one-time purchase is no longer
        // reported as owned.
        assertEquals(validations, unity("ValidatePurchase").size());

        billing.startPurchase("vip_monthly", "pay-1");
        idle();
        billing.finishPurchase("vip_monthly");
        idle();
        // Finishing the subscription adds no FinishPurchase message; it only logs the
        // acknowledgement.
        assertEquals(1, unity("FinishPurchase").size());
        assertTrue(unity("LogString").contains("Subscription successfully acknowledged: vip_monthly"));
    }

    @Test
    public void setupErrorsDropQueuedWorkAndDisconnectRetriesWithANewClient() throws Exception {
        Field pending = BillingManager.class.getDeclaredField("mPendingService");
        pending.setAccessible(true);
        for (int code : new int[] {BillingClient.BillingResponseCode.DEVELOPER_ERROR, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE}) {
            PlayStore.answerSetup(code);
            Method initialize = BillingManager.class.getDeclaredMethod("initialize", List.class, List.class);
            initialize.setAccessible(true);
            initialize.invoke(billing, List.of("gems_100"), List.of());
            billing.finishPurchase("gems_100");
            // Before idling, the finish call waits in mPendingService for setup; once setup fails
            // with either code, that queue is emptied.
            assertEquals(1, ((Map<?, ?>) pending.get(billing)).size());
            idle();
            assertTrue(((Map<?, ?>) pending.get(billing)).isEmpty());
        }
        // Neither failed setup sends product details.
        assertTrue(unity("UpdateProductDetails").isEmpty());

        billing.destroy();
        PlayStore.answerSetup(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
        // Setup answers SERVICE_DISCONNECTED here, yet initialize ends with one details message
        // and a ready client, so the manager connects again after the disconnect.
        initialize(List.of("gems_100"), List.of());
        assertEquals(1, unity("UpdateProductDetails").size());
        assertTrue(billing.getBillingClient().isReady());
    }
}
