/*
 * Wraps one native ObjectDetect behind a singleton holder that is created when getInstance is
 * first called. loadModel creates the detector if needed and loads a model from a path.
 * processFrame runs detection into a caller-supplied info object, release frees the detector, and
 * reloadModel rebuilds it from the last path. processFrame needs a live detector, so after release
 * call loadModel or reloadModel first.
 */
package com.core.glcore.vision;

import android.text.TextUtils;

import com.momocv.MMFrame;
import com.momocv.objectdetect.ObjectDetect;
import com.momocv.objectdetect.ObjectDetectInfo;
import com.momocv.objectdetect.ObjectDetectParams;

public class ObjectDetector {
    private ObjectDetect objectDetect;

    private String modelPath;

    private ObjectDetector(){
    }

    private static class InstanceHolder{
        private static ObjectDetector instance = new ObjectDetector();
    }

    public static ObjectDetector getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * 加载检测模型
     * modelPath :模型路径
     */
    public boolean loadModel(String modelPath){
        initDetector();
        // The path is saved before loading, so reloadModel tries it again even if this load
        // reports failure.
        this.modelPath = modelPath;
        return objectDetect.LoadModel(modelPath);
    }

    /**
     * ojbect_detect检测方法
     * @param dst 输入图片
     * @param params  检测参数
     * @param info 输出检测结果
     */
    public void processFrame(MMFrame dst, ObjectDetectParams params, ObjectDetectInfo info){
        objectDetect.ProcessFrame(dst, params, info);
    }

    /**
     * 初始化检测器
     */
    private void initDetector(){
        if(objectDetect == null){
            objectDetect = new ObjectDetect();
        }
    }

    public void reloadModel(){
        initDetector();
        if(!TextUtils.isEmpty(modelPath)){
            loadModel(modelPath);
        }
    }

    public void release(){
        if(objectDetect != null){
            objectDetect.Release();
            objectDetect = null;
        }
    }
}
