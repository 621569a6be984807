// Stand-in for the Salesforce chat SDK, which no registry serves.
package com.salesforce.android.chat.core.model;

public class ChatEntityField {
  private final String fieldName;
  private final ChatUserData chatUserData;
  private ChatEntityField(String fieldName, ChatUserData chatUserData) {
    this.fieldName = fieldName;
    this.chatUserData = chatUserData;
  }

  public String getFieldName() {
    return fieldName;
  }

  public ChatUserData getChatUserData() {
    return chatUserData;
  }

  public static class Builder {
    /**
     * These flags are ignored here; the SDK's builder keeps them on the built field.
     */
    public Builder doFind(boolean doFind) {
      return this;
    }

    public Builder isExactMatch(boolean isExactMatch) {
      return this;
    }

    public Builder doCreate(boolean doCreate) {
      return this;
    }

    public ChatEntityField build(String fieldName, ChatUserData chatUserData) {
      return new ChatEntityField(fieldName, chatUserData);
    }
  }
}
