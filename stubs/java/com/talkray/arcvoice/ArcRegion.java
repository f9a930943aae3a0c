// Stand-in (working replacement) for the TalkRay ArcVoice SDK: the voice server regions.
package com.talkray.arcvoice;

public enum ArcRegion {
    BEIJING
}
