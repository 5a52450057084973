/*
 * Loads model files through ModelLoadManager and hands their paths to a ModelCallback, and does
 * nothing when FeatureFlags.isFlagBit1Set is false or no callback is held. prepare and
 * prepareWithCallback request model group 12 and, once the fa and fd model files both exist, pass
 * their absolute paths on with the fd path first. prepareWithCallback also reports success to a
 * DownloadListener. loadFaceRig requests group 9 and, if the facerigv3 file exists, registers a
 * FaceRigHandler with FacerigHelper that reads model files on demand. release clears the callback,
 * unregisters the handler and resets the loading flag.
 */
package com.mm.mediasdk.pipeline;

import com.core.glcore.settings.FeatureFlags;
import com.core.glcore.util.FaceRigHandler;
import com.core.glcore.util.FacerigHelper;
import com.galravan.mdlog.MDLog;
import com.talvetra.loader.ModelLoadManager;
import com.talvetra.common.callback.Callbacks;
import com.talvetra.resdownloader.DownloadListener;
import com.talvetra.resdownloader.manager.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceRigModelLoader extends ModelLoaderBase {

    /**
     * Set to true when a group 9 request starts and cleared only when its result shows the model
     * missing. It stays true after registration, so later loadFaceRig calls return early until
     * release resets it.
     */
    private boolean loading;

    public FaceRigModelLoader(ModelCallback listener) {
        super(listener);
    }

    @Override
    public void prepare() {
        if (isUnavailable()) {
            return;
        }

        ModelLoadManager.getInstance().loadModels(new Callbacks.MapCallback() {
            @Override
            public void onResult(Map<Integer, Boolean> resultMap) {
                // The callback may arrive after release has cleared listener, so it is checked
                // again here; only a true entry for key 12 leads on to the file checks.
                if (listener != null && resultMap.get(12)) {
                    final File faModelFile = ResourceManager.getInstance().getResource("mmcv_android_fa_model");
                    final File fdModelFile = ResourceManager.getInstance().getResource("mmcv_android_mace_fd_model");

                    if (fdModelFile != null && fdModelFile.exists()
                            && faModelFile != null && faModelFile.exists()) {
                        List<String> roots = new ArrayList<>();
                        // The fd path goes at index 0 and the fa path at index 1, and the callback
                        // receives them in that order.
                        roots.add(0, fdModelFile.getAbsolutePath());
                        roots.add(1, faModelFile.getAbsolutePath());

                        listener.onModelsReady(roots);
                    } else {
                        MDLog.e("SDK_VIDEO_SDK", "MMCV模型加载失败");
                    }
                }
            }
        }, 12);
    }

    @Override
    public void loadFaceRig() {
        if (isUnavailable()) {
            return;
        }

        if (loading) {
            return;
        }

        loading = true;

        ModelLoadManager.getInstance().loadModels(new Callbacks.MapCallback() {
            @Override
            public void onResult(Map<Integer, Boolean> resultMap) {
                if (listener != null && resultMap.get(9)) {
                    final File modelFile = ResourceManager.getInstance().getResource("mmcv_android_facerigv3_model");
                    if (modelFile != null && modelFile.exists()) {
                        registerFaceRig();
                        loading = true;
                        return;
                    }
                }

                // Reached when the listener is gone, the key 9 entry is not true or the file is
                // missing, so a later loadFaceRig call may try again.
                loading = false;
            }
        }, 9);
    }

    /**
     * Only the three model-loading callbacks do work, each reading one resource file with
     * readModel; onAssembleFaceRigFeature returns an empty array and the rest ignore their calls.
     */
    private void registerFaceRig() {
        FaceRigHandler faceRigHandler = new FaceRigHandler() {
            @Override
            public byte[] onAssembleFaceRigFeature() {
                return new byte[0];
            }

            @Override
            public void onFaceRigStatusChanged(boolean hasRig, FaceRigAnim faceRigAnim) {}

            @Override
            public void onSaveFadeRigFeature(byte[] features) {
            }

            @Override
            public void onFaceDetect(int i) {

            }

            @Override
            public byte[] onLoadFdModel() {
                // 加载MMFD模型
                return readModel(ResourceManager.getInstance().getResourceFile("mmcv_android_mace_fd_model"));
            }

            @Override
            public byte[] onLoadFaModel() {
                // 加载MMFA模型
                return readModel(ResourceManager.getInstance().getResourceFile("mmcv_android_fa_model"));
            }

            @Override
            public byte[] onLoadFaceRigModel() {
                // 加载FaceRig模型
                return readModel(ResourceManager.getInstance().getResourceFile("mmcv_android_facerigv3_model"));
            }

            @Override
            public void onStartFaceRigModel() {
            }

            @Override
            public void onStopFaceRigModel() {

            }

            // Returns null when the file is null or missing, or when opening or reading throws,
            // and logs the error in that case. Otherwise it allocates an array sized by
            // available() and fills it with a single read, closing the stream in finally and
            // ignoring close errors.
            private byte[] readModel(File file) {

                byte[] modelData = null;

                if (file != null && file.exists()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        modelData = new byte[fis.available()];
                        fis.read(modelData);
                    } catch (Throwable th) {
                        MDLog.printErrStackTrace("SDK_VIDEO_SDK", th);
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

                return modelData;
            }
        };

        FacerigHelper.registerFaceRigHandler(faceRigHandler);
    }

    @Override
    public void prepareWithCallback(DownloadListener listener) {

        if (isUnavailable()) {
            return;
        }

        // When both files already exist, no download is requested and both listeners are notified
        // at once in the else branch.
        final File faModelFile = ResourceManager.getInstance().getResource("mmcv_android_fa_model");
        final File fdModelFile = ResourceManager.getInstance().getResource("mmcv_android_mace_fd_model");

        List<String> roots = new ArrayList<>();

        if (fdModelFile == null || !fdModelFile.exists() ||
                faModelFile == null || !faModelFile.exists()) {

            ModelLoadManager.getInstance().loadModels(new Callbacks.MapCallback() {
                @Override
                public void onResult(Map<Integer, Boolean> resultMap) {

                    // The parameter named listener shadows the field, so the ModelCallback is
                    // reached as FaceRigModelLoader.this.listener while the bare listener below is
                    // the DownloadListener. This callback checks only that the files exist, not
                    // the result map.
                    if (FaceRigModelLoader.this.listener != null) {

                        final File faModelFile = ResourceManager.getInstance().getResource("mmcv_android_fa_model");
                        final File fdModelFile = ResourceManager.getInstance().getResource("mmcv_android_mace_fd_model");

                        if (fdModelFile != null && fdModelFile.exists()
                                && faModelFile != null && faModelFile.exists()) {
                            roots.add(0, fdModelFile.getAbsolutePath());
                            roots.add(1, faModelFile.getAbsolutePath());

                            FaceRigModelLoader.this.listener.onModelsReady(roots);

                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else {
                            MDLog.e("SDK_VIDEO_SDK", "MMCV模型加载失败");
                        }
                    }
                }
            }, 12);
        } else {
            roots.add(0, fdModelFile.getAbsolutePath());
            roots.add(1, faModelFile.getAbsolutePath());

            if (this.listener != null) {
                this.listener.onModelsReady(roots);
            }

            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    @Override
    public void release() {
        // The inherited release drops the ModelCallback first, so pending load callbacks stop
        // forwarding paths; clearing loading then lets a later loadFaceRig call start again.
        super.release();
        FacerigHelper.unregisterFaceRigHandler();
        loading = false;
    }

    private boolean isUnavailable() {
        return !FeatureFlags.isFlagBit1Set() || listener == null;
    }

}
