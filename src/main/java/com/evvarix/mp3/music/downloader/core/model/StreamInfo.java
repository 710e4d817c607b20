package com.evvarix.mp3.music.downloader.core.model;

/**
 * Holder for one stream's details. Every field is a string, including duration and size.
 */
public class StreamInfo {
    private String rawUrl;
    private String title;
    private String videoId;
    private String streamUrl;
    private String duration;
    private String format;
    private String size;
    private String extension;
    private String thumbnailUrl;

    public StreamInfo(){}

    /**
     * The argument order differs from the field order: videoId and thumbnailUrl come before title,
     * and streamUrl comes last.
     */
    public StreamInfo(String rawUrl,String videoId, String thumbnailUrl, String title, String duration, String size, String format, String extension,String streamUrl) {
        this.rawUrl=rawUrl;
        this.videoId=videoId;
        this.thumbnailUrl=thumbnailUrl;
        this.title = title;
        this.duration = duration;
        this.size=size;
        this.format = format;
        this.extension = extension;
        this.streamUrl=streamUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getDuration() {
        return duration;
    }

    public String getFormat() {
        return format;
    }

    // Strips slashes, ampersands, "u0026" and backslashes from the raw url and stores the result.
    public String getCleanUrl(){
        // This overwrites rawUrl itself, so repeated calls return the same cleaned value. A null
        // rawUrl throws here.
        rawUrl=rawUrl.replaceAll("/","");
        rawUrl=rawUrl.replaceAll("&","");
        rawUrl=rawUrl.replaceAll("u0026","");
        // The regex "\\\\" matches one literal backslash.
        rawUrl=rawUrl.replaceAll("\\\\","");
        return rawUrl;
    }
    public String getSize(){
        return size;
    }

    public String getExtension() {
        return extension;
    }
}
