/*
 * Queries stored files through greenDAO and builds the search screen's filter data. searchFiles
 * wraps queryFiltered in an RxJava Single and passes it through RxExtensionsKt.asyncIO.
 * queryFiltered joins the optional conditions with AND, sorts by Timestamp descending, filters
 * rows in memory with TagFilterPredicate and maps them to model SpaceFile objects. The DAO comes
 * from a lazy value that DaoProvider fills on the first getDao call. getTags collects the distinct
 * tags of private-space files, and getFileTypeFilters builds six fixed filters from string
 * resources of the injected Context.
 */
package com.syvonix.finochat.netdisk.search.repository;

import android.content.Context;

import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.model.space.NetDiskKt;
import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.search.model.FileTypeFilter;

import kotlin.collections.CollectionsKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileSearchRepository {
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FileSearchRepository.class), "dao", "getDao()Lcom/syvonix/finochat/model/db/SpaceFileDao;"))};
    /**
     * Resolved once, on the first getDao call; later calls reuse the same DAO.
     */
    private final Lazy daoLazy = LazyKt.lazy((kotlin.jvm.functions.Function0) DaoProvider.INSTANCE);
    @NotNull
    private final Context context;

    /**
     * Returns null only for a null list. Otherwise it maps each row through NetDiskKt.toSpaceFile
     * into a list presized to the input size; collectionSizeOrDefault falls back to 10 for an
     * Iterable that is not a Collection.
     */
    private final List<SpaceFile> toSpaceFiles(List<? extends com.syvonix.finochat.model.db.SpaceFile> list) {
        if (list == null) {
            return null;
        }
        Iterable<? extends com.syvonix.finochat.model.db.SpaceFile> iterable = list;
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (com.syvonix.finochat.model.db.SpaceFile spaceFile : iterable) {
            arrayList.add(NetDiskKt.toSpaceFile(spaceFile));
        }
        return (List) arrayList;
    }

    /**
     * Each null argument drops its condition. So queryFiltered(null, null, null, null, null)
     * returns every stored row, ordered by Timestamp descending.
     */
    private final List<SpaceFile> queryFiltered(String userId, String spaceType, List<String> types, List<String> tags, String keyword) {
        WhereCondition initialsCondition = null;
        WhereCondition userCondition = userId != null ? SpaceFileDao.Properties.UserId.eq(userId) : null;
        WhereCondition spaceTypeCondition = spaceType != null ? SpaceFileDao.Properties.SpaceType.eq(spaceType) : null;
        // IN condition: a row passes when its Type equals any entry of types.
        WhereCondition typeCondition = types != null ? SpaceFileDao.Properties.Type.in((Collection) types) : null;
        // Substring match: the keyword "cv" becomes the pattern "%cv%".
        WhereCondition titleCondition = keyword != null ? SpaceFileDao.Properties.Title.like("%" + keyword + '%') : null;
        WhereCondition pinyinCondition = keyword != null ? SpaceFileDao.Properties.Pinyin.like("%" + keyword + '%') : null;
        if (keyword != null) {
            initialsCondition = SpaceFileDao.Properties.Initials.like("%" + keyword + '%');
        }
        // Tags are not part of the SQL query; they are checked per row after the query returns.
        TagFilterPredicate tagFilterPredicate = new TagFilterPredicate(tags);
        QueryBuilder queryBuilder = getDao().queryBuilder();
        // In greenDAO's QueryBuilder, each where call is combined with AND with the earlier ones.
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
        queryBuilder.orderDesc(SpaceFileDao.Properties.Timestamp);
        // Runs on the calling thread and loads the whole result before tag filtering, so rows
        // rejected only by their tags are still read.
        List results = queryBuilder.list();
        Intrinsics.checkExpressionValueIsNotNull((Object) results, "list()");
        Iterable<com.syvonix.finochat.model.db.SpaceFile> iterable = results;
        Collection matched = new ArrayList();
        for (Object next : iterable) {
            com.syvonix.finochat.model.db.SpaceFile it = (com.syvonix.finochat.model.db.SpaceFile) next;
            Intrinsics.checkExpressionValueIsNotNull((Object) it, "it");
            // Keeps the SQL order, so the result is still sorted by Timestamp after filtering.
            if (tagFilterPredicate.matchesTags(it)) {
                matched.add(next);
            }
        }
        List<SpaceFile> spaceFiles = toSpaceFiles((List) matched);
        if (spaceFiles == null) {
            spaceFiles = (List) new ArrayList();
        }
        return spaceFiles;
    }

    private final SpaceFileDao getDao() {
        Lazy lazy = this.daoLazy;
        KProperty property = $$delegatedProperties[0];
        return (SpaceFileDao) lazy.getValue();
    }

    @NotNull
    public final Single<List<SpaceFile>> searchFiles(@Nullable final String userId, @Nullable final String spaceType, @Nullable final List<String> types, @Nullable final List<String> tags, @Nullable final String keyword) {
        Single single = Single.create((SingleOnSubscribe) new SingleOnSubscribe() {
            @Override
            public final void subscribe(@NotNull SingleEmitter it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                it.onSuccess(FileSearchRepository.this.queryFiltered(userId, spaceType, types, tags, keyword));
            }
        });
        Intrinsics.checkExpressionValueIsNotNull((Object) single, "Single.create<List<Space\u2026}\n            }\n        }");
        return RxExtensionsKt.asyncIO(single);
    }

    @NotNull
    public final List<FileTypeFilter> getFileTypeFilters() {
        // Fixed list of six entries in a fixed order. Each key is paired with a label read from
        // the Context each time this is called.
        return CollectionsKt.listOf(new FileTypeFilter("file", this.context.getString(R.string.file)), new FileTypeFilter("image_video", this.context.getString(R.string.fc_image_and_video)), new FileTypeFilter("url", this.context.getString(R.string.message_type_url)), new FileTypeFilter("audio", this.context.getString(R.string.message_type_audio)), new FileTypeFilter("text", this.context.getString(R.string.fc_text)), new FileTypeFilter("location", this.context.getString(R.string.finosdkcommon_location)));
    }

    /**
     * Scans only rows whose SpaceType is "private" and skips files whose tag list is null. It
     * flattens the remaining lists and drops duplicates, keeping the first occurrence: files
     * tagged [a, b] and [b, c] give [a, b, c].
     */
    @NotNull
    public final List<String> getTags() {
        Collection tagLists = new ArrayList();
        // Unlike queryFiltered, this query has no user condition, so it reads the private-space
        // rows of all users stored here.
        Iterable<com.syvonix.finochat.model.db.SpaceFile> iterable = getDao().queryBuilder().where(SpaceFileDao.Properties.SpaceType.eq("private"), new WhereCondition[0]).build().list();
        Intrinsics.checkExpressionValueIsNotNull((Object) iterable, "dao.queryBuilder()\n     \u2026ild()\n            .list()");
        for (com.syvonix.finochat.model.db.SpaceFile file : iterable) {
            List<String> fileTags = file.getTags();
            if (fileTags != null) {
                tagLists.add(fileTags);
            }
        }
        Iterable tagListIterable = (List) tagLists;
        Collection allTags = new ArrayList();
        for (Object next : tagListIterable) {
            CollectionsKt.addAll(allTags, (Iterable) (List) next);
        }
        return CollectionsKt.toList((Iterable) CollectionsKt.distinct((Iterable) (List) allTags));
    }

    public FileSearchRepository(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }
}
