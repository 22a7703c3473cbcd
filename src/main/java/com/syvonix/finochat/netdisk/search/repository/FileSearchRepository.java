package com.syvonix.finochat.netdisk.search.repository;

import android.content.Context;

import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.model.space.NetDiskKt;
import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.search.model.FileTypeFilter;

import d.b.j;
import d.e_2;
import d.f_2;
import d.g.b.l;
import d.g.b.w;
import d.g.b.y;
import d.j.i;

import io.b.ab;
import io.b.ac;
import io.b.ae;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileSearchRepository {
    static final i[] $$delegatedProperties = {(i) y.a(new w(y.a(FileSearchRepository.class), "dao", "getDao()Lcom/syvonix/finochat/model/db/SpaceFileDao;"))};
    private final e_2 daoLazy = f_2.a((d.g.a.a_2) DaoProvider.INSTANCE);
    @NotNull
    private final Context context;

    private final List<SpaceFile> toSpaceFiles(List<? extends com.syvonix.finochat.model.db.SpaceFile> list) {
        if (list == null) {
            return null;
        }
        Iterable<? extends com.syvonix.finochat.model.db.SpaceFile> iterable = list;
        Collection arrayList = new ArrayList(j.a(iterable, 10));
        for (com.syvonix.finochat.model.db.SpaceFile spaceFile : iterable) {
            arrayList.add(NetDiskKt.toSpaceFile(spaceFile));
        }
        return (List) arrayList;
    }

    /**
     * Each non-null argument adds one AND condition; null leaves that field unrestricted, and
     * all-null returns every stored file, newest first.
     */
    private final List<SpaceFile> queryFiltered(String userId, String spaceType, List<String> types, List<String> tags, String keyword) {
        WhereCondition initialsCondition = null;
        WhereCondition userCondition = userId != null ? SpaceFileDao.Properties.UserId.eq(userId) : null;
        WhereCondition spaceTypeCondition = spaceType != null ? SpaceFileDao.Properties.SpaceType.eq(spaceType) : null;
        // An empty types list produces an IN with no values, which matches no rows, unlike null
        // which matches all.
        WhereCondition typeCondition = types != null ? SpaceFileDao.Properties.Type.in((Collection) types) : null;
        // The keyword goes into LIKE unescaped, so % or _ typed by the user act as wildcards.
        WhereCondition titleCondition = keyword != null ? SpaceFileDao.Properties.Title.like("%" + keyword + '%') : null;
        WhereCondition pinyinCondition = keyword != null ? SpaceFileDao.Properties.Pinyin.like("%" + keyword + '%') : null;
        if (keyword != null) {
            initialsCondition = SpaceFileDao.Properties.Initials.like("%" + keyword + '%');
        }
        TagFilterPredicate tagFilterPredicate = new TagFilterPredicate(tags);
        QueryBuilder queryBuilder = getDao().queryBuilder();
        if (userCondition != null) {
            queryBuilder.where(userCondition, new WhereCondition[0]);
        }
        if (spaceTypeCondition != null) {
            queryBuilder.where(spaceTypeCondition, new WhereCondition[0]);
        }
        if (typeCondition != null) {
            queryBuilder.where(typeCondition, new WhereCondition[0]);
        }
        // The keyword may match the title, its pinyin or its initials
        if (keyword != null) {
            queryBuilder.whereOr(titleCondition, pinyinCondition, initialsCondition);
        }
        // Newest first by Timestamp; tag filtering happens afterwards in memory, so it keeps this
        // order.
        queryBuilder.orderDesc(SpaceFileDao.Properties.Timestamp);
        List results = queryBuilder.list();
        l.a((Object) results, "list()");
        Iterable<com.syvonix.finochat.model.db.SpaceFile> iterable = results;
        Collection matched = new ArrayList();
        for (Object next : iterable) {
            com.syvonix.finochat.model.db.SpaceFile it = (com.syvonix.finochat.model.db.SpaceFile) next;
            l.a((Object) it, "it");
            if (tagFilterPredicate.matchesTags(it)) {
                matched.add(next);
            }
        }
        // matched is never null, so the empty-list fallback only guards the nullable return type
        // of toSpaceFiles.
        List<SpaceFile> spaceFiles = toSpaceFiles((List) matched);
        if (spaceFiles == null) {
            spaceFiles = (List) new ArrayList();
        }
        return spaceFiles;
    }

    private final SpaceFileDao getDao() {
        e_2 lazy = this.daoLazy;
        i property = $$delegatedProperties[0];
        return (SpaceFileDao) lazy.a();
    }

    @NotNull
    public final ab<List<SpaceFile>> searchFiles(@Nullable final String userId, @Nullable final String spaceType, @Nullable final List<String> types, @Nullable final List<String> tags, @Nullable final String keyword) {
        // The query runs inside Single.create when subscribed, not when searchFiles is called;
        // ioMain moves it off the main thread.
        ab single = ab.a((ae) new ae() {
            @Override
            public final void subscribe(@NotNull ac it) {
                l.b(it, "it");
                it.a(FileSearchRepository.this.queryFiltered(userId, spaceType, types, tags, keyword));
            }
        });
        l.a((Object) single, "Single.create<List<Space\u2026}\n            }\n        }");
        return RxExtensionsKt.ioMain(single);
    }

    @NotNull
    public final List<FileTypeFilter> getFileTypeFilters() {
        // The order here is the order of the filter list on the search home page.
        return j.a(new FileTypeFilter("file", this.context.getString(R.string.file)), new FileTypeFilter("image_video", this.context.getString(R.string.fc_image_and_video)), new FileTypeFilter("url", this.context.getString(R.string.message_type_url)), new FileTypeFilter("audio", this.context.getString(R.string.message_type_audio)), new FileTypeFilter("text", this.context.getString(R.string.fc_text)), new FileTypeFilter("location", this.context.getString(R.string.finosdkcommon_location)));
    }

    /**
     * Only private-space files contribute tags; files with null tags are skipped.
     */
    @NotNull
    public final List<String> getTags() {
        Collection tagLists = new ArrayList();
        Iterable<com.syvonix.finochat.model.db.SpaceFile> iterable = getDao().queryBuilder().where(SpaceFileDao.Properties.SpaceType.eq("private"), new WhereCondition[0]).build().list();
        l.a((Object) iterable, "dao.queryBuilder()\n     \u2026ild()\n            .list()");
        for (com.syvonix.finochat.model.db.SpaceFile file : iterable) {
            List<String> fileTags = file.getTags();
            if (fileTags != null) {
                tagLists.add(fileTags);
            }
        }
        Iterable tagListIterable = (List) tagLists;
        Collection allTags = new ArrayList();
        for (Object next : tagListIterable) {
            j.a(allTags, (Iterable) (List) next);
        }
        // Duplicates are removed keeping first-seen order, then the result is copied into a list,
        // e.g. [a,b],[b,c] gives [a,b,c].
        return j.h((Iterable) j.j((Iterable) (List) allTags));
    }

    public FileSearchRepository(@NotNull Context context) {
        l.b(context, "context");
        this.context = context;
    }
}
