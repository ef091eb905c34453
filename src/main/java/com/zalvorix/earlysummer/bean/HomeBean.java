/*
 * Maps the home reply's data object: category tiles, notice titles, member packages, banners that
 * reuse BannerBean.DataBean, and one ad_pic. Any list is null when its key is missing from the
 * reply, so code that fills the home page should check each one before use.
 */
package com.zalvorix.earlysummer.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of Index/index: categories, notices, member packages, banners and the ad image. */
public class HomeBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CateBean> cate;
        private List<NoticeBean> notice;
        @SerializedName("package")
        private List<PackageBean> packageX;
        /**
         * Reuses BannerBean.DataBean, so a banner's type and val are read the same way here as
         * anywhere else that type is used.
         */
        private List<BannerBean.DataBean> banner;
        private String ad_pic;

        public List<CateBean> getCate() {
            return cate;
        }

        public List<NoticeBean> getNotice() {
            return notice;
        }

        public List<PackageBean> getPackageX() {
            return packageX;
        }

        public List<BannerBean.DataBean> getBanner() {
            return banner;
        }

        public String getAd_pic() {
            return ad_pic;
        }

        public static class CateBean {
            /**
             * Category ids are ints, unlike the string goods_id in FanganBean.
             */
            private int id;
            private String name;
            private String pic;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }
        }

        public static class NoticeBean {
            private int id;
            private String title;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class PackageBean {
            private int id;
            private String rank_name;
            private String introduce;
            /**
             * price is text here as well, so it needs parsing before any arithmetic.
             */
            private String price;
            private String pic;

            public int getId() {
                return id;
            }

            public String getRank_name() {
                return rank_name;
            }

            public String getIntroduce() {
                return introduce;
            }

            public String getPrice() {
                return price;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
