/*
 * Shows a bottom sheet that lists report reasons for one clip or video and acts on the reason the
 * user taps. The newInstance factories store the clip id, a parcelable list of ReportModel and a
 * report type in the arguments. initViews reads them back and feeds the list to a
 * ReportListAdapter. Tapping an item either posts a report through TaskApi using that item's type,
 * or, for type 4, fetches token-transfer data and opens WebActivity on a built URL. The sheet
 * dismisses itself right after starting either request, so the callbacks rely only on the captured
 * context and fields.
 */
package com.tellavo.zao.ui.dialog.bottom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.models.ReportModel;
import com.tellavo.zao.models.TokenTransferData;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.tellavo.zao.ui.adapter2.ReportListAdapter;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;
import com.tellavo.zao.ui.web.WebActivity;
import com.tellavo.zao.util.toast.Toaster;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class BottomReportDialog extends RoundBottomSheetDialogFrag {
    private TextView titleView;
    private TextView cancelView;
    private RecyclerView recyclerView;
    /**
     * Captured in initViews; it is used for the layout manager and later to start WebActivity from
     * the openReportWeb callback.
     */
    private Context context;
    /**
     * A null value blocks every report action on tap, although the sheet still dismisses.
     */
    private String clipId;
    /**
     * The default 2 matches the two-argument factory and the fallback in initViews; only the value
     * 1 changes the URL parameter name in openReportWeb.
     */
    private int reportType = 2;
    private List<ReportModel> reportModels;

    public static BottomReportDialog newInstance(String clipId, ArrayList<ReportModel> reportModels, int reportType) {
        BottomReportDialog dialog = new BottomReportDialog();
        Bundle bundle = new Bundle();
        bundle.putString("clipId", clipId);
        bundle.putParcelableArrayList("report_list", reportModels);
        bundle.putInt("extra_report_type", reportType);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * This is the same as the three-argument factory with the report type fixed to 2, so a web
     * report from it appends a "clipid" parameter.
     */
    public static BottomReportDialog newInstance(String clipId, ArrayList<ReportModel> reportModels) {
        BottomReportDialog dialog = new BottomReportDialog();
        Bundle bundle = new Bundle();
        bundle.putString("clipId", clipId);
        bundle.putParcelableArrayList("report_list", reportModels);
        bundle.putInt("extra_report_type", 2);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Creates a TaskApi service on each call. A success shows the report-success toast, while a
     * failure is ignored.
     */
    private void reportClip(String clipId, int reportType) {
        TaskApi taskApi = ApiClient.createService(TaskApi.class);
        ApiClient.subscribe(taskApi.reportClip(clipId, reportType), new ApiResultCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement data) {
                Toaster.showResource(R.string.report_success);
            }

            @Override
            public void onFailure(int code, String message, Throwable throwable) {
            }
        });
    }

    /**
     * Requests token-transfer data first and builds the page URL only from its result. The context
     * is passed in explicitly rather than read from the sheet, which may already be dismissed by
     * then.
     */
    void openReportWeb(final String url, final Context context) {
        AccountApi api = ApiClient.createService(AccountApi.class);
        ApiClient.subscribe(api.transferTokenObservable(), new ApiResultCallback<TokenTransferData>() {
            @Override
            public void onSuccess(TokenTransferData data) {
                // For example, with reportType 1 and clipId "abc" this is getReportCustomUrl(url)
                // + "&videoid=abc"; any other type gives "&clipid=abc".
                String webUrl = data.getReportCustomUrl(url) + "&" + (reportType == 1 ? "videoid" : "clipid") + "=" + clipId;

                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("p_web_url", webUrl);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(int code, String message, Throwable throwable) {
            }
        });
    }

    @Override
    protected void initViews() {
        // When there are no arguments, the fields keep their defaults: clipId and reportModels
        // stay null and reportType stays 2.
        Bundle bundle = getArguments();
        if (bundle != null) {
            clipId = bundle.getString("clipId");
            reportModels = bundle.getParcelableArrayList("report_list");
            reportType = bundle.getInt("extra_report_type", 2);
        }
        titleView = (TextView) findView(R.id.tv_title_report);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.report_title));
        // The final visibility is GONE, so the title text is set but not shown.
        titleView.setVisibility(View.GONE);

        cancelView = (TextView) findView(R.id.tv_cancle_report);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) findView(R.id.recyclerview_report);
        context = getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        BaseListAdapter adapter = new ReportListAdapter(reportModels);
        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Object item) {
                // The tap needs a ReportModel and a non-null clipId; otherwise nothing is sent,
                // but the dismiss below still runs.
                if (item instanceof ReportModel && clipId != null) {
                    ReportModel model = (ReportModel) item;
                    int type = model.getType();
                    // type 4 opens a custom report web page instead of reporting directly
                    if (type == 4) {
                        // The model's getGotoX value becomes the base URL handed to
                        // getReportCustomUrl.
                        openReportWeb(model.getGotoX(), context);
                    } else {
                        reportClip(clipId, type);
                    }
                }
                // Runs on every tap, whichever branch was taken.
                BottomReportDialog.this.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutResId2() {
        return R.layout.dialog_bottom_report;
    }

}
