package com.wellavan.dhcloud.module.main.bean;

/**
 * 消息列表实体类
 * The entity class of message list
 */
public class TCChatEntity {

    private String grpSendName;
    private String content;
    private int type;

    /**
     * 重写equals方法
     * override the method ‘equals’
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TCChatEntity) {
            TCChatEntity constact = (TCChatEntity) obj;
            // Equality uses type, the raw grpSendName and content, the same fields hashCode uses.
            // A null sender and an empty one are not equal here, even though getSenderName returns
            // "" for both.
            return constact.getType() == getType()
                    && (grpSendName == null ? constact.grpSendName == null
                    : grpSendName.equals(constact.grpSendName))
                    && (getContent() == null ? constact.getContent() == null
                    : getContent().equals(constact.getContent()));
        } else {
            return false;
        }
    }

    /**
     * 重写hashcode方法
     * override the method ‘hashcode’
     */
    @Override
    public int hashCode() {
        // Example: with sender null, content null and type 3, the steps give 0, then 0, then 3.
        // Equal entities always get equal hashes. Changing a field after adding the entity to a
        // HashSet leaves the entry unreachable.
        int result = 0;
        result = 31
                * result
                + (grpSendName == null ? 0
                : grpSendName.hashCode());
        result = 31 * result + (getContent() == null ? 0 : getContent().hashCode());
        result = 31 * result + getType();
        return result;
    }

    /**
     * get发送者名字
     * get the name of sender
     */
    public String getSenderName() {
        if (grpSendName == null) {
            return "";
        }
        return grpSendName;
    }

    /**
     * get the content
     */
    public String getContent() {
        return content;
    }

    /**
     * 获取该条评论的类型
     * get the type of the text
     */
    public int getType() {
        return type;
    }

    /**
     * 设置消息列表发送者的名字
     * set the name of sender
     */
    public void setSenderName(String senderName) {
        this.grpSendName = senderName;
    }

    /**
     * 设置消息列表显示的消息内容
     * set the text
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 设置消息列表类型
     * set the type of message
     * 0：普通文字消息 1:进房消息  2:退房消息 3:点赞 4:禁言消息
     * 0:ordinary text message  1:enter message  2:exit message 3:praise 4:do not speak
     */
    public void setType(int type) {
        this.type = type;
    }
}
