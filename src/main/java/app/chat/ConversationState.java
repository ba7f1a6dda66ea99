package app.chat;

import java.util.Calendar;

public class ConversationState {

    public String id;
    public String name;
    public String status;
    public String lastText;
    public String source;
    public String owner;
    public int count;
    public Calendar updatedAt;
    public boolean loaded;
    public boolean dirty;

    /**
     * source, owner and updatedAt stay null; all other strings start empty.
     */
    public ConversationState() {
        this.id = "";
        this.name = "";
        this.status = "";
        this.lastText = "";
        this.count = 0;
        this.loaded = false;
        this.dirty = false;
    }
}
