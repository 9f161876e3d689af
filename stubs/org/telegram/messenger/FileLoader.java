/*
 * Stand-in for the messenger framework's file loader: file names and paths of attachments, and
 * loads that fetch a file's bytes from the messenger-server stand-in (TL_upload_getFile through
 * ConnectionsManager), write them to the attachment's path and post FileDidLoaded with
 * (file name, File), or FileDidFailedLoad with (file name, 0), on the UI thread.
 */
package org.telegram.messenger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class FileLoader {

    public static final int MEDIA_DIR_IMAGE = 0;
    public static final int MEDIA_DIR_AUDIO = 1;
    public static final int MEDIA_DIR_VIDEO = 2;
    public static final int MEDIA_DIR_DOCUMENT = 3;
    public static final int MEDIA_DIR_CACHE = 4;
    private static final String[] DIR_NAMES = {"images", "audio", "video", "documents", "cache"};

    private static FileLoader Instance;
    private final Object context = ApplicationLoader.applicationContext;
    /** File name to the mark of its running load; a cancelled load's mark is gone. */
    private final ConcurrentHashMap<String, Object> loading = new ConcurrentHashMap<>();

    public static FileLoader getInstance() {
        synchronized (FileLoader.class) {
            if (Instance == null || Instance.context != ApplicationLoader.applicationContext) {
                Instance = new FileLoader();
            }
            return Instance;
        }
    }

    /** The folder of a media type (0 images, 1 audio, 2 video, 3 documents, 4 cache) under the files dir. */
    public File getDirectory(int type) {
        File dir = new File(ApplicationLoader.applicationContext.getFilesDir(), DIR_NAMES[type]);
        dir.mkdirs();
        return dir;
    }

    /** The object a media or web page downloads: its document, or its photo's size closest to the screen. */
    private static TLObject target(TLObject attach) {
        if (attach instanceof TLRPC.MessageMedia) {
            TLRPC.MessageMedia media = (TLRPC.MessageMedia) attach;
            if (media.document != null) {
                return media.document;
            }
            if (media.webpage != null && (media.webpage.document != null || media.webpage.photo != null)) {
                return target(media.webpage);
            }
            return media.photo != null ? getClosestPhotoSizeWithSize(media.photo.sizes, AndroidUtilities.getPhotoSize()) : null;
        }
        if (attach instanceof TLRPC.WebPage) {
            TLRPC.WebPage page = (TLRPC.WebPage) attach;
            if (page.document != null) {
                return page.document;
            }
            return page.photo != null ? getClosestPhotoSizeWithSize(page.photo.sizes, AndroidUtilities.getPhotoSize()) : null;
        }
        return attach;
    }

    public static String getAttachFileName(TLObject attach) {
        return getAttachFileName(attach, null);
    }

    public static String getAttachFileName(TLObject attach, String ext) {
        attach = target(attach);
        if (attach instanceof TLRPC.Document) {
            TLRPC.Document document = (TLRPC.Document) attach;
            String name = document.file_name;
            int dot = name != null ? name.lastIndexOf('.') : -1;
            return document.id + "." + (dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "dat");
        } else if (attach instanceof TLRPC.PhotoSize) {
            return ((TLRPC.PhotoSize) attach).location != null ? getAttachFileName(((TLRPC.PhotoSize) attach).location, ext) : "";
        } else if (attach instanceof TLRPC.FileLocation) {
            TLRPC.FileLocation location = (TLRPC.FileLocation) attach;
            return location.volume_id + "_" + location.local_id + "." + (ext != null ? ext : "jpg");
        }
        return "";
    }

    public static File getPathToAttach(TLObject attach) {
        return getPathToAttach(attach, null, false);
    }

    /** The attachment's file in its type's folder (the cache folder for a FileLocation, or when forceCache). */
    public static File getPathToAttach(TLObject attach, String ext, boolean forceCache) {
        attach = target(attach);
        int type;
        if (attach instanceof TLRPC.Document) {
            String mime = ((TLRPC.Document) attach).mime_type != null ? ((TLRPC.Document) attach).mime_type : "";
            type = mime.startsWith("audio/") ? MEDIA_DIR_AUDIO : mime.startsWith("video/") ? MEDIA_DIR_VIDEO : MEDIA_DIR_DOCUMENT;
        } else if (attach instanceof TLRPC.PhotoSize) {
            type = MEDIA_DIR_IMAGE;
        } else if (attach instanceof TLRPC.FileLocation) {
            type = MEDIA_DIR_CACHE;
        } else {
            return null;
        }
        return new File(getInstance().getDirectory(forceCache ? MEDIA_DIR_CACHE : type), getAttachFileName(attach, ext));
    }

    /** The size whose larger side is closest to side; null for no sizes. */
    public static TLRPC.PhotoSize getClosestPhotoSizeWithSize(ArrayList<TLRPC.PhotoSize> sizes, int side) {
        TLRPC.PhotoSize closest = null;
        if (sizes != null) {
            for (TLRPC.PhotoSize size : sizes) {
                if (size != null && (closest == null || Math.abs(Math.max(size.w, size.h) - side) < Math.abs(Math.max(closest.w, closest.h) - side))) {
                    closest = size;
                }
            }
        }
        return closest;
    }

    public void loadFile(TLRPC.PhotoSize photo, String ext, boolean cacheOnly) {
        TLRPC.TL_upload_getFile req = new TLRPC.TL_upload_getFile();
        req.location = photo.location;
        load(req, getAttachFileName(photo, ext), getPathToAttach(photo, ext, cacheOnly));
    }

    public void loadFile(TLRPC.Document document, boolean force, boolean cacheOnly) {
        TLRPC.TL_upload_getFile req = new TLRPC.TL_upload_getFile();
        req.document = document;
        load(req, getAttachFileName(document), getPathToAttach(document, null, cacheOnly));
    }

    public void loadFile(TLRPC.FileLocation location, String ext, int size, boolean cacheOnly) {
        TLRPC.TL_upload_getFile req = new TLRPC.TL_upload_getFile();
        req.location = location;
        load(req, getAttachFileName(location, ext), getPathToAttach(location, ext, cacheOnly));
    }

    public void cancelLoadFile(TLRPC.PhotoSize photo) {
        loading.remove(getAttachFileName(photo));
    }

    public void cancelLoadFile(TLRPC.Document document) {
        loading.remove(getAttachFileName(document));
    }

    private void load(TLRPC.TL_upload_getFile req, final String fileName, final File file) {
        final Object mark = new Object();
        loading.put(fileName, mark);
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (!loading.remove(fileName, mark)) {
                    return;
                }
                boolean loaded = false;
                if (error == null) {
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        out.write(((TLRPC.TL_upload_file) response).bytes);
                        out.close();
                        loaded = true;
                    } catch (Exception e) {
                        FileLog.e("tmessages", e);
                    }
                }
                final boolean success = loaded;
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.FileDidLoaded, fileName, file);
                        } else {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.FileDidFailedLoad, fileName, 0);
                        }
                    }
                });
            }
        });
    }
}
