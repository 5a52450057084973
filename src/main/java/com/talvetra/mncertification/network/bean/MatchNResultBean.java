/*
 * Response of a 1:N match. Its data holds a quality code and a list of candidates, each a person
 * id with a score, which MatchNCallback turns into MatchResult items in list order. The data also
 * inherits ec from BaseDataBean.
 */
package com.talvetra.mncertification.network.bean;

import java.util.List;

public class MatchNResultBean extends ResultBean<MatchNResultBean.DataBean> {

    public static class DataBean extends BaseDataBean {
        public int qualityCode;

        /**
         * Not initialised here, so it stays null until set; MatchNCallback iterates it without a
         * null check.
         */
        public List<ResultsBean> results;

        public int getQualityCode() {
            return qualityCode;
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        public void setQualityCode(int qualityCode) {
            this.qualityCode = qualityCode;
        }

        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }

        public static class ResultsBean {
            public String personId;
            public double score;

            public String getPersonId() {
                return personId;
            }

            public double getScore() {
                return score;
            }

            public void setPersonId(String personId) {
                this.personId = personId;
            }

            public void setScore(double score) {
                this.score = score;
            }
        }
    }
}
