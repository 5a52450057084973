package com.tellavo.zao.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.tellavo.zao.R;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.payment.api.PaymentApi;
import com.tellavo.zao.payment.model.UserVipInfo;
import com.tellavo.zao.payment.presenter.Pay4VipViewModel;
import com.tellavo.zao.payment.view.PayForVipFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The VIP sheet lists the server's products; paying through the billing stand-in leaves the user non-VIP. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PayForVipTest {

    @Test
    public void sheetListsProductsAndPayingLeavesUserNonVip() {
        Backend.start();
        Backend.signIn("13933330001", "Buyer");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        PayForVipFragment.Companion.show(null, activity.getSupportFragmentManager(), "tag_pay");
        AppHost host = new AppHost();
        host.waitFor(1.5);
        RecyclerView products = (RecyclerView) host.find("rvProducts");
        int served = ApiClient.createService(PaymentApi.class).getUserInfo().blockingFirst().getData().getProducts().size();
        assertTrue(served > 0);
        assertEquals(served, products.getAdapter().getItemCount());

        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The sheet opens at its peek height, the pay button below it: a person drags it up.
        BottomSheetBehavior.from(host.find("design_bottom_sheet")).setState(BottomSheetBehavior.STATE_EXPANDED);
        host.waitFor(0.5);
        assertTrue(host.tap("tvPay"));
        host.waitFor(2);
        // The order is placed, then the WeChat Pay channel refuses (WeChat is not installed): the user stays non-VIP.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("微信"));
        UserVipInfo status = Pay4VipViewModel.payStatusLiveData.getValue();
        assertFalse(status != null && status.isVip());
        assertFalse(ApiClient.createService(PaymentApi.class).getUserInfo().blockingFirst().getData().getVipInfo().isVip());
    }
}
