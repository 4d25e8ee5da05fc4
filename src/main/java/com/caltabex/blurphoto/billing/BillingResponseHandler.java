/*
 * Turns Play Billing callbacks into state on a PaywallService and into coroutines that call its
 * flow helpers in PaywallServiceFlowsKt. One handler class serves several listener roles, and the
 * int given at construction chooses the branch. For product details, kind 1 handles the
 * subscription query and any other value handles the credits query. For owned purchases, kind 3
 * handles subscriptions and any other value only logs, while purchase updates ignore the kind.
 * Each callback writes its results to the service's fields before it launches coroutines, so the
 * emit helpers started by that callback see the values it just stored.
 */
package com.caltabex.blurphoto.billing;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class BillingResponseHandler implements ProductDetailsResponseListener, PurchasesResponseListener, PurchasesUpdatedListener {
    /**
     * Selects the branch in onProductDetailsResponse and onQueryPurchasesResponse; the values
     * tested there are 1 and 3, and every other value takes the default branch.
     */
    public final int kind;
    public final PaywallService service;

    public BillingResponseHandler(PaywallService paywallService, int i) {
        this.kind = i;
        this.service = paywallService;
    }

    /** Starts block in a new scope on context, as the listener lambdas of PaywallService did. */
    private static void launch(CoroutineContext context, Function2<CoroutineScope, Continuation<? super Unit>, Object> block) {
        // Each call builds a fresh scope whose Job is kept nowhere, so launched work cannot be
        // cancelled from here and runs to completion or failure independently of any other launch.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(context), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResponse, List list) {
        PaywallService this$0 = this.service;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(billingResponse, "billingResult");
        String str = "purchasesUpdatedListener - Purchase result " + billingResponse;
        String str2 = this$0.logTag;
        Log.d(str2, str);
        Log.d(str2, "purchasesUpdatedListener - Purchase " + list);
        CoroutineContext scope;
        Function2<CoroutineScope, Continuation<? super Unit>, Object> block;
        // Response code 0 is the billing library's OK code. Only an OK result with at least one
        // purchase goes to handleUpdatedPurchase; a failed or cancelled result, or a null or empty
        // list, instead emits empty purchase updates.
        if (billingResponse.getResponseCode() == 0 && !(list == null || list.isEmpty())) {
            // Only the first purchase is handled; any further purchases in the same update are not
            // passed on.
            Purchase purchase = (Purchase) CollectionsKt.first(list);
            // Exceptions thrown by handleUpdatedPurchase are caught by this handler and logged
            // instead of reaching the thread's default handler; the work runs on the IO
            // dispatcher.
            scope = CoroutineExceptionHandlerKt.CoroutineExceptionHandler((context, e) -> {
                Log.e(str2, "handlePurchase: " + e);
                return Unit.INSTANCE;
            }).plus(Dispatchers.getIO());
            block = (s, c) -> PaywallServiceFlowsKt.handleUpdatedPurchase(this$0, purchase, c);
        } else {
            scope = Dispatchers.getDefault();
            block = (s, c) -> PaywallServiceFlowsKt.emitEmptyPurchaseUpdates(this$0, c);
        }
        launch(scope, block);
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResponse, List arrayList) {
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
                // On a non-OK code nothing is written, so proProductDetails and both offers keep
                // whatever values earlier calls left.
                if (billingResponse.getResponseCode() == 0) {
                    // Linear search for the first entry whose product id is "pro"; if none
                    // matches, obj ends as null and proProductDetails is cleared.
                    Iterator it2 = arrayList.iterator();
                    while (true) {
                        if (it2.hasNext()) {
                            obj = it2.next();
                            if (Intrinsics.areEqual(((ProductDetails) obj).getProductId(), "pro")) {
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
                    // When no "pro" product was found, the offer list is null, nothing is
                    // collected and weeklyOffer ends up null; yearlyOffer below takes the same
                    // path.
                    Iterable iterable = productDetails != null ? productDetails.getSubscriptionOfferDetails() : null;
                    ArrayList arrayList2 = new ArrayList();
                    if (iterable != null) {
                        Iterator it3 = iterable.iterator();
                        while (it3.hasNext()) {
                            Object next = it3.next();
                            if (Intrinsics.areEqual(((ProductDetails.SubscriptionOfferDetails) next).getBasePlanId(), "weekly")) {
                                arrayList2.add(next);
                            }
                        }
                    }
                    // When several offers share the "weekly" base plan, the first one in the list
                    // from the billing library wins.
                    this$02.weeklyOffer = arrayList2.isEmpty() ? null : (ProductDetails.SubscriptionOfferDetails) arrayList2.get(0);
                    ProductDetails productDetails2 = this$02.proProductDetails;
                    Iterable iterable2 = productDetails2 != null ? productDetails2.getSubscriptionOfferDetails() : null;
                    ArrayList arrayList3 = new ArrayList();
                    if (iterable2 != null) {
                        Iterator it4 = iterable2.iterator();
                        while (it4.hasNext()) {
                            Object next2 = it4.next();
                            if (Intrinsics.areEqual(((ProductDetails.SubscriptionOfferDetails) next2).getBasePlanId(), "yearly")) {
                                arrayList3.add(next2);
                            }
                        }
                    }
                    this$02.yearlyOffer = arrayList3.isEmpty() ? null : (ProductDetails.SubscriptionOfferDetails) arrayList3.get(0);
                    // The three emits run as separate coroutines on the Default dispatcher, so
                    // their relative order is not fixed; all of them start only after the fields
                    // above are assigned.
                    launch(Dispatchers.getDefault(), (s, c) -> PaywallServiceFlowsKt.emitProProductToCredits(this$02, c));
                    launch(Dispatchers.getDefault(), (s, c) -> PaywallServiceFlowsKt.emitWeeklyOfferToSubscription(this$02, c));
                    launch(Dispatchers.getDefault(), (s, c) -> PaywallServiceFlowsKt.emitYearlyOfferToAcknowledge(this$02, c));
                    break;
                }
                break;
            default:
                PaywallService this$0 = paywallService;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(billingResponse, "billingResult");
                String str = "queryProductDetailsAsync: " + billingResponse + ", product: " + arrayList;
                Log.d(this$0.logTag, str);
                // Unlike the subscription branch, which also stops here, a non-OK result leaves
                // creditsProductDetails unchanged and emits nothing.
                if (billingResponse.getResponseCode() == 0) {
                    // Takes the first entry with product id "creditspack"; if none matches, null
                    // is stored before the emit coroutine starts.
                    Iterator it = arrayList.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            obj = it.next();
                            if (Intrinsics.areEqual(((ProductDetails) obj).getProductId(), "creditspack")) {
                                break;
                            }
                        } else {
                            obj = null;
                            break;
                        }
                    }
                    this$0.creditsProductDetails = (ProductDetails) obj;
                    launch(Dispatchers.getDefault(), (s, c) -> PaywallServiceFlowsKt.emitCreditsProductToQueryResult(this$0, c));
                }
                break;
        }
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResponse, List list) {
        Object obj;
        int i = this.kind;
        PaywallService paywallService = this.service;
        switch (i) {
            case 3:
                PaywallService this$02 = paywallService;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                Intrinsics.checkNotNullParameter(billingResponse, "billingResult");
                // Here the purchases list itself is checked, so a null list throws before anything
                // is logged.
                Intrinsics.checkNotNullParameter(list, "purchases");
                String str3 = "getProductToSale: query sub: " + billingResponse + ", " + list;
                String str4 = this$02.logTag;
                Log.d(str4, str3);
                // Every owned purchase is logged with its products, acknowledgement and state,
                // whatever the response code.
                Iterator it2 = list.iterator();
                while (it2.hasNext()) {
                    Purchase purchase2 = (Purchase) it2.next();
                    Log.d(str4, "Product: " + purchase2.getProducts() + ", is acknowledge: " + purchase2.isAcknowledged() + ", state: " + purchase2.getPurchaseState());
                }
                if (billingResponse.getResponseCode() == 0) {
                    Iterator it3 = list.iterator();
                    while (true) {
                        if (it3.hasNext()) {
                            obj = it3.next();
                            // Matches the first purchase whose product list contains "pro", so a
                            // purchase that bundles several products still counts.
                            if (((Purchase) obj).getProducts().contains("pro")) {
                                break;
                            }
                        } else {
                            obj = null;
                            break;
                        }
                    }
                    Purchase purchase3 = (Purchase) obj;
                    // The block starts only for a matching purchase that is acknowledged and
                    // purchased. A missing "acknowledged" key counts as acknowledged. In every
                    // other case the method returns without doing anything.
                    if (((purchase3 != null && purchase3.isAcknowledged()) ? 1 : 0) != 0 && purchase3.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // emitSubscriptionPurchase receives the matched purchase itself, while
                        // emitErrorFlag is launched beside it as an independent coroutine, so
                        // neither waits for the other.
                        launch(Dispatchers.getDefault(), (s, c) -> PaywallServiceFlowsKt.emitSubscriptionPurchase(this$02, purchase3, c));
                        launch(Dispatchers.getDefault(), (s, c) -> PaywallServiceFlowsKt.emitErrorFlag(this$02, c));
                        break;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                // Default branch: logs the in-app result and each purchase, but stores nothing on
                // the service and launches no coroutine.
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
                    Log.d(str2, "Product: " + purchase.getProducts() + ", is acknowledge: " + purchase.isAcknowledged() + ", state: " + purchase.getPurchaseState());
                }
                break;
        }
    }
}
