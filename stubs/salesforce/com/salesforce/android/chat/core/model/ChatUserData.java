// Stand-in for the Salesforce chat SDK, which no registry serves.
package com.salesforce.android.chat.core.model;

public class ChatUserData {
  private final String agentLabel;
  private final Object value;

  public ChatUserData(String agentLabel, Object value, boolean transcript, String[] transcriptFields) {
    this.agentLabel = agentLabel;
    this.value = value;
  }

  public String getAgentLabel() {
    return agentLabel;
  }

  public Object getValue() {
    return value;
  }
}
