/*
 * Bridges Unity calls to the GooglePay SDK and reports SDK results back through
 * MainActivity.send2Unity. The set-up chain runs in this order: Init, then InitPaySDK, which
 * installs the listener and asks the SDK server for config. Server config is parsed by
 * SetProductList into productList, which then triggers RequestGoogleLocalData; the product details
 * that come back are forwarded to Unity as localConfig JSON. Empty product responses are retried
 * on background threads with a growing delay. Each stage and its result is also sent as an
 * analytics event through the two flow helpers.
 */
package com.unity3d.player;

import android.util.Log;

import com.framework.pay.GooglePay;
import com.framework.pay.OnPayListener;
import com.framework.pay.Product;
import com.mopub.common.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay3Bridge {
    private String TAG = "wudi";

    private static GooglePay3Bridge mInstance;
    private MainActivity app;

    private List<Product> productList;
    //服务器需要的一个id
    private String groupIndex = "bbb_google_play";

    /**
     * Lazily creates one shared instance on first call; Unity-facing code is expected to go
     * through this rather than the public constructor.
     */
    public static GooglePay3Bridge getInstance() {
        if (mInstance == null) {
            mInstance = new GooglePay3Bridge();
        }
        return mInstance;
    }

    public GooglePay3Bridge() {

    }

    /**
     * Must run before any other method, because every callback and the analytics path use app. A
     * failure in initPaySDK is swallowed, so the init analytics event is only recorded when the
     * SDK call returns normally.
     */
    public void Init(final MainActivity activity) {
        app = activity;

        try {
            //  本地的各个步骤走完显示结果为正确
            GooglePay.initPaySDK(app);
            PayInitFlowAnalytics(payInit, retCorrent);
        } catch (Exception e) {


        }
    }

    //监听是否支付成功
    public void SetPayListener() { //接口回调
        // Installs a single listener that turns each SDK callback into a Unity message plus an
        // analytics event; installing it again replaces the previous one.
        PayInitFlowAnalytics(payInitListenner, retCorrent);
        GooglePay.setPayListener(new OnPayListener() {

            @Override
            public void onPaySuccess(String purchasedata) {
                // A null or empty purchase is logged as a failed success step and nothing is sent
                // to Unity.
                if(purchasedata == null || purchasedata.isEmpty()){
                    Log.d(TAG,"onPaySuccess purchaseData error");
                    PayFlowAnalytics(paySucStep, retFail);
                    return;
                }
                // Unity gets the raw purchase data before it is parsed, so a malformed JSON body
                // still reaches the game and only the analytics event with productId is skipped.
                app.send2Unity("PaySuc", purchasedata);
                try {
                    JSONObject jsonObject = new JSONObject(purchasedata);
                    String productId = jsonObject.getString("productId");
                    PayFlowAnalytics(paySucStep, productId);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPayFailed(String payfailed) {
                // Normalizes null to an empty string so send2Unity and the analytics payload never
                // receive null.
                if (payfailed == null || payfailed.isEmpty())
                    payfailed = "";
                Log.d(TAG, "onPayFailed: " + payfailed);
                app.send2Unity("PayFailed", payfailed);
                PayFlowAnalytics(payFailStep, payfailed);
            }

            @Override
            public void onPayCancel() {
                app.send2Unity("PayCanceled");
                PayFlowAnalytics(payCancelStep, retCorrent);
            }

            @Override
            public void onRequestProducts(ArrayList productDetails) {
                //返回的商家的报价和商品的信息，达到初始化完成的标记
                retryTimeMilsec = retryTimeMilsec * 2;
                if (retryTimeMilsec > maxRetryTimeMilsec)//最长请求间隔
                    retryTimeMilsec = maxRetryTimeMilsec;
                if (productDetails != null && productDetails.size() != 0) {
                    String localConfig = "";
                    // Joins each detail string with commas so the list becomes a JSON array body;
                    // details "{a}" and "{b}" give {"localConfig":[{a},{b}]}. Each element must
                    // already be JSON text for the result to parse.
                    for (int i = 0; i < productDetails.size(); i++) {
                        localConfig += (String) productDetails.get(i);
                        app.LogMainActivity("iap_price: " + (String) productDetails.get(i));
                        if (i != productDetails.size() - 1)
                            localConfig += ",";
                    }

                    PayInitFlowAnalytics(payInitOnRequestProducts, retCorrent);
                    localConfig = "{\"localConfig\":[" + localConfig + "]}";
                    app.send2Unity("OnGoogleLocalConfigCallback", localConfig);
                    //补发之前的订单
                    if (!purchaseShopItemId.equals("") && reinitByPayFail) {
                        reinitByPayFail = false;
                        app.send2Unity("RetryRequestProductCallback");
                        //重新发起支付
                        PayForProduct(purchaseShopItemId,"retry");
                    }
                } else {
                    PayInitFlowAnalytics(payInitOnRequestProducts, retFail);

                    // At most maxRetryCount (5) empty responses are retried; retryCount is never
                    // reset, so later failures get no retry.
                    if (++retryCount <= maxRetryCount) {
                        new Thread(() -> {
                            try {
                                long duration = System.currentTimeMillis() - lastInitTime;
                                // Sleeps only for what is left of the current interval, so the
                                // retry passes the time check in RequestGoogleLocalData. For
                                // example, if the last request was 3000 ms ago and the interval is
                                // 20000, the thread sleeps 17000 ms; if the interval has already
                                // passed, it sleeps 1 ms.
                                Thread.sleep(duration < retryTimeMilsec ? (retryTimeMilsec - duration) : 1);
                                RequestGoogleLocalData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).start();
                    }
                }

            }

            @Override
            public void onSeverConfigDataFailed(String severdata, String recode) {
                // Non-empty data in the failure callback is treated as cached config and processed
                // exactly like a success, but it is tagged "usecache" in analytics.
                if (severdata != null && !severdata.equals("")) {
                    PayInitFlowAnalytics(payInitOnSeverFailed, retUseCache);
                    OnPlaydayyServerConfigSuccessCallback(severdata);
                } else {
                    PayInitFlowAnalytics(payInitOnSeverFailed, recode);
                    app.send2Unity("OnPlaydayyServerConfigFailCallback");
                }
            }

            @Override
            public void onSeverConfigDataSuccess(String severdata) {
                if (severdata != null && !severdata.equals("")) {
                    PayInitFlowAnalytics(payInitOnSeverSuccess, retCorrent);
                    OnPlaydayyServerConfigSuccessCallback(severdata);
                } else {
                    PayInitFlowAnalytics(payInitOnSeverSuccess, retFail);
                    app.send2Unity("OnPlaydayyServerConfigFailCallback");
                }
            }
        });

    }

    //请求服务器配置
    public void RequestPlaydayyServerData() { //请求
        PayInitFlowAnalytics(payInitRequestServerData, retCorrent);
        GooglePay.requestServerData();
    }

    /**
     * retryTimeMilsec is static, so the growing delay is shared by every instance and persists for
     * the life of the process.
     */
    private static final int maxRetryCount = 5;
    private static int retryTimeMilsec = 10000;//延迟10秒
    private static final int maxRetryTimeMilsec = 300000;//延迟5分钟

    private int retryCount = 0;
    private long lastInitTime = 0;
    //请求google本地配置
    public void RequestGoogleLocalData() { //请求
        // Requests are rate-limited: any call within retryTimeMilsec of the previous request is
        // dropped silently. Because lastInitTime starts at 0, the first call always passes.
        long duration = System.currentTimeMillis() - lastInitTime;
        if (duration < retryTimeMilsec)
            return;
        //没有收到服务器数据的回调
        if (productList == null)
            return;
        PayInitFlowAnalytics(payInitRequestProduct, retCorrent);
        // The timestamp is taken before the SDK call, so the retry delay in onRequestProducts is
        // measured from the moment of this request.
        lastInitTime = System.currentTimeMillis();
        GooglePay.requestGoogleProducts(productList, groupIndex);
    }

    public void InitPaySDK() {
        //监听接口
        SetPayListener();
        //请求SDK的远程服务器
        RequestPlaydayyServerData();
    }
    /**
     * Sets the retry flag before requesting products, so the next non-empty product response
     * re-sends the last stored payment.
     */
    public void RetryLoadAllPayConfig() {
        SetReinitByPayFail();
        this.RequestGoogleLocalData();
    }

    //收到服务端数据 2
    public void OnPlaydayyServerConfigSuccessCallback(String config) {
        // Unity receives the raw config first; parsing it into productList then starts the Google
        // product request.
        app.send2Unity("OnPlaydayyServerConfigCallback", config);
        SetProductList(config, false);
    }

    public void SetExcelInfoToInitGooglePay(String jsonstr) {
        SetProductList(jsonstr, true);
    }

    /*
        解析商品配置，格式：
        {"inAppProductInfo":
        [{"shopItemId":"...","name":"...","price":...,"payId":"...","consumable":"..."}, ...]}
        isExcel 为 true 时 price 是字符串
     */
    private void SetProductList(String jsonstr, boolean isExcel) {

        // The list is cleared instead of being replaced, so a later config fully overrides an
        // earlier one.
        if (productList == null)
            productList = new ArrayList<>();
        else {
            productList.clear();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            JSONArray jsonArray = jsonObject.getJSONArray("inAppProductInfo");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject product = jsonArray.getJSONObject(i);
                String name = product.getString("name");
                // Excel-sourced config stores price as a string such as "0.99", while server
                // config stores a JSON number.
                double price = isExcel ? Double.parseDouble(product.getString("price")) : product.getDouble("price");
                String payId = product.getString("payId");
                String consumable = product.getString("consumable");
                String shopItemId = product.getString("shopItemId");
                Product mproduct = new Product(name, shopItemId, payId, consumable, price);
                productList.add(mproduct);
            }
            // Only reached when every entry parsed. On a JSONException, the entries added before
            // the bad one stay in productList and no product request is made.
            RequestGoogleLocalData();
        } catch (JSONException e) {

        }
    }

    //Unity接口，使用之前方法，服务端获取购买完成之后消耗订单用
    public void ConsumePurchase(final String purchaseJsonStr) {
        GooglePay.consumePurchase(purchaseJsonStr);
    }

    //Unity接口 获得所有拥有的商品 UnityC-GetOwnedProduct
    public void GetOwnedProducts() {
        try {
            // getOwnedProducts runs off the calling thread; if it throws, the error is swallowed
            // and Unity receives no OnQuerySubsProduct message.
            new Thread(() -> {
                try {
                    GetOwnedProductsSuc(GooglePay.getOwnedProducts());
                } catch (Exception e) {

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetOwnedProductsSuc(ArrayList<String> products) {
        List<String> subproducts = new ArrayList<>();
        try {
            // If products is null, size() throws NullPointerException, which is caught below, so
            // Unity still receives "[]".
            if (products.size() != 0) {

                for (String item : products) {
                    Map<String, String> map = Json.jsonStringToMap(item);
                    String productId = map.get("productId");
                    // Only purchases whose productId contains "auto_sub" are kept. Each one is
                    // reduced to four fields and re-serialized, and the list is sent in
                    // List.toString form, for example "[{...}, {...}]".
                    if (productId.indexOf("auto_sub") == -1)
                        continue;
                    Map<String, String> subProductItem = new HashMap<>();
                    subProductItem.put("productId", map.get("productId"));
                    subProductItem.put("purchaseTime", map.get("purchaseTime"));
                    subProductItem.put("autoRenewing", map.get("autoRenewing"));
                    subProductItem.put("orderId", map.get("orderId"));

                    subproducts.add(Json.mapToJsonString(subProductItem));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        app.send2Unity("OnQuerySubsProduct", subproducts.toString());
    }

    //Unity接口 根据shopItemId进行支付 UnityC-PayForProducts
    private String purchaseShopItemId = "";
    public void PayForProduct(String shopItemId,String reason) {
        try {
            PayFlowAnalytics(payStep, retCorrent);
            // The item id is stored before the SDK call so that onRequestProducts can replay this
            // payment after a reinit. If the call throws, Unity receives PayCanceled, although the
            // id remains stored.
            purchaseShopItemId = shopItemId;
            GooglePay.payForProductWithId(shopItemId, reason);
        } catch (Exception e) {
            app.send2Unity("PayCanceled");
        }
    }

    public void onDestroy() {
        GooglePay.destroy();
    }

    /**
     * Values recorded as the result field of init-flow events; the step-name strings below are the
     * matching stage labels.
     */
    private String retCorrent = "corrent";//支付初始化各个阶段正确、错误的结果
    private String retFail = "fail";
    private String retUseCache = "usecache";

    private boolean reinitByPayFail = false;

    private String payStep = "pay";//支付流程的阶段
    private String payFailStep = "pay_fail";
    private String paySucStep = "pay_suc";
    private String payCancelStep = "pay_cancel";

    private String payInit = "init";//支付初始化流程的阶段
    private String payInitListenner = "listenner";
    private String payInitRequestProduct = "requestproducts";
    private String payInitOnRequestProducts = "onrequestproducts";
    private String payInitRequestServerData = "requestserverdata";
    private String payInitOnSeverFailed = "onserverfail";
    private String payInitOnSeverSuccess = "onserversuc";
    //永久记录支付初始化流程
    private void PayInitFlowAnalytics(String initStep, String ret) {
        // Builds {"g_pay_init_step":..., "g_pay_init_ret":...} and sends it as event
        // g_pay_init_flow.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("g_pay_init_step", initStep);
            jsonObject.put("g_pay_init_ret", ret);
            AnalyticsBridge.getInstance().sendEventPoint("g_pay_init_flow", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //永久记录支付流程
    private void PayFlowAnalytics(String stepName, String stepContent) {
        // Same shape as the init helper but with g_pay_step/g_pay_ret keys under event g_pay_flow.
        // The second field carries a result label, a productId or a failure message, depending on
        // the caller.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("g_pay_step", stepName);
            jsonObject.put("g_pay_ret", stepContent);
            AnalyticsBridge.getInstance().sendEventPoint("g_pay_flow", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void SetReinitByPayFail() {
        reinitByPayFail = true;
    }

    public void ClearReinitByPayFail() {
        reinitByPayFail = false;
    }
}
