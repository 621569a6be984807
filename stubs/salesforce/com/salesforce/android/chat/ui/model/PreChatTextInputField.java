// Stand-in for the Salesforce chat SDK, which no registry serves.
package com.salesforce.android.chat.ui.model;

import com.salesforce.android.chat.core.model.ChatUserData;

/** A pre-chat form field; its value is the initial value until the visitor types one. */
public class PreChatTextInputField extends ChatUserData {
  private final String displayLabel;
  private final boolean required;

  private PreChatTextInputField(Builder builder, String agentLabel, String displayLabel) {
    super(agentLabel, builder.initialValue, false, new String[0]);
    this.displayLabel = displayLabel;
    required = builder.required;
  }

  public String getDisplayLabel() {
    return displayLabel;
  }

  public boolean isRequired() {
    return required;
  }

  public static class Builder {
    private boolean required;
    private String initialValue;

    public Builder required(boolean required) {
      this.required = required;
      return this;
    }

    public Builder initialValue(String initialValue) {
      this.initialValue = initialValue;
      return this;
    }

    public PreChatTextInputField build(String agentLabel, String displayLabel) {
      return new PreChatTextInputField(this, agentLabel, displayLabel);
    }
  }
}
