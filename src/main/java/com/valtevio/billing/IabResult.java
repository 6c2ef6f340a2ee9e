package com.valtevio.billing;

/** Represents the result of an {@link IabHelper} operation. */
public class IabResult {
    int mResponse;

    boolean mCustom = false;

    String mMessage;

    boolean mConsumed = false;

    /**
     * Set purchase response code and a message That can be customized
     *
     * @param pResponse response
     * @param pMessage  message
     */
    public IabResult(int pResponse, String pMessage) {
        mResponse = pResponse;
        // A null or blank message is replaced by the description of the response code alone.
        if (pMessage == null || pMessage.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(pResponse);
        } else {
            // mCustom is still false while this constructor runs, so the response description is
            // always appended after a newline.
            mMessage = pMessage + (mCustom ? "" : "\n" + IabHelper.getResponseDesc(pResponse));
        }
    }

    /**
     * Set a custom message This message will be given via the getMessage () method The item does not
     * have a response code
     *
     * @param pMessage message
     */
    public IabResult(String pMessage) {
        // Integer.MAX_VALUE marks a result with no response code; since it is not 0, isSuccess is
        // false for every custom result.
        mResponse = Integer.MAX_VALUE;
        mMessage = pMessage;
        mCustom = true;
    }

    public int getResponse() {
        return mResponse;
    }

    /**
     * @return the product is consumed
     */
    public boolean isConsumed() {
        return mConsumed;
    }

    /**
     * Make the purchase with the item is consumed
     */
    public void markConsumed() {
        mConsumed = true;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        // Only response 0 counts as success.
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}
