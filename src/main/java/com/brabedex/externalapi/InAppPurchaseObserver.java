/*
 * Receives Amazon in-app purchasing SDK callbacks and keeps the purchase state for the current
 * user in SharedPreferences and InAppDAO. Each callback only logs and hands its response to an
 * AsyncTask. That task's doInBackground does the storage work, and its onPostExecute notifies the
 * activity or sends the next request. The normal chain is: SDK available, then a user id request,
 * then a purchase updates request from the saved offset, then further update requests page by page
 * while more data remains. All tasks share the activity's current user id, which names the
 * preferences file they write, along with its requestIds map.
 */
package com.brabedex.externalapi;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.brabedex.db.InAppDAO;
import com.brabedex.log.LogHelper;
import com.brabedex.model.MySubscriptionTransactionInfo;
import com.jalnotra.magMaker.BaseActivity;

import java.util.Map;

public class InAppPurchaseObserver extends BasePurchasingObserver {
    /**
     * Holds the current user id, which every task uses as the SharedPreferences file name. It also
     * receives the update and updateOnRestore callbacks and supplies the requestIds map.
     */
    private final BaseActivity baseActivity;

    private static final String END_DATE = "endDate";
    private static final String START_DATE = "startDate";
    /**
     * Stores the purchase updates paging offset as a string, so a later session resumes where the
     * last page ended. A missing value falls back to Offset.BEGINNING.
     */
    private static final String OFFSET = "offset";
    private static final String TAG = "Amazon-IAP";

    /**
     * Constructs the observer with the activity using it.
     * 
     * @param buttonClickerActivity
     */
    public InAppPurchaseObserver(BaseActivity buttonClickerActivity) {
        super(buttonClickerActivity);
        baseActivity = buttonClickerActivity;
    }

    /**
     * Called once the SDK is available; requests the current user id.
     * 
     * @param isSandboxMode
     *            whether the SDK runs in sandbox mode
     */
    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
        LogHelper.handleLog(Log.DEBUG, TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
        // Starts the chain: the reply arrives in onGetUserIdResponse, and a purchase updates
        // request is sent only if the user id is obtained.
        PurchasingManager.initiateGetUserIdRequest();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.amazon.inapp.purchasing.BasePurchasingObserver#onGetUserIdResponse
     * (com.amazon.inapp.purchasing.GetUserIdResponse)
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse response) {
        LogHelper.handleLog(Log.DEBUG, TAG, "onGetUserIdResponse recieved: Response -" + response);
        LogHelper.handleLog(Log.DEBUG, TAG, "RequestId:" + response.getRequestId());
        LogHelper.handleLog(Log.DEBUG, TAG, "IdRequestStatus:" + response.getUserIdRequestStatus());
        // Work happens off the UI thread; the task's onPostExecute then decides whether to request
        // purchase updates.
        new GetUserIdAsyncTask().execute(response);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.amazon.inapp.purchasing.BasePurchasingObserver#onItemDataResponse
     * (com.amazon.inapp.purchasing.ItemDataResponse)
     */
    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        LogHelper.handleLog(Log.DEBUG, TAG, "onItemDataResponse recieved");
        LogHelper.handleLog(Log.DEBUG, TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        LogHelper.handleLog(Log.DEBUG, TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
        // Item data is only logged; nothing is stored.
        new ItemDataAsyncTask().execute(itemDataResponse);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseResponse
     * (com.amazon.inapp.purchasing.PurchaseResponse)
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        LogHelper.handleLog(Log.DEBUG, TAG, "onPurchaseResponse recieved");
        LogHelper.handleLog(Log.DEBUG, TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
        new PurchaseAsyncTask().execute(purchaseResponse);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.amazon.inapp.purchasing.BasePurchasingObserver#onPurchaseUpdatesResponse
     * (com.amazon.inapp.purchasing.PurchaseUpdatesResponse)
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        LogHelper.handleLog(Log.DEBUG, TAG, "onPurchaseUpdatesRecived recieved: Response -" + response);
        LogHelper.handleLog(Log.DEBUG, TAG, "PurchaseUpdatesRequestStatus:" + response.getPurchaseUpdatesRequestStatus());
        LogHelper.handleLog(Log.DEBUG, TAG, "RequestID:" + response.getRequestId());
        // Each page of updates, including pages requested by PurchaseUpdatesAsyncTask itself,
        // comes back through here.
        new PurchaseUpdatesAsyncTask().execute(response);
    }

    /**
     * Dumps the contents of a receipt to the log.
     * 
     * @param receipt
     *            the receipt to print.
     */
    private void printReceipt(final Receipt receipt) {
        LogHelper.handleLog(Log.DEBUG, TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getItemType(), receipt.getSku(),
                receipt.getSubscriptionPeriod()));
    }

    /**
     * The background half sets the current user; onPostExecute runs afterwards on the UI thread.
     * The preferences file read there is therefore already the new user's file.
     */
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(final GetUserIdResponse... params) {
            final GetUserIdResponse response = params[0];
            // Any status other than SUCCESSFUL leaves the current user unchanged and returns
            // false, so no updates request is sent.
            if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                final String userId = response.getUserId();
                LogHelper.handleLog(Log.DEBUG, TAG, "userId:" + userId);
                baseActivity.setCurrentUser(userId);
                return true;
            }
            LogHelper.handleLog(Log.DEBUG, TAG, "onGetUserIdResponse: Unable to get user ID.");
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Mode 0 is MODE_PRIVATE. For a user with no stored offset, the request starts
                // from Offset.BEGINNING and replays all receipts.
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(baseActivity.getApplicationContext()
                        .getSharedPreferences(baseActivity.getCurrentUser(), 0).getString(OFFSET, Offset.BEGINNING.toString())));
            }
        }
    }

    /**
     * Each call returns a new editor. Values reach storage only when commit is called on that same
     * editor.
     */
    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferencesForCurrentUser().edit();
    }

    /**
     * Because the file name is the current user id, changing the current user before this call
     * switches to another user's flags, dates and offset.
     */
    private SharedPreferences getSharedPreferencesForCurrentUser() {
        return baseActivity.getSharedPreferences(baseActivity.getCurrentUser(), 0);
    }

    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
        @Override
        protected Void doInBackground(final ItemDataResponse... params) {
            final ItemDataResponse itemDataResponse = params[0];
            final ItemDataResponse.ItemDataRequestStatus requestStatus = itemDataResponse.getItemDataRequestStatus();

            switch (requestStatus) {
            // No break: after the unavailable SKUs are logged, control falls through to SUCCESSFUL
            // so the available items are still logged.
            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                for (String sku : itemDataResponse.getUnavailableSkus())
                    LogHelper.handleLog(Log.DEBUG, TAG, "Unavailable SKU:" + sku);
            case SUCCESSFUL:
                final Map<String, Item> items = itemDataResponse.getItemData();

                for (final String key : items.keySet()) {
                    final Item i = items.get(key);

                    LogHelper.handleLog(Log.DEBUG, TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getItemType(),
                            i.getSku(), i.getPrice(), i.getDescription()));

                }

                break;
            // Statuses not listed in this switch are not logged.
            case FAILED:
                // On failed responses will fail gracefully.
                LogHelper.handleLog(Log.ERROR, TAG, "On failed responses will fail gracefully.");
                break;
            }

            return null;
        }
    }

    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
        /**
         * Set only on a SUCCESSFUL purchase. For ALREADY_ENTITLED, which also returns true, it
         * stays unset, so update receives null.
         */
        private String mStringSku;

        @Override
        protected Boolean doInBackground(final PurchaseResponse... params) {
            final PurchaseResponse purchaseResponse = params[0];
            final String userId = baseActivity.getCurrentUser();
            // When the response belongs to another user, the current user is switched and that
            // user's updates are requested. This happens before the editor is created, so the
            // editor writes to the new user's file.
            if (!purchaseResponse.getUserId().equals(userId)) {
                baseActivity.setCurrentUser(purchaseResponse.getUserId());
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(baseActivity.getSharedPreferences(baseActivity.getCurrentUser(), 0).getString(OFFSET,
                        Offset.BEGINNING.toString())));
            }
            SharedPreferences.Editor editor = getSharedPreferencesEditor();
            switch (purchaseResponse.getPurchaseRequestStatus()) {
            case SUCCESSFUL:
                final Receipt receipt = purchaseResponse.getReceipt();
                // register that the item was purchased.
                String key;
                mStringSku = receipt.getSku();
                // getKey reduces every SKU to one of two flag names. For example, an ENTITLED SKU
                // that InAppDAO does not mark as a subscription sets "indivdual_issue" to true.
                switch (receipt.getItemType()) {
                case ENTITLED:
                    key = getKey(receipt.getSku());
                    editor.putBoolean(key, true);
                    break;
                case SUBSCRIPTION:
                    LogHelper.handleLog(Log.DEBUG, TAG, "SUBSCRIPTION-receipt:" + receipt);
                    key = getKey(receipt.getSku());
                    editor.putBoolean(key, true);
                    // Start and end dates are stored as zero.
                    long startTime = 0, endTime = 0;
                    // These keys are shared by all subscriptions in the file, so each subscription
                    // receipt overwrites the previous dates.
                    editor.putLong(START_DATE, startTime);
                    editor.putLong(END_DATE, endTime);
                    MySubscriptionTransactionInfo sti = new MySubscriptionTransactionInfo();
                    sti.subscriptionSku = receipt.getSku();
                    sti.transactionId = receipt.getPurchaseToken();
                    sti.startingTimeStamp = startTime;
                    sti.endingTimeStamp = endTime;
                    // The purchase token is recorded as the transaction id, with the same zero
                    // timestamps.
                    InAppDAO.saveSubscriptionTransactionInfo(sti);
                    break;
                }
                // One commit writes the flag and any dates. An item type other than ENTITLED or
                // SUBSCRIPTION only triggers the log and the true result.
                editor.commit();
                printReceipt(purchaseResponse.getReceipt());
                return true;
            case ALREADY_ENTITLED:
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(baseActivity, "Already purchased!", Toast.LENGTH_SHORT).show();
                    }
                });
                final String requestId = purchaseResponse.getRequestId();
                // The flag name here is whatever requestIds maps this request id to, rather than a
                // getKey name.
                editor.putBoolean(baseActivity.requestIds.get(requestId), true);
                editor.commit();
                return true;

            case INVALID_SKU:
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(baseActivity, "Invalid purchase item id(SKU)! Please notify developer.", Toast.LENGTH_SHORT).show();
                    }
                });
                LogHelper.handleLog(Log.DEBUG, TAG, "Invalid Sku for request " + baseActivity.requestIds.get(purchaseResponse.getRequestId()));
                return false;
            case FAILED:
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(baseActivity, "Purchase failed!", Toast.LENGTH_SHORT).show();
                    }
                });
                LogHelper.handleLog(Log.DEBUG, TAG, "Failed purchase for request" + baseActivity.requestIds.get(purchaseResponse.getRequestId()));
                return false;
            // Any other status returns false without a toast, so onPostExecute does nothing.
            default:
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                baseActivity.update(mStringSku);
            }
        }
    }

    /**
     * Asks InAppDAO whether the SKU is a subscription and returns "subscription" if it is,
     * otherwise "indivdual_issue". Different SKUs of the same kind therefore share one flag.
     */
    private String getKey(String sku) {
        boolean isSubscription = InAppDAO.getIsSubscriptionPurchaseId(sku);
        String key = (isSubscription) ? "subscription" : "indivdual_issue";
        return key;
    }

    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

        /**
         * Left holding the SKU of the last receipt processed; onPostExecute does not use it.
         */
        private String mStringSku;

        @Override
        protected Boolean doInBackground(final PurchaseUpdatesResponse... params) {
            LogHelper.handleLog(Log.DEBUG, TAG, "PurchaseUpdatesAsyncTask.doInBackground()");
            final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
            final SharedPreferences.Editor editor = getSharedPreferencesEditor();
            final String userId = baseActivity.getCurrentUser();
            // A response for a user other than the current one is ignored completely: nothing is
            // written, the offset is not advanced, and the result is false.
            if (purchaseUpdatesResponse.getUserId().equals(userId)) {
                // Revoked SKUs are cleared before receipts are processed. A receipt in the same
                // response whose SKU maps to the same key sets that flag back to true.
                for (final String sku : purchaseUpdatesResponse.getRevokedSkus()) {
                    LogHelper.handleLog(Log.ERROR, TAG, "Revoked Sku:" + sku);
                    String key = getKey(sku);
                    editor.putBoolean(key, false);
                    editor.commit();
                }
                LogHelper.handleLog(Log.ERROR, TAG,
                        "getPurchaseUpdatesRequestStatus():" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
                switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
                case SUCCESSFUL:
                    LogHelper.handleLog(Log.ERROR, TAG, "PurhcaseUpdate AsyncTask, receipts:" + purchaseUpdatesResponse.getReceipts());
                    for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                        mStringSku = receipt.getSku();
                        String key = getKey(mStringSku);
                        LogHelper.handleLog(Log.ERROR, TAG, "PurchaseUpdateAsyncTask,Processing receipt for sku:" + mStringSku);
                        switch (receipt.getItemType()) {
                        case ENTITLED:
                            editor.putBoolean(key, true);
                            editor.commit();
                            LogHelper.handleLog(Log.DEBUG, TAG, "PurchaseUpdatesAsyncTask,Setting issue with purchaseId:" + mStringSku + " as purchased..");
                            // Only ENTITLED receipts mark the issue as purchased in InAppDAO; the
                            // direct purchase path does not make this call.
                            InAppDAO.setIssueSkuAsPurchased(mStringSku, true);
                            break;
                        case SUBSCRIPTION:
                            // Start and end dates are stored as zero.
                            long startTimestamp = 0, endTimestamp = 0;
                            editor.putLong(START_DATE, startTimestamp);
                            editor.putLong(END_DATE, endTimestamp);
                            editor.putBoolean(key, true);
                            editor.commit();
                            MySubscriptionTransactionInfo sti = new MySubscriptionTransactionInfo();
                            sti.subscriptionSku = receipt.getSku();
                            sti.transactionId = receipt.getPurchaseToken();
                            sti.startingTimeStamp = startTimestamp;
                            sti.endingTimeStamp = endTimestamp;
                            InAppDAO.saveSubscriptionTransactionInfo(sti);
                            break;
                        }
                        printReceipt(receipt);
                    }

                    // The offset is saved after all of this page's receipts are written, so the
                    // next request resumes after them.
                    final Offset newOffset = purchaseUpdatesResponse.getOffset();
                    editor.putString(OFFSET, newOffset.toString());
                    editor.commit();

                    // When isMore is false, paging ends. Otherwise the request below brings the
                    // next page back through onPurchaseUpdatesResponse. Every successful page
                    // returns true, so updateOnRestore runs once per page.
                    if (!purchaseUpdatesResponse.isMore())
                        return true;

                    PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                    return true;
                // A FAILED status leaves the stored offset unchanged and returns false, so
                // updateOnRestore is not called.
                case FAILED:
                    break;
                }
                return false;
            }
            LogHelper.handleLog(Log.ERROR, TAG, "Different user Ids! So returning..");
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                baseActivity.updateOnRestore();
            }
        }
    }
}
