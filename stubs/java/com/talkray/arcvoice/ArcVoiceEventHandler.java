// Stand-in (working replacement) for the TalkRay ArcVoice SDK: hears the outcome of registering.
package com.talkray.arcvoice;

public interface ArcVoiceEventHandler {
    void onRegister();

    void onError(ArcError error);
}
