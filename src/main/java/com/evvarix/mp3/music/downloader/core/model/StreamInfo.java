package com.evvarix.mp3.music.downloader.core.model;

/**
 * Holder for one stream's details. Every field is a string, including duration and size.
 */
public class StreamInfo {
    private String rawTitle;
    private String description;
    private String videoId;
    private String streamUrl;
    private String duration;
    private String format;
    private String size;
    private String extension;
    private String thumbnailUrl;

    public StreamInfo(){}

    /**
     * The argument order differs from the field order: videoId and thumbnailUrl come before
     * description, and streamUrl comes last.
     */
    public StreamInfo(String rawTitle,String videoId, String thumbnailUrl, String description, String duration, String size, String format, String extension,String streamUrl) {
        this.rawTitle=rawTitle;
        this.videoId=videoId;
        this.thumbnailUrl=thumbnailUrl;
        this.description = description;
        this.duration = duration;
        this.size=size;
        this.format = format;
        this.extension = extension;
        this.streamUrl=streamUrl;
    }

    public String getDescription() {
        return description;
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

    // Strips slashes, ampersands, "u0026" and backslashes from the raw title and stores the result.
    public String getCleanTitle(){
        // This overwrites rawTitle itself, so repeated calls return the same cleaned value. A null
        // rawTitle throws here.
        rawTitle=rawTitle.replaceAll("/","");
        rawTitle=rawTitle.replaceAll("&","");
        rawTitle=rawTitle.replaceAll("u0026","");
        // The regex "\\\\" matches one literal backslash.
        rawTitle=rawTitle.replaceAll("\\\\","");
        return rawTitle;
    }
    public String getSize(){
        return size;
    }

    public String getExtension() {
        return extension;
    }
}
