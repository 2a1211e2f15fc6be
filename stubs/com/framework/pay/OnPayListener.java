// Stand-in for the store SDK's listener (the store and billing are not rebuilt here).
package com.framework.pay;

import java.util.ArrayList;

public interface OnPayListener {
    void onPaySuccess(String purchaseData);

    void onPayFailed(String reason);

    void onPayCancel();

    void onRequestProducts(ArrayList products);

    void onSeverConfigDataFailed(String severData, String code);

    void onSeverConfigDataSuccess(String severData);
}
