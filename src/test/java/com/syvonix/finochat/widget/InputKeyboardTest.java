package com.syvonix.finochat.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.TextView;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochat.util.RecentEmojiPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The chat input: text, the emoji panel and the "+" panel, and an emoji tapped into the text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class InputKeyboardTest {

    private static GridView firstGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = firstGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void theKeyboardSwitchesPanelsAndInsertsAnEmoji() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        InputKeyboard keyboard = new InputKeyboard(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(keyboard);
        keyboard.setAdapter(RecentEmojiPanel.createEmoticonPanel(keyboard.getEmotionEditText()));
        View plusPanel = new View(activity);
        keyboard.addFuncView(plusPanel);
        shadowOf(Looper.getMainLooper()).idle();
        View emojiPanel = keyboard.findViewById(R.id.view_epv);

        keyboard.findViewById(R.id.btn_add).performClick();
        assertEquals(InputKeyboard.FuncKeyCompanion.getAddFuncKey(), keyboard.getFuncLayout().getCurrentFuncKey());
        assertTrue(plusPanel.isShown());

        keyboard.findViewById(R.id.btn_emoji).performClick();
        assertEquals(InputKeyboard.FuncKeyCompanion.getEmoticonFuncKey(), keyboard.getFuncLayout().getCurrentFuncKey());
        assertTrue(emojiPanel.isShown());
        assertEquals(View.GONE, plusPanel.getVisibility());

        // Tapped again, the emoji button hands input back to the soft keyboard on the text field.
        keyboard.findViewById(R.id.btn_emoji).performClick();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(keyboard.getEmotionEditText().hasFocus());

        GridView grid = firstGrid(emojiPanel);
        assertNotNull(grid);
        View cell = grid.getAdapter().getView(0, null, grid);
        String emoji = firstText(cell).getText().toString();
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(emoji, keyboard.getEmotionEditText().getText().toString());
        assertTrue(keyboard.getBtnSend().isShown());
        assertEquals(View.GONE, keyboard.findViewById(R.id.btn_add).getVisibility());
    }
}
