package com.tellavo.zao.ui.dialog;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.host.AppHost;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.ReportModel;
import com.tellavo.zao.ui.dialog.bottom.BottomReportDialog;
import com.tellavo.zao.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A video's report sheet, as the preview screen opens it: the linked reason opens the report page for that video. */
@RunWith(RobolectricTestRunner.class)
public class ReportLinkTest {

    @Test
    public void videoReportLinkCarriesVideoId() {
        Backend.start();
        Backend.signIn("13966660001", "Reporter");
        // The server's reasons for a video, as the preview screen asks for them; 更多原因 is the linked one.
        ArrayList<ReportModel> reasons = ApiClient.createService(TaskApi.class).getReportConfig("video").blockingFirst().getData();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomReportDialog.newInstance("v777", reasons, 1).showSafely(activity.getSupportFragmentManager(), "bottomReportDialog");
        AppHost host = new AppHost();
        host.waitFor(1);
        assertTrue(host.tap("更多原因"));
        host.waitFor(2);
        assertTrue(host.current() instanceof WebActivity);
        Intent web = host.current().getIntent();
        String url = web.getStringExtra("p_web_url");
        assertTrue(url, url.endsWith("&videoid=v777"));
    }
}
