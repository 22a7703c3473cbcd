/*
 * Shows a room's members in an alphabetically sectioned list and, depending on a page type passed
 * in the launch intent, lets the user open a member's profile, return picked members to the
 * caller, kick members, or hand over the room's top power level. onCreate runs parseIntent, which
 * finishes the page when the session or room can't be resolved, then initViews, then loadMembers,
 * which filters the room's active members off the main thread and adds them to allMembers and
 * filteredMembers. refreshList sorts the shown list, feeds the adapter and side bar, and binds the
 * side-bar, scroll and search listeners. Typed text passes through a debounced subject back into
 * filterMembers. The adapter reports taps through the MemberActionListener callbacks, and the
 * bottom selection strip holds the chosen ids for the confirm button.
 */
package com.syvonix.finochatmessage.detail.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jakewharton.rxbinding2.support.v7.widget.RecyclerViewScrollEvent;
import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerView;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.room.detail.adapter.RoomMemberAdapter;
import com.syvonix.finochat.modules.room.detail.holder.RoomMemberItem;
import com.syvonix.finochat.modules.room.detail.tools.MemberComparator;
import com.syvonix.finochat.modules.room.detail.tools.PromptDialogFragment;
import com.syvonix.finochat.repository.event.EmptyEvent;
import com.syvonix.finochat.repository.event.RxBus;
import com.syvonix.finochat.repository.matrix.RoomExtensionsKt;
import com.syvonix.finochat.repository.matrix.RoomUtilsKt;
import com.syvonix.finochat.services.ICallsManager;
import com.syvonix.finochat.services.IFriendInfoManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.TextUtilsKt;
import com.syvonix.finochat.modules.room.detail.tools.SideBar;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.detail.adapter.MemberListAdapter;
import com.syvonix.utility.views.ClearableEditText;

import kotlin.collections.SetsKt;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jetbrains.anko.ToastsKt;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.PowerLevels;
import org.gallarel.androidsdk.rest.model.RoomMember;

/**
 * 显示房间成员的Activity
 *
 * 可以支持显示房间成员,多人选择等多种场景
 */
@SuppressWarnings({"unused"})
public class RoomMembersActivity extends BaseActivity
    implements MemberListAdapter.MemberActionListener {

  // Floating section header above the list. It shows the first letter of the topmost visible
  // section, and its top margin goes negative to push it up as the next section reaches it.
  private TextView catalogView;

  private Room room;
  private MXSession session;
  // Every member that passed isMemberShown. Searches always filter from this list.
  private List<RoomMemberItem> allMembers = new ArrayList<>();
  // The list currently shown. It is null until parseIntent reaches its end, and it becomes the
  // same object as allMembers after an empty search.
  private List<RoomMemberItem> filteredMembers;
  private MemberListAdapter membersAdapter;
  // Created only by initSelectList when needsSelectList() is true, so it stays null on other page
  // types until enterMultiSelect runs.
  private RoomMemberAdapter selectAdapter;
  // First visible position at the previous updateCatalog call. It starts at 0, and the header text
  // is only reset when this changes.
  private int lastFirstPosition;
  // Set only by enterMultiSelect. On the multi-select page it turns on the selection strip and
  // removes the menu entry.
  private boolean multiSelectMode;

  private TextView noMatchView;

  private Button confirmButton;
  private SideBar sideBar;
  private int pageType;
  private ClearableEditText searchEdit;

  private RecyclerView membersList;
  // Defaults to invite and join. It is handed to MemberListAdapter; isMemberShown does its own
  // membership checks.
  private Set<String> allowedMemberships = SetsKt.mutableSetOf(RoomMember.MEMBERSHIP_INVITE, RoomMember.MEMBERSHIP_JOIN);

  // Each failure path calls finish() and returns early, leaving later fields unset. onCreate
  // checks isFinishing() right after this, so initViews never runs on a half-filled state. The
  // session must be found before the room can be looked up through it.
  private void parseIntent() {
    Intent intent = getIntent();

    if (intent == null) {
      finish();
      return;
    }

    String idExtra = intent.getStringExtra(EXTRA_ROOM_ID);
    if (TextUtils.isEmpty(idExtra)) {
      finish();
      return;
    }

    session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
    if (session == null) {
      finish();
      return;
    }

    room = session.getDataHandler().getRoom(idExtra);

    if (room == null) {
      finish();
      return;
    }

    // A missing extra means the plain listing page.
    pageType = intent.getIntExtra(EXTRA_PAGE_TYPE, PAGE_TYPE_LIST_ROOM_MEMBERS);

    List<String> allowedMemberStrings = intent.getStringArrayListExtra(EXTRA_ALLOWED_MEMBER_SHIPS);
    // A null or empty list keeps the defaults. Any other list replaces them rather than adding to
    // them.
    if (allowedMemberStrings != null && !allowedMemberStrings.isEmpty()) {
      allowedMemberships.clear();
      allowedMemberships.addAll(allowedMemberStrings);
    }

    filteredMembers = new ArrayList<>();
  }

  private static final String EXTRA_ROOM_ID = "EXTRA_ROOM_ID";

  private static final String EXTRA_PAGE_TYPE = "EXTRA_PAGE_TYPE";

  public static final String EXTRA_ALLOWED_MEMBER_SHIPS = "EXTRA_ALLOWED_MEMBER_SHIPS";

  private static final String EXTRA_TITLE = "EXTRA_TITLE";

  public static final String RESULT_ID_LIST = "RESULT_ID_LIST";

  public static final String RESULT_NAME_LIST = "RESULT_NAME_LIST";

  public static final int PAGE_TYPE_LIST_ROOM_MEMBERS = 1;

  public static final int PAGE_TYPE_TRANSFER_OWNER = 2;

  public static final int PAGE_TYPE_MULTI_SELECT_MEMBERS = 3;

  private static final int PAGE_TYPE_REMOVE_MEMBERS = 4;

  public static final int PAGE_TYPE_MULTI_EDIT_MEMBERS = 5;

  public static final int PAGE_TYPE_MEMBER_MESSAGES = 6;

  // Launches for a result. Selection pages return RESULT_ID_LIST and RESULT_NAME_LIST; kicks and
  // transfers return RESULT_OK with no data.
  public static void start(Activity activity, String title, String roomId, int pageType, ArrayList<String> allowedMemberShips, int requestCode) {
    Intent intent = new Intent(activity, RoomMembersActivity.class);
    intent.putExtra(EXTRA_TITLE, title);
    intent.putExtra(EXTRA_ROOM_ID, roomId);
    intent.putExtra(EXTRA_PAGE_TYPE, pageType);
    intent.putExtra(EXTRA_ALLOWED_MEMBER_SHIPS, allowedMemberShips);
    activity.startActivityForResult(intent, requestCode);
  }

  @SuppressWarnings("unused")
  public static void startForRoom(Context context, String roomId, int pageType) {
    startWithTitle(context, roomId, null, pageType);
  }

  // Launches without expecting a result. A null or empty title falls back to the room-type title
  // built in initViews.
  public static void startWithTitle(Context context, String roomId, String title, int pageType) {
    context.startActivity(
        new Intent(context, RoomMembersActivity.class).putExtra(EXTRA_ROOM_ID, roomId)
            .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_PAGE_TYPE, pageType));
  }

  // Example: row 5 is the first visible row, in section B, and row 6 starts C, so nextSecPosition
  // 6 equals 5 + 1. With a header 40 px tall and row 5's bottom at 25, topMargin becomes 25 - 40 =
  // -15, and the header slides up 15 px. Lists of zero or one row are skipped.
  private void updateCatalog(RecyclerView view) {
    if (filteredMembers.size() <= 1) {
      return;
    }
    LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
    int position = layoutManager.findFirstVisibleItemPosition();
    if (position < 0) {
      return;
    }
    int section = membersAdapter.getSectionLetter(position);
    int nextSection = membersAdapter.getSectionLetter(position + 1);
    int nextSecPosition = membersAdapter.findPositionForLetter(nextSection);
    // Margin and text are reset only when the top row changes, not on every scrolled pixel.
    if (position != lastFirstPosition) {
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) catalogView.getLayoutParams();
      params.topMargin = 0;
      catalogView.setLayoutParams(params);
      if (membersAdapter.members.size() > 0) {
        // The text comes from the first row of the current section, found through
        // findPositionForLetter.
        catalogView.setText(membersAdapter.members.get(membersAdapter.findPositionForLetter(section)).getFirstLetter());
      }
    }

    if (nextSecPosition == position + 1) {
      View childView = view.getChildAt(0);
      if (childView != null) {
        int titleHeight = catalogView.getHeight();
        int bottom = childView.getBottom();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) catalogView.getLayoutParams();

        // Once the row's bottom clears the header height, the margin goes back to 0, and only if
        // it had changed, to avoid a needless layout pass.
        if (bottom < titleHeight) {
          params.topMargin = bottom - titleHeight;
          catalogView.setLayoutParams(params);
        } else if (params.topMargin != 0) {
          params.topMargin = 0;
          catalogView.setLayoutParams(params);
        }
      }
    }

    lastFirstPosition = position;
  }

  private void onScrollEvent(RecyclerViewScrollEvent it) throws Exception {
    updateCatalog(it.view());
  }

  // Called on the main thread for each loaded item. Both lists grow together, so the first display
  // and later searches start from the same members.
  private void addMember(RoomMemberItem item) throws Exception {
    filteredMembers.add(item);
    allMembers.add(item);
  }

  // The multi-select and multi-edit pages return the selected ids as the result. Every other page
  // with a strip kicks each selected id.
  private void onConfirmClick(Object it) throws Exception {
    if (pageType == PAGE_TYPE_MULTI_SELECT_MEMBERS || pageType == PAGE_TYPE_MULTI_EDIT_MEMBERS) {
      kickMembersByIds(selectAdapter.getItems());
    } else {
      kickMembers(selectAdapter.getItems());
    }
  }

  // Refuses unless hasHigherPowerLevel passes for the own user over the target. The calls manager
  // is notified before the kick request is sent, so the notification goes out whatever the
  // request's outcome. Failures are only logged, and the selection stays as it was.
  private void kickMember(final String userId) {
    if (!RoomUtilsKt.hasHigherPowerLevel(room, session.getMyUserId(), userId)) {
      ToastsKt.toast(this, R.string.you_have_no_permission_do_this_operation);
      return;
    }

    ICallsManager service = ServiceLocator.getInstance().getCallsManager();
    if (service != null) {
      service.notifyMemberKicked(room.getRoomId(), userId);
    }

    room.kick(userId, new ApiCallback() {
      private void logError(String message) {
        AppLogger.logVerbose("RoomMembersActivity", message);
      }

      // On success the id leaves both adapters. Once the strip is empty, the page returns
      // RESULT_OK and finishes.
      public void onKicked(Void v) {
        selectAdapter.removeItem(userId);
        membersAdapter.removeMember(userId);

        if (selectAdapter.getItemCount() == 0) {
          setResult(Activity.RESULT_OK);
          finish();
        }
      }

      @Override
      public void onMatrixError(MatrixError e) {
        logError(e.getLocalizedMessage());
      }

      @Override
      public void onNetworkError(Exception e) {
        logError(e.getLocalizedMessage());
      }

      @Override
      public void onSuccess(Object o) {
        onKicked((Void) o);
      }

      @Override
      public void onUnexpectedError(Exception e) {
        logError(e.getLocalizedMessage());
      }
    });
  }

  private void deselectMember(String it, int position) {
    selectAdapter.removeItem(it);
    for (RoomMemberItem item : membersAdapter.members) {
      if (item.getVisible() && item.getRoomMember().getUserId().equals(it)) {
        item.setVisible(false);
        membersAdapter.notifyDataSetChanged();
        break;
      }
    }
  }

  // Error handler for kickMembersByIds. After an error the completion action never runs, so no
  // result is returned.
  private static void ignoreError(Throwable t) throws Exception {

  }

  // A null or empty list emits nothing. Each id then gets its own kick request.
  @SuppressWarnings("CheckReturnValue")
  private void kickMembers(List<String> list) {
    Observable.just(list)
        .compose(bindToLifecycle())
        .filter(it -> isNotEmpty(it))
        .flatMap(Observable::fromIterable)
        .subscribe(it -> kickMember(it));
  }

  // "@all" is appended after any matched members, with a localized name, only when it was
  // requested.
  private void returnSelection(List<String> list, ArrayList<String> idList,
      ArrayList<String> nameList) throws Exception {
    if (list.contains("@all")) {
      idList.add("@all");
      nameList.add(getString(R.string.at_all));
    }
    Intent data = new Intent();
    data.putStringArrayListExtra(RESULT_ID_LIST, idList);
    data.putStringArrayListExtra(RESULT_NAME_LIST, nameList);
    setResult(Activity.RESULT_OK, data);
    finish();
  }

  private void collectMember(ArrayList<String> idList, ArrayList<String> nameList,
      RoomMemberItem it) throws Exception {
    idList.add(it.getRoomMember().getUserId());
    nameList.add(it.getRoomMember().getName(room.getDataHandler()));
  }

  // The own user appears only on the list and member-messages pages. Everyone else is judged by
  // page type, and an unknown page type shows no one.
  private boolean isMemberShown(RoomMember member) {
    String userId = member.getUserId();
    if (TextUtils.equals(session.getMyUserId(), userId)) {
      return pageType == PAGE_TYPE_LIST_ROOM_MEMBERS
          || pageType == PAGE_TYPE_MEMBER_MESSAGES;
    }

    // List members that should be shown on this page type.
    if (pageType == PAGE_TYPE_LIST_ROOM_MEMBERS) {
      // The list page shows joined and invited members.
      return TextUtils.equals(member.membership, RoomMember.MEMBERSHIP_JOIN)
          || TextUtils.equals(member.membership,
          RoomMember.MEMBERSHIP_INVITE);
    } else if (pageType == PAGE_TYPE_TRANSFER_OWNER) {
      // The transfer page shows joined users only. It also drops empty ids and any id
      // containing "-bot", compared case-insensitively.
      return TextUtils.equals(member.membership, RoomMember.MEMBERSHIP_JOIN)
          && !TextUtils.isEmpty(userId)
          && !userId.toLowerCase().contains("-bot");
    } else if (pageType == PAGE_TYPE_REMOVE_MEMBERS
        || pageType == PAGE_TYPE_MULTI_EDIT_MEMBERS) {
      // The remove and edit pages use the same membership rule as the list page.
      return TextUtils.equals(member.membership, RoomMember.MEMBERSHIP_JOIN)
          || TextUtils.equals(member.membership, RoomMember.MEMBERSHIP_INVITE);
    } else if (pageType == PAGE_TYPE_MULTI_SELECT_MEMBERS
        || pageType == PAGE_TYPE_MEMBER_MESSAGES) {
      // The multi-select and member-messages pages show joined members only.
      return TextUtils.equals(member.membership, RoomMember.MEMBERSHIP_JOIN);
    }

    return false;
  }

  // Each item carries the member's current power level from the room state. It runs inside
  // loadMembers' map, so it executes on the IO scheduler.
  private RoomMemberItem toMemberItem(RoomMember member) {
    PowerLevels powerLevels = room.getState().getPowerLevels();
    return new RoomMemberItem(room,
        member,
        powerLevels.getUserPowerLevel(member.getUserId()),
        false,
        ""
    );
  }

  // The default title is the room type plus a fixed suffix; a non-empty title extra replaces it.
  @SuppressLint("CheckResult") private void initViews() {
    //init toolbar
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_room_members);
    setSupportActionBar(toolbar);
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true);
      String roomName = RoomExtensionsKt.roomType(room);
      supportActionBar.setTitle(roomName + "成员");
      String title = getIntent().getStringExtra(EXTRA_TITLE);
      if (!TextUtils.isEmpty(title)) {
        supportActionBar.setTitle(title);
      }
    }
    //init members list
    membersAdapter = new MemberListAdapter(this, pageType, allowedMemberships, room);
    membersAdapter.setListener(this);
    membersList = (RecyclerView) findViewById(R.id.rv_room_members);
    LinearLayoutManager manager = new LinearLayoutManager(this);
    membersList.setLayoutManager(manager);
    membersList.setAdapter(membersAdapter);

    catalogView = (TextView) findViewById(R.id.tv_catalog);
    noMatchView = (TextView) findViewById(R.id.tv_no_matched_contacts);
    //init side bar
    sideBar = (SideBar) findViewById(R.id.sidebar);
    TextView dialog = (TextView) findViewById(R.id.tv_dialog);
    sideBar.setTextView(dialog);

    searchEdit = (ClearableEditText) findViewById(R.id.edt_search);
    initSelectList();
    //initialize special features
    int powerLevel = room.getState().getPowerLevels().getUserPowerLevel(session.getMyUserId());
    boolean addAtAllButton = pageType == PAGE_TYPE_MULTI_SELECT_MEMBERS && powerLevel >= 100;
    if (addAtAllButton) {
      View atAllButton = findViewById(R.id.ll_at_all);
      atAllButton.setVisibility(View.VISIBLE);
      RxView.clicks(atAllButton)
          .throttleFirst(2, TimeUnit.SECONDS)
          .subscribe(it -> onAtAllClick(it));
    }

    // The edit page starts in edit mode at once; the multi-select page reaches it through the
    // menu.
    if (pageType == PAGE_TYPE_MULTI_EDIT_MEMBERS) {
      membersAdapter.setEditMode(true);
    }
  }

  private void onAtAllClick(Object it) throws Exception {
    kickMembersByIds(Collections.singletonList("@all"));
  }

  // Matches the display name, or the user id when the name is empty, using matchesSpelling.
  // Example: a member with no name is matched on an id such as @bob:server.
  private void filterMembers(String incomplete) {
    List<RoomMemberItem> items = new ArrayList<>();
    if (TextUtils.isEmpty(incomplete)) {
      // This is the same list object, so the sort in refreshList then reorders allMembers in
      // place.
      items = allMembers;
      noMatchView.setVisibility(View.GONE);
    } else {
      items.clear();
      for (RoomMemberItem item : allMembers) {
        String name = item.getRoomMember().getName(room.getDataHandler());
        if (TextUtils.isEmpty(name)) {
          name = item.getRoomMember().getUserId();
        }
        if (TextUtilsKt.matchesSpelling(name, incomplete)) {
          items.add(item);
        }
      }
      // The notice shows only when a non-empty query matches nothing.
      noMatchView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    filteredMembers = items;
    refreshList();
  }

  // A cancelled dialog passes false and nothing happens. The edit is made on a deep copy, so the
  // room's cached power levels are not changed by building the request. Setting the own level to 0
  // and the target to 100 goes out as one update.
  private void transferOwner(final String userId, boolean confirmed) {
    if (confirmed) {
      PowerLevels newPowerLevels = room.getState().getPowerLevels().deepCopy();
      newPowerLevels.setUserPowerLevel(session.getMyUserId(), 0);
      newPowerLevels.setUserPowerLevel(userId, 100);

      session.getDataHandler().getDataRetriever().getRoomsRestClient()
          .updatePowerLevels(room.getRoomId(), newPowerLevels, new ApiCallback() {
            private void logError(String message) {
              AppLogger.logVerbose("RoomMembersActivity", getString(R.string.transfer_room_owner_failed) + " error message: " + message);
              ToastsKt.toast(RoomMembersActivity.this, RoomExtensionsKt.adminName(room) + "转让失败");
            }

            // On success an EmptyEvent is posted on RxBus, a toast is shown, and the page finishes
            // with RESULT_OK. Failures log and toast.
            public void onTransferred(Void v) {
              RxBus.instance.post(new EmptyEvent());
              ToastsKt.toast(RoomMembersActivity.this, RoomExtensionsKt.adminName(room) + "转让成功");
              setResult(Activity.RESULT_OK);
              finish();
            }

            @Override
            public void onMatrixError(MatrixError e) {
              logError(e.getLocalizedMessage());
            }

            @Override
            public void onNetworkError(Exception e) {
              logError(e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(Object o) {
              onTransferred((Void) o);
            }

            @Override
            public void onUnexpectedError(Exception e) {
              logError(e.getLocalizedMessage());
            }
          });
    }
  }

  private static void logConfirmError(Throwable it) throws Exception {
    AppLogger.logVerbose("RoomMembersActivity", "Click confirm button : " + it.getLocalizedMessage());
  }

  // Runs synchronously on the calling thread, because no scheduler is set. With no matches the
  // completion still returns a result, holding empty lists plus "@all" if that was asked for.
  @SuppressWarnings("CheckReturnValue")
  private void kickMembersByIds(List<String> list) {
    ArrayList<String> idList = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    // Despite the name, this kicks no one. It returns the selected users as the activity result.
    // Only ids found in the full member list are returned, in that list's order, and the page
    // then finishes.
    Observable.fromIterable(allMembers)
        .filter(it -> containsMember(list, it))
        .subscribe(it -> collectMember(idList, nameList, it),
            it -> ignoreError(it),
            () -> returnSelection(list, idList, nameList));
  }

  private static boolean containsMember(List<String> list, RoomMemberItem it) throws Exception {
    return list.contains(it.getRoomMember().getUserId());
  }

  // Called from initViews and again from enterMultiSelect. Each call builds a new adapter and
  // confirm-button subscription. Confirm clicks are throttled to one per second.
  @SuppressLint("CheckResult") private void initSelectList() {
    if (needsSelectList()) {
      findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      layoutManager.setOrientation(RecyclerView.HORIZONTAL);
      selectAdapter = new RoomMemberAdapter(this);
      selectAdapter.itemClickListener = (it, position) -> deselectMember(it, position);
      RecyclerView selectList = (RecyclerView) findViewById(R.id.rv_chose_members);
      selectList.setLayoutManager(layoutManager);
      selectList.setAdapter(selectAdapter);
      confirmButton = (Button) findViewById(R.id.btn_confirm);
      updateConfirmButton();

      RxView.clicks(confirmButton)
          .compose(bindToLifecycle())
          .throttleFirst(1, TimeUnit.SECONDS)
          .subscribe(it -> onConfirmClick(it), it -> logConfirmError(it));
    } else {
      findViewById(R.id.ll_bottom).setVisibility(View.GONE);
    }
  }

  // Only the first character is used. A result of -1 means no such section, and an offset of 0
  // aligns the section start with the top of the list.
  private void scrollToLetter(String it) {
    int position = membersAdapter.findPositionForLetter(it.charAt(0));
    if (position > -1) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) membersList
          .getLayoutManager();
      layoutManager.scrollToPositionWithOffset(position, 0);
    }
  }

  // Any letter that is not a single uppercase A–Z is rewritten to "#" on the item itself. Example:
  // "a" or "7" becomes "#", so the header and grouping use "#". An empty list leaves the earlier
  // letters in place.
  private void updateSideBar(List<RoomMemberItem> mDataList) {
    if (mDataList == null || mDataList.isEmpty()) {
      return;
    }
    sideBar.clearLetters();
    for (RoomMemberItem item : mDataList) {
      String letter = item.getFirstLetter();
      if (letter.matches("[A-Z]")) {
        sideBar.addLetter(item.getFirstLetter());
      } else {
        item.setFirstLetter("#");
        sideBar.addLetter("#");
      }
    }
    sideBar.invalidate();
  }

  // The flag must be set before initSelectList so that needsSelectList() returns true.
  private void enterMultiSelect() {
    multiSelectMode = true;
    initSelectList();
    findViewById(R.id.ll_at_all).setVisibility(View.GONE);
    membersAdapter.setEditMode(true);
  }

  // debounce emits on a background scheduler, so filtering is moved back to the UI thread.
  private void onSearchDebounced(String text) throws Exception {
    runOnUiThread(() -> applyFilter(text));
  }

  private static boolean isNotEmpty(List<String> it) throws Exception {
    return it != null && !it.isEmpty();
  }

  private void applyFilter(String query) {
    filterMembers(query);
  }

  private boolean needsSelectList() {
    return (pageType == PAGE_TYPE_MULTI_SELECT_MEMBERS && multiSelectMode)
        || pageType == PAGE_TYPE_REMOVE_MEMBERS
        || pageType == PAGE_TYPE_MULTI_EDIT_MEMBERS;
  }

  // Enabled only with at least one selection. The label carries the count, for example 3.
  private void updateConfirmButton() {
    if (needsSelectList()) {
      int count = selectAdapter.getItemCount();
      if (count > 0) {
        confirmButton.setEnabled(true);
      } else {
        confirmButton.setEnabled(false);
      }
      String text = getString(R.string.confirm_with_count, count);
      confirmButton.setText(text);
    }
  }

  // getActiveMembers runs on the calling thread, because just() takes an already computed value.
  // Filtering and mapping run on IO, and items arrive on the main thread. An error is swallowed,
  // and refreshList then never runs.
  @SuppressWarnings("CheckReturnValue") @SuppressLint("CheckResult")
  private void loadMembers() {
    Observable.just(room.getActiveMembers())
        .compose(bindToLifecycle())
        .flatMap(Observable::fromIterable)
        .filter(it -> isMemberShown(it))
        .map(it -> toMemberItem(it))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(it -> addMember(it),
            Throwable::getMessage,
            () -> refreshList());
  }

  private void refreshList() {
    // An empty result clears the adapter but leaves the side bar and header showing their previous
    // contents.
    if (filteredMembers == null || filteredMembers.isEmpty()) {
      if (filteredMembers != null) {
        membersAdapter.setMembers(filteredMembers);
      }
      return;
    }

    updateConfirmButton();
    updateSideBar(filteredMembers);
    // Sorting happens after the side bar has rewritten non-A–Z letters to "#", so those rows are
    // ordered by their final letter. Row 0's letter becomes the initial header.
    Collections.sort(filteredMembers, new MemberComparator());
    membersAdapter.setMembers(filteredMembers);
    catalogView.setText(filteredMembers.get(0).getFirstLetter());
    bindListeners();
  }

  // May bind to lifecycle twice.
  @SuppressWarnings({"CheckReturnValue", "Convert2MethodRef", "Anonymous2MethodRef"})
  @SuppressLint("CheckResult")
  private void bindListeners() {
    sideBar.setOnTouchingLetterChangedListener(it -> {
      scrollToLetter(it);
    });
    RxRecyclerView.scrollEvents(membersList)
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(it -> onScrollEvent(it));
    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        searchSubject.onNext(s.toString());
      }
    });
  }

  // Opens the member's profile through the IFriendInfoManager service looked up via ARouter,
  // passing the room id along.
  @Override
  public void onMemberUpdated(String userId, String userName) {
    ARouter.getInstance()
        .navigation(IFriendInfoManager.class)
        .toActivity(this, userId, room.getRoomId());
  }

  // addUniqueItem keeps a user from appearing twice in the strip. The count on the button is
  // refreshed after each change.
  @Override public void onMemberFlagChanged(String userId, boolean checked) {
    if (checked) {
      selectAdapter.addUniqueItem(userId);
    } else {
      selectAdapter.removeItem(userId);
    }
    updateConfirmButton();
  }

  // Shows a confirmation dialog for handing over the room. Its close result goes to transferOwner.
  @Override
  public void onMemberRemoved(final String userId, String name) {
    final PromptDialogFragment dialog = new PromptDialogFragment();
    Bundle args = new Bundle();
    args.putString("ARG_KEY_TITLE", RoomExtensionsKt.adminName(room) + "转让");
    args.putString("ARG_KEY_MESSAGE", "将" + RoomExtensionsKt.adminName(room) + "转让给:" + name);
    dialog.setArguments(args);
    dialog.setOnCloseListener(confirmed -> transferOwner(userId, confirmed));
    dialog.show(getSupportFragmentManager(), "PromptDialogFragment");
  }

  // Returns this single member as the selection and finishes.
  @Override
  public void onMemberInvited(String userId, String userName) {
    kickMembersByIds(Collections.singletonList(userId));
  }

  // Receives raw search text. It is initialised with the instance, before onCreate subscribes to
  // it.
  private PublishSubject<String> searchSubject = PublishSubject.create();

  @Override
  @SuppressLint("CheckResult")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setBackgroundDrawable(null);
    setContentView(R.layout.activity_room_members);

    parseIntent();
    if (isFinishing()) {
      return;
    }
    initViews();

    loadMembers();

    // Bound until DESTROY, so searches stop when the page is destroyed.
    searchSubject.debounce(400, TimeUnit.MILLISECONDS)
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(text -> onSearchDebounced(text));
  }

  // Every item returns true. After multi-select starts, the menu is invalidated so
  // onPrepareOptionsMenu drops the entry.
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    } else if (item.getItemId() == R.id.multi_select) {
      enterMultiSelect();
      supportInvalidateOptionsMenu();
    }
    return true;
  }

  @SuppressLint("RestrictedApi")
  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    menu.clear();
    if (pageType == PAGE_TYPE_MULTI_SELECT_MEMBERS && !multiSelectMode) {
      getMenuInflater().inflate(R.menu.menu_room_member_multi_select, menu);
    }
    return super.onPrepareOptionsMenu(menu);
  }
}
