/*
 * Mirrors IME input typed into this field onto a remote session through a Listener.
 * onCreateInputConnection wraps the framework connection, and each wrapped call reports to the
 * listener first, then passes the original arguments on so the local text still changes. Two
 * fields, shared by the wrapper and the helpers, track the composing text that the remote side
 * holds but has not committed. Composing updates replace that text by deleting and resending it,
 * commits send only the part not yet sent, and deletes shrink it first. With no listener set,
 * nothing is sent, but commits still reset the tracking.
 */
package com.prilara.app.ui.remoteplay;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 专用于远控会话的输入框，自行维护组合文本差异，把输入法的组合、上屏与删除同步到远端。
 */
public class RemotePlayImeEditText extends AppCompatEditText {

    /**
     * Receives every remote edit: text to send, or a count of characters to delete backward;
     * composing, commits, Enter and Backspace are all expressed with these two calls.
     */
    public interface Listener {
        void onSendText(String text);

        void onDeleteBackward(int count);
    }

    /**
     * Number of composing characters already sent remotely; the next composing update deletes
     * exactly this many before resending.
     */
    private int remoteComposingLen = 0;
    /**
     * Composing string that was last sent, used to skip duplicate updates and to find the unsent
     * suffix of a commit.
     */
    private String lastComposingText = "";
    private Listener listener;

    public RemotePlayImeEditText(Context context) {
        super(context);
    }

    public RemotePlayImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemotePlayImeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImeListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Drops the tracking without sending deletes, so text already sent stays on the remote side.
     */
    public void resetRemoteSyncState() {
        remoteComposingLen = 0;
        lastComposingText = "";
    }

    /**
     * Removes the remote copy with one backward delete of its full length; the tracking clears
     * even when no listener is set.
     */
    private void clearRemoteComposing() {
        if (listener != null && remoteComposingLen > 0) {
            listener.onDeleteBackward(remoteComposingLen);
        }
        remoteComposingLen = 0;
        lastComposingText = "";
    }

    /**
     * Delete-then-resend: composing "ni" then "nih" sends delete 2, then "nih", leaving length 3.
     * Identical text returns early, and empty text only deletes.
     */
    private void pushRemoteComposing(CharSequence text) {
        String newText = text != null ? text.toString() : "";
        if (newText.equals(lastComposingText)) {
            return;
        }
        clearRemoteComposing();
        if (listener != null && !newText.isEmpty()) {
            listener.onSendText(newText);
            remoteComposingLen = newText.length();
            lastComposingText = newText;
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        if (editorInfo != null) {
            // Set after super has filled editorInfo, so the keyboard always gets multi-line text
            // without fullscreen or extract UI, whatever the layout asked for.
            editorInfo.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            editorInfo.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN |
                    EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        }
        if (ic == null) {
            return null;
        }
        return new InputConnectionWrapper(ic, false) {
            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition) {
                pushRemoteComposing(text);
                return super.setComposingText(text, newCursorPosition);
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                if (listener != null) {
                    String committed = text != null ? text.toString() : "";
                    if (committed.isEmpty()) {
                        clearRemoteComposing();
                    } else if (remoteComposingLen > 0 && committed.startsWith(lastComposingText)) {
                        String extra = committed.substring(lastComposingText.length());
                        if (!extra.isEmpty()) {
                            listener.onSendText(extra);
                        }
                    } else {
                        clearRemoteComposing();
                        listener.onSendText(committed);
                    }
                }
                // Any commit ends composing, so the tracking resets even without a listener.
                remoteComposingLen = 0;
                lastComposingText = "";
                return super.commitText(text, newCursorPosition);
            }

            @Override
            public boolean finishComposingText() {
                // Finishing leaves the composing text on the remote side as final text; only the
                // tracking is dropped, so the next update will not delete it.
                remoteComposingLen = 0;
                lastComposingText = "";
                return super.finishComposingText();
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                int localBefore = beforeLength;
                if (beforeLength > 0 && listener != null) {
                    // Deletes consume the remote composing text first: beforeLength 5 with 3
                    // composing characters sends delete 3, then delete 2. afterLength is never
                    // sent remotely.
                    int fromComposing = Math.min(beforeLength, remoteComposingLen);
                    if (fromComposing > 0) {
                        listener.onDeleteBackward(fromComposing);
                        remoteComposingLen -= fromComposing;
                        beforeLength -= fromComposing;
                    }
                    if (beforeLength > 0) {
                        listener.onDeleteBackward(beforeLength);
                    }
                }
                // The local editable gets the original count, saved before beforeLength was
                // reduced.
                return super.deleteSurroundingText(localBefore, afterLength);
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
                    int code = event.getKeyCode();
                    if (code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        resetRemoteSyncState();
                        // Enter is consumed here and never reaches the local field; the remote
                        // side gets a newline.
                        listener.onSendText("\n");
                        return true;
                    }
                    if (code == KeyEvent.KEYCODE_DEL) {
                        // Both branches send one delete; this one also shrinks the tracked length,
                        // so a later replace deletes one fewer.
                        if (remoteComposingLen > 0) {
                            listener.onDeleteBackward(1);
                            remoteComposingLen = Math.max(0, remoteComposingLen - 1);
                        } else {
                            listener.onDeleteBackward(1);
                        }
                        return super.sendKeyEvent(event);
                    }
                }
                return super.sendKeyEvent(event);
            }
        };
    }
}
