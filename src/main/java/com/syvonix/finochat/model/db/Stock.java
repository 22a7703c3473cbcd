package com.syvonix.finochat.model.db;

import java.util.Objects;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/** A stock code with its name and pinyin initials, ranked by how often it was picked. */
@Entity
public class Stock {

    @Id
    private String code;

    private String name;

    private String pinyinPrefix;

    private Integer hitCount;

    private String exchange;

    public Stock(String code, String name, String pinyinPrefix, Integer hitCount) {
        this.code = code;
        this.name = name;
        this.pinyinPrefix = pinyinPrefix;
        this.hitCount = hitCount;
    }

    public Stock() {
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** The market the code is listed on, as the quote page takes it. */
    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyinPrefix() {
        return this.pinyinPrefix;
    }

    public void setPinyinPrefix(String pinyinPrefix) {
        this.pinyinPrefix = pinyinPrefix;
    }

    public Integer getHitCount() {
        return this.hitCount;
    }

    public void setHitCount(Integer hitCount) {
        this.hitCount = hitCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Stock)) {
            return false;
        }
        Stock stock = (Stock) o;
        return Objects.equals(code, stock.code) && Objects.equals(name, stock.name)
                && Objects.equals(pinyinPrefix, stock.pinyinPrefix) && Objects.equals(hitCount, stock.hitCount);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, name, pinyinPrefix, hitCount);
    }
}
