// Stand-in for the Salesforce chat SDK, which no registry serves.
package com.salesforce.android.chat.ui.model;

import com.salesforce.android.chat.core.model.ChatUserData;

/** A pre-chat form field; its value is the initial value until the visitor types one. */
public class PreChatTextInputField extends ChatUserData {
  private PreChatTextInputField(Builder builder, String agentLabel) {
    super(agentLabel, builder.initialValue, false, new String[0]);
  }

  public static class Builder {
    private String initialValue;

    public Builder required(boolean required) {
      return this;
    }

    public Builder initialValue(String initialValue) {
      this.initialValue = initialValue;
      return this;
    }

    public PreChatTextInputField build(String agentLabel, String displayLabel) {
      return new PreChatTextInputField(this, agentLabel);
    }
  }
}
