// Stand-in for the Salesforce chat SDK, which no registry serves.
package com.salesforce.android.chat.core;

import com.salesforce.android.chat.core.model.ChatEntity;
import com.salesforce.android.chat.core.model.ChatUserData;

import java.util.Arrays;
import java.util.List;

public class ChatConfiguration {
  private final String organizationId;
  private final String buttonId;
  private final String deploymentId;
  private final String liveAgentPod;
  private final String visitorName;
  private final List<ChatUserData> chatUserData;
  private final List<ChatEntity> chatEntities;

  private ChatConfiguration(Builder builder) {
    organizationId = builder.organizationId;
    buttonId = builder.buttonId;
    deploymentId = builder.deploymentId;
    liveAgentPod = builder.liveAgentPod;
    visitorName = builder.visitorName;
    chatUserData = builder.chatUserData;
    chatEntities = builder.chatEntities;
  }

  public String getOrganizationId() {
    return organizationId;
  }

  public String getButtonId() {
    return buttonId;
  }

  public String getDeploymentId() {
    return deploymentId;
  }

  public String getLiveAgentPod() {
    return liveAgentPod;
  }

  public String getVisitorName() {
    return visitorName;
  }

  public List<ChatUserData> getChatUserData() {
    return chatUserData;
  }

  public List<ChatEntity> getChatEntities() {
    return chatEntities;
  }

  public static class Builder {
    private final String organizationId;
    private final String buttonId;
    private final String deploymentId;
    private final String liveAgentPod;
    private String visitorName;
    private List<ChatUserData> chatUserData = List.of();
    private List<ChatEntity> chatEntities = List.of();

    public Builder(String organizationId, String buttonId, String deploymentId, String liveAgentPod) {
      this.organizationId = organizationId;
      this.buttonId = buttonId;
      this.deploymentId = deploymentId;
      this.liveAgentPod = liveAgentPod;
    }

    public Builder visitorName(String visitorName) {
      this.visitorName = visitorName;
      return this;
    }

    public Builder chatUserData(ChatUserData... chatUserData) {
      this.chatUserData = Arrays.asList(chatUserData);
      return this;
    }

    public Builder chatEntities(ChatEntity... chatEntities) {
      this.chatEntities = Arrays.asList(chatEntities);
      return this;
    }

    public ChatConfiguration build() {
      return new ChatConfiguration(this);
    }
  }
}
