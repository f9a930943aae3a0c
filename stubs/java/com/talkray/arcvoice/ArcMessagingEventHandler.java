// Stand-in (working replacement) for the TalkRay ArcVoice SDK: hears the outcome of uploads and downloads.
package com.talkray.arcvoice;

public interface ArcMessagingEventHandler {
    void onAudioFileUploadSuccess(String urlPath, String fromFile);

    void onAudioFileUploadFailure(String path, ArcError error);

    void onAudioFileDownloadSuccess(String fromUrl, String toFile);

    void onAudioFileDownloadFailure(String fromUrl, String downloadFile, ArcError error, Exception exception);
}
