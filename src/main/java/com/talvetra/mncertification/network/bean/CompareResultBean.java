/*
 * Response of a video comparison. ResultBean supplies getCode and getData, and DataBean holds the
 * score, beauty score and quality code that MNFCService copies into a CompareResult.
 */
package com.talvetra.mncertification.network.bean;

public class CompareResultBean extends ResultBean<CompareResultBean.DataBean> {


    public static class DataBean extends BaseDataBean {
        public double score;
        public float beautyScore;
        public int qualityCode;

        public float getBeautyScore() {
            return beautyScore;
        }

        public int getQualityCode() {
            return qualityCode;
        }

        public double getScore() {
            return score;
        }

        public void setBeautyScore(float beautyScore) {
            this.beautyScore = beautyScore;
        }

        public void setQualityCode(int qualityCode) {
            this.qualityCode = qualityCode;
        }

        public void setScore(double score) {
            this.score = score;
        }
    }
}
