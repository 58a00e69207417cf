/*
 * Keeps the entitlement for the single in-app product "foundation_pack" in step with the billing
 * library. A lazily created singleton connects the billing client and retries with exponential
 * backoff after a failure or disconnect. Once connected, it loads the product's details and the
 * user's existing purchases. Purchase lists from queries and from launched purchase flows both go
 * through processPurchases, which sets purchaseState and acknowledges new valid purchases.
 * updateEntitlement then stores the result in AppPreferences and either refreshes the card data or
 * tells the listener.
 */
package com.velvevio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import billing.SignatureVerifier;

import app.data.AppPreferences;
import app.data.CardManager;
import app.util.Log2;

import java.util.ArrayList;
import java.util.List;

/**
 * In app purchase handling for the foundation pack.
 */
public class InAppPurchaser {

    /**
     * Each callback fires only when a listener is set. No callback fires when the product details
     * are missing or when a purchase flow fails to launch.
     */
    public interface PurchaseListener {
        // The purchase failed its signature check.
        void onInvalidSignature();
        // The purchase is complete and acknowledged.
        void onPurchaseCompleted();

        // A purchase failed or was cancelled.
        void onPurchaseFailed();
        // The user already owns the item.
        void onItemAlreadyOwned();

        /**
         * Reported for BILLING_UNAVAILABLE, ERROR and the service, item, developer and feature
         * error codes of a SKU details query, but not for USER_CANCELED or for unrecognised codes.
         */
        void onSkuDetailsError(int responseCode, String debugMessage);
    }


    /**
     * Retries are posted here, so every reconnect attempt starts on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile lets the double-checked locking in initialize publish a fully built instance.
     */
    private static volatile InAppPurchaser instance = null;

    /**
     * The state is null until a purchase list has been processed, and isPurchased falls back to
     * the stored default until then. Only PURCHASED_AND_ACKNOWLEDGED counts as owned.
     */
    private enum PurchaseState {
        SKU_STATE_UNPURCHASED,
        SKU_STATE_PENDING,
        SKU_STATE_PURCHASED,
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    private final BillingClient billingClient;

	private PurchaseListener purchaseListener;

	private Context appContext;


    // true if billing service is connected now.
	private boolean connected = false;

    /* Delay, in milliseconds, for initial connection
     * retry exponential backoff. */
    private long retryDelayMs = 1000L;
    /* How long before we consider the stored SKU
     * details out of date, in milliseconds */
    private final long skuStaleTimeoutMs = 1000L * 60L * 60L * 4L; // 4 hours
    /**
     * Starting one full timeout in the past makes the first staleness check pass: at an elapsed
     * time of 5000 ms, 5000 minus -14400000 exceeds the 14400000 ms timeout.
     */
    private long lastSkuFetchTime = -skuStaleTimeoutMs;

    // The current state of the user purchase
    private PurchaseState purchaseState = null;

    // SkuDetails for the foundation pack, retrieved from the store
    private SkuDetails foundationSku = null;

    // True while a launched purchase flow has not reported back.
    private boolean purchaseInProgress = false;

    /**
     * A failed setup and a disconnect both schedule a retry. A successful setup resets the backoff
     * to one second, marks the client connected, and loads both the SKU details and the purchases.
     */
    private BillingClientStateListener billingStateListener = new BillingClientStateListener() {

        @Override
        public void onBillingServiceDisconnected() {
            connected = false;

            scheduleRetry();
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int responseCode    = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d("NemoInAppPurchaser", "onBillingSetupFinished: " +
                    responseCode + " " + debugMessage);

            if (responseCode != BillingClient.BillingResponseCode.OK) {
                scheduleRetry();
            } else {
                // We are connected, load SKUs and existing purchases
                retryDelayMs = 1000L;
                connected = true;
                querySkuDetails();
                queryPurchases();
            }
        }
    };

    /**
     * Does nothing while disconnected. The fetch time is stamped before the query is sent, so
     * further calls made while the answer is pending do not send more queries; the response
     * listener then stamps it again.
     */
    public void refreshSkuDetailsIfStale() {
        if (!connected) {
            return;
        }
        if (foundationSku == null ||
                SystemClock.elapsedRealtime() - lastSkuFetchTime >
                        skuStaleTimeoutMs) {
            lastSkuFetchTime = SystemClock.elapsedRealtime();
            Log.v("NemoInAppPurchaser", "skuDetails not fresh, requery");
            querySkuDetails();
        }
    }
    
    // SKU Details callback - save the results of the SKU details query
    private SkuDetailsResponseListener skuDetailsListener =   new SkuDetailsResponseListener() {
        /*
        * The SKU details query has finished
        * @param billingResult - the result code is set for this operation
        * @param skuDetailsList - the sku details set for this operation
        */
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult,  List<SkuDetails> skuDetailsList) {
            int responseCode    = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            // USER_CANCELED and unrecognised codes are only logged, while the listed error codes
            // also reach the listener's onSkuDetailsError.
            switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i("NemoInAppPurchaser", "onSkuDetailsResponse: " +
                        responseCode + " " + debugMessage);
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    Log2.error("onSkuDetailsResponse: Found null or empty SkuDetails");
                } else {
                    // Only the foundation_pack entry is kept and every other SKU is logged. A null
                    // or empty list leaves the previously stored details in place.
                    for (SkuDetails details : skuDetailsList) {
                        String sku = details.getSku();
                        if (sku.equals("foundation_pack")) {
                            foundationSku = details;
                        } else {
                            Log2.error("Unknown sku: " + sku);
                        }
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("NemoInAppPurchaser", "onSkuDetailsResponse: " +
                        responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ERROR:
                Log2.error("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (purchaseListener != null)
                    purchaseListener.onSkuDetailsError(responseCode, debugMessage);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log2.error("onSkuDetailsResponse: " + responseCode + " " + debugMessage);

                if (purchaseListener != null)
                    purchaseListener.onSkuDetailsError(responseCode, debugMessage);
                break;

            default:
                Log2.error("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            }
            // A success stamps the fetch time. Any other result moves it one full timeout back, so
            // the next refreshSkuDetailsIfStale call queries again.
            lastSkuFetchTime = (responseCode ==  BillingClient.BillingResponseCode.OK) ?
                    SystemClock.elapsedRealtime() : -skuStaleTimeoutMs;
        }
    };

    // Responsible for reacting to new purchases
    private PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        // Receives the outcome of a launched purchase flow; on an OK response with a list, the
        // purchases go through the same handling as a purchase query.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases){
            billingResult.getResponseCode();
            int responseCode = billingResult.getResponseCode();
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases != null) {
                        handlePurchases(purchases);
                        return;
                    }else{
                        Log.d("NemoInAppPurchaser", "Null Purchase List Returned from OK response!");
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.i("NemoInAppPurchaser", "onPurchasesUpdated: User canceled the purchase");
                    if (purchaseListener != null)
                        purchaseListener.onPurchaseFailed();
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Log.i("NemoInAppPurchaser", "onPurchasesUpdated: The user already owns this item");
                    if (purchaseListener != null)
                        purchaseListener.onItemAlreadyOwned();
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    Log2.error("onPurchasesUpdated: Developer error");
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    Log2.error("onPurchasesUpdated: Error, probably payment method declined");
                    if (purchaseListener != null)
                        purchaseListener.onPurchaseFailed();
                    // falls through to the generic failure report
                default:
                    Log2.error("BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
                    if (purchaseListener != null)
                        purchaseListener.onPurchaseFailed();
                    break;
            }
            // Clearing the flag lets onResume query purchases again.
            purchaseInProgress = false;
        }
    };

    /**
     * The stored entitlement is read once in the constructor, and isPurchased returns it until
     * purchaseState is known.
     */
    private boolean defaultPurchased;

    private InAppPurchaser(Application application){
        purchaseInProgress = false;

        defaultPurchased = AppPreferences.getInstance().isFndDeckDefault();

        // Enabling pending purchases lets a purchase that completes later arrive in the PENDING
        // state, which processPurchases records without granting anything.
        billingClient = BillingClient.newBuilder(application).
                setListener(purchaseUpdateListener).enablePendingPurchases().build();

        billingClient.startConnection(billingStateListener);

        // The application context is used only for signature verification.
        appContext = application.getApplicationContext();
    }

    /* Handles the result of a purchases query */
    private void onQueryPurchases(BillingResult billingResult,
                                     List list){
        // A failed query changes nothing, so purchaseState and the stored entitlement keep their
        // previous values.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log2.error("Problem getting purchases: " + billingResult.getDebugMessage());
        } else {
            handlePurchases(list);
        }
    }

    /* Perform query to Google Play Service for the User's purchases */
    public void queryPurchases(){
        // Only in-app products are queried, and the result arrives later in onQueryPurchases.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                this::onQueryPurchases);
        Log.d("NemoInAppPurchaser","Refreshing purchases started.");
    }

    /* Called once a purchase acknowledgement has finished */
    private void onAcknowledged(BillingResult billingResult){
        // A failed acknowledgement leaves the state at SKU_STATE_PURCHASED, which does not count
        // as owned.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            purchaseState = PurchaseState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;
            updateEntitlement();
        }
    }

    /**
     * The entitlement is updated right after processing. A new unacknowledged purchase is
     * therefore first stored as not owned and is updated again from onAcknowledged.
     */
    private void handlePurchases(List<Purchase> purchases) {
        processPurchases(purchases);

        updateEntitlement();
    }

    /**
     * Every purchase is scanned for the foundation_pack SKU, but the state comes from the first
     * purchase in the list only. If no purchase carries that SKU, including the case of a null or
     * empty list, the state ends as SKU_STATE_UNPURCHASED whatever the switch chose. For example,
     * a single pending foundation_pack purchase gives SKU_STATE_PENDING, and a list whose only SKU
     * is another product gives SKU_STATE_UNPURCHASED.
     */
    private void processPurchases(List<Purchase> purchases) {
        boolean containsFnDSku = false;
        if(purchases != null && !purchases.isEmpty()){
            for (Purchase purchase: purchases){
                for(String sku: purchase.getSkus()){
                    if(sku.equals("foundation_pack")){
                        containsFnDSku = true;
                    }
                }
            }

            Purchase purchase = purchases.get(0);

            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:

                    // A valid purchase that is not yet acknowledged is acknowledged asynchronously
                    // and counts as owned only after onAcknowledged sees OK. A purchase that is
                    // already acknowledged is owned at once.
                    if (isSignatureValid(purchase)) {
                        if (!purchase.isAcknowledged()) {
                            purchaseState = PurchaseState.SKU_STATE_PURCHASED;
                            // Acknowledge the purchase.

                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, this::onAcknowledged);
                        } else {
                            // Grant entitlement to the user.
                            purchaseState = PurchaseState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;
                        }
                    } else {
                        Log2.error("Invalid signature");
                        // A failed signature check marks the item as not owned and tells the
                        // listener.
                        purchaseState = PurchaseState.SKU_STATE_UNPURCHASED;
                        if (purchaseListener != null) {
                            purchaseListener.onInvalidSignature();
                        }
                    }
                    break;
                case Purchase.PurchaseState.PENDING:
                    purchaseState = PurchaseState.SKU_STATE_PENDING;
                    break;
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    Log2.error("Purchase in unspecified state: " + purchase.getPurchaseState());
                    purchaseState = PurchaseState.SKU_STATE_UNPURCHASED;
                    break;
                default:
                    Log2.error("Purchase in unknown state: " + purchase.getPurchaseState());
                    purchaseState = PurchaseState.SKU_STATE_UNPURCHASED;
                    break;
            }
        }
        if (!containsFnDSku) {
            purchaseState = PurchaseState.SKU_STATE_UNPURCHASED;
        }
    }

    private boolean isSignatureValid(Purchase purchase) {
        // Checks the raw purchase JSON against the purchase's signature, passing the application
        // context through to the verifier.
        return SignatureVerifier.verify(
                purchase.getOriginalJson(),
                purchase.getSignature(),
                appContext);
    }
    /* Starts a new connection attempt of the billing client */
    private void reconnect() {
        billingClient.startConnection(billingStateListener);
    }

    private void updateEntitlement() {

        // Only the acknowledged state grants access. The preference is overwritten on each call,
        // so the default used at the next launch follows the last known result.
        boolean purchased = purchaseState == PurchaseState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;

        AppPreferences.getInstance().setFndDeckDefault(purchased);

        // A completed purchase is reported only if the card data is ready. SKU_STATE_UNPURCHASED
        // refreshes the card data, and the PENDING and unacknowledged PURCHASED states do neither.
        if (purchased) {
            if (CardManager.peekInstance().isReady()) {
                if (purchaseListener != null)
                    purchaseListener.onPurchaseCompleted();
            }
        } else if (purchaseState == PurchaseState.SKU_STATE_UNPURCHASED) {
            CardManager.peekInstance().refresh();
        }
    }
    
    /** Causes a retrying reconnect attempt to take place.
     * */
    private void scheduleRetry() {
        // The retry is posted with the current delay, and then the delay doubles up to 15 minutes:
        // 1 s, 2 s, 4 s and so on up to 512 s, after which the next doubling of 1024 s is capped
        // to 900 s.
        mainHandler.postDelayed(() -> reconnect(), retryDelayMs);

        final long maxRetryDelay = 15L * 1000L * 60L;
        
        retryDelayMs = Math.min(retryDelayMs * 2L,  maxRetryDelay);
    }
    
    /**
     * Asks for the details of the one foundation_pack in-app SKU; the answer arrives in
     * skuDetailsListener.
     */
    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("foundation_pack");

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(skuList)
                .build();
        this.billingClient.querySkuDetailsAsync(params, skuDetailsListener);
    }


    public static InAppPurchaser initialize(Application application) {

        // The unsynchronized check keeps later calls from taking the lock, and the second check
        // inside the lock stops two threads from each building a client. Later calls ignore their
        // argument and return the first instance.
        if (instance == null) {
            synchronized (InAppPurchaser.class) {
                if (instance == null) {
                    instance = new InAppPurchaser(application);
                }
            }
        }
        return instance;
    }

    /** @return an already initialized InAppPurchaser instance, or null. */
    public static InAppPurchaser getInstance() {

        return instance;
    }

    //----------------------------------------------------------------------
    
    public void setListener(PurchaseListener pl) {
        // Replaces any earlier listener; passing null stops all callbacks, since every call site
        // checks for null.
        purchaseListener = pl;
    }

    //----------------------------------------------------------------------

    /** Launches a user flow to purchase the foundation pack. */
    public void launchPurchaseFlow(Activity activity) {
        // Needs the SKU details from an earlier query; without them the flow is not launched and
        // only an error is logged.
        if (foundationSku != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(foundationSku)
                    .build();

            BillingResult billingResult =
                    billingClient.launchBillingFlow(activity,billingFlowParams);

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Marks a flow as open, so onResume does not query purchases while the result is
                // still due in onPurchasesUpdated.
                purchaseInProgress = true;
            } else {
                Log2.error("Billing failed: + " + billingResult.getDebugMessage());
            }
        } else {
            Log2.error("_skuDetails is null");
        }
    }

    //----------------------------------------------------------------------

    /** @return true iff the foundation pack has been purchased and acknowledged;
     * the stored default while the purchase state is still unknown. */
    public boolean isPurchased() {
        if (purchaseState == null) return defaultPurchased;

        return purchaseState == PurchaseState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;
    }


    /**
     * Returns null until the SKU details arrive.
     */
    public String getPrice() {
        if (foundationSku == null) {
            return null;
        }
        // Returns the store's formatted price string, including its currency sign.
        return foundationSku.getPrice();
    }

    public void onResume() {
        Log.d("NemoInAppPurchaser", "ON_RESUME");
        // While disconnected, nothing is queried here; the connection callback loads the purchases
        // once the setup succeeds.
        if (!connected)
            return;
        if (!purchaseInProgress) {
            queryPurchases();
        }
    }
}
