/*
 * Holds one room member's state: role, audio and video, drawing rights, stage, group, award,
 * raised hand, equipment and chat ban. Some fields have getters only.
 */
package com.evvelio.common.entity;

import com.evvelio.uicorelib.utils.DontProguardClass;

/**
 * A member of a room (GET room/{id}/user/{uid}, the member pages, the room's users).
 */
@DontProguardClass
public class RoomUserEntity {
    private String id;
    private String name;
    private String role;
    private boolean mute;
    private boolean closedVideo;
    private boolean canWrite;
    /**
     * canWriteNum, handsUpNum, groupIndex, exit and equip have getters but no setters here.
     */
    private int canWriteNum;
    /**
     * A boxed Boolean, so it can be null when no value is set; unboxing it then throws.
     */
    private Boolean onStage;
    private int groupIndex;
    private String groupId;
    private String groupName;
    private int award;
    private boolean exit;
    private boolean handsUp;
    private int handsUpNum;
    private int equip;
    /**
     * Also nullable, and read through isChatSelect.
     */
    private Boolean banChat;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public boolean getMute() { return mute; }
    public void setMute(boolean mute) { this.mute = mute; }
    public boolean getClosedVideo() { return closedVideo; }
    public void setClosedVideo(boolean closedVideo) { this.closedVideo = closedVideo; }
    public boolean getCanWrite() { return canWrite; }
    public void setCanWrite(boolean canWrite) { this.canWrite = canWrite; }
    public int getCanWriteNum() { return canWriteNum; }
    public Boolean getOnStage() { return onStage; }
    public void setOnStage(Boolean onStage) { this.onStage = onStage; }
    public int getGroupIndex() { return groupIndex; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public int getAward() { return award; }
    public void setAward(int award) { this.award = award; }
    public boolean getExit() { return exit; }
    public boolean getHandsUp() { return handsUp; }
    public int getHandsUpNum() { return handsUpNum; }
    public int getEquip() { return equip; }
    /**
     * Returns banChat and may be null.
     */
    public Boolean isChatSelect() { return banChat; }

}
