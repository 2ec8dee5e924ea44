/*
 * Holds the ad request settings that AxisVideoMetadata reads to assemble its IMA ad URI: ad unit
 * path, size, CMS id, DFP name and ad category.
 */
package ca.zenvazo.lib.vidi.video;

public class ImaParams {

    public final String iu;
    public final String sz;
    public final int cms_id;
    public final String dfpName;
    public final String adCategory;

    private ImaParams(Builder builder) {
        iu = builder.iu;
        sz = builder.sz;
        cms_id = builder.cmsId;
        dfpName = builder.dfpName;
        adCategory = builder.adCategory;
    }

    /**
     * sz, cmsId and adCategory have no setters. They keep the builder defaults unless copied from
     * an existing ImaParams by the second constructor.
     */
    public static class Builder {

        private String iu = "/5479/test.mobileappandroidphone/";
        private String sz = "1x1";
        private int cmsId = 2119;
        private String dfpName;
        private String adCategory;

        public Builder() {
        }

        public Builder(ImaParams imaParams) {
            this.iu = imaParams.iu;
            this.sz = imaParams.sz;
            this.cmsId = imaParams.cms_id;
            this.dfpName = imaParams.dfpName;
            this.adCategory = imaParams.adCategory;
        }

        public Builder setIu(String iu) {
            this.iu = iu;
            return this;
        }

        public Builder setDfpName(String name) {
            this.dfpName = name;
            return this;
        }

        public ImaParams build() {
            return new ImaParams(this);
        }
    }
}
