/*
 * Searches, loads and ranks stocks kept in the local database. The DAO comes from the shared
 * database session at construction, so the database must be ready before an instance is built.
 * Loading prefers stored rows and falls back to a remote list that then replaces the table, and it
 * emits at most one list on the computation scheduler. Hit counts drive the ordering of search
 * results.
 */
package com.syvonix.finochat.repository.stock;

import com.syvonix.finochat.api.AccountApi;
import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.model.db.Stock;
import com.syvonix.finochat.model.db.StockDao;
import com.syvonix.finochat.repository.DatabaseHolder;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.PinyinConverter;
import com.syvonix.finochat.util.TextUtilsKt;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.jetbrains.annotations.NotNull;

public final class StockService {
    public static final Companion Companion = new Companion();
    @NotNull
    private static String tag = "StockService";
    @NotNull
    private final StockDao stockDao;

    public StockService() {
        stockDao = DatabaseHolder.INSTANCE.getDaoSession().getStockDao();
    }

    @NotNull
    public final StockDao getStockDao() {
        return stockDao;
    }

    @NotNull
    public final List<Stock> searchStocks(@NotNull String str) {
        List<Stock> list;
        // Empty input returns an empty list without querying.
        if (str.length() == 0) {
            list = Collections.emptyList();
        } else {
            QueryBuilder<Stock> builder = stockDao.queryBuilder();
            // The first character is dropped before matching, so input "a600" matches codes
            // containing "600"; non-numeric patterns match the pinyin prefix or the name, all as
            // substrings.
            String pattern = str.substring(1);
            if (TextUtilsKt.isNumeric(pattern)) {
                builder.where(StockDao.Properties.Code.like("%" + pattern + "%"));
            } else if (pattern.length() > 0) {
                builder.whereOr(
                        StockDao.Properties.PinyinPrefix.like("%" + pattern + "%"),
                        StockDao.Properties.Name.like("%" + pattern + "%")
                );
            }
            // Results are capped at four with the most-hit first, so increaseHitCount directly
            // reorders suggestions.
            list = builder.orderDesc(StockDao.Properties.HitCount)
                    .limit(4)
                    .list();
        }
        return list;
    }

    @NotNull
    public final Observable<List<Stock>> loadStocks() {
        // A deferred database read that runs only when subscribed, on the io scheduler set at the
        // end of the chain.
        Observable<List<Stock>> fromDb = Observable
                .fromCallable(() -> {
                    List<Stock> stocks = getStockDao().loadAll();
                    AppLogger.logInfo(Companion.getTag(), "load from db " + stocks.size());
                    return stocks;
                });

        // Network errors become an empty list that the filter then drops, so a failed fetch
        // completes without emitting anything or touching the table.
        Observable<List<Stock>> fromRemote = ApiClient.getRetrofit().create(AccountApi.class).getStockCodes()
                .onErrorReturnItem(Collections.<Stock>emptyList())
                .filter(NonEmptyStockPredicate.INSTANCE)
                .doOnNext(stocks -> {
                    AppLogger.logInfo(Companion.getTag(), "load from remote " + stocks.size());
                    // Pinyin prefixes are computed before saving so that searchStocks can match
                    // remote stocks by pinyin.
                    for (Stock stock : stocks) {
                        stock.setPinyinPrefix(PinyinConverter.getInstance().toPinyin(stock.getName()));
                    }
                    List<String> codes = new ArrayList<>(stocks.size());
                    for (Stock stock : stocks) {
                        codes.add(stock.getCode());
                    }
                    // Stored codes absent from the remote list are deleted by key, and then the
                    // remote list is inserted or replaced; for example, stored A,B with remote B,C
                    // deletes A and writes B and C.
                    List<Stock> obsolete = new ArrayList<>();
                    for (Stock stock : getStockDao().loadAll()) {
                        if (!codes.contains(stock.getCode())) {
                            obsolete.add(stock);
                        }
                    }
                    List<String> oldStocks = new ArrayList<>(obsolete.size());
                    for (Stock stock : obsolete) {
                        oldStocks.add(stock.getCode());
                    }
                    getStockDao().deleteByKeyInTx(oldStocks);
                    getStockDao().insertOrReplaceInTx(stocks);
                });

        // 先从本地数据库取
        // 本地数据库取不到，再从远端取
        return fromDb
                .concatWith(fromRemote)
                .filter(NonEmptyStockListPredicate.INSTANCE)
                .firstElement()
                .toObservable()
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io());
    }

    public final void increaseHitCount(@NotNull String code) {
        // The load and the save run inside one database transaction; an unknown code changes
        // nothing, and a null count becomes 1.
        stockDao.getSession().callInTxNoException(() -> {
            Stock stock = getStockDao().load(code);
            if (stock != null) {
                Integer hitCount = stock.getHitCount();
                stock.setHitCount(hitCount != null ? hitCount + 1 : 1);
                getStockDao().save(stock);
            }
            return stock;
        });
    }

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final String getTag() {
            return tag;
        }
    }
}
