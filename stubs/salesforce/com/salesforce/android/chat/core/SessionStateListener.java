// Stand-in for the Salesforce chat SDK, which no registry serves.
package com.salesforce.android.chat.core;

import com.salesforce.android.chat.core.model.ChatEndReason;
import com.salesforce.android.chat.core.model.ChatSessionState;

public interface SessionStateListener {
  void onSessionStateChange(ChatSessionState chatSessionState);

  void onSessionEnded(ChatEndReason chatEndReason);
}
