// Stand-in for the sharing SDK's Platform: a share completes at once and reports its parameters.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    /** What the last share handed on, for a reader that has no real platform to look at. */
    public static HashMap<String, Object> lastShared;

    private PlatformActionListener mListener;

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Here share records the parameters in lastShared and calls onComplete at once, on the
     * caller's thread, with no network; the real SDK shares through the chosen platform and
     * reports back later.
     */
    public void share(ShareParams params) {
        lastShared = new HashMap<String, Object>(params.mValues);
        if (mListener != null) {
            mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.mValues));
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> mValues = new HashMap<String, Object>();

        public void setTitle(String title) {
            mValues.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            mValues.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            mValues.put("text", text);
        }

        public void setSite(String site) {
            mValues.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            mValues.put("siteUrl", siteUrl);
        }

        public void setImageUrl(String imageUrl) {
            mValues.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            mValues.put("url", url);
        }

        public void setShareType(int shareType) {
            mValues.put("shareType", shareType);
        }
    }
}
