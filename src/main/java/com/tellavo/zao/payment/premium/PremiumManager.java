/*
 * Keeps the premium flag in private SharedPreferences and mirrors it in a BehaviorSubject that
 * observers can read or subscribe to. syncPremiumStatus fetches the logged-in user's transaction
 * info and applies it. activatePremium and deactivatePremium update both stores directly. These
 * methods only emit when the value changes, so repeated calls with the same state are silent.
 */
package com.tellavo.zao.payment.premium;

import android.content.Context;
import android.content.SharedPreferences;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.payment.api.PaymentApi;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.subjects.BehaviorSubject;

public class PremiumManager {

  private static SharedPreferences preferences;
  /**
   * The subject is seeded from stored preferences when the class loads, so
   * AppDirs.getApplication() must already give a usable context by then. This first call also
   * fills the preferences cache.
   */
  public static BehaviorSubject<Boolean> premiumState = BehaviorSubject.createDefault(isPremium());

  public static void syncPremiumStatus() {
    // When no user is logged in, no request is made and local state stays as it is.
    if (!AccountManager.getInstance().isLogin()) {
      return;
    }
    ApiClient.subscribeFlowable(ApiClient.createService(PaymentApi.class)
            .getTransactionInfo(AccountManager.getInstance().getUserId()),
        new BaseSubscriber<ApiResult<JsonObject>>() {

          @Override
          protected void onSuccess(ApiResult<JsonObject> result) {
            JsonObject data = result.getData().getAsJsonObject();
            JsonElement vipElement = data.get("vip");
            // A JSON null vip counts as not premium, and a JSON null expireDate is stored as an
            // empty string.
            boolean vip = !vipElement.isJsonNull() && vipElement.getAsBoolean();
            JsonElement expireDateElement = data.get("expireDate");
            String expireDate = expireDateElement.isJsonNull() ? "" : expireDateElement.getAsString();
            // Emitting here first means the activate or deactivate call below finds the subject
            // already matching and does not emit again.
            if (premiumState.getValue() != vip) {
              premiumState.onNext(vip);
            }
            if (vip) {
              activatePremium();
              saveExpireDate(expireDate);
            } else {
              deactivatePremium();
              // deactivatePremium removes expireDate, then this later edit writes an empty string,
              // so expireDate ends as "" rather than absent.
              saveExpireDate("");
            }
          }

          @Override
          protected void onFailure(int errCode, String errMsg, DialogInfo dialogInfo) {
            MDLog.e("Billing", errMsg);
          }
        });
  }

  public static void activatePremium() {
    if (!premiumState.getValue().booleanValue()) {
      premiumState.onNext(true);
    }
    getPreferences(AppDirs.getApplication()).edit().putBoolean("server_premium_ok", true).apply();
  }

  public static void deactivatePremium() {
    if (premiumState.getValue().booleanValue()) {
      premiumState.onNext(false);
    }
    getPreferences(AppDirs.getApplication()).edit().remove("server_premium_ok").remove("expireDate").apply();
  }

  public static boolean isPremium() {
    return getPreferences(AppDirs.getApplication()).getBoolean("server_premium_ok", false);
  }

  /**
   * Caches the preferences object on first use; later calls ignore the context argument.
   */
  private static SharedPreferences getPreferences(Context context) {
    if (preferences == null) {
      preferences = context.getSharedPreferences("moxie_premium",
          Context.MODE_PRIVATE);
    }
    return preferences;
  }

  public static void saveExpireDate(String date) {
    getPreferences(AppDirs.getApplication()).edit().putString("expireDate", date).apply();
  }
}
