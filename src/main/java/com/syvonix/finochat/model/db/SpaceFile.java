package com.syvonix.finochat.model.db;

import com.syvonix.finochat.model.space.SecurityWall;
import java.util.List;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/** A net-disk file kept locally, per space type (private, public, room). */
@Entity
public class SpaceFile {

    @Id
    private String resourceID;

    private Long index;

    private String operator;

    private String type;

    private String content;

    private String owner;

    private String from;

    private Boolean isPublic;

    private Boolean traceable;

    private Long timestamp;

    private String spaceType;

    private String userId;

    private String roomId;

    private String title;

    private String pinyin;

    private String initials;

    @Convert(converter = StringListConverter.class, columnType = String.class)
    private List<String> tags;

    @Convert(converter = SecurityWallConverter.class, columnType = String.class)
    private SecurityWall securityWall;

    public SpaceFile(String resourceID, Long index, String operator, String type, String content, String owner, String from, Boolean isPublic, Boolean traceable, Long timestamp, String spaceType, String userId, String roomId, String title, String pinyin, String initials, List<String> tags, SecurityWall securityWall) {
        this.resourceID = resourceID;
        this.index = index;
        this.operator = operator;
        this.type = type;
        this.content = content;
        this.owner = owner;
        this.from = from;
        this.isPublic = isPublic;
        this.traceable = traceable;
        this.timestamp = timestamp;
        this.spaceType = spaceType;
        this.userId = userId;
        this.roomId = roomId;
        this.title = title;
        this.pinyin = pinyin;
        this.initials = initials;
        this.tags = tags;
        this.securityWall = securityWall;
    }

    public SpaceFile() {
    }

    public String getResourceID() {
        return this.resourceID;
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    public Long getIndex() {
        return this.index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public String getOperator() {
        return this.operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOwner() {
        return this.owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public Boolean getIsPublic() {
        return this.isPublic;
    }

    public void setIsPublic(Boolean isPublic) {
        this.isPublic = isPublic;
    }

    public Boolean getTraceable() {
        return this.traceable;
    }

    public void setTraceable(Boolean traceable) {
        this.traceable = traceable;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSpaceType() {
        return this.spaceType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getInitials() {
        return this.initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public SecurityWall getSecurityWall() {
        return this.securityWall;
    }

    public void setSecurityWall(SecurityWall securityWall) {
        this.securityWall = securityWall;
    }

}
