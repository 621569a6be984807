// Stand-in for the Salesforce chat SDK, which no registry serves.
package com.salesforce.android.chat.core.model;

import java.util.ArrayList;
import java.util.List;

public class ChatEntity {
  private final String salesforceObjectType;
  private final String linkToTranscriptField;
  private final ChatEntity linkedEntity;
  private final String linkedEntityField;
  private final List<ChatEntityField> chatEntityFields;

  private ChatEntity(Builder builder, String salesforceObjectType) {
    this.salesforceObjectType = salesforceObjectType;
    linkToTranscriptField = builder.linkToTranscriptField;
    linkedEntity = builder.linkedEntity;
    linkedEntityField = builder.linkedEntityField;
    chatEntityFields = builder.chatEntityFields;
  }

  public String getSalesforceObjectType() {
    return salesforceObjectType;
  }

  public String getLinkToTranscriptField() {
    return linkToTranscriptField;
  }

  public ChatEntity getLinkedEntity() {
    return linkedEntity;
  }

  public String getLinkedEntityField() {
    return linkedEntityField;
  }

  public List<ChatEntityField> getChatEntityFields() {
    return chatEntityFields;
  }

  public static class Builder {
    private String linkToTranscriptField;
    private ChatEntity linkedEntity;
    private String linkedEntityField;
    private final List<ChatEntityField> chatEntityFields = new ArrayList<>();

    /**
     * showOnCreate ignores its flag in this stub, unlike the SDK's builder, which keeps it on the
     * entity it builds.
     */
    public Builder showOnCreate(boolean showOnCreate) {
      return this;
    }

    public Builder linkToTranscriptField(String linkToTranscriptField) {
      this.linkToTranscriptField = linkToTranscriptField;
      return this;
    }

    public Builder linkToAnotherSalesforceObject(ChatEntity linkedEntity, String linkedEntityField) {
      this.linkedEntity = linkedEntity;
      this.linkedEntityField = linkedEntityField;
      return this;
    }

    public Builder addChatEntityField(ChatEntityField chatEntityField) {
      chatEntityFields.add(chatEntityField);
      return this;
    }

    public ChatEntity build(String salesforceObjectType) {
      return new ChatEntity(this, salesforceObjectType);
    }
  }
}
