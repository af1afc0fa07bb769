// Stand-in for the Play Store app's in-app billing service and its purchase screen, which can't be
// had: a store with no way to pay, so every purchase is answered unpaid. Only a test's own call to
// answerPaid or fail (the app calls neither) makes it answer paid or fail a step. A paid purchase
// stays owned until consumed and carries back the developer payload it was asked with.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub {
    public enum Step { SETUP, INVENTORY, PURCHASE, VERIFICATION }

    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = 6,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private static volatile boolean paid;
    private static volatile Step failing;
    /** Owned purchases: purchase token to purchase data (JSON). */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    /** For tests only: whether the buyer pays. */
    public static void answerPaid(boolean paid) {
        InAppBillingService.paid = paid;
    }

    /** For tests only: the step that fails from now on, or null for none. */
    public static void fail(Step step) {
        failing = step;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only API version 3 and type inapp count as supported here, while Play also supports
        // later API versions and the subs type.
        return failing != Step.SETUP && apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        synchronized (owned) {
            for (String data : owned.values()) {
                if (sku.equals(productId(data))) {
                    answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                    return answer;
                }
            }
        }
        if (failing == Step.PURCHASE) {
            answer.putInt("RESPONSE_CODE", ERROR);
            return answer;
        }
        // The real store answers a PendingIntent; here it is the purchase screen's Intent.
        Intent buy = new Intent().setClassName("com.android.vending", BuyActivity.class.getName())
                .putExtra("packageName", packageName).putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", buy);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        if (failing == Step.INVENTORY) {
            answer.putInt("RESPONSE_CODE", ERROR);
            return answer;
        }
        synchronized (owned) {
            // Only the data list is answered here, while Play also answers item and signature
            // lists and a continuation token when more purchases remain.
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        }
        answer.putInt("RESPONSE_CODE", OK);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (owned) {
            return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
        }
    }

    private static String productId(String data) {
        try {
            return new JSONObject(data).getString("productId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's purchase screen: answers the purchase of the Intent's item and finishes. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent in = getIntent();
            Intent answer = new Intent();
            if (!paid) {
                answer.putExtra("RESPONSE_CODE", USER_CANCELED);
                setResult(RESULT_CANCELED, answer);
            } else {
                String token = UUID.randomUUID().toString();
                String data;
                try {
                    data = new JSONObject().put("orderId", "GPA." + token)
                            .put("packageName", in.getStringExtra("packageName"))
                            .put("productId", in.getStringExtra("sku"))
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            // A failing verification step answers another payload than the one asked for.
                            .put("developerPayload", failing == Step.VERIFICATION ? "other" : in.getStringExtra("developerPayload"))
                            .put("purchaseToken", token).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                synchronized (owned) {
                    owned.put(token, data);
                }
                answer.putExtra("RESPONSE_CODE", OK);
                // No INAPP_DATA_SIGNATURE is put here, while Play's answer carries one to verify
                // the purchase data against.
                answer.putExtra("INAPP_PURCHASE_DATA", data);
                setResult(RESULT_OK, answer);
            }
            finish();
        }
    }
}
