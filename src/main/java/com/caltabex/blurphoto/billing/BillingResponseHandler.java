package com.caltabex.blurphoto.billing;

import android.util.Log;

import app.support2.BillingResponse;
import billingapi.OfferDetails;
import billingapi.ProductDetails;
import billingapi.PurchaseListener;
import billingapi.ResponseListener;

import com.android.billingclient.api.Purchase;

import coroutines.AppDispatchers;
import coroutines.ExceptionHandler;

import functions.PairCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lists.ListUtils;

import runtime.Intrinsics;

import scopes.CoroutineScope;

/**
 * Handles both billing callbacks. The kind field picks the branch in onProductDetailsResponse and
 * onQueryPurchasesResponse, while onPurchasesUpdated ignores it.
 */
public final class BillingResponseHandler implements ResponseListener, PurchaseListener {
    public final int kind;
    public final PaywallService service;

    public BillingResponseHandler(PaywallService paywallService, int i) {
        this.kind = i;
        this.service = paywallService;
    }

    public final void onPurchasesUpdated(BillingResponse billingResponse, List list) {
        PaywallService this$0 = this.service;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(billingResponse, "billingResult");
        String str = "purchasesUpdatedListener - Purchase result " + billingResponse;
        String str2 = this$0.logTag;
        Log.d(str2, str);
        Log.d(str2, "purchasesUpdatedListener - Purchase " + list);
        CoroutineScope scope;
        PairCallback block;
        // Success needs code 0 and a non-empty list. Only the first purchase is handled and any
        // others are ignored. A null or empty list takes the other branch even when the code is 0.
        if (billingResponse.code == 0 && !(list == null || list.isEmpty())) {
            Purchase purchase = (Purchase) ListUtils.first(list);
            // The success block runs on IO with an exception handler, while the other block gets
            // only the DEFAULT dispatcher.
            scope = com.bumptech.glide.d_2.a(new ExceptionHandler(null).plus(AppDispatchers.IO));
            block = new PaywallService$purchasesUpdatedListener$1$2(this$0, purchase, null);
        } else {
            scope = com.bumptech.glide.d_2.a(AppDispatchers.DEFAULT);
            block = new PaywallService$purchasesUpdatedListener$1$1(this$0, null);
        }
        // Both paths pass their block to the same call; only the scope and the block differ.
        com.bumptech.glide.c_2.Q(scope, null, null, block, 3);
    }

    @Override
    public final void onProductDetailsResponse(BillingResponse billingResponse, ArrayList arrayList) {
        Object obj;
        int i = this.kind;
        PaywallService paywallService = this.service;
        switch (i) {
            case 1:
                PaywallService this$02 = paywallService;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                Intrinsics.checkNotNullParameter(billingResponse, "billingResult");
                String str2 = "query sub product: " + billingResponse + ", product: " + arrayList;
                Log.d(this$02.logTag, str2);
                // A non-zero code leaves proProductDetails, weeklyOffer and yearlyOffer unchanged
                // and starts none of the follow-up blocks.
                if (billingResponse.code == 0) {
                    // Takes the first product whose productId equals "pro" exactly, or null if
                    // there is none.
                    Iterator it2 = arrayList.iterator();
                    while (true) {
                        if (it2.hasNext()) {
                            obj = it2.next();
                            if (Intrinsics.areEqual(((ProductDetails) obj).productId, "pro")) {
                                break;
                            }
                        } else {
                            obj = null;
                            break;
                        }
                    }
                    this$02.proProductDetails = (ProductDetails) obj;
                    Log.d(this$02.logTag, "getProductToSale: " + this$02.proProductDetails);
                    ProductDetails productDetails = this$02.proProductDetails;
                    // With no "pro" product the offer list is treated as empty, so weeklyOffer
                    // becomes null.
                    Iterable iterable = productDetails != null ? productDetails.offers : null;
                    ArrayList arrayList2 = new ArrayList();
                    if (iterable != null) {
                        Iterator it3 = iterable.iterator();
                        while (it3.hasNext()) {
                            Object next = it3.next();
                            if (Intrinsics.areEqual(((OfferDetails) next).planId, "weekly")) {
                                arrayList2.add(next);
                            }
                        }
                    }
                    // Only the first offer with planId "weekly" is kept; any duplicates are
                    // dropped.
                    this$02.weeklyOffer = arrayList2.isEmpty() ? null : (OfferDetails) arrayList2.get(0);
                    ProductDetails productDetails2 = this$02.proProductDetails;
                    Iterable iterable2 = productDetails2 != null ? productDetails2.offers : null;
                    ArrayList arrayList3 = new ArrayList();
                    if (iterable2 != null) {
                        Iterator it4 = iterable2.iterator();
                        while (it4.hasNext()) {
                            Object next2 = it4.next();
                            if (Intrinsics.areEqual(((OfferDetails) next2).planId, "yearly")) {
                                arrayList3.add(next2);
                            }
                        }
                    }
                    // The yearly offer follows the same rule: the first "yearly" plan, or null.
                    this$02.yearlyOffer = arrayList3.isEmpty() ? null : (OfferDetails) arrayList3.get(0);
                    // These three blocks are started only after proProductDetails and both offers
                    // have been assigned.
                    com.bumptech.glide.c_2.Q(com.bumptech.glide.d_2.a(AppDispatchers.DEFAULT), null, null, new PaywallService$getProductToSale$1$4(this$02, null), 3);
                    com.bumptech.glide.c_2.Q(com.bumptech.glide.d_2.a(AppDispatchers.DEFAULT), null, null, new PaywallService$getProductToSale$1$5(this$02, null), 3);
                    com.bumptech.glide.c_2.Q(com.bumptech.glide.d_2.a(AppDispatchers.DEFAULT), null, null, new PaywallService$getProductToSale$1$6(this$02, null), 3);
                    break;
                }
                break;
            // Any kind other than 1 queries the credits product instead of the subscription.
            default:
                PaywallService this$0 = paywallService;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(billingResponse, "billingResult");
                String str = "queryProductDetailsAsync: " + billingResponse + ", product: " + arrayList;
                Log.d(this$0.logTag, str);
                if (billingResponse.code == 0) {
                    Iterator it = arrayList.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            obj = it.next();
                            if (Intrinsics.areEqual(((ProductDetails) obj).productId, "creditspack")) {
                                break;
                            }
                        } else {
                            obj = null;
                            break;
                        }
                    }
                    // Becomes null when no product has the exact id "creditspack", even on a
                    // successful response.
                    this$0.creditsProductDetails = (ProductDetails) obj;
                    com.bumptech.glide.c_2.Q(com.bumptech.glide.d_2.a(AppDispatchers.DEFAULT), null, null, new PaywallService$getProductToSale$2$2(this$0, null), 3);
                }
                break;
        }
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResponse billingResponse, List list) {
        Object obj;
        int i = this.kind;
        PaywallService paywallService = this.service;
        switch (i) {
            case 3:
                PaywallService this$02 = paywallService;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                Intrinsics.checkNotNullParameter(billingResponse, "billingResult");
                Intrinsics.checkNotNullParameter(list, "purchases");
                String str3 = "getProductToSale: query sub: " + billingResponse + ", " + list;
                String str4 = this$02.logTag;
                Log.d(str4, str3);
                Iterator it2 = list.iterator();
                while (it2.hasNext()) {
                    Purchase purchase2 = (Purchase) it2.next();
                    // optBoolean with default true makes a purchase without an "acknowledged" key
                    // log as acknowledged.
                    Log.d(str4, "Product: " + purchase2.a() + ", is acknowledge: " + purchase2.c.optBoolean("acknowledged", true) + ", state: " + purchase2.b());
                }
                // Purchases are logged whatever the response code, but they are only acted on when
                // the code is 0.
                if (billingResponse.code == 0) {
                    Iterator it3 = list.iterator();
                    while (true) {
                        if (it3.hasNext()) {
                            obj = it3.next();
                            // Unlike the exact productId match used for product details, this test
                            // is contains, so any value containing "pro" matches.
                            if (((Purchase) obj).a().contains("pro")) {
                                break;
                            }
                        } else {
                            obj = null;
                            break;
                        }
                    }
                    Purchase purchase3 = (Purchase) obj;
                    // The block starts only for a matching purchase that is acknowledged and whose
                    // b() is 1. A missing "acknowledged" key counts as acknowledged. In every
                    // other case the method returns without doing anything.
                    if (((purchase3 != null && purchase3.c.optBoolean("acknowledged", true)) ? 1 : 0) != 0 && purchase3.b() == 1) {
                        com.bumptech.glide.c_2.Q(com.bumptech.glide.d_2.a(AppDispatchers.DEFAULT), null, null, new PaywallService$queryPurchases$1$2(this$02, null), 3);
                        break;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            // In-app purchases are only logged; no state changes and no block is started.
            default:
                PaywallService this$0 = paywallService;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(billingResponse, "p0");
                Intrinsics.checkNotNullParameter(list, "p1");
                String str = "getProductToSale: query in app: " + billingResponse + ", " + list;
                String str2 = this$0.logTag;
                Log.d(str2, str);
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Purchase purchase = (Purchase) it.next();
                    Log.d(str2, "Product: " + purchase.a() + ", is acknowledge: " + purchase.c.optBoolean("acknowledged", true) + ", state: " + purchase.b());
                }
                break;
        }
    }
}
