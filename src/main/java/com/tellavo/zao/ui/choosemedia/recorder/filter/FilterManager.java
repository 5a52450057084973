/*
 * Prepares and lists camera filters stored on disk. initSource copies a bundled zip from assets
 * into the filter directory and unzips it in a Scheduler task, but only while the zip is absent.
 * loadLocalFilters scans that directory's subfolders and turns each usable one into an
 * MMPresetFilter. The two are not coordinated, so a scan made before unzipping ends may find fewer
 * or no filters.
 */
package com.tellavo.zao.ui.choosemedia.recorder.filter;

import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.util.FilePathUtil;
import com.dorviria.xscan.utils.FileUtil;
import com.mm.common.app.AppContextHolder;
import com.mm.util.thread.Scheduler;
import com.dorviria.mcamera.filtermanager.MMPresetFilter;
import com.dorviria.mcamera.filtermanager.MMPresetFilterStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterManager {

    private FilterManager() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that creation thread-safe.
     */
    private static class Holder {
        private final static FilterManager instance = new FilterManager();
    }

    public static FilterManager getInstance() {
        return Holder.instance;
    }

    public void initSource() {
        MDLog.d("FilterManager", "initSource");
        final File filterZip = new File(FilePathUtil.getFilterDir(), "zao_filterImg.zip");
        // The zip is kept after unzipping, so its presence makes later calls skip both the copy
        // and the unzip.
        if (!filterZip.exists()) {
            // 首次使用时把内置的滤镜压缩包拷出并解压
            Scheduler.execute(2, new Runnable() {
                @Override
                public void run() {
                    MDLog.d("FilterManager", "initSource: copy assets");
                    FileUtil.copyAssets(AppDirs.getApplication(), "zao_filterImg.zip", filterZip);
                    MDLog.d("FilterManager", "initSource: copy assets success");
                    FileUtil.unzip(filterZip.getAbsolutePath(), FilePathUtil.getFilterDir().getAbsolutePath(), false);
                    MDLog.d("FilterManager", "initSource: unzip success");
                }
            });
        }
    }

    public static List<MMPresetFilter> loadLocalFilters() {
        List<MMPresetFilter> filterList = new ArrayList<>();
        //开始扫描本地filter资源
        File assetsFilterFolder = FilePathUtil.getFilterDir();
        File[] folders = assetsFilterFolder.listFiles();
        // listFiles returns null when the directory is missing or unreadable, which yields an
        // empty list here.
        if (folders == null) {
            MDLog.d("FilterManager", "本地没有找到滤镜资源");
            return filterList;
        }
        List<MMPresetFilter> localFilters = parseFilters(folders);
        if (localFilters != null && localFilters.size() > 0) {
            filterList.addAll(filterList.size(), localFilters);
        }
        MDLog.d("FilterManager", "本地找到滤镜资源 size:" + filterList.size());
        return filterList;
    }

    private static List<MMPresetFilter> parseFilters(File[] folders) {
        //解析成 MMPresetFilter对象
        List<MMPresetFilter> filterList = new ArrayList<>();
        // Sorts the caller's array in place by path name, which fixes the order in which filters
        // are listed.
        Arrays.sort(folders);
        for (File file : folders) {
            MMPresetFilter filter = new MMPresetFilter(AppContextHolder.getContext());
            // Example: folder 01_abc_Soft splits into three parts, giving lookupId abc and
            // filterName Soft; with fewer than three parts both stay empty and the folder is
            // dropped below.
            String[] names = file.getName().split("_");

            String lookupId = "";
            String filterName = "";
            if (names.length > 2) {
                lookupId = names[1];
                filterName = names[2];
            }

            // Needed because __MACOSX splits into two empty parts and MACOSX, so it would
            // otherwise pass as a filter named MACOSX.
            if (file.getPath().toLowerCase().endsWith("__macosx")) {
                continue;
            }
            filter.mFilterName = filterName;
            filter.mFilterId = lookupId;
            filter.lookupPath = file.getPath() + "/lookup.png";
            filter.manifestPath = file.getPath() + "/manifest.json";
            if (TextUtils.isEmpty(filter.mFilterName)) {
                filter.isFilterFileExist = false;
            } else {
                filter.isFilterFileExist = true;
                MMPresetFilterStore.generateFilter(AppContextHolder.getContext(), file, filter);
                filterList.add(filter);
            }
        }
        return filterList;
    }

}
