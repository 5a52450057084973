/*
 * Saves each record asynchronously on ThreadUtil's executor as its own JSON file, named from the
 * record's type and UUID, then logs whether the write succeeded.
 */
package com.galravan.radar.core.log;

import com.galravan.radar.core.BaseLog;
import com.galravan.radar.core.util.FileUtil;
import com.galravan.radar.core.util.LogUtil;
import com.galravan.radar.core.util.PathUtil;
import com.galravan.radar.core.util.ThreadUtil;

import java.io.File;

/**
 * Writes each record as one JSON file "record_<type>_<name>.json" into the Radar log directory,
 * off the calling thread.
 */
public class LogManager {
    private static final LogManager INSTANCE = new LogManager();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void save(final BaseLog log) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(PathUtil.getLogDir(), "record_" + log.getLogType() + "_" + log.getFileName() + ".json");
                // toJson runs on the worker thread, so changes made to the record after save but
                // before this line appear in the file.
                boolean ok = FileUtil.write(file, log.toJson().toString(), false);
                LogUtil.log("save record %s: %b", file.getName(), ok);
            }
        });
    }
}
