// Stand-in (working replacement) for the TalkRay ArcVoice SDK: an audio message received from another user.
package com.talkray.arcvoice;

import java.io.File;

public class ArcAudioMessage {
    private final String filePath;
    private final String senderId;

    public ArcAudioMessage(String filePath, String senderId) {
        this.filePath = filePath;
        this.senderId = senderId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSenderId() {
        return senderId;
    }

    public long getLength() {
        return new File(filePath).length();
    }
}
