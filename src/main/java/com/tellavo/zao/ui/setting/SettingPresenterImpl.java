/*
 * Presenter for the settings screen that starts network loads for user info, setting items, the
 * sectioned setting list, setting options and a single section, each paired with a callback object
 * built around this presenter. Results come back through those callbacks, which can reach the view
 * through the static getSettingView bridge. The sectioned list is the one load whose data is
 * reshaped here: flattenSections turns the response into a single item list and stores it before
 * it is handed on.
 */
package com.tellavo.zao.ui.setting;

import android.annotation.SuppressLint;

import com.tellavo.zao.models.SettingList;
import com.tellavo.zao.models.setting.SettingItem;
import com.tellavo.zao.mvp.BasePresenter;

import d.d.b.b.Response;
import d.d.b.b.b.ConfigApi;
import d.d.b.b.b.ServiceFactory;
import d.d.b.b.b.SettingApi;
import d.d.b.b.b.UserInfoApi;
import d.d.b.m.a.b.ItemStore;
import d.d.b.o.r.ItemsCallback;
import d.d.b.o.r.ListErrorCallback;
import d.d.b.o.r.ListMapCallback;
import d.d.b.o.r.ListSuccessCallback;
import d.d.b.o.r.OptionsCallback;
import d.d.b.o.r.SectionCallback;
import d.d.b.o.r.SettingPresenter;
import d.d.b.o.r.SettingView;
import d.d.b.o.r.UserInfoCallback;

import java.util.ArrayList;
import java.util.List;

public class SettingPresenterImpl extends BasePresenter implements SettingPresenter {

    /**
     * View the callbacks report to; set once in the constructor.
     */
    public SettingView settingView;

    public SettingPresenterImpl(SettingView settingView) {
        this.settingView = settingView;
    }

    public static SettingView getSettingView(SettingPresenterImpl presenter) {
        return presenter.settingView;
    }

    public void loadUserInfo() {
        ServiceFactory.request(ServiceFactory.create(UserInfoApi.class).getUserInfo(), new UserInfoCallback(this));
    }

    /**
     * Goes through the base class subscribe rather than ServiceFactory.request, unlike
     * loadUserInfo and loadSettingSection.
     */
    public void loadSettingItems() {
        subscribe(ServiceFactory.create(SettingApi.class).getSettingItems(), new ItemsCallback(this));
    }

    /**
     * The value returned by the chain is dropped, so the lint check for unused results is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    public void loadSettingList() {
        // ListMapCallback sits in the middle of the chain, and ListSuccessCallback and
        // ListErrorCallback are attached at its end.
        ServiceFactory.create(SettingApi.class).getSettingList()
                .b(f.a.h.b_2.b())
                .c(new ListMapCallback(this))
                .a(f.a.a.b.b_2.a())
                .a(new ListSuccessCallback(this), new ListErrorCallback(this));
    }

    /**
     * Static bridge so classes outside this one can call the instance flattenSections with a raw
     * Response.
     */
    public static List flattenSections(SettingPresenterImpl presenter, Response response) {
        return presenter.flattenSections(response);
    }

    /**
     * Concatenates each section's subList in section order, skipping sections whose subList is
     * null; for sections holding 2, null and 3 items the result has 5 items in that order.
     */
    public final List<SettingItem> flattenSections(Response<SettingList> response) {
        List<SettingItem> allItems = new ArrayList<>();
        List<SettingList.SettingSection> sections = response.getData().getSections();
        for (int i = 0; i < sections.size(); i++) {
            List<SettingItem> items = sections.get(i).getSubList();
            if (null != items) {
                for (int j = 0; j < items.size(); j++) {
                    allItems.add(items.get(j));
                }
            }
        }
        // ItemStore is written only when at least one item was collected; an empty list is
        // returned without saving.
        if (allItems.size() > 0) {
            ItemStore store = new ItemStore();
            store.saveItems(allItems);
        }
        return allItems;
    }

    public void loadSettingOptions() {
        subscribe(ServiceFactory.create(ConfigApi.class).getSettingOptions(), new OptionsCallback(this));
    }

    public void loadSettingSection(int sectionId) {
        // The numeric id is sent to the API as a string, and the int id is also handed to
        // SectionCallback.
        ServiceFactory.request(ServiceFactory.create(SettingApi.class).getSettingSection(String.valueOf(sectionId)),
                new SectionCallback(this, sectionId));
    }
}
