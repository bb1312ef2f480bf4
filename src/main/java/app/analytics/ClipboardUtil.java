/*
 * Reads the text of the first item on the primary clipboard and delivers it through a callback,
 * and can clear the clipboard. On API 29 and later, an empty read is not reported at once.
 * Instead, ClipPollTask is posted on the main looper and reposts itself with growing delays,
 * keeping its own attempt count. In that case the callback fires later on the main thread rather
 * than before readClipboard returns. Callers must handle three results: null for no readable text,
 * "" when polling gives up, and the text itself.
 */
package app.analytics;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

/**
 * 剪贴板读取工具类。
 */
public final class ClipboardUtil {

    /** 读取结果回调。 */
    public interface ClipTextCallback {
        void onResult(String text);
    }

    /**
     * 读取剪贴板，结果通过回调返回。
     * API 29+ 读不到内容时在主线程延迟重试，最多 4 次（20/40/60/80ms），
     * 仍然失败则回调空字符串。
     */
    public static void readClipboard(Context context, ClipTextCallback callback) {
        String result = null;
        try {
            // HONEYCOMB is API 11. Below it, nothing is read and the callback receives null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = cm != null ? cm.getPrimaryClip() : null;
                // Deferral happens only when no clip is available on API 29 or later. On older
                // versions a missing clip goes through textOf and reports null straight away.
                if (clipData == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Handler handler = new Handler(context.getMainLooper());
                    handler.postDelayed(new ClipPollTask(context, handler, callback), 20L);
                    return;
                }
                result = textOf(clipData);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        callback.onResult(result);
    }

    /**
     * Looks only at the first item. It returns null for null data, for zero items, or for an item
     * with no text, such as one holding only an intent or a URI.
     */
    public static String textOf(ClipData clipData) {
        CharSequence seq = null;
        if (clipData != null && clipData.getItemCount() > 0) {
            seq = clipData.getItemAt(0).getText();
        }
        return seq != null ? seq.toString() : null;
    }

    public static final class ClipPollTask implements Runnable {
        public Handler handler;
        public Context context;
        public ClipTextCallback callback;
        /**
         * Counts failed polls. It decides both the next delay and when to stop.
         */
        public int attempts = 0;

        public ClipPollTask(Context context, Handler handler, ClipTextCallback callback) {
            this.handler = handler;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public final void run() {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = cm != null ? cm.getPrimaryClip() : null;
            if (clipData != null) {
                String text = textOf(clipData);
                callback.onResult(text);
                return;
            }
            // Trace: readClipboard fails, then posts at 20ms. Run 1 fails, attempts becomes 1,
            // next post at 40ms. Run 2 gives 2 and 60ms. Run 3 gives 3 and 80ms. Run 4 makes
            // attempts 4, which is not below 4, so "" is reported. A clip that appears but holds
            // no text reports null instead.
            if (++attempts < 4) {
                handler.postDelayed(this, attempts * 20L + 20L);
            } else {
                // 剪贴板仍不可读，回调空字符串
                callback.onResult("");
            }
        }
    }

    /** 清空剪贴板。 */
    public static void clearClipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with an empty plain-text clip instead of removing it, so later
        // reads see an item whose text is "".
        cm.setPrimaryClip(ClipData.newPlainText(null, ""));
    }
}
