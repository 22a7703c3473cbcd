package com.syvonix.finochat.model.forward;

import android.os.Parcel;

/** A knowledge-base answer, forwarded as a link card (m.url). */
public class KnowledgeForward extends Forward {

    public String title;
    public String body;
    public String description;
    public String domain;
    public String url;
    public String image;
    public String source;

    public KnowledgeForward(String title, String body, String description, String domain, String url,
                            String image, String source) {
        super(TYPE_KNOWLEDGE);
        this.title = title;
        this.body = body;
        this.description = description;
        this.domain = domain;
        this.url = url;
        this.image = image;
        this.source = source;
    }

    KnowledgeForward(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(description);
        dest.writeString(domain);
        dest.writeString(url);
        dest.writeString(image);
        dest.writeString(source);
    }

    public static final Creator<Forward> CREATOR = Forward.CREATOR;
}
