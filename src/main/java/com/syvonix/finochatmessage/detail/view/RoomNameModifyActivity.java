/*
 * Lets a room admin rename a room or channel. start() packs the room id and session id into intent
 * extras. onCreate resolves them to a session and room through loadIntentData, and closes the
 * screen if any lookup or the admin check fails. It then prefills the editor with the current
 * name. The menu's complete item runs saveRoomName, which validates the input and sends it through
 * room.updateName. The result comes back to updateCallback, which finishes the screen with
 * RESULT_OK on success and shows a toast on each error.
 */
package com.syvonix.finochatmessage.detail.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.matrix.RoomExtensionsKt;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.TouchUtils;
import com.syvonix.finochatmessage.R;
import com.syvonix.utility.views.ClearableEditText;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;

public class RoomNameModifyActivity extends BaseActivity {

    private Room room;
    /**
     * Display name with any channel '#' removed; it prefills the editor and is the value an
     * unchanged entry is compared against.
     */
    private String currentName;
    private ClearableEditText nameEditText;

    /**
     * Each failed step calls finish() and returns early, so room may still be null afterwards;
     * callers must check isFinishing() before touching the fields.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        String roomId = intent.getStringExtra("EXTRA_ROOM_ID");
        if (TextUtils.isEmpty(roomId)) {
            finish();
            return;
        }

        String sessionId = intent.getStringExtra("EXTRA_ID");
        if (TextUtils.isEmpty(sessionId)) {
            finish();
            return;
        }

        MXSession session = ServiceLocator.getInstance().getSessionManager().getSession(sessionId);
        if (session == null) {
            finish();
            return;
        }

        room = session.getDataHandler().getRoom(roomId);
        if (room == null) {
            finish();
            return;
        }

        // Only admins get past this point, so no view is ever built for other users.
        if (!RoomHelper.isUserPowerAdmin(sessionId, room)) {
            finish();
            return;
        }

        currentName = RoomHelper.getRoomDisplayName(this, session, room, 2);
        // Channel names carry a leading '#', which is shown separately as a prefix
        if (room.getState().isChannel && currentName.startsWith("#")) {
            currentName = currentName.substring(1, currentName.length());
        }
    }

    /**
     * The extra keys written here must match the ones loadIntentData reads, or the new screen
     * closes itself at once.
     */
    public static void start(Context context, String roomId, String sessionId) {
        Intent intent = new Intent(context, RoomNameModifyActivity.class);
        intent.putExtra("EXTRA_ROOM_ID", roomId);
        intent.putExtra("EXTRA_ID", sessionId);
        context.startActivity(intent);
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_room_name_modify));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("修改" + RoomExtensionsKt.roomType(room) + "名称");
        }

        ((TextView) findViewById(R.id.tv_room_name)).setText(RoomExtensionsKt.roomType(room) + "名称");

        nameEditText = (ClearableEditText) findViewById(R.id.edt_modify_room_name);
        nameEditText.setText(currentName);
        // Puts the caret after the prefilled text so typing appends to it.
        nameEditText.setSelection(nameEditText.getText().length());
        // setFilters replaces any filters the layout declared, so these two are the only ones in
        // force.
        nameEditText.setFilters(new InputFilter[]{TouchUtils.lengthFilter(16), TouchUtils.textFilter()});

        // The prefix view stands in for the '#' that loadIntentData strips and saveRoomName adds
        // back.
        if (room.getState().isChannel) {
            findViewById(R.id.channel_prefix).setVisibility(View.VISIBLE);
        }
    }

    private void saveRoomName() {
        // Trimming makes whitespace-only input count as empty, and "  team " compares as "team".
        String newName = nameEditText.getText().toString().trim();
        if (newName.isEmpty()) {
            ToastsKt.toast(this, "请输入" + RoomExtensionsKt.roomType(room) + "名称");
            return;
        }

        // The comparison runs before '#' is added, so for channel "#team" (currentName "team"),
        // entering "team" is rejected.
        if (TextUtils.equals(currentName, newName)) {
            ToastsKt.toast(this, R.string.same_room_name_not_allowed);
            return;
        }

        if (room.getState().isChannel) {
            newName = "#" + newName;
        }

        // The call is asynchronous; the screen stays open until updateCallback receives the
        // outcome.
        room.updateName(newName, updateCallback);
    }

    private final ApiCallback<Void> updateCallback = new ApiCallback<Void>() {
        // Null or empty messages are skipped, which is why onSuccess passing null shows nothing.
        private void showError(String error) {
            if (!TextUtils.isEmpty(error)) {
                Toast.makeText(RoomNameModifyActivity.this, error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSuccess(Void aVoid) {
            showError(null);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onNetworkError(Exception e) {
            showError(e.getLocalizedMessage());
        }

        @Override
        public void onMatrixError(MatrixError matrixError) {
            // Status 400 is mapped to a fixed name-already-exists message; any other status shows
            // the server error's localized message.
            String error = matrixError.mStatus.intValue() == 400 ? "名称已存在" : matrixError.getLocalizedMessage();
            showError(error);
        }

        @Override
        public void onUnexpectedError(Exception e) {
            showError(e.getLocalizedMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_name_modify);

        loadIntentData();
        // Skips initViews when loadIntentData has already closed the screen, since room may be
        // null.
        if (isFinishing()) {
            return;
        }

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // Only the complete item triggers a save; every item, home-up included, still goes on to
        // the superclass handler.
        if (item.getItemId() == R.id.complete) {
            saveRoomName();
        }
        return super.onOptionsItemSelected(item);
    }
}
