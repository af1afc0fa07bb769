// Stand-in for the Play Store app's in-app billing service and its purchase screen, which can't be
// had: a store with no way to pay, so every purchase is answered unpaid. Only a test's own call to
// answerPaid or fail (the app calls neither) makes it answer paid or fail a step. A paid purchase
// stays owned until consumed and is signed with the store's key (SHA1withRSA, as Play signs).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub {
    public enum Step { SETUP, INVENTORY, PURCHASE, SIGNATURE }

    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = 6,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAL+ih12J0QmxapA9ErS6+BqzSjdx+w2AiVgyhIU4M9a58kc5UC45D+oHNf2VMynG2CNHEPyprIlmcaLfruq67Ju+i4WOV/IoHm+fsCM1zjUiI5kSc5fhxW7VeKA2qnm0h3UDgjiidloNhQCb6LyKBH6JE0YbnRojctl5PvxlJXuFAgMBAAECgYEAvXfYFmdYQhkjnxCDGiVxgBSb4E3VRfg70vO/imeS+U5HeJv15n2Meno+q0WEnF14/Qgah3TKnd6no708l9/QZkSU5RcPbDvYkGiCY8OZQQIp6BbsmNp6VFzT3MnsI3j77X/TA2kgf/0TaB//eo82tE2BGY8KZ61MoAr1J7YkSNECQQDv0KvU5bmDUAEgZqeiP1DcfIPPcyzO5pTQ70J7dNac24UlyjdLjZX3aYMJXVz5dlJEhsdLk1Tm2qo1M4fGEvr3AkEAzJFwWOKWJ9hrHGzpt/MRPDTc1xPDNpLfjWCyjp/UqdcOBSFqz6Xdlj59iw4e8xW4keawd22rSeJMJ/kc7kuCYwJAB6mVM/I7ITT3ND/Tb12yibj4xTIa5ml7q8lZSHSNPunMsU5qweE+P2+BnlT7WYUsT8A2sfV9KvsloRmKZwvINQJBAKdZL0w3iNjtzaoCWyxVlzrmj+cOzrrdai4w9cGBdSq/uENwM/3M1bosQu23zo/TrBsHWkNJH0Ag9WYZ/5XdhbsCQHMjerCH/Sxm7n3GhC9U5J3InUYVtHhnNfvkGUubl3j3IvD8pTiZezB0ucFbdcOrx1guAjqnUMpWROl07mBebQs=";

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

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
            signature.update(data.getBytes());
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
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
                            .put("developerPayload", in.getStringExtra("developerPayload"))
                            .put("purchaseToken", token).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                synchronized (owned) {
                    owned.put(token, data);
                }
                answer.putExtra("RESPONSE_CODE", OK);
                answer.putExtra("INAPP_PURCHASE_DATA", data);
                // A failing signature step signs other data, so the signature does not verify.
                answer.putExtra("INAPP_DATA_SIGNATURE", sign(failing == Step.SIGNATURE ? data + " " : data));
                setResult(RESULT_OK, answer);
            }
            finish();
        }
    }
}
