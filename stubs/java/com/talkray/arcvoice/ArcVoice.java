// Stand-in (working replacement) for the TalkRay ArcVoice SDK: registers an app and uploads/downloads audio
// files against a local folder that stands for the voice server; the work runs on one background thread and
// the handlers hear the outcome on the main thread.
package com.talkray.arcvoice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ArcVoice {
    /** The folder standing for the voice server: one subfolder per region and app. */
    private static final File SERVER = new File(System.getProperty("java.io.tmpdir"), "arcvoice-server");

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "arcvoice");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String userId;
    private final File folder;
    private final String urlPrefix;
    private final ArcVoiceEventHandler eventHandler;
    private final ArcMessagingEventHandler messagingHandler;
    private boolean registered; // touched only on the worker thread

    private ArcVoice(String appId, ArcRegion region, String userId, ArcVoiceEventHandler eventHandler,
            ArcMessagingEventHandler messagingHandler) {
        this.userId = userId;
        String place = region.name().toLowerCase() + "/" + appId;
        this.folder = new File(SERVER, place);
        this.urlPrefix = "arcvoice://" + place + "/";
        this.eventHandler = eventHandler;
        this.messagingHandler = messagingHandler;
    }

    /** Registers the app and user; the event handler hears onRegister, or onError when the app id or key is empty. */
    public static ArcVoice getInstance(Context context, String appId, final String appKey, ArcRegion region,
            String userId, ArcVoiceEventHandler eventHandler, String audioFileDirectory,
            ArcMessagingEventHandler messagingHandler) {
        final ArcVoice voice = new ArcVoice(appId, region, userId, eventHandler, messagingHandler);
        final boolean credentials = appId != null && appId.length() > 0 && appKey != null && appKey.length() > 0;
        WORKER.execute(new Runnable() {
            public void run() {
                voice.registered = credentials;
                voice.main.post(new Runnable() {
                    public void run() {
                        if (credentials) {
                            voice.eventHandler.onRegister();
                        } else {
                            voice.eventHandler.onError(ArcError.INVALID_APP_CREDENTIALS);
                        }
                    }
                });
            }
        });
        return voice;
    }

    /** Copies the file to the server; the messaging handler hears the address it got there. */
    public void uploadArcAudioFile(final String localFile) {
        WORKER.execute(new Runnable() {
            public void run() {
                File from = new File(localFile);
                ArcError error = !registered ? ArcError.NOT_REGISTERED
                        : !from.isFile() ? ArcError.FILE_NOT_FOUND : null;
                String url = null;
                if (error == null) {
                    try {
                        folder.mkdirs();
                        File stored = File.createTempFile(userId + "-", "-" + from.getName(), folder);
                        Files.copy(from.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        url = urlPrefix + stored.getName();
                    } catch (IOException e) {
                        error = ArcError.IO_ERROR;
                    }
                }
                final ArcError failure = error;
                final String address = url;
                main.post(new Runnable() {
                    public void run() {
                        if (failure == null) {
                            messagingHandler.onAudioFileUploadSuccess(address, localFile);
                        } else {
                            messagingHandler.onAudioFileUploadFailure(localFile, failure);
                        }
                    }
                });
            }
        });
    }

    /** Copies the file at the address back to the path asked; an address the server doesn't hold fails. */
    public void downloadArcAudioFile(final String url, final String localFile) {
        WORKER.execute(new Runnable() {
            public void run() {
                File stored = url.startsWith(urlPrefix) ? new File(folder, url.substring(urlPrefix.length())) : null;
                ArcError error = !registered ? ArcError.NOT_REGISTERED
                        : stored == null || !stored.isFile() ? ArcError.UNKNOWN_URL : null;
                Exception exception = error == null ? null : new FileNotFoundException(url);
                if (error == null) {
                    try {
                        Files.copy(stored.toPath(), new File(localFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        error = ArcError.IO_ERROR;
                        exception = e;
                    }
                }
                final ArcError failure = error;
                final Exception cause = exception;
                main.post(new Runnable() {
                    public void run() {
                        if (failure == null) {
                            messagingHandler.onAudioFileDownloadSuccess(url, localFile);
                        } else {
                            messagingHandler.onAudioFileDownloadFailure(url, localFile, failure, cause);
                        }
                    }
                });
            }
        });
    }
}
