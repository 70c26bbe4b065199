/*
 * Holds the playback metadata of one video, parsed from a JSON object by fromJSONObject. Each
 * scalar key is read with an opt call and a fallback of empty string, 0 or false. Each array or
 * object becomes a non-null List, Map or Player, which is empty when its key is missing. The
 * nested types Player, Resolution and ADMatter hold the player colours, the WIDTHxHEIGHT sizes and
 * the advertising entries, with ads grouped by their location field. loadVideo fetches and parses
 * off the main thread through LoadVideoJson and reports the result, or null, to an OnVideoLoaded
 * callback.
 */
package com.easefun.polyvsdk;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * polyv video data model
 */
public class Video {
    private final String teaserUrl; // url
    private final String swfLink; // swf url
    private final String hlsLevel;
    private final int myBr;
    private final int status;
    private final int seed;
    private final String videoLink;
    private final Map<String/* language */, String/* srt */> videoSRT; // srt info
    private final List<String> mp4;
    private final List<Resolution> resolution; // 240x180,160x120
    private final int teaserShow;
    private final String hlsIndex;
    private final List<String> hls;
    private final int dfNum;
    private final boolean interactiveVideo;
    /**
     * Sizes are kept in the order of the JSON filesize array, and getFilesize reads them with a
     * 1-based bit-rate index.
     */
    private final List<Long> fileSize; // 文件大小
    private final String duration;
    private final String title;
    private final String firstImage; // url
    private final double ratio;
    private final String disableHost;
    private final Player player; // player color
    private final int openDanmu; // danmu
    private final boolean outflow; // is outflow
    /**
     * Keyed by each ad's location string (see the ADMatter.LOCATION_ constants); each list keeps
     * the order in which its ads appear in the JSON.
     */
    private final Map<String, List<ADMatter>> adMatterMap;
    private final String validUrl;
    private final int settingType;
    private final String enableHost;
    private final boolean timeoutFlow;
    /**
     * The JSON does not supply this value; fromJSONObject sets it from its vid argument after
     * construction.
     */
    private String vid;
    private int fullmp4;
    private final int outBr;

    public int getFullmp4() {
        return fullmp4;
    }

    public void setFullmp4(int fullmp4) {
        this.fullmp4 = fullmp4;
    }

    /**
     * The field initializer runs first, but the constructor always overwrites the value with its
     * argument.
     */
    private boolean isFromDownload = false; // is from download

    private final List<Long> tsFileSize; // ts文件大小
    private final String cataTree; 
    private final long cataId;
    private final String hls15XIndex;
    /**
     * Filled from the hls_15x key in array order, with entries that read as the text "null" stored
     * as empty strings.
     */
    private final List<String> hls15X;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getOutBr() {
        return outBr;
    }

    public String getTeaserUrl() {
        return teaserUrl;
    }

    public String getSwfLink() {
        return swfLink;
    }

    public String getHlsLevel() {
        return hlsLevel;
    }

    public int getMyBr() {
        return myBr;
    }

    public int getStatus() {
        return status;
    }

    public int getSeed() {
        return seed;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public Map<String, String> getVideoSRT() {
        return videoSRT;
    }

    public List<String> getMp4() {
        return mp4;
    }

    public List<Resolution> getResolution() {
        return resolution;
    }

    public int getTeaserShow() {
        return teaserShow;
    }

    public String getHlsIndex() {
        return hlsIndex;
    }

    public List<String> getHls() {
        return hls;
    }

    public int getDfNum() {
        return dfNum;
    }

    public boolean isInteractiveVideo() {
        return interactiveVideo;
    }

    public List<Long> getFileSize() {
        return fileSize;
    }

    public String getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public double getRatio() {
        return ratio;
    }

    public String getDisableHost() {
        return disableHost;
    }

    public Player getPlayer() {
        return player;
    }

    public int getOpenDanmu() {
        return openDanmu;
    }

    public boolean isOutflow() {
        return outflow;
    }

    public Map<String, List<ADMatter>> getAdMatterMap() {
        return adMatterMap;
    }

    public String getValidUrl() {
        return validUrl;
    }

    public int getSettingType() {
        return settingType;
    }

    public String getEnableHost() {
        return enableHost;
    }

    public boolean isTimeoutFlow() {
        return timeoutFlow;
    }

    public boolean isFromDownload() {
        return isFromDownload;
    }

    public void setFromDownload(boolean fromDownload) {
        isFromDownload = fromDownload;
    }

    public List<Long> getTsFileSize() {
        return tsFileSize;
    }

    public String getCataTree() {
        return cataTree;
    }

    public long getCataId() {
        return cataId;
    }

    public String getHls15XIndex() {
        return hls15XIndex;
    }

    public List<String> getHls15X() {
        return hls15X;
    }

    /**
     * Two speed constants, each carrying its multiplier as a float (1 and 1.5) that getValue
     * returns.
     */
    public static enum HlsSpeedType {
        SPEED_1X(1f),
        SPEED_1_5X(1.5f);

        HlsSpeedType(float value) {
            this.value = value;
        }

        private final float value;

        public float getValue() {
            return value;
        }
    }

    /**
     * Runs SDKUtil.loadVideoJSON2Video on a background thread, with the vid as its only parameter.
     * Any exception is printed and turned into a null result, so the listener gets null for a
     * failure as well as for a null return.
     */
    static class LoadVideoJson extends AsyncTask<String, Void, Video> {
        private final OnVideoLoaded listener;

        public LoadVideoJson(OnVideoLoaded listener) {
            this.listener = listener;
        }

        @Override
        protected Video doInBackground(String ... params) {
            Video video = null;
            try {
                video = SDKUtil.loadVideoJSON2Video(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return video;
        }

        @Override
        protected void onPostExecute(Video video) {
            super.onPostExecute(video);
            // AsyncTask calls onPostExecute on the main thread, and the listener is called without
            // a null check, so one must always be supplied.
            listener.onloaded(video);
        }


    }

    public interface OnVideoLoaded {
        void onloaded(Video video);
    }


    public static void loadVideo(String vid, OnVideoLoaded onVideoLoaded) {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once; the method returns at once, and the callback comes later on the main thread.
        new LoadVideoJson(onVideoLoaded).execute(vid);
    }

    /**
     * bitRate is 1-based. With fileSize [100, 200], getFilesize(2) returns get(1) = 200, while
     * getFilesize(3) returns -1 because the list has fewer than 3 entries.
     */
    public long getFilesize(int bitRate) {

        return fileSize.size() >= bitRate ? fileSize.get(bitRate - 1) : -1;
    }

    /**
     * Holds three colour strings from the player JSON object, each one empty when its key is
     * absent.
     */
    public static class Player {
        private final String zColor;
        private final String skinColor;
        private final String pColor;

        public Player(String zColor, String skinColor, String pColor) {
            this.zColor = zColor;
            this.skinColor = skinColor;
            this.pColor = pColor;
        }

        public String getzColor() {
            return zColor;
        }

        public String getSkinColor() {
            return skinColor;
        }

        public String getpColor() {
            return pColor;
        }
    }

    /**
     * Holds the pixel size parsed from one WIDTHxHEIGHT string of the resolution array.
     */
    public static class Resolution {

        private final int width;
        private final int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * One advertising entry from the adMatter array; its location decides which list of
     * adMatterMap it joins.
     */
    public static class ADMatter {

        /**
         * These are the possible values of the location field, the key under which
         * Video.fromJSONObject groups ads.
         */
        public final static String LOCATION_FIRST = "1";
        public final static String LOCATION_PAUSE = "2";
        public final static String LOCATION_LAST = "3";

        private final String addrUrl;
        private final int adHeight;
        private final String adId; // 广告id
        private final int adType; // 广告类型
        private final int adWidth;
        private final long cataId;
        private final String location; // 广告位置
        private final String matterUrl;
        private final int timeSize;// 广告时长

        public ADMatter(String addrUrl, int adHeight, String adId, int adType, int adWidth, long cataId, final String location, String matterUrl, int timeSize) {
            this.addrUrl = addrUrl;
            this.adHeight = adHeight;
            this.adId = adId;
            this.adType = adType;
            this.adWidth = adWidth;
            this.cataId = cataId;
            this.location = location;
            this.matterUrl = matterUrl;
            this.timeSize = timeSize;

        }

        public String getAddrUrl() {
            return addrUrl;
        }

        public int getAdHeight() {
            return adHeight;
        }

        public String getAdId() {
            return adId;
        }

        public int getAdType() {
            return adType;
        }

        public int getAdWidth() {
            return adWidth;
        }

        public long getCataId() {
            return cataId;
        }

        public String getLocation() {
            return location;
        }

        public String getMatterUrl() {
            return matterUrl;
        }

        public int getTimeSize() {
            return timeSize;
        }

        @NonNull
        public static ADMatter fromJSONObject(@NonNull JSONObject jsonObject) {
            String addrUrl = jsonObject.optString("addrurl", "");
            int adHeight = jsonObject.optInt("adheight", 0);
            String adId = jsonObject.optString("adid", "");
            int adType = jsonObject.optInt("adtype", 0);
            int adWidth = jsonObject.optInt("adwidth", 0);
            long cataId = jsonObject.optLong("cataid", 0);
            String location = jsonObject.optString("location", "");
            String matterUrl = jsonObject.optString("matterurl", "");
            int timeSize = jsonObject.optInt("timesize", 0);
            return new ADMatter(addrUrl, adHeight, adId, adType, adWidth, cataId, location, matterUrl, timeSize);
        }

    }

    @Nullable
    public static Video fromJSONObject(@NonNull String vid, @NonNull JSONObject jsonObject) {
        // Shorthand for parsing data that did not come from a download; isFromDownload is set to
        // false.
        return fromJSONObject(vid, jsonObject, false);
    }

    @Nullable
    public static Video fromJSONObject(@NonNull String vid, @NonNull JSONObject jsonObject, boolean isFromDownload) {
        // An empty or null vid, or a null object, yields null instead of a Video.
        if (TextUtils.isEmpty(vid)) {
            return null;
        }
        if (jsonObject == null) {
            return null;
        }
        int outBr = jsonObject.optInt("out_br", 0);
        String teaserUrl = jsonObject.optString("teaser_url", "");
        String swfLink = jsonObject.optString("swf_link", "");
        String hlsLevel = jsonObject.optString("hlsLevel", "");
        int myBr = jsonObject.optInt("my_br", 0);
        int status = jsonObject.optInt("status", 0);
        int seed = jsonObject.optInt("seed", 0);
        // fullmp4 goes to the constructor like the other values but stays mutable through
        // setFullmp4.
        int fullmp4 = jsonObject.optInt("fullmp4", 0);
        String videoLink = jsonObject.optString("videolink", "");
        Map<String, String> videoSRT = new HashMap<String, String>();
        // The labelled blocks let a missing or empty source break out early, which leaves the
        // collection empty rather than null.
        JSONObject_videoSRT:
        {
            // video srt
            JSONObject childJSONObject = jsonObject.optJSONObject("video_srt");
            if (childJSONObject == null) {
                break JSONObject_videoSRT;
            }
            // Every key of video_srt is copied with its string value, but HashMap does not keep
            // the JSON key order.
            Iterator<String> iterator = childJSONObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                videoSRT.put(key, childJSONObject.optString(key, ""));
            }
        }
        List<String> mp4 = new ArrayList<String>();
        JSONArray_mp4:
        {
            JSONArray childJSONArray = jsonObject.optJSONArray("mp4");
            if (childJSONArray == null) {
                break JSONArray_mp4;
            }
            int length = childJSONArray.length();
            if (length == 0) {
                break JSONArray_mp4;
            }
            for (int i = 0; i < length; ++i) {
                mp4.add(childJSONArray.optString(i, ""));
            }
        }
        List<Resolution> resolution = new ArrayList<Resolution>();
        JSONArray_resolution:
        {
            JSONArray childJSONArray = jsonObject.optJSONArray("resolution");
            if (childJSONArray == null) {
                break JSONArray_resolution;
            }
            int length = childJSONArray.length();
            if (length == 0) {
                break JSONArray_resolution;
            }
            for (int i = 0; i < length; ++i) {
                String resolutionStr = childJSONArray.optString(i, "");
                if (!TextUtils.isEmpty(resolutionStr)) {
                    // A value such as "640x360" splits into width 640 and height 360, and empty
                    // entries are skipped. A part that is not an integer makes parseInt throw
                    // NumberFormatException out of this method.
                    String[] resolutions = resolutionStr.split("x");
                    resolution.add(new Resolution(Integer.parseInt(resolutions[0]), Integer.parseInt(resolutions[1])));
                }
            }
        }
        int teaserShow = jsonObject.optInt("teaser_show", 0);
        String hlsIndex = jsonObject.optString("hlsIndex", "");
        List<String> hls = new ArrayList<String>();
        JSONArray_hls:
        {
            JSONArray childJSONArray = jsonObject.optJSONArray("hls");
            if (childJSONArray == null) {
                break JSONArray_hls;
            }
            int length = childJSONArray.length();
            if (length == 0) {
                break JSONArray_hls;
            }
            for (int i = 0; i < length; ++i) {
                hls.add(childJSONArray.optString(i, ""));
            }
        }
        int dfNum = jsonObject.optInt("df_num", 0);
        boolean interactiveVideo = jsonObject.optBoolean("interactive_video", false);
        List<Long> fileSize = new ArrayList<Long>();
        JSONArray_filesize:
        {
            JSONArray childJSONArray = jsonObject.optJSONArray("filesize");
            if (childJSONArray == null) {
                break JSONArray_filesize;
            }
            int length = childJSONArray.length();
            if (length == 0) {
                break JSONArray_filesize;
            }
            for (int i = 0; i < length; ++i) {
                // An entry that is not a number becomes 0, so each size keeps its array index.
                fileSize.add(childJSONArray.optLong(i, 0));
            }
        }
        String duration = jsonObject.optString("duration", "");
        String title = jsonObject.optString("title", "");
        String firstImage = jsonObject.optString("first_image", "");
        double ratio = jsonObject.optDouble("ratio", 0);
        String disableHost = jsonObject.optString("disable_host", "");
        JSONObject jsonObjectPlayer = jsonObject.optJSONObject("player");
        // Without a "player" object the colours are left empty, the player's defaults.
        if (jsonObjectPlayer == null) {
            jsonObjectPlayer = new JSONObject();
        }
        String zColor = jsonObjectPlayer.optString("zColor", "");
        String skinColor = jsonObjectPlayer.optString("skincolor", "");
        String pColor = jsonObjectPlayer.optString("pColor", "");
        // The object is substituted when missing, so the parser always produces a Player.
        Player player = new Player(zColor, skinColor, pColor);
        int openDanmu = jsonObject.optInt("openDanmu", 0);
        boolean outflow = jsonObject.optBoolean("outflow", false);
        Map<String, List<ADMatter>> adMatterMap = new HashMap<String, List<ADMatter>>();
        // adMatter
        JSONArray_adMatterMap:
        {
            JSONArray childJSONArray = jsonObject.optJSONArray("adMatter");
            if (childJSONArray == null) {
                break JSONArray_adMatterMap;
            }
            int length = childJSONArray.length();
            if (length == 0) {
                break JSONArray_adMatterMap;
            }
            for (int i = 0; i < length; ++i) {
                // Entries that are not objects are skipped, and ads with no location are grouped
                // under the empty-string key.
                JSONObject childJSONObject = childJSONArray.optJSONObject(i);
                if (childJSONObject != null) {
                    String location = childJSONObject.optString("location", "");
                    List<ADMatter> adMatterList;
                    // The first ad for a location creates and registers its list, and later ads
                    // append to it, so the order within a location follows the array.
                    if (adMatterMap.containsKey(location)) {
                        adMatterList = adMatterMap.get(location);
                    } else {
                        adMatterList = new ArrayList<ADMatter>();
                        adMatterMap.put(location, adMatterList);
                    }
                    adMatterList.add(ADMatter.fromJSONObject(childJSONObject));
                }
            }
        }
        String validUrl = jsonObject.optString("validUrl", "");
        int settingType = jsonObject.optInt("setting_type", 0);
        String enableHost = jsonObject.optString("enable_host", "");
        boolean timeoutFlow = jsonObject.optBoolean("timeoutflow", false);
        List<Long> tsFileSize = new ArrayList<Long>();
        // tsfilesize
        JSONArray_tsFileSize:
        {
            // Filled the same way as filesize: entries that are not numbers become 0 and keep
            // their index.
            JSONArray childJSONArray = jsonObject.optJSONArray("tsfilesize");
            if (childJSONArray == null) {
                break JSONArray_tsFileSize;
            }
            int length = childJSONArray.length();
            if (length == 0) {
                break JSONArray_tsFileSize;
            }

            for (int i = 0; i < length; ++i) {
                tsFileSize.add(childJSONArray.optLong(i, 0));
            }
        }
        String cataTree = jsonObject.optString("catatree", "");
        // The video object's own cataid is read here, while each ad reads its own cataid in
        // ADMatter.fromJSONObject.
        long cataId = jsonObject.optLong("cataid", 0);
        String hls15XIndex = jsonObject.optString("hls_15x_Index", "");
        List<String> hls15X = new ArrayList<String>();
        // hls_15x
        JSONArray_hls15X:
        {
            JSONArray childJSONArray = jsonObject.optJSONArray("hls_15x");
            if (childJSONArray == null) {
                break JSONArray_hls15X;
            }
            int length = childJSONArray.length();
            if (length == 0) {
                break JSONArray_hls15X;
            }
            String value=null;
            for (int i = 0; i < length; ++i) {
               value = childJSONArray.optString(i, "");
                // An entry that reads as the text "null" is stored as an empty string, so it still
                // takes its position in the list.
                if("null".equals(value)){
                    hls15X.add("");
                }else{
                    hls15X.add(value);
                }
            }
        }

        // isFromDownload is passed through from the caller, and vid is set afterwards because the
        // constructor has no vid parameter.
        Video video = new Video(outBr, teaserUrl, swfLink, hlsLevel, myBr, status, seed, videoLink,
                videoSRT, mp4, resolution, teaserShow, hlsIndex, hls, dfNum, interactiveVideo, fileSize,
                duration, title, firstImage, ratio, disableHost, player, openDanmu, outflow, adMatterMap,
                validUrl, settingType, enableHost, timeoutFlow, isFromDownload,fullmp4, tsFileSize, cataTree, cataId,
                hls15XIndex, hls15X);
        video.setVid(vid);
        return video;
    }

    /**
     * The given lists and maps are stored by reference, so later changes to them show through the
     * getters.
     */
    public Video(int outBr, String teaserUrl, String swfLink, String hlsLevel,
                 int myBr, int status, int seed, String videoLink,
                 Map<String, String> videoSRT, List<String> mp4, List<Resolution> resolution,
                 int teaserShow, String hlsIndex, List<String> hls, int dfNum, boolean interactiveVideo,
                 List<Long> fileSize, String duration, String title, String firstImage, double ratio,
                 String disableHost, Player player, int openDanmu, boolean outflow, Map<String, List<ADMatter>> adMatterMap,
                 String validUrl, int settingType, String enableHost, boolean timeoutFlow, boolean isFromDownload,
                 int fullmp4, List<Long> tsFileSize, String cataTree,
                 long cataId, String hls15XIndex, List<String> hls15X) {

        this.fullmp4=fullmp4;
        this.outBr = outBr;
        this.teaserUrl = teaserUrl;
        this.swfLink = swfLink;
        this.hlsLevel = hlsLevel;
        this.myBr = myBr;
        this.status = status;
        this.seed = seed;
        this.videoLink = videoLink;
        this.videoSRT = videoSRT;
        this.mp4 = mp4;
        this.resolution = resolution;
        this.teaserShow = teaserShow;
        this.hlsIndex = hlsIndex;
        this.hls = hls;
        this.dfNum = dfNum;
        this.interactiveVideo = interactiveVideo;
        this.fileSize = fileSize;
        this.duration = duration;
        this.title = title;
        this.firstImage = firstImage;
        this.ratio = ratio;
        this.disableHost = disableHost;
        this.player = player;
        this.openDanmu = openDanmu;
        this.outflow = outflow;
        this.adMatterMap = adMatterMap;
        this.validUrl = validUrl;
        this.settingType = settingType;
        this.enableHost = enableHost;
        this.timeoutFlow = timeoutFlow;
        this.isFromDownload = isFromDownload;
        this.tsFileSize = tsFileSize;
        this.cataTree = cataTree;
        this.cataId = cataId;
        this.hls15XIndex = hls15XIndex;
        this.hls15X = hls15X;
    }
}
