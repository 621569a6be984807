// Stand-in for the Salesforce chat SDK, which no registry serves.
package com.salesforce.android.chat.core.model;

public class ChatEntityField {
  private final String fieldName;
  private final ChatUserData chatUserData;
  private final boolean doFind;
  private final boolean isExactMatch;
  private final boolean doCreate;

  private ChatEntityField(Builder builder, String fieldName, ChatUserData chatUserData) {
    this.fieldName = fieldName;
    this.chatUserData = chatUserData;
    doFind = builder.doFind;
    isExactMatch = builder.isExactMatch;
    doCreate = builder.doCreate;
  }

  public String getFieldName() {
    return fieldName;
  }

  public ChatUserData getChatUserData() {
    return chatUserData;
  }

  public boolean isDoFind() {
    return doFind;
  }

  public boolean isExactMatch() {
    return isExactMatch;
  }

  public boolean isDoCreate() {
    return doCreate;
  }

  public static class Builder {
    private boolean doFind;
    private boolean isExactMatch;
    private boolean doCreate;

    public Builder doFind(boolean doFind) {
      this.doFind = doFind;
      return this;
    }

    public Builder isExactMatch(boolean isExactMatch) {
      this.isExactMatch = isExactMatch;
      return this;
    }

    public Builder doCreate(boolean doCreate) {
      this.doCreate = doCreate;
      return this;
    }

    public ChatEntityField build(String fieldName, ChatUserData chatUserData) {
      return new ChatEntityField(this, fieldName, chatUserData);
    }
  }
}
