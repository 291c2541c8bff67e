package com.evvelio.agoralivelib.record;

import com.evvelio.uicorelib.utils.DontProguardClass;

/**
 * One recording of a room (GET recording/list/{roomId}); isSelect marks the one being played.
 */
@DontProguardClass
public class RecordEntity {
    private String name;
    private String url;
    private long createTime;
    /**
     * A field absent from the JSON stays false. RecordViewActivity.play sets it on exactly one
     * record.
     */
    private boolean select;

    public String getName() { return name; }
    public String getUrl() { return url; }
    public long getCreateTime() { return createTime; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
