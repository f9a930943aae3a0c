// Stand-in (working replacement) for the TalkRay ArcVoice SDK: the errors it reports.
package com.talkray.arcvoice;

public enum ArcError {
    INVALID_APP_CREDENTIALS, NOT_REGISTERED, FILE_NOT_FOUND, UNKNOWN_URL, IO_ERROR
}
