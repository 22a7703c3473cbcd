/*
 * Binds a search result that groups message matches by room: a room avatar, the room name and a
 * description. The avatar is drawn only when the current session, its data handler and the room
 * all resolve. With exactly one match the description gets keyword highlighting and a tap opens
 * the room at that event. With any other count the description is shown as is and a tap opens
 * SearchMessagesActivity for that room.
 */
package com.syvonix.finochat.finosearch.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.MessageResult;
import com.syvonix.finochat.finosearch.model.SearchItem;
import com.syvonix.finochat.finosearch.ui.SearchMessagesActivity;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;

/**
 * Keyword highlighting in the description uses highlightKeywords, inherited from
 * SearchResultViewHolder.
 */
public final class SearchResultViewHolder2 extends SearchResultViewHolder {
    private final ImageView ivAvatar;

    private final TextView tvTitle;

    private final TextView tvDescription;


    public SearchResultViewHolder2(@NotNull View itemView) {
        super(itemView);


        ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvDescription = (TextView) itemView.findViewById(R.id.tv_description);


    }

    @Override
    public void bind(@NotNull final SearchItem searchResult, int position) {

        // Items bound here must be MessageResult instances, otherwise this cast throws
        // ClassCastException.
        MessageResult messageResult = (MessageResult) searchResult;


        String rid = messageResult.getRoomId();

        // If the session, data handler or room is null, the avatar view is not touched and keeps
        // whatever image it already held.
        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        if (session != null) {
            MXDataHandler dataHandler = session.getDataHandler();
            if (dataHandler != null) {
                Room room = dataHandler.getRoom(rid);
                if (room != null) {
                    ImageLoaders.getRoomAvatarLoader().loadRoom(ivAvatar.getContext(), ServiceLocator.getInstance().getSessionManager().getCurrentSession(), room, ivAvatar);
                }
            }
        }

        tvTitle.setText(messageResult.getRoomName());

        // A count of 1 means the description is the matched text, highlighted with the strings
        // from getMatchedString. A count of 3, for example, sets the description as plain text.
        if (messageResult.getCount() == 1) {
            String matchedText = messageResult.getDescription();
            ArrayList<String> matchedString = messageResult.getMatchedString();
            highlightKeywords(matchedText, matchedString, tvDescription);
        } else {
            tvDescription.setText(messageResult.getDescription());
        }


        // The listener is set again on each bind, so a recycled row acts on its current result;
        // the count test repeats the choice made for the description.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageResult messageResult = (MessageResult) searchResult;
                // A single match jumps straight to the event; several matches open the per-room search
                if (messageResult.getCount() == 1) {
                    // FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an
                    // existing room activity in the task instead of stacking a new copy.
                    ARouter.getInstance().build("/finoroom/roomActivity")
                            .withString("roomId", messageResult.getRoomId())
                            .withString("eventId", messageResult.getEventId())
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation(itemView.getContext());
                } else {
                    // The multi-match path hands over the room id, room name and raw key string of
                    // the search.
                    SearchMessagesActivity.Launcher.start(itemView.getContext(),
                            messageResult.getRoomId(),
                            messageResult.getRoomName(),
                            messageResult.getRawKeyString());
                }
            }
        });

    }
}
