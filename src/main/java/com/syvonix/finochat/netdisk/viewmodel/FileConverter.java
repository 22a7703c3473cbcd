/*
 * Turns a remote space file, plus the space type it was fetched under, into the database entity
 * that the saver and the event applier write. It first looks up any row already stored under the
 * same resource ID. That row's space type and positive timestamp win over the incoming values.
 * Every other column comes from the remote file, the current session's user ID and the view
 * model's room ID.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.model.db.SpaceFile;
import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.repository.matrix.MessageExtensionsKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.CharacterParser;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.message.Message;

final class FileConverter extends Lambda implements Function2 {
    final FileViewModel viewModel;

    FileConverter(FileViewModel viewModel) {
        super(2);
        this.viewModel = viewModel;
    }

    @NotNull
    public final SpaceFile convert(@NotNull com.syvonix.finochat.model.space.SpaceFile spaceFile, @NotNull String spaceType) {
        Message message = spaceFile.getMessage();
        String title;
        // With no message or no display title the title becomes an empty string, so the title
        // column and both CharacterParser columns get a non-null value.
        if (message == null || (title = MessageExtensionsKt.displayTitle(message)) == null) {
            title = "";
        }

        // This is one query per converted file. unique() gives null when no row has this resource
        // ID, and that null selects the incoming values below.
        SpaceFile stored = (SpaceFile) FileViewModel.daoOf(this.viewModel).queryBuilder()
                .where(SpaceFileDao.Properties.ResourceID.eq(spaceFile.getNetdiskID())).unique();
        // Example: a file first stored under "room" and later seen in a "public" response keeps
        // "room", so the room query still finds it.
        String storedSpaceType = stored != null ? stored.getSpaceType() : spaceType;

        // An already stored positive timestamp is kept, otherwise the remote one is used.
        Long storedTimestamp;
        long knownTimestamp;
        if (stored != null && (storedTimestamp = stored.getTimestamp()) != null) {
            knownTimestamp = storedTimestamp;
        } else {
            knownTimestamp = -1L;
        }
        // Example: a stored 42 is kept. A stored null gives -1, and a stored 0 or -5 is not above
        // zero, so in those cases the remote timestamp is used.
        Long timestamp = knownTimestamp > 0L
                ? (stored != null ? stored.getTimestamp() : null)
                : Long.valueOf(spaceFile.getTimestamp());

        long index = spaceFile.getIndex();
        String operator = spaceFile.getOperator();
        String type = spaceFile.getType();
        String content = spaceFile.getContent();
        String owner = spaceFile.getOwner();
        String from = spaceFile.getFrom();
        Boolean isPublic = spaceFile.getPublic();
        Boolean isTraceable = spaceFile.getTraceable();
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        // With no current session the user ID column is null.
        String userId = session != null ? session.getMyUserId() : null;
        return new SpaceFile(spaceFile.getNetdiskID(), index, operator, type, content, owner, from, isPublic,
                isTraceable, timestamp, storedSpaceType, userId, this.viewModel.getRoomId(), title,
                CharacterParser.getInstance().getSpelling(title), CharacterParser.getInstance().getFirstLetters(title),
                spaceFile.getTag(), spaceFile.getSecurityWall());
    }

    @Override
    public Object invoke(Object o, Object o1) {
        return convert((com.syvonix.finochat.model.space.SpaceFile) o, (String) o1);
    }
}
